/* 离线页面与应用之间的桥：应用以 BradeTecAndroidClient 注入 Java 对象 */
var bridge = {
    call: function (name) {
        var c = window.BradeTecAndroidClient;
        if (!c || !c[name]) {
            return null;
        }
        return c[name].apply(c, Array.prototype.slice.call(arguments, 1));
    },
    close: function () {
        bridge.call('closeCurrentPage');
    },
    open: function (page, params) {
        bridge.call('redirectLocalHtml', page, params || null);
    }
};
