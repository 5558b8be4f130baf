/*
 * Builds the More screen. init inflates the layout, hides the rating, help and feedback rows along
 * with their divider lines, and prepares a loading dialog. setListener routes every row to the
 * shared onClick. onClick ignores taps that FastClickUtil reports as too fast, then dispatches by
 * view id to open screens, share, dial the hotline, clear caches or update map data. The dial,
 * cache and map-update actions first confirm through a SweetAlertDialog kept in sa.
 */
package com.bradetec.kingmo.activity.old.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.ListenPreferenceActivity;
import com.bradetec.kingmo.activity.old.AboutActivity;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.activity.old.ConversationActivity;
import com.bradetec.kingmo.activity.old.ui.manager.NormalMiddleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdStartupHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.kingmo.helper.common.ClearCacheHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.UpdateHelper;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.map.svg.SVGHelper;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.weibo.helper.ToastHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

/**
 * 更多
 */
@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", middleText = "更多")
@Bottom(show = false)
public class MoreActivity extends BaseUI {
    /**
     * Set only by the two-argument constructor, after init and setListener have run; back uses it
     * to return.
     */
    NormalMiddleManager nMiddleManager;
    private TextView tv_more_about, tv_more_share, tv_more_rating, tv_more_help, tv_more_feedback, tv_more_copyright;
    private TextView tv_more_hotline_value;
    private RelativeLayout rl_more_hotline;
    private TextView tv_cache;
    private TextView tv_more_mapupdate;
    private View line_more_rating;
    private View line_more_help;
    private View line_more_feedback;
    private TextView tv_more_go;
    private TextView tv_listen;

    /**
     * Created once in init and handed to SVGHelper.updateSVG on every map update, from both the
     * WiFi path and the confirmed non-WiFi path.
     */
    Dialog mLoadingDialog;
    /**
     * Holds the most recently built confirmation dialog; each dial, cache or non-WiFi map tap
     * replaces it with a new one.
     */
    SweetAlertDialog sa;

    public MoreActivity(Context context) {
        super(context);
    }

    public MoreActivity(Context context, NormalMiddleManager nm) {
        super(context);
        nMiddleManager = nm;
    }

    @Override
    public int getId() {
        return 0;
    }

    public void back() {
        nMiddleManager.goBack();
    }

    @Override
    protected void init() {
        showInMiddle = (RelativeLayout) View.inflate(context, R.layout.assist_more, null);
        tv_more_about = (TextView) showInMiddle.findViewById(R.id.tv_more_about);
        tv_more_share = (TextView) showInMiddle.findViewById(R.id.tv_more_share);
        tv_more_copyright = (TextView) showInMiddle.findViewById(R.id.tv_more_copyright);
        tv_more_rating = (TextView) showInMiddle.findViewById(R.id.tv_more_rating);
        tv_more_help = (TextView) showInMiddle.findViewById(R.id.tv_more_help);
        tv_more_feedback = (TextView) showInMiddle.findViewById(R.id.tv_more_feedback);

        tv_more_hotline_value = (TextView) showInMiddle.findViewById(R.id.tv_more_hotline_value);
        rl_more_hotline = (RelativeLayout) showInMiddle.findViewById(R.id.rl_more_hotline);
        tv_cache = (TextView) showInMiddle.findViewById(R.id.tv_cache);
        tv_more_mapupdate = (TextView) showInMiddle.findViewById(R.id.tv_more_mapupdate);
        tv_more_go = (TextView) showInMiddle.findViewById(R.id.tv_more_go);
        tv_listen = (TextView) showInMiddle.findViewById(R.id.tv_listen);
        // These hidden rows still get listeners in setListener, so making a row visible again is
        // enough for its case in onClick to work.
        tv_more_rating.setVisibility(View.GONE);
        tv_more_help.setVisibility(View.GONE);
        tv_more_feedback.setVisibility(View.GONE);
        line_more_rating = showInMiddle.findViewById(R.id.line_more_rating);
        line_more_rating.setVisibility(View.GONE);
        line_more_help = showInMiddle.findViewById(R.id.line_more_help);
        line_more_help.setVisibility(View.GONE);
        line_more_feedback = showInMiddle.findViewById(R.id.line_more_feedback);
        line_more_feedback.setVisibility(View.GONE);
        // Built once here, not per click, so repeated map updates share one dialog instance.
        mLoadingDialog = LoadingDialog.createLoadingDialog(context);
    }

