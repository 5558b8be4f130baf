/* 每个模板页共用：标题交给应用，显示应用传来的页面参数；publicjs 是应用回调页面的入口 */
var publicjs = {
    refreshData: function () {
        publicjs.showParams();
    },
    RefreshPage: function () {
        location.reload();
    },
    careBtn: function () {
    },
    uncareBtn: function () {
    },
    shake: function () {
    },
    showParams: function () {
        var p = bridge.call('getLocalHtmlParams');
        document.getElementById('params').textContent = p ? p : '';
    }
};
window.onload = function () {
    bridge.call('setPageTitle', document.title);
    publicjs.showParams();
};
