/*
 * Runs a shake-to-win screen: each accepted phone shake animates the logo, plays a sound, vibrates
 * and POSTs a JSON request describing the member, and the returned award is shown in a result
 * panel that scales in. ShakeListener drives onShake, and httpRequest is guarded by the
 * bCanHttpRequest flag so only one request is in flight at a time. When an award comes back,
 * getNumber fetches the remaining shake count and then reveals the panel; the confirm button opens
 * a browser page that receives the award as JSON. Cancel, a background touch, or a new request
 * hides the panel again. onAttach must run before onCreateView, because initView uses mActivity
 * and the screen scale factor.
 */
package com.bradetec.kingmo.fragment.yaoyiyao;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MemberShakeInfo;
import com.bradetec.kingmo.bean.ShakeInfo;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.SecurityHelper;
import com.bradetec.kingmo.helper.ShakeListener;
import com.bradetec.kingmo.helper.SignInHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.TemplatesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.SHA;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.entity.StringEntity;

/**
 * Fragment that listens for shakes while resumed and also handles clicks on the cancel and rules
 * views and touches on the background and the result panel.
 */
public class YaoYiYaoFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private View mView;
    private RelativeLayout main_bg;
    private LinearLayout shake_bottom;
    private RelativeLayout sure_rel;
    private RelativeLayout cancel_rel;
    private LinearLayout bottom_ll;
    private TextView residue_text;
    private ShakeInfo info;
    Vibrator mVibrator;
    ShakeListener mShakeListener = null;
    /**
     * Log tag used when printing the raw shake response.
     */
    String TAG = "ShakeActivity";

    private ImageView shake_logo;
    private View shake_ret;
    private View shake_detail_show;
    private ImageView shake_ret_img;
    private TextView shake_ret_text;
    private TextView shake_ret_text_clickhere;

    private FragmentActivity mActivity;
    Dialog mLoadingDialog;
    LoginHelper mLoginHelper;
    private final int SHAKE_DURATION = 300;
    private final int SHAKE_WAIT_DURATION = 500;
    /**
     * Duration in milliseconds of the scale-in animation of the result panel.
     */
    private final int DIALOG_DURATION = 600;

    private int widthPx;
    private int heighPx;
    /**
     * Ratio of the screen width to a 750-unit design width, used to size views; for example, a
     * 1080 px wide screen gives 1080 / 750 = 1.44.
     */
    private double multiples;

    private MemberShakeInfo memberShakeInfo;
    private HttpGetCacheHelper httpGetCacheHelper;

    /**
     * Epoch milliseconds of the last accepted shake; starting at 0 lets the first shake pass the
     * 3.5 second debounce.
     */
    private long preShakeTime = 0;

    /**
     * Sent as areaID in every shake request; holds -1 as set here.
     */
    private int mAreaId = -1;

    /**
     * Cleared just before a shake POST is sent and set back in onSuccess or onFailure, so shakes
     * that arrive while a request is pending send nothing.
     */
    private Boolean bCanHttpRequest = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
        mLoginHelper = new LoginHelper(mActivity);

        ScreenUtils screenUtils = new ScreenUtils(mActivity);
        widthPx = (int) screenUtils.getScreenWidth();
        heighPx = (int) screenUtils.getScreenHeight();
        multiples = widthPx / 750d;

        httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
    }

    /**
     * Analytics page name taken from the runtime class, so the onPageStart and onPageEnd calls
     * report the same page.
     */
    private final String mPageName = getClass().getName();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        // The listener exists only after onCreateView has run initView, so the null check covers a
        // resume that comes before the view is built.
        if (null != mShakeListener)
            mShakeListener.start();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        // Stops shake detection while the fragment is not in the foreground.
        if (null != mShakeListener)
            mShakeListener.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater
                .inflate(R.layout.fragment_yaoyiyao, container, false);
        setToolBar();
        initView();
        return mView;
    }

    private void initView() {
        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        main_bg = (RelativeLayout) mView.findViewById(R.id.main_bg);

        shake_bottom = (LinearLayout) mView.findViewById(R.id.shake_bottom);
        sure_rel = (RelativeLayout) mView.findViewById(R.id.sure_rel);
        cancel_rel = (RelativeLayout) mView.findViewById(R.id.cancel_rel);
        bottom_ll = (LinearLayout) mView.findViewById(R.id.bottom_ll);
        residue_text = (TextView) mView.findViewById(R.id.residue_text);

        shake_logo = (ImageView) mView.findViewById(R.id.shake_logo);

        shake_ret = mView.findViewById(R.id.shake_ret);
        // The result panel stays hidden until showShakeResult makes it visible.
        shake_ret.setVisibility(View.GONE);
        shake_ret_img = (ImageView) mView.findViewById(R.id.shake_ret_img);
        shake_ret_img.setAdjustViewBounds(true);
        shake_ret_text = (TextView) mView.findViewById(R.id.shake_ret_text);
        shake_ret_text_clickhere = (TextView) mView.findViewById(R.id.shake_ret_text_clickhere);

        mShakeListener = new ShakeListener(mActivity);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            public void onShake() {

                // Debounce: with a previous accepted shake at 10,000 ms, a shake at 12,000 ms
                // (2,000 ms later) is ignored, while one at 14,000 ms (4,000 ms later) is accepted
                // and becomes the new preShakeTime.
                long now = System.currentTimeMillis();
                // Ignore shakes within 3.5 seconds of the last accepted one
                if (now - preShakeTime < 3500L)
                    return;
                preShakeTime = now;
                startAnim();
                // Detection is paused while the animation, sound and vibration run, so the motion
                // they cause is not read as another shake.
                mShakeListener.stop();
                startVibrato();
                httpRequest();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mVibrator.cancel();
                        // Restarts detection after 1110 ms only if the fragment is still resumed;
                        // a paused fragment restarts it in onResume instead.
                        if (isResumed())
                            mShakeListener.start();
                    }
                }, 1110L);

                MobclickAgent.onEvent(mActivity, "android_shake");

            }
        });

        cancel_rel.setOnClickListener(this);
        shake_detail_show = mView.findViewById(R.id.shake_detail_show);
        shake_detail_show.setOnClickListener(this);

        // onTouch returns true for shake_ret, so touches on the result panel are consumed there.
        shake_ret.setOnTouchListener(this);

        RelativeLayout.LayoutParams shakeParmas = (RelativeLayout.LayoutParams) shake_logo.getLayoutParams();
        // Sizes the logo from 400 design units; on a 1080 px wide screen this gives 400 * 1.44 =
        // 576 px, with a top margin of 240 * 1.44 = 345 px.
        shakeParmas.height = (int) (400 * multiples);
        shakeParmas.width = (int) (400 * multiples);
        shakeParmas.topMargin = (int) (240 * multiples);
        shake_logo.setLayoutParams(shakeParmas);
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(
                R.string.home_menu_shake));
        // The left toolbar button closes the whole host activity, not just this fragment.
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                }
        );
    }

    /**
     * Sends one shake POST whose JSON body comes from getShakeJSON, then fills the result panel
     * from the response.
     */
    private void httpRequest() {

        if (bCanHttpRequest) {
            try {
                bCanHttpRequest = false;
                String url = "https://mall-api.example/jingfeng/api/v1/activity/sharkitoff";
                RequestParams params = new RequestParams();
                HttpUtils http = new HttpUtils();
                // Retries are set to zero, so the library does not send the shake POST a second
                // time on failure.
                http.configRequestRetryCount(0);
                // StringEntity can throw for an unsupported encoding; that is handled by the outer
                // catch, which shows the failure panel.
                params.setBodyEntity(new StringEntity(getShakeJSON(), "UTF-8"));
                http.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {

                            // Resets the screen before each request: it hides the old result,
                            // clears the count text, hides the buttons, unbinds confirm, and lets
                            // a background touch dismiss the panel.
                            @Override
                            public void onStart() {
                                super.onStart();
                                shake_ret.setVisibility(View.GONE);
                                residue_text.setText("");
                                bottom_ll.setVisibility(View.GONE);
                                sure_rel.setOnClickListener(null);
                                main_bg.setOnTouchListener(YaoYiYaoFragment.this);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                error.printStackTrace();
                                showShakeResultFail();
                                bCanHttpRequest = true;
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                L.i(TAG, responseInfo.result);
                                bCanHttpRequest = true;
                                // A body that ErrorCodeHelper rejects takes the failure branch
                                // below, even when the HTTP call itself succeeded.
                                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, false);
                                if (isSuccess) {
                                    String result = responseInfo.result;
                                    APIResultInfo<ShakeInfo> model = new APIResultInfo<ShakeInfo>();
                                    Gson gson = new Gson();
                                    model = gson
                                            .fromJson(
                                                    responseInfo.result,
                                                    new TypeToken<APIResultInfo<ShakeInfo>>() {
                                                    }.getType());

                                    if (null != model) {
                                        info = model.getItem();

                                        if (null != info) {
                                            // The authentication key is DES-decrypted and then
                                            // SHA-hashed, and the result is stored as authenValue;
                                            // setShakeClick later serializes the whole info, this
                                            // value included, into the page parameters.
                                            if (info.getAuthenKey() != null) {
                                                String desKey = "CHANGEME";
                                                String authenKey = SecurityHelper.desDecrypt(info.getAuthenKey(), desKey);
                                                String sign = SHA.encryptToSHA(authenKey);
                                                info.setAuthenValue(sign);
                                            }

                                            String text = info.getAwardDescription();

                                            // The default icon is set first, so it stays in place
                                            // if the award icon is missing or still loading.
                                            shake_ret_img.setImageResource(R.drawable.shake_default_icon);
                                            shake_ret_text.setText(text);

                                            ShakeInfo.ShakeAward award = info
                                                    .getAward();
                                            // With an award, the panel is revealed only through
                                            // getNumber's callbacks, after the count request
                                            // finishes. Without one, it is revealed at once with
                                            // the description only, and the buttons stay hidden
                                            // from onStart.
                                            if (null != award) {
                                                getNumber();
                                                setShakeClick(info);
                                                bottom_ll.setVisibility(View.VISIBLE);
                                                String icon = award.getIcon();

                                                // A null or empty icon URL hides the image instead
                                                // of showing the default icon.
                                                if (null != icon && !icon.equals("")) {
                                                    BitmapShowHelper.showWithDefault(mActivity, shake_ret_img, icon, R.drawable.shake_default_icon);
                                                    shake_ret_img.setVisibility(View.VISIBLE);
                                                } else {
                                                    shake_ret_img.setVisibility(View.GONE);
                                                }

                                            } else {
                                                showShakeResult();
                                                shake_ret_img.setVisibility(View.GONE);
                                            }


                                        }
                                    }

                                } else {
                                    showShakeResultFail();

                                    // A user ID of zero or less is treated as not logged in, so a
                                    // dialog is shown whose confirm button opens the Login screen.
                                    if (mLoginHelper.getUserID() <= 0) {
                                        SweetDialogHelper.showNormalDialog(mActivity, "温馨提示", mActivity.getString(R.string.yaoyiyao_text_no_login), new SweetDialogHelper.SweetDialogClickCallback() {
                                            @Override
                                            public void onClickCancel() {
                                            }

                                            @Override
                                            public void onClickConfirm() {
                                                ActivityStartHelper.startActivity(mActivity, Login.class);
                                            }
                                        }, false);
                                    }
                                }

                            }

                        });
            } catch (Exception ex) {
                // Any exception while building or sending the request shows the failure panel.
                ex.printStackTrace();
                showShakeResultFail();
            }
        }
    }

    private void getNumber() {
        // Fetches the member's remaining shake count. The %1$S conversion upper-cases its
        // argument, which leaves a numeric ID unchanged. Only the network result is used, because
        // onCacheSuccess does nothing.
        httpGetCacheHelper.loadFromHttpFirst(String.format("https://mall-api.example/jingfeng/api/v1/activity/shake/members/%1$S/availabletimes?shakeType=spell_luck", mLoginHelper.getUserID()),
                new HttpGetCacheCallback<String>() {

                    @Override
                    public void onHttpSuccess(ResponseInfo<String> arg) {
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, arg.result, true);
                        if (isSuccess) {
                            fromJsonNumber(arg.result);
                        } else {
                            // When the count request fails, the panel is still shown, just without
                            // a count.
                            showShakeResult();
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        showShakeResult();
                    }

                    @Override
                    public void onCacheSuccess(String arg) {

                    }
                }

        );

    }

    /**
     * Parses the count response and reveals the panel only when the item is non-null. Parse or
     * other exceptions are only logged.
     */
    private void fromJsonNumber(String result) {
        try {

            APIResultInfo<MemberShakeInfo> model = new APIResultInfo<MemberShakeInfo>();
            Gson gson = new Gson();
            model = gson
                    .fromJson(
                            result,
                            new TypeToken<APIResultInfo<MemberShakeInfo>>() {
                            }.getType());
            memberShakeInfo = model.getItem();

            if (null != memberShakeInfo) {

                // With 3 times left, the formatted count text is set. With -1 or 0, the text stays
                // blank, since onStart cleared it, and a count of 0 also hides the cancel button.
                if (memberShakeInfo.getAvailableShakeTimes() != -1 && memberShakeInfo.getAvailableShakeTimes() != 0)
                    residue_text.setText(String.format(mActivity.getResources().getString(R.string.shake_number_str), memberShakeInfo.getAvailableShakeTimes()));
                if (0 == memberShakeInfo.getAvailableShakeTimes())
                    cancel_rel.setVisibility(View.GONE);

                showShakeResult();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Removes the background-dismiss touch so a stray touch cannot hide the award. Confirm opens
     * the award's template page with the serialized info as jsParams, then resets the panel and
     * unbinds itself, so each award is opened at most once.
     */
    private void setShakeClick(final ShakeInfo shakeInfo) {

        main_bg.setOnTouchListener(null);
        sure_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String page_title = null;
                String url = new TemplatesHelper(mActivity).getLocalpathOrUrlByName(shakeInfo.getPageTemplateName());
                Gson gson = new Gson();
                String params = gson.toJson(shakeInfo);
                new BrowserJSHelper(mActivity).setNormalPageParamter("jsParams", params, 5);
                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, page_title, url, true, false, true);
                shake_ret.setVisibility(View.GONE);
                residue_text.setText("");
                bottom_ll.setVisibility(View.GONE);
                sure_rel.setOnClickListener(null);
            }
        });


    }

    private void showShakeResult() {

        // The panel appears 1100 ms after the call and scales from 0 to full size around its
        // centre over DIALOG_DURATION.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                shake_ret.setVisibility(View.VISIBLE);
                Animation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(DIALOG_DURATION);
                shake_ret.startAnimation(scaleAnimation);
            }
        }, 1100L);
    }

    /**
     * The failure image and text are set immediately but become visible only after
     * showShakeResult's delay; the buttons are hidden so there is nothing to confirm.
     */
    private void showShakeResultFail() {
        showShakeResult();
        bottom_ll.setVisibility(View.GONE);
        shake_ret_img.setImageResource(R.drawable.home_activity_icon);
        shake_ret_text.setText("不好意思，什么也没摇到~");
    }

    /**
     * Builds the shake request body. source is spot or normal depending on
     * SignInHelper.checkAtSpot.
     */
    private String getShakeJSON() {
        LoginHelper mLoginHelper = new LoginHelper(mActivity);
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("memberId", mLoginHelper.getUserID());
        paramObject.addProperty("type", "spell_luck");
        paramObject.addProperty("terminal", "app_android");
        SignInHelper mSignInHelper = new SignInHelper(mActivity);
        Boolean isSpot = mSignInHelper.checkAtSpot();
        if (isSpot) {
            paramObject.addProperty("source", "spot");
        } else {
            paramObject.addProperty("source", "normal");
        }
        // Sends seconds rather than milliseconds; for example, 12,345 ms becomes 12.
        paramObject.addProperty("sharkTime", System.currentTimeMillis() / 1000);
        paramObject.addProperty("areaID", mAreaId);
        paramObject.addProperty("mallId", LibraryMallHelper.getMallId(mActivity));
        return paramObject.toString();
    }

    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtil flags as too rapid are dropped before any view is handled.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.cancel_rel:
                // Cancel hides the result, clears the count and disables confirm, which is the
                // same reset used in onStart and onTouch.
                shake_ret.setVisibility(View.GONE);
                residue_text.setText("");
                bottom_ll.setVisibility(View.GONE);
                sure_rel.setOnClickListener(null);
                break;

            case R.id.shake_detail_show:
                // Opens the static template page with the rules path passed as jsParams.
                String urlInfo = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Static();
                new BrowserJSHelper(mActivity).setNormalPageParamter("jsParams", "Shake/rule", 5);
                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, null, urlInfo, true, false);
                break;
        }
    }

    public void startAnim() {
        // Swings the logo between -45 and +45 degrees through these nine keyframes over 1500 ms,
        // ending at 0 degrees.
        ObjectAnimator oa = ObjectAnimator.ofFloat(shake_logo, "rotation", 0, -45, 0, 45, 0, -45, 0, 45, 0);
        oa.setDuration(1500L);
        oa.start();
    }

    public void startVibrato() {

        // Creates a new player for each shake and releases it when playback completes, so players
        // do not pile up across shakes.
        MediaPlayer mMediaPlayer = MediaPlayer.create(mActivity, R.raw.shake2);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mMediaPlayer.start();

        // Pattern values alternate off and on times in milliseconds: wait 500, buzz 200, wait 500,
        // buzz 200. A repeat index of -1 plays it once.
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        switch (v.getId()) {
            case R.id.main_bg:
                shake_ret.setVisibility(View.GONE);
                residue_text.setText("");
                bottom_ll.setVisibility(View.GONE);
                sure_rel.setOnClickListener(null);
                break;

            case R.id.shake_ret:
                consumed = true;
                break;
        }
        return consumed;
    }

}