    /**
     * Only delegates, so the base class still copies bundle into oldBundle on every resume.
     */
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setListener() {
        tv_more_about.setOnClickListener(this);
        tv_more_share.setOnClickListener(this);
        tv_more_copyright.setOnClickListener(this);
        tv_more_rating.setOnClickListener(this);
        tv_more_help.setOnClickListener(this);
        tv_more_feedback.setOnClickListener(this);
        // The hotline listener sits on the enclosing RelativeLayout, so onClick matches
        // rl_more_hotline's id, not the id of the value text.
        rl_more_hotline.setOnClickListener(this);
        tv_cache.setOnClickListener(this);
        tv_more_mapupdate.setOnClickListener(this);
        tv_more_go.setOnClickListener(this);
        tv_listen.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A tap that FastClickUtil counts as too fast is dropped entirely, including any
        // confirmation dialog it would have opened.
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.tv_more_about://关于
                    ActivityStartHelper.startActivity(context, AboutActivity.class);
                    break;
                case R.id.tv_more_share://分享
                    share();
                    break;
                case R.id.tv_more_copyright://版权说明
                    Intent infoRight = new Intent(context, BrowserActivity.class);
                    // Shows a bundled HTML page from the raw resources through BrowserActivity,
                    // with a fixed title that the screen is told not to change.
                    infoRight.putExtra("url", "file:///android_res/raw/policy.html");
                    infoRight.putExtra("title", "示例商城 服务协议");
                    infoRight.putExtra("canchangetitle", false);
                    context.startActivity(infoRight);
                    break;
                case R.id.tv_more_rating:
                    // Opens the store page for this app's own package name. FLAG_ACTIVITY_NEW_TASK
                    // lets the start work even when context is not an Activity.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    L.i("getPackageName", context.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case R.id.tv_more_help://帮助
                    Intent help = new Intent(context, BrowserActivity.class);
                    help.putExtra("url", "http://192.168.0.88/small");
                    help.putExtra("title", "帮助");
                    help.putExtra("canchangetitle", false);
                    context.startActivity(help);
                    break;
                case R.id.tv_more_feedback://反馈
                    ActivityStartHelper.startActivity(context, ConversationActivity.class);
                    break;
                case R.id.rl_more_hotline:
                    // The number dialed is whatever text the hotline view currently shows,
                    // trimmed. It is final so the nested listeners can read it.
                    final String phoneno = tv_more_hotline_value.getText().toString().trim();
                    sa = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("拨打电话提示").setContentText("是否拨打：" + phoneno + "?")
                            .showCancelButton(true).setCancelText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }).setConfirmText("拨打")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    // The call is placed only after Acp reports that CALL_PHONE is
                                    // granted. If permission is denied, a toast is shown and
                                    // nothing is dialed.
                                    Acp.getInstance(context)
                                            .request(new AcpOptions.Builder()
                                                    .setPermissions(Manifest.permission.CALL_PHONE)
                                                    .build(), new AcpListener() {
                                                @Override
                                                public void onGranted() {
                                                    // ACTION_CALL dials at once without the dialer's own
                                                    // confirmation. A SecurityException is printed, and
                                                    // the tap then has no visible effect.
                                                    try {
                                                        Intent intent = new Intent(
                                                                Intent.ACTION_CALL, Uri.parse("tel:" + phoneno));
                                                        context.startActivity(intent);
                                                    } catch (SecurityException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onDenied(List<String> permissions) {
                                                    ToastHelper.showToastShort(context,"权限获取失败");
                                                }
                                            });
                                }
                            });
                    // The dialog is shown immediately; its cancel button only dismisses it, and
                    // nothing else happens.
                    sa.show();
                    break;
                case R.id.tv_cache:
                    sa = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("清除缓存提示").setContentText("是否确定清除该应用的缓存文件？")
                            .showCancelButton(true).setCancelText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }).setConfirmText("确定")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The dialog is dismissed before the clearing work runs on
                                    // this same thread.
                                    sDialog.dismiss();
                                    // 进行缓存清理
                                    ClearCacheHelper cch = new ClearCacheHelper(context);
                                    // Clears four directories in turn, each path taken from its
                                    // helper's constant, then the WebView cache, and then always
                                    // shows the success toast.
                                    cch.clearFile(context, AdStartupHelper.AD_PATH);
                                    cch.clearFile(context, BitmapUtilHelper.BITMAP_PATH);
                                    cch.clearFile(context, MapDataHelper.MAP_PATH);
                                    cch.clearFile(context, UpdateHelper.savePath);
                                    cch.clearWebViewCache();
                                    com.bradetec.kingmo.helper.common.ToastHelper.showToastShort(context, "缓存清理成功");
                                }
                            });
                    sa.show();
                    break;
                case R.id.tv_more_mapupdate:
                    // A true value means a network is available. On WiFi the update starts at
                    // once. On any other network the user must confirm first. With no network,
                    // only the not-connected toast is shown.
                    Boolean noNetwork = CommonUtil.isNetworkAvailable(context);
                    if (noNetwork) {
                        Boolean isWifi = CommonUtil.isNetworkTypeWifi(context);
                        if (isWifi) {
                            // Passes the application context rather than this screen's context,
                            // together with the shared loading dialog.
                            new SVGHelper().updateSVG(context.getApplicationContext(), mLoadingDialog);
                        } else {
                            sa = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).
                                    setTitleText("地图更新提示").setContentText("您当前未连接WiFi网络，确定更新地图吗？")
                                    .showCancelButton(true).setCancelText("取消")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    }).setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The confirm path repeats the WiFi branch's call, so
                                            // both ways of starting an update behave the same
                                            // after the dialog closes.
                                            sDialog.dismiss();
                                            new SVGHelper().updateSVG(context.getApplicationContext(), mLoadingDialog);
                                        }
                                    });
                            sa.show();
                        }
                    } else {
                        com.bradetec.kingmo.helper.common.ToastHelper.showToastShort(context, context.getString(R.string.network_not_connect));
                    }
                    break;
                case R.id.tv_listen:
                    ActivityStartHelper.startActivity(context, ListenPreferenceActivity.class);
                    break;
            }
        }
    }

    /**
     * 分享
     */
    public void share() {
        // Share fields come from string resources except the fixed name. The bean's url is passed
        // in three argument positions, and the app name is passed once.
        try {
            OneKeyShareBean onkBean = new OneKeyShareBean();
            onkBean.setName("示例商城");
            onkBean.setUrl(context.getResources().getString(R.string.share_link));
            onkBean.setDesc(context.getResources().getString(R.string.share_content));
            onkBean.setImageurl(context.getResources().getString(R.string.share_imageurl));
            ShareSDKHelper.showShare(context,
                    onkBean.getName(), onkBean.getUrl(), onkBean.getUrl(),
                    onkBean.getDesc(), onkBean.getImageurl(),
                    context.getResources().getString(R.string.app_name), onkBean.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
