// Stand-in for ShareSDK's WechatHandlerActivity: base of the app's wxapi.WXEntryActivity. With no WeChat
// client on the device no message ever arrives, so the two hooks are only called by subclasses' own code.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
