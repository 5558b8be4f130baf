/*
 * Keeps the signed-in member's session in a private preferences file and builds the JSON bodies
 * that the login, register, captcha and phone-binding requests send. Each construction first
 * checks the stored user id against its stored MD5 sign and wipes the session on a mismatch, so
 * every read sees only a signed id. Saving a user writes the JSON profile, the id with a fresh
 * sign, and the name; saving the id also starts cart and library binding. Login checks combine the
 * stored id with a profile that parses, and clear the session when either is missing. The gate
 * methods then show dialogs or open the Login screen.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.bean.WXInfo;
import com.bradetec.kingmo.bean.membercard.MemberCardInfo;
import com.bradetec.kingmo.bean.membercard.Properties;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.common.DES;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.common.WifiHelper;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FileUtil;
import com.bradetec.library.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

@SuppressWarnings("unused")
public class LoginHelper {

    /**
     * Log tag for the logout request callbacks in clearMemberInfo.
     */
    private final static String TAG = "LoginHelper";

    private Context context;
    /**
     * Session store shared by every method here; the file name and the profile key are the same
     * string, but one names the file and the other a key inside it.
     */
    private SharedPreferences sp = null;
    /**
     * Kept in its own file so the share flag is not removed when clearUserInfo clears the session
     * file.
     */
    private SharedPreferences spIsFirstWeiBo = null;
    private final String SP_NAME = "userinfo";
    private final String KEY_USERINFO = "userinfo";
    private final String KEY_USERID = "userid";
    private final String KEY_FIRST_WEIBO = "weibo";
    private final String SP_FIRST_WEIBO_NAME = "weibo";
    private final String KEY_USERNAME = "username";
    private final String KEY_LOGINTEMPPHONE = "logintempphone";
    private final String KEY_OPENID = "openid";
    private final String KEY_UNIONID = "unionid";
    /**
     * Preference key for the MD5 sign that pairs with the stored user id; saveUserID writes it and
     * checkSign reads it.
     */
    private final String KEY_SIGN = "dm3mlm";
    private final String KEY_MEMBERCARD = "membercard";
    private final String KEY_TOUXIANG_LOCALPATH = "usertouxiang_local";

    private ApiGetHelper apiGetHelper;

    public LoginHelper(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        spIsFirstWeiBo = context.getSharedPreferences(SP_FIRST_WEIBO_NAME, Context.MODE_PRIVATE);
        apiGetHelper = new ApiGetHelper(this.context);

        // Must come after sp is assigned, because checkSign reads it. Any helper built over a
        // tampered or half-written session starts logged out.
        checkSign();
    }


    /**
     * 校验本地保存的用户ID签名，不一致则清除用户信息
     */
    private void checkSign() {

        try {
            // A missing id reads as 0 and a missing sign reads as "", so on a fresh install the
            // sign cannot match. The session is then cleared, which is harmless on an empty file.
            int userid = sp.getInt(KEY_USERID, 0);
            String sign = sp.getString(KEY_SIGN, "");

            // Same formula as saveUserID: the id's decimal text followed by a fixed suffix,
            // hashed. For id 42 the input is "42" followed by the suffix.
            String sign2 = MD5.getMD5(userid + "https://mall.example/api/v1YOUR_SIGN_SALT");
            if (!sign.equals(sign2)) {
                clearUserInfo();
            }
        } catch (Exception ex) {
            // Failures are only logged, so construction never fails because of the sign check.
            ex.printStackTrace();
        }
    }


    /**
     * 是否登录，当userid为0 或者 userinfo=null，才是未登录
     *
     * @return
     */
    public Boolean isLogin() {
        // Logged in needs both a positive id and a profile that deserializes; a stored id alone is
        // not enough.
        Boolean ret = false;
        int userid = this.getUserID();
        if (userid > 0) {
            UserInfoSimple info = getUserInfo();
            if (info != null) {
                ret = true;
            }
        }

        if (!ret) {
            // Not read-only: a failed check wipes the whole session, including the sign, the card
            // data and the stored Wi-Fi info.
            clearUserInfo();
        }

        return ret;
    }


    /**
     * 推送集成功能
     */

    public void aliasAdd(int userid) {

    }


    public void aliasRemove() {

    }

    /**
     * 保存四大用户数据：userinfo, 用户id，用户名 和 设备token
     *
     * @param userInfo
     */
    public void saveAllUserInfo(UserInfoSimple userInfo) {


        // Profile first, then id, then name. saveUserID runs the cart and library binding, so the
        // profile is already stored when that starts.
        this.saveUserInfo(userInfo);
        this.saveUserID(userInfo.getId());
        this.saveUserName(userInfo.getName());
    }


    /**
     * Refreshes the stored profile and name but leaves the id and its sign alone, so no cart or
     * library binding is started.
     */
    public void saveAllUserInfoNoId(UserInfoSimple userInfo) {

        this.saveUserInfo(userInfo);
        this.saveUserName(userInfo.getName());
    }


    /**
     * 保存用户ID，为了验证防止修改本地数据等后续操作
     *
     * @param userid
     */
    public void saveUserID(int userid) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_USERID, userid);
        // The id and its sign go in one commit, so checkSign in the next LoginHelper sees a
        // matching pair.
        editor.putString(KEY_SIGN, MD5.getMD5(userid + "https://mall.example/api/v1YOUR_SIGN_SALT"));
        editor.commit();

        //获取用户购物车
        try {
            EshopHelper eshopHelper = new EshopHelper(context);
            // A null callback only asks for a cart to be fetched or bound; each binding step below
            // has its own try so that one failing does not skip the others.
            eshopHelper.getCartidOrBind(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //获取用户购物车
        try {
            JiFenShangChengHelper helper = new JiFenShangChengHelper(context);
            helper.getCartidOrBind(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //绑定到图书馆系统
        try {
            // Passes the same id to the library module so both parts of the app agree on the
            // member.
            LibraryMallHelper.setUId(context, userid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 获得用户ID，当userid为0 或者 userinfo=null，才是未登录
     *
     * @return
     */
    public int getUserID() {
        int ret = 0;
        ret = sp.getInt(KEY_USERID, 0); //默认为0
        return ret;
    }

    /*
   首次使用微博分享
    */
    public boolean isFirstWeibo() {
        boolean isFirst = true;
        // True until setFirstWeibo commits false; the default makes a fresh install count as first
        // use.
        isFirst = spIsFirstWeiBo.getBoolean(KEY_FIRST_WEIBO, true);
        return isFirst;
    }

    public void setFirstWeibo() {
        SharedPreferences.Editor editor = spIsFirstWeiBo.edit();
        editor.putBoolean(KEY_FIRST_WEIBO, false);
        editor.commit();
    }


    /**
     * 保存用户名，为了手动登录界面可以自动填写登录
     *
     * @param name
     */
    public void saveUserName(String name) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USERNAME, name);
        editor.commit();
    }

    /**
     * 获得上次登录的用户名
     *
     * @return
     */
    public String getUserName() {
        String ret = "";

        ret = sp.getString(KEY_USERNAME, "");
        return ret;
    }

    /**
     * 保存注册返回的用户信息
     *
     * @param mUserInfo
     * @return boolean [true:保存成功 false:出现异常]
     */
    public Boolean saveUserInfo(UserInfoSimple mUserInfo) {
        Boolean result = false;

        try {
            SharedPreferences.Editor editor = sp.edit();

            Gson gson = new Gson();
            // The object is written as JSON text under the profile key; getUserInfo reads it back
            // with JSONTools.
            editor.putString(KEY_USERINFO, gson.toJson(mUserInfo, UserInfoSimple.class));
            editor.commit();

            //用户信息成功保存，绑定推送 deviceToken
            if (mUserInfo != null) {
                // Pushes the stored device token again with the new user's id and phone, but only
                // when a real profile object was passed.
                DataHelper mDataHelper = new DataHelper(context);
                String token = mDataHelper.getDeviceToken();
                mDataHelper.saveDeviceToken(token, mUserInfo.getId(), mUserInfo.getPhone());
            }


            // Reached only when nothing above threw; any exception is swallowed and the method
            // returns false.
            result = true;
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * 保存会员卡信息
     *
     * @param memberCardInfo
     * @return
     */
    public Boolean saveMemberCardInfo(MemberCardInfo memberCardInfo) {
        Boolean result = false;

        try {
            SharedPreferences.Editor editor = sp.edit();

            Gson gson = new Gson();
            // Stored as JSON under its own key; getMemberCardInfo reverses this and clearUserInfo
            // removes it.
            editor.putString(KEY_MEMBERCARD, gson.toJson(memberCardInfo, MemberCardInfo.class));
            editor.commit();

            result = true;
        } catch (Exception ex) {
        }

        return result;
    }


    /**
     * 获得本地用户信息
     *
     * @return
     */
    public UserInfoSimple getUserInfo() {
        UserInfoSimple mUserInfo = null;

        try {
            //反序列化
            String userinfoString = sp.getString(KEY_USERINFO, "");
            // Newlines are stripped before parsing. An empty or broken string, or any exception
            // from JSONTools, leaves the result null, and isLogin treats null as logged out.
            userinfoString = userinfoString.replace("\n", "");

            mUserInfo = JSONTools.fromJSONString(userinfoString, UserInfoSimple.class);
        } catch (Exception e) {
            e.printStackTrace();
            mUserInfo = null;
        }

        return mUserInfo;
    }


    /**
     * 已登录时通知服务器登出
     */

    public void clearMemberInfo() {
        // Runs only when isLogin passes, and isLogin clears the session when it fails. This method
        // never clears the local session itself.
        if (this.isLogin()) {

            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            String memberId = String.valueOf(getUserID());
            JsonObject jsonObject = new JsonObject();
            // The member id is sent as a string here, while getHttpPostJSONOfBindPhone sends it as
            // a number.
            jsonObject.addProperty("memberId", memberId);
            try {
                params.setBodyEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
                // HttpUtils sends in the background; the result is only logged, so callers can't
                // tell if the server logout worked.
                http.send(HttpRequest.HttpMethod.POST, "https://mall.example/api/v1/member/logout", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                        Log.i(TAG, error.toString());

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.i(TAG, arg0.result);
                    }

                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 清除本地保存的用户信息
     *
     * @return 操作是否成功的标志
     */


    public Boolean clearUserInfo() {
        // Runs before the preferences are touched; its body is empty, so it has no effect yet.
        aliasRemove();

        Boolean result = false;
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_USERINFO, "");

            editor.putString(KEY_USERNAME, "");
            editor.putInt(KEY_USERID, 0);
            editor.putString(KEY_LOGINTEMPPHONE, "");
            editor.putString(KEY_OPENID, "");
            editor.putString(KEY_UNIONID, "");
            editor.putString(KEY_TOUXIANG_LOCALPATH, "");
            editor.putString(KEY_MEMBERCARD, "");
            // Editor.commit applies clear() before the puts, whatever order they were called in.
            // So the file keeps only the listed keys, holding "" or 0, and every other key,
            // including the sign, is gone.
            editor.clear();

            editor.commit();

            //清除WiFi信息
            try {
                WifiHelper wifiHelper = new WifiHelper(context);
                // Stored Wi-Fi info belongs to the session and is wiped too; a failure here is
                // logged and does not change the result.
                wifiHelper.clearWifi_XR_Info();
            } catch (Exception e) {
                e.printStackTrace();
            }

            result = true;
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * 保存登录时临时的手机号
     *
     * @param phone
     */
    public void saveLoginTempPhone(String phone) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_LOGINTEMPPHONE, phone);
        editor.commit();
    }


    /**
     * 会员卡登录login card
     */

    public String getHttpPostJSONOfLoginCard(String userName, String userPwd) {

        DataHelper mDataHelper = new DataHelper(context);
        // The card password is DES-encrypted with a fixed key, while the phone and register bodies
        // SHA-hash theirs.
        String desPassword = DES.encrypt(userPwd, "YOUR_KEY");

        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("name", userName);
        paramObject.addProperty("password", desPassword);
        paramObject.addProperty("loginType", LoginType.CRMCARD.toString());
        paramObject.addProperty("nameType", NameType.CRMCARD.toString());

        // From here on the device fields are the same as in the phone, quick-login and register
        // bodies; change them together.
        paramObject.addProperty("source", "app_android");
        paramObject.addProperty("deviceId", CommonUtil.getDeviceID(context));
        paramObject.addProperty("mac", CommonUtil.getLocalMacAddress(context));
        paramObject.addProperty("deviceToken", mDataHelper.getDeviceToken());
        paramObject.addProperty("appId", mDataHelper.getAppid());
        paramObject.addProperty("ip", CommonUtil.getIpAddress(context));
        paramObject.addProperty("version", CommonUtil.getVersion(context));

        return paramObject.toString();
    }


    /**
     * 获得登录时输入的临时手机号
     *
     * @return
     */
    public String getLoginTempPhone() {
        String ret = "";
        ret = sp.getString(KEY_LOGINTEMPPHONE, "");
        return ret;
    }


    /**
     * 保存微信登录用户的unionid
     *
     * @param id
     */
    public void saveUnionID(String id) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_UNIONID, id);
        editor.commit();
    }

    /**
     * 获得微信登录用户的unionid
     *
     * @return
     */
    public String getUnionID() {
        String ret = "";

        ret = sp.getString(KEY_UNIONID, "");
        return ret;
    }

    /**
     * 保存微信登录用户的openid
     *
     * @param id
     */
    public void saveOpenID(String id) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_OPENID, id);
        editor.commit();
    }

    /**
     * 获得微信登录用户的openId
     *
     * @return
     */
    public String getOpenID() {
        String ret = "";

        ret = sp.getString(KEY_OPENID, "");
        return ret;
    }


    /**
     * 保存用户头像(实际为sd卡缓存)
     *
     * @param icon
     */
    public void saveTouxiang(String icon) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TOUXIANG_LOCALPATH, icon);
        editor.commit();
    }

    /**
     * 获得用户头像(实际为sd卡读取)
     *
     * @return
     */
    public Bitmap getTouxiang() {
        String ret = "";

        // Holds a file name under the SD cache directory; an empty string is passed through when
        // none was saved.
        ret = sp.getString(KEY_TOUXIANG_LOCALPATH, "");

        FileUtil fileUtil = new FileUtil();
        return fileUtil.getBitmapFromSD(ConfigCommon.SDCARD_PATH, ret);
    }


    /**
     * 检查登录，如果未登录，提示用户是否去登录
     */

    public Boolean checkLoginAndShowdialogifnotlogin(Boolean closeNow) {
        Boolean result = false;
        // Returns false at once; the dialog appears without blocking, and only its confirm button
        // opens Login. closeNow is passed through to the dialog helper.
        if (this.isLogin() == false
            || this.getUserID() <= 0) {
            SweetDialogHelper.showNormalDialog(context, context.getString(R.string.loginhelper_notlogin_title),
                context.getString(R.string.loginhelper_notlogin_text), new SweetDialogHelper.SweetDialogClickCallback() {

                    @Override
                    public void onClickCancel() {
                    }

                    @Override
                    public void onClickConfirm() {
                        ActivityStartHelper.startActivity(LoginHelper.this.context, Login.class);
                    }

                }, closeNow);

        } else {
            result = true;
        }

        return result;
    }

    /**
     * 检查登录，如果未登录，直接跳转到登录界面
     *
     * @return
     */
    public Boolean redirectLoginPageIfNotLogin() {
        Boolean result = false;
        if (this.isLogin() == false
            || this.getUserID() <= 0) {
            // No prompt here, unlike checkLoginAndShowdialogifnotlogin; the Login screen opens
            // straight away.
            ActivityStartHelper.startActivity(this.context, Login.class);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * 手机登录
     */

    public String getHttpPostJSONOfLoginPhone(String userName, String userPwd) {

        DataHelper mDataHelper = new DataHelper(context);
        // The password is SHA-hashed on the device, so the server never sees the plain text in
        // this body.
        String shaPassword = com.bradetec.library.utils.SHA.encryptToSHA(userPwd);

        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("name", userName);
        paramObject.addProperty("nameType", NameType.PHONE.toString());
        paramObject.addProperty("password", shaPassword);

        paramObject.addProperty("source", "app_android");
        paramObject.addProperty("deviceId", CommonUtil.getDeviceID(context));
        paramObject.addProperty("mac", CommonUtil.getLocalMacAddress(context));
        paramObject.addProperty("deviceToken", mDataHelper.getDeviceToken());
        paramObject.addProperty("appId", mDataHelper.getAppid());
        paramObject.addProperty("ip", CommonUtil.getIpAddress(context));
        paramObject.addProperty("version", CommonUtil.getVersion(context));
        paramObject.addProperty("loginType", LoginType.PASSWORD.toString());


        return paramObject.toString();
    }


    /**
     * 手机快速登录
     */

    public String getHttpPostJSONOfLoginQuickSMS(String authcode, String phone, String captchaId) {

        DataHelper mDataHelper = new DataHelper(context);

        JsonObject paramObject = new JsonObject();

        // No password field: the server matches the captcha text against captchaId, which comes
        // from the code request built by getHttpPostJSONOfSMSCode.
        paramObject.addProperty("captcha", authcode);
        paramObject.addProperty("nameType", NameType.PHONE.toString());
        paramObject.addProperty("captchaId", captchaId);

        paramObject.addProperty("phone", phone);
        paramObject.addProperty("loginType", LoginType.QUICK.toString());
        paramObject.addProperty("source", "app_android");
        paramObject.addProperty("deviceId", CommonUtil.getDeviceID(context));
        paramObject.addProperty("mac", CommonUtil.getLocalMacAddress(context));
        paramObject.addProperty("deviceToken", mDataHelper.getDeviceToken());
        paramObject.addProperty("appId", mDataHelper.getAppid());


        paramObject.addProperty("ip", CommonUtil.getIpAddress(context));
        paramObject.addProperty("version", CommonUtil.getVersion(context));


        return paramObject.toString();
    }


    /**
     * 获取验证码发送报文
     */

    public String getHttpPostJSONOfSMSCode(String phone, String captchaId) {

        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("phone", phone);
        paramObject.addProperty("captchaId", captchaId);
        // tid is a fixed number sent with every code request.
        paramObject.addProperty("tid", 1);

        return paramObject.toString();
    }


    /**
     * 验证码验证Http发送报文
     */

    public String getHttpPostJSONOfSMSCodeCheck(String captcha, String captchaId, String phone) {

        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("captcha", captcha);
        paramObject.addProperty("captchaId", captchaId);
        // Field set matches getHttpPostJSONOfLoginQuickSMS minus the login and device fields, so
        // both can use the same captchaId.
        paramObject.addProperty("phone", phone);

        return paramObject.toString();
    }

    /**
     * 绑定手机
     */

    public String getHttpPostJSONOfBindPhone(int userId, String phone) {

        JsonObject paramObject = new JsonObject();

        // Sent as a JSON number, unlike the string memberId in the logout request.
        paramObject.addProperty("memberId", userId);
        paramObject.addProperty("phone", phone);

        return paramObject.toString();
    }


    /**
     * 注册新用户
     */

    public String getHttpPostJSONOfRegister(String userName, String userPwd) {

        DataHelper mDataHelper = new DataHelper(context);
        String shaPassword = com.bradetec.library.utils.SHA.encryptToSHA(userPwd);

        JsonObject paramObject = new JsonObject();
        // The body is the same as getHttpPostJSONOfLoginPhone, down to loginType PASSWORD; only
        // the endpoint that receives it decides it is a register.
        paramObject.addProperty("name", userName);
        paramObject.addProperty("nameType", NameType.PHONE.toString());
        paramObject.addProperty("password", shaPassword);
        paramObject.addProperty("source", "app_android");
        paramObject.addProperty("deviceId", CommonUtil.getDeviceID(context));
        paramObject.addProperty("mac", CommonUtil.getLocalMacAddress(context));
        paramObject.addProperty("deviceToken", mDataHelper.getDeviceToken());
        paramObject.addProperty("appId", mDataHelper.getAppid());
        paramObject.addProperty("ip", CommonUtil.getIpAddress(context));
        paramObject.addProperty("version", CommonUtil.getVersion(context));
        paramObject.addProperty("loginType", LoginType.PASSWORD.toString());

        return paramObject.toString();
    }


    /**
     * wechat登录构造
     */

    public String getHttpPostJSONOfWeixinLogin(WXInfo info) {

        // A Map is used instead of JsonObject so values of any type, such as the privilege field,
        // go through Gson as they are.
        Map<String, Object> person = new HashMap();

        person.put("city", info.getCity());
        person.put("country", info.getCountry());
        person.put("headimgurl", info.getHeadimgurl());
        try {
            // URLEncoder turns spaces into "+", so they are rewritten as "%20": "a b" becomes
            // "a+b", then "a%20b". If encoding throws, nickname is left out of the body.
            person.put("nickname", URLEncoder.encode(info.getNickname(), "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        person.put("openid", info.getOpenid());

        person.put("privilege", info.getPrivilege());

        person.put("province", info.getProvince());

        person.put("sex", info.getSex());

        person.put("unionid", info.getUnionid());
        person.put("loginType", LoginType.WEIXIN.toString());
        person.put("nameType", NameType.WEIXIN.toString());


        DataHelper mDataHelper = new DataHelper(context);


        person.put("source", "app_android");
        person.put("deviceId", CommonUtil.getDeviceID(context));
        person.put("mac", CommonUtil.getLocalMacAddress(context));
        person.put("deviceToken", mDataHelper.getDeviceToken());
        person.put("appId", mDataHelper.getAppid());

        person.put("ip", CommonUtil.getIpAddress(context));
        person.put("version", CommonUtil.getVersion(context));

        // Gson writes the map as one JSON object; HashMap gives no fixed key order, which JSON
        // does not need.
        return new Gson().toJson(person);
    }

    /**
     * 获取会员卡信息
     */
    public MemberCardInfo getMemberCardInfo() {
        //反序列化
        String cardJson = sp.getString(KEY_MEMBERCARD, "");
        // Like getUserInfo, but with no try/catch, so an exception from JSONTools reaches the
        // caller.
        cardJson = cardJson.replace("\n", "");

        MemberCardInfo myCard = JSONTools.fromJSONString(cardJson, MemberCardInfo.class);
        if (myCard == null) {
            myCard = null;
        }

        return myCard;
    }

    /**
     * 是否绑定了会员卡
     */

    public Boolean isVipCardBound() {
        return this.isVipCardBound(true);
    }


    /**
     * 是否绑定了会员卡
     *
     * @param showDialog 未绑定显示对话框
     * @return true:绑定 false:未绑定
     */
    public Boolean isVipCardBound(boolean showDialog) {

        UserInfoSimple userInfo = this.getUserInfo();

        // No stored profile counts as not bound, and no dialog is shown.
        if (userInfo == null) {
            return false;
        }

        if (userInfo.isBindCrmVipcard() == false && showDialog) {
            showBindVipDialog();
        }

        // The same flag decides both the dialog and the return value, so a false result with
        // showDialog true has always shown the bind prompt.
        return userInfo.isBindCrmVipcard();

    }

    /**
     * 是否有支付密码
     *
     * @param showDialog 未设置支付密码时显示对话框
     */

    public Boolean isHavePayPassword(boolean showDialog) {

        // Checks run in order: profile, card binding, stored card, card properties. The first one
        // missing returns false with no dialog. Only a present properties object without a
        // password can prompt the user.
        UserInfoSimple userInfo = this.getUserInfo();

        //未登录
        if (userInfo == null) {
            return false;
        }

        //未绑定会员卡
        if (userInfo.isBindCrmVipcard() == false) {
            return false;
        }

        MemberCardInfo memberCardInfo = this.getMemberCardInfo();

        //会员卡信息为空
        if (memberCardInfo == null) {
            return false;
        }


        Properties properties = memberCardInfo.getProperties();

        //属性为空
        if (properties == null) {
            return false;
        }

        if (properties.isHasPassword() == false && showDialog) {
            showSetPayPassword();
        }

        return properties.isHasPassword();
    }


    /**
     * 显示需要设置支付密码的对话框
     */
    private void showSetPayPassword() {
        SweetDialogHelper.showNormalDialog(context, null, context.getString(R.string.note_to_have_password), true, new SweetDialogHelper.SweetDialogClickCallback() {

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onClickConfirm() {

                // The page is local or remote, as TemplatePagesHelper decides, and opens in the
                // nested browser screen.
                String url = new TemplatePagesHelper(context).getLocalpathOrUrl_Setuser_PayPwd();
                ActivityStartHelper.goActivityWhickNestBrowserfragment(context, "重置支付密码", url, true, true);
            }

        });
    }


    /**
     * 显示绑定VIP的弹窗，可手动关闭
     */

    private void showBindVipDialog() {

        SweetDialogHelper.showNormalDialog(context, null, context.getString(R.string.note_to_bind_vip), true, new SweetDialogHelper.SweetDialogClickCallback() {

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onClickConfirm() {

                String url = new TemplatePagesHelper(context).getLocalpathOrUrl_Setuser_Vip();
                ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_vip_title_str), url, true, true);
            }

        });
    }


    /**
     * toString returns the wire value, so the body builders' addProperty(x.toString()) calls send
     * e.g. "crmcard", not the constant name.
     */
    public enum LoginType {
        PASSWORD("password"),
        WEIXIN("weixin"),
        QUICK("quick"),
        CRMCARD("crmcard");

        private String value;

        private LoginType(String _value) {
            value = _value;
        }

        public String value() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum NameType {
        PHONE("phone"),
        /**
         * The wire value differs from the LoginType constant of the same name, so both are sent in
         * the same body.
         */
        WEIXIN("app_weixin"),
        CRMCARD("crmcardcode");


        private String value;

        private NameType(String _value) {
            value = _value;
        }

        public String value() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }


    /**
     * 是否登录且网络可用，未登录则跳转登录界面
     */
    public boolean isLoginDialog() {
        // Three outcomes: logged in with a network gives true; logged in without one shows a toast
        // and gives false; logged out opens Login and gives false.
        boolean loginOk = false;
        if (this.isLogin()) {
            boolean isNetOK = CommonUtil.isNetworkAvailable(context);
            if (isNetOK) {
                loginOk = true;
            } else {
                ToastHelper.showToastShort(context, context.getString(R.string.network_not_connect));
            }
        } else {
            ActivityStartHelper.startActivity(context, Login.class);
        }

        return loginOk;
    }

}
