/*
 * Settings screen that reads the stored user and mall data once, then sends every row tap through
 * one listener that branches on the tapped view's id. initData must run before initView, because
 * initView reads the user snapshot to decide whether the logout text shows. Changing the head
 * image is a chain of steps. The upload helper's photo dialog returns its result through
 * onActivityResult, then uploadEnd, then updateUserIconInfo, whose PUT success calls setTouxiang.
 * Cache clearing runs on a worker thread and posts to the handler, so the loading dialog and the
 * toast are handled back on the main thread. Map updates and cache clearing share the one loading
 * dialog, which onPause cancels.
 */
package com.bradetec.kingmo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.AboutActivity;
import com.bradetec.kingmo.activity.old.MyChangePassword;
import com.bradetec.kingmo.activity.old.ProfileDetail;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdStartupHelper;
import com.bradetec.kingmo.helper.EshopHelper;
import com.bradetec.kingmo.helper.JiFenShangChengHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.TemplatesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.ClearCacheHelper;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.map.svg.SVGHelper;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * Screen that hosts the settings rows; every row action starts from ClickListener.onClick.
 */
public class ConfigActivity extends BaseActivity {

    private static final String TYPE_ABOUNT = "MALL";
    private static final String SUBTYPE_ABOUNT = "MallAbout";
    private static final String TYPE_SERVICE = "Service";
    private static final String SUBTYPE_SERVICE = "ServiceAgreement";
    /**
     * Request code used when the password row starts MyChangePassword for a result.
     */
    public static final int RESULT_CHANGE_PASSWORD = 100;
    private RelativeLayout rl_profile_touxiang;
    /**
     * initView gives each row except ll_profile the shared ClickListener; ll_profile is only ever
     * hidden.
     */
    private LinearLayout ll_info, ll_pwd, ll_about, ll_share, ll_copyright, ll_hotline, ll_cache, ll_profile, ll_zhanghao, ll_mapupdate, ll_banben;
    private ImageView iv_profile_touxiang_data;
    /**
     * One loading dialog shared by the map update, cache clearing and the handler that dismisses
     * it; onPause cancels it.
     */
    private Dialog mLoadingDialog;
    private TextView tv_myprofile_logout;
    private TextView tv_hotline_value;
    /**
     * 判断是否登录工具类
     */
    private LoginHelper mLoginHelper;
    /**
     * 用户信息
     */
    private UserInfoSimple mUserInfo;
    /**
     * Set to this activity as the first step after super.onCreate, because every helper built in
     * initData takes it.
     */
    FragmentActivity mActivity;
    private ImageUploadHelper mImageUploadHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initData, since ImageUploadHelper is constructed with mActivity.
        mActivity = this;
        setContentView(R.layout.activity_config);
        // initData fills mUserInfo and mLoginHelper, which initView and the click handlers read,
        // so it has to come first.
        initData();
        initView();
        setToolBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the upload helper, so picked or captured photos reach the
        // uploadEnd callback registered in the head-image click branch.
        mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        mLoginHelper = new LoginHelper(this);
        mLoadingDialog = LoadingDialog.createLoadingDialog(this);
        mImageUploadHelper = new ImageUploadHelper(mActivity, null);
        // Snapshot taken once per creation; null means no stored user, and then the head image,
        // info and password rows do nothing and logout stays hidden.
        mUserInfo = mLoginHelper.getUserInfo();
    }

    private void initView() {
        ll_profile = (LinearLayout) findViewById(R.id.ll_profile);
        rl_profile_touxiang = (RelativeLayout) findViewById(R.id.rl_profile_touxiang);
        iv_profile_touxiang_data = (ImageView) findViewById(R.id.iv_profile_touxiang_data);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_copyright = (LinearLayout) findViewById(R.id.ll_copyright);
        ll_hotline = (LinearLayout) findViewById(R.id.ll_hotline);
        ll_cache = (LinearLayout) findViewById(R.id.ll_cache);
        tv_hotline_value = (TextView) findViewById(R.id.tv_hotline_value);
        ll_zhanghao = (LinearLayout) findViewById(R.id.ll_zhanghao);
        // The hotline text comes from stored mall info; if the info or its properties are null,
        // the layout's own text stays, and the hotline dialog dials whatever is shown.
        MallInfo mallInfo = MallHelper.getMall(mActivity);
        if (mallInfo != null) {
            if (mallInfo.getMallProperties() != null)
                tv_hotline_value.setText(mallInfo.getMallProperties().getServiceHotline());
        }
        tv_myprofile_logout = (TextView) findViewById(R.id.tv_myprofile_logout);
        ll_mapupdate = (LinearLayout) findViewById(R.id.ll_mapupdate);
        ll_banben = (LinearLayout) findViewById(R.id.ll_banbenshuoming);
        // Hidden whatever the login state is.
        ll_profile.setVisibility(View.GONE);
        // Logout is shown only when a user snapshot exists; the logout tap itself checks
        // mLoginHelper.isLogin() separately.
        if (mUserInfo == null) {
            tv_myprofile_logout.setVisibility(View.GONE);
        } else {
            tv_myprofile_logout.setVisibility(View.VISIBLE);
        }
        //设置点击监听事件
        ClickListener clickListener = new ClickListener();
        rl_profile_touxiang.setOnClickListener(clickListener);
        ll_info.setOnClickListener(clickListener);
        ll_pwd.setOnClickListener(clickListener);
        ll_about.setOnClickListener(clickListener);
        ll_share.setOnClickListener(clickListener);
        ll_copyright.setOnClickListener(clickListener);
        ll_hotline.setOnClickListener(clickListener);
        ll_cache.setOnClickListener(clickListener);
        tv_myprofile_logout.setOnClickListener(clickListener);
        ll_mapupdate.setOnClickListener(clickListener);
        ll_banben.setOnClickListener(clickListener);
        ll_zhanghao.setOnClickListener(clickListener);
    }

    /**
     * 初始化toolbar
     */
    private void setToolBar() {
        // init must precede setTitle and setLeft on the singleton; the left chevron just finishes
        // this screen.
        ToolBarManager.getInstance().init(mActivity, null);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.string_config));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    // 头像设置
    @SuppressWarnings("deprecation")
    private void setTouxiang(String touxiang) {
        try {
            // A null or empty value falls back to the bitmap cached by the login helper, then to
            // the default drawable; any other value is downloaded into the view. Exceptions are
            // printed and swallowed, leaving the previous image.
            if (touxiang == null || touxiang.equals("")) {
                Bitmap photo = mLoginHelper.getTouxiang();
                if (photo != null)
                    iv_profile_touxiang_data.setImageBitmap(photo);
                else {
                    iv_profile_touxiang_data.setImageResource(R.drawable.photo);
                }
            } else {
                //下载头像图片
                BitmapShowHelper.show(this, iv_profile_touxiang_data, touxiang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 一键分享
     */
    public void share() {
        try {

            // The bean only gathers the share title, link, description and image URL from string
            // resources; its values are read straight back into showShare, with the link passed in
            // three argument positions and the app name as another.
            OneKeyShareBean onkBean = new OneKeyShareBean();
            onkBean.setName(mActivity.getResources().getString(R.string.share_title_cinfig));
            onkBean.setUrl(mActivity.getResources().getString(R.string.share_link));
            onkBean.setDesc(mActivity.getResources().getString(R.string.share_content));
            onkBean.setImageurl(mActivity.getResources().getString(R.string.share_imageurl));
            ShareSDKHelper.showShare(mActivity, onkBean.getName(),
                    onkBean.getUrl(), onkBean.getUrl(),
                    onkBean.getDesc(), onkBean.getImageurl(),
                    mActivity.getResources().getString(R.string.app_name), onkBean.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelled so the dialog does not stay up while the screen is paused; a later handler
        // dismiss on it is harmless.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
    }

    /**
     * 更新用户头像URL
     *
     * @param iconURL 图像地址
     */
    private void updateUserIconInfo(final String iconURL) {
        try {
            // Builds a one-field JSON body, for example iconURL "a.png" gives {"headImg":"a.png"}.
            JsonObject paramObject = new JsonObject();
            paramObject.addProperty("headImg", iconURL);
            final String postData = paramObject.toString();

            HttpUtils http = new HttpUtils();
            // Zero retries, so a failed PUT is sent exactly once and only logged.
            http.configRequestRetryCount(0);
            // The path embeds the user ID from the login helper, so the update targets the current
            // member.
            String url = "https://m.mall.example/app/api/v1/member/" + mLoginHelper.getUserID() + "/info";
            RequestParams params = new RequestParams();
            // 设置请求参数的编码
            params.setHeader("Content-Type", "application/json;charset=UTF-8");
            try {
                // StringEntity with an explicit charset can throw UnsupportedEncodingException,
                // which the inner catch logs; the outer catch covers anything else.
                params.setBodyEntity(new StringEntity(postData, "UTF-8"));
                http.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        exception.printStackTrace();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response string is checked by ErrorCodeHelper; only on success is
                        // the image reloaded from the new URL through setTouxiang.
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                        if (isSuccess) {
                            setTouxiang(iconURL);
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击监听事件
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps that FastClickUtil reports as too fast are dropped entirely, so no branch runs
            // twice for a double tap.
            if (!FastClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.rl_profile_touxiang:
                        //修改头像
                        if (mUserInfo != null) {
                            // The helper shows the photo dialog and reports back through
                            // uploadEnd; a null URL is ignored, otherwise the PUT is sent and the
                            // local bitmap is shown at once, before the server answers.
                            mImageUploadHelper.showPhotoDialog(new ImageUploadHelper.UploadEndCallback() {
                                @Override
                                public void uploadEnd(String imgURL, Bitmap bitmap) {
                                    if (imgURL != null) {
                                        updateUserIconInfo(imgURL);
                                        iv_profile_touxiang_data.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                        break;
                    case R.id.ll_info:
                        //个人信息
                        if (mUserInfo != null) {
                            Bundle bundle = new Bundle();
                            // Only non-null fields go into the bundle, so ProfileDetail must treat
                            // each key as optional.
                            if (mUserInfo.getHeadImg() != null)
                                bundle.putString("touxiang", mUserInfo.getHeadImg());
                            String name = mUserInfo.getName();
                            String nickname = null;
                            try {
                                L.i("userinfo.getNicknameEncoded():" + mUserInfo.getNicknameEncoded());
                                // Plus signs are turned into %20 before decoding, for example
                                // "a+b%21" becomes "a%20b%21" and decodes to "a b!". Any
                                // exception, including a null encoded nickname, falls back to the
                                // plain nickname.
                                nickname = URLDecoder.decode(mUserInfo.getNicknameEncoded().replaceAll("\\+", "%20"), "UTF-8");
                            } catch (Exception e) {
                                nickname = mUserInfo.getNickname();
                                e.printStackTrace();
                            }
                            // The nickname wins; "name" is sent only when the nickname is null, so
                            // the bundle never holds both.
                            if (nickname != null) {
                                bundle.putString("nickname", nickname);
                            } else {
                                bundle.putString("name", name);
                            }
                            if (mUserInfo.getBirthday() != null)
                                bundle.putString("birthday", mUserInfo.getBirthday());
                            // A gender of 0 is treated as unset and the key is left out.
                            if (mUserInfo.getGender() != 0)
                                bundle.putInt("gender", mUserInfo.getGender());
                            if (mUserInfo.getPhone() != null)
                                bundle.putString("phone", mUserInfo.getPhone());
                            ActivityStartHelper.startActivity(mActivity, ProfileDetail.class, bundle, null);
                        }
                        break;
                    case R.id.ll_pwd:
                        //修改密码
                        if (mUserInfo != null) {
                            Intent intent = new Intent(getApplicationContext(), MyChangePassword.class);
                            startActivityForResult(intent, RESULT_CHANGE_PASSWORD);
                            finish();
                        }
                        break;
                    case R.id.ll_about:
                        //关于
                        ActivityStartHelper.startActivity(mActivity, AboutActivity.class);
                        break;
                    case R.id.ll_share:
                        //分享
                        share();
                        break;
                    case R.id.ll_copyright:
                        //服务协议
                        ActivityStartHelper.goNestHtmlFragment(mActivity, getString(R.string.fragment_more_fuwuxieyi), TYPE_SERVICE, SUBTYPE_SERVICE, v);
                        break;
                    case R.id.ll_hotline:
                        //客服热线
                        final String phoneno = tv_hotline_value.getText().toString().trim();
                        SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE);
                        sa.setTitleText("拨打电话提示")
                                .setContentText("是否拨打：" + phoneno + "?")
                                .showCancelButton(true)
                                .setCancelText("取消")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setConfirmText("拨打")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        Acp.getInstance(mActivity).request(new AcpOptions.Builder()
                                                .setPermissions(Manifest.permission.CALL_PHONE).build(), new AcpListener() {
                                            @Override
                                            public void onGranted() {
                                                try {
                                                    // ACTION_CALL places the call directly with a tel:
                                                    // URI; a SecurityException is logged and nothing
                                                    // else happens.
                                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneno));
                                                    mActivity.startActivity(intent);
                                                } catch (SecurityException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions) {
                                                // Denial just shows a toast; the dialog was already
                                                // dismissed before the permission request.
                                                ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.request_permission_error));
                                            }
                                        });
                                    }
                                });
                        sa.show();
                        break;
                    case R.id.ll_zhanghao:
                        //账号管理
                        ActivityStartHelper.startActivity(mActivity, AccountManagementActivity.class);
                        break;
                    case R.id.ll_mapupdate:
                        //地图更新
                        if (CommonUtil.isNetworkAvailable(mActivity)) {
                            Boolean isWifi = CommonUtil.isNetworkTypeWifi(mActivity);
                            if (!isWifi) {
                                SweetAlertDialog sa1 = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE);
                                sa1.setTitleText("地图更新提示")
                                        .setContentText("您当前未连接WiFi网络，确定更新地图吗？")
                                        .showCancelButton(true)
                                        .setCancelText("取消")
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();

                                                new SVGHelper().updateSVG(mActivity.getApplicationContext(), mLoadingDialog);
                                            }
                                        });
                                sa1.show();
                            } else {
                                new SVGHelper().updateSVG(mActivity.getApplicationContext(), mLoadingDialog);
                            }
                        } else {
                            ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.network_not_connect));
                        }
                        break;
                    case R.id.ll_cache:
                        //缓存清理
                        final SweetAlertDialog clearDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE);
                        clearDialog.setTitleText("清除缓存提示")
                                .setContentText("是否确定清除该应用的缓存文件？")
                                .showCancelButton(true)
                                .setCancelText("取消")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        clearDialog.dismiss();
                                    }
                                })
                                .setConfirmText("确定")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        clearDialog.dismiss();
                                        // The loading dialog is shown on the main thread before
                                        // the worker starts, and the handler dismisses it when the
                                        // worker finishes.
                                        if (mLoadingDialog != null)
                                            mLoadingDialog.show();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Clears the ad folder, the SD card path, the
                                                // WebView cache and the template cache in that
                                                // order, all off the main thread.
                                                ClearCacheHelper cch = new ClearCacheHelper(mActivity);
                                                cch.clearFile(mActivity, AdStartupHelper.AD_PATH);
                                                cch.clearFile(mActivity, ConfigCommon.SDCARD_PATH);
                                                cch.clearWebViewCache();
                                                new TemplatesHelper(mActivity).clearCache();
                                                // The handler ignores the message code; any message
                                                // ends the loading state and reports success.
                                                handler.sendEmptyMessage(0);
                                            }
                                        }).start();
                                    }
                                });
                        clearDialog.show();
                        break;
                    case R.id.ll_banbenshuoming:
                        // The version page is opened from a local path or URL chosen by
                        // TemplatePagesHelper, in a nested browser fragment.
                        TemplatePagesHelper helper = new TemplatePagesHelper(mActivity);
                        final String url = helper.getLocalpathOrUrl_More_Versions();
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.fragment_more_banbenshuoming), url, true, false, v);
                        break;
                    case R.id.tv_myprofile_logout:
                        //退出登录
                        if (mLoginHelper.isLogin()) {
                            SweetDialogHelper.showNormalDialog(ConfigActivity.this, null, getString(R.string.fragment_mine_loginout_tip_text), true, getString(R.string.cancel), getString(R.string.ok),
                                    new SweetDialogHelper.SweetDialogClickCallback() {
                                        @Override
                                        public void onClickCancel() {
                                        }

                                        @Override
                                        public void onClickConfirm() {
                                            // Member and user info and both shop cart IDs are
                                            // cleared before the two broadcasts go out and this
                                            // screen finishes.
                                            mLoginHelper.clearMemberInfo();
                                            mLoginHelper.clearUserInfo();

                                            EshopHelper eshopHelper = new EshopHelper(ConfigActivity.this);
                                            eshopHelper.clearCartId();

                                            JiFenShangChengHelper jiFenShangChengHelper = new JiFenShangChengHelper(mActivity);
                                            jiFenShangChengHelper.clearCartId();

                                            // Activities listening for "close_activity" are told
                                            // to close; "member_lagout" signals the logout itself.
                                            Intent intent = new Intent("close_activity");// 清空返回跳转过来的activity
                                            mActivity.sendBroadcast(intent);
                                            Intent intent2 = new Intent("member_lagout");// 退出登录
                                            mActivity.sendBroadcast(intent2);

                                            finish();
                                        }
                                    }, false);
                        }

                        break;
                }
            }
        }
    }

    /**
     * Created as a field initializer on the thread that constructs the activity, so handleMessage
     * runs there and may touch the dialog and show a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mLoadingDialog != null)
                mLoadingDialog.dismiss();
            ToastHelper.showToastShort(mActivity, getString(R.string.fragment_more_qingchuhuancun_success));
        }
    };
}
