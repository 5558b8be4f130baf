// Stand-in for the WeChat SDK: sign-in stand-in. It never signs anyone in by itself: isWXAppInstalled
// asks the package manager for the WeChat client (com.tencent.mm), sendReq cannot reach a WeChat client
// and returns false, and handleIntent only reports a sign-in answer that an intent actually carries
// (the WeChat SDK's bundle keys: _wxapi_command_type == 1, _wxapi_baseresp_errcode,
// _wxapi_sendauth_resp_token).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static class WXApi implements IWXAPI {
        private static final String WECHAT_PACKAGE = "com.tencent.mm";
        private static final int COMMAND_SENDAUTH = 1;
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.w("WXAPI", "sendReq: no WeChat client to send the request to");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle b = intent == null ? null : intent.getExtras();
            if (b == null || b.getInt("_wxapi_command_type", 0) != COMMAND_SENDAUTH) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = b.getInt("_wxapi_baseresp_errcode");
            resp.code = b.getString("_wxapi_sendauth_resp_token");
            handler.onResp(resp);
            return true;
        }
    }
}
