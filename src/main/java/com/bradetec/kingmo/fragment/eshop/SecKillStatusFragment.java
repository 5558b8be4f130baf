/*
 * Shows the outcome of waiting in a seckill queue and drives what happens next. After a two-second
 * delay, handler polls the queue status for the stored token up to MAX_STATUS_REQUEST times, two
 * seconds apart. postResponseJson updates the status text and calls success() on status 2 or
 * fail() on -2; both end polling. success() starts handlerWait, a one-second countdown that
 * finishes the activity at zero. The user can give up through a confirmed DELETE request or, after
 * success, go on to payment.
 */
package com.bradetec.kingmo.fragment.eshop;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.EshopSecKillResponse;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class SecKillStatusFragment extends BaseFragment implements View.OnClickListener {


    View mView;
    Activity mActivity;
    LoginHelper mLoginHelper;

    Button btn_fangqi;
    Button btn_ok;
    ImageView iv_icon_status;

    View ll_close;

    TextView tv_status;

    /**
     * Queue token read in onAttach; every status, DELETE and payment call uses it, so none of them
     * can be made before attach.
     */
    String token = "";
    Dialog mLoadingDialog;
    /**
     * Counts status polls; handler stops scheduling them once the count reaches
     * MAX_STATUS_REQUEST.
     */
    int requestCount = 0;
    /**
     * Seconds left on the post-success countdown. postResponseJson sets it to 30 before calling
     * success(), which falls back to SUCESS_WAIT_SECONDS only when the value is zero or less.
     */
    int waitCount = SUCESS_WAIT_SECONDS;
    /**
     * Set by success() and fail(); postResponseJson ignores any reply that arrives afterwards, so
     * a poll still in flight cannot change the result.
     */
    boolean queueDone = false;


    Animation anim;


    /**
     * Latest status text from the server; each countdown tick appends the remaining time after it.
     */
    private String statusText = "";

    /**
     * 查询排队状态的最大请求次数
     */
    private static final int MAX_STATUS_REQUEST = 5;

    /**
     * 查询排队状态的请求间隔（毫秒）
     */
    private static final int STATUS_REQUEST_INTERVAL = 2 * 1000;

    /**
     * 秒杀成功后的默认等待秒数
     */
    private static final int SUCESS_WAIT_SECONDS = 180;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mLoginHelper = new LoginHelper(mActivity);
        token = new BrowserJSInterface(mActivity).getSeckillToken();
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // outter view
        mView = inflater.inflate(R.layout.fragment_seckill_status, container, false);
        getParamater();
        initView();
        // The first poll runs two seconds after the view is created; handler then schedules each
        // later poll itself.
        handler.sendEmptyMessageDelayed(0, 2000);
        return mView;
    }

    private void getParamater() {
        try {
            if (getArguments() != null) {
                getArguments().getBundle("bundle");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        iv_icon_status = (ImageView) mView.findViewById(R.id.iv_icon_status);
        // The waiting animation starts as soon as the icon is found and runs until success() or
        // fail() clears it.
        startAnim();
        tv_status = (TextView) mView.findViewById(R.id.tv_status);
        btn_fangqi = (Button) mView.findViewById(R.id.btn_fangqi);
        btn_fangqi.setOnClickListener(this);
        btn_ok = (Button) mView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        ll_close = mView.findViewById(R.id.ll_close);
        // Until a result arrives, the close view asks to give up the queue, as the give-up button
        // does; fail() replaces this listener with a plain finish.
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fangqi();
            }
        });
    }

    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Once requestCount reaches MAX_STATUS_REQUEST, no new message is scheduled;
                // success() and fail() set it to the max to end polling early.
                if (requestCount < MAX_STATUS_REQUEST) {
                    requestCount++;
                    getStatus();
                    // Each poll schedules another message: with a limit of 5, polls go out 2, 4,
                    // 6, 8 and 10 seconds after view creation, and the message at 12 seconds does
                    // nothing.
                    handler.sendEmptyMessageDelayed(0, STATUS_REQUEST_INTERVAL);
                }
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Countdown tick after success; success() starts it with an immediate message.
     */
    final Handler handlerWait = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Each tick decrements the count, shows it and schedules the next tick a second
                // later. Starting from 30, the 30th tick shows 0, and the 31st tick, about 30
                // seconds in, finishes the activity.
                if (waitCount > 0) {
                    Log.d("BRADETEC", "waitCount:" + waitCount);
                    waitCount--;
                    showWaitTimer();
                    handlerWait.sendEmptyMessageDelayed(0, 1000);
                } else {
                    mActivity.finish();
                }
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Formats waitCount as zero-padded minutes and seconds, leaving minutes out when zero: 75
     * gives 01分15秒, and 29 gives 29秒.
     */
    private void showWaitTimer() {
        int min = waitCount / 60;
        int sec = waitCount - min * 60;
        String str = "";
        if (min > 0) {
            str += min < 10 ? ("0" + min + "分") : ( min + "分");
        }
        if (sec < 0) {
            sec = 0;
        }
        str += (sec < 10 ? ("0" + sec + "秒") : (sec + "秒"));

        // getString throws if the fragment is not attached, so the label is updated only while the
        // fragment is added.
        if (isAdded())
            tv_status.setText(statusText + "\r\n" + getString(R.string.fragment_seckill_shengyu) + str);
    }


    /**
     * One status poll. Replies the error helper rejects are dropped, and a network failure passes
     * null, which postResponseJson ignores, so a failed poll just waits for the next one.
     */
    private void getStatus() {
        String url = String.format("https://m.mall.example/shop/api/v1/eshop/seckills/killing/%1$s/queue/status", token);
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, false);
                if (isSuccess) {
                    postResponseJson(responseInfo.result);
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                postResponseJson(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtil reports as too quick are ignored, so one burst of taps cannot
        // send the give-up or payment action twice.
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.btn_fangqi:
                    fangqi();
                    break;
                case R.id.btn_ok:
                    submit(v);
                    break;
            }
        }
    }

    private void showLoading() {
        try {
            if (mLoadingDialog != null)
                mLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hideLoading() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing())
                mLoadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then sends DELETE for this token's queue entry. The activity closes
     * only when the error helper accepts the reply; on a network failure only the loading dialog
     * is hidden and the screen stays.
     */
    private void fangqi() {

        SweetDialogHelper.showNormalDialog(mActivity, null, getString(R.string.fragment_seckill_fangqi_hint),
                true, getString(R.string.cancel), getString(R.string.ok),
                new SweetDialogHelper.SweetDialogClickCallback() {
                    @Override
                    public void onClickCancel() {
                    }

                    @Override
                    public void onClickConfirm() {
                        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
                        String url = String.format("https://m.mall.example/shop/api/v1/eshop/seckills/killing/%1$s/queue", token);
                        showLoading();
                        httpPostOrPutHelper.httpDELETE(url, "", new HttpPostOrPutCallback<String>() {
                            @Override
                            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                                hideLoading();
                                boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                                if (isSuccess) {
                                    mActivity.finish();
                                }
                            }

                            @Override
                            public void onHttpFailure(HttpException error, String msg) {
                                hideLoading();
                            }
                        });

                    }
                }, false);
    }


    /**
     * Opens payment with the queue token and the clicked view, then closes this screen.
     */
    private void submit(View v) {
        new TemplatePagesHelper(mActivity).goActivityEshopSeckillPay(mActivity, token, v);
        mActivity.finish();
    }


    /**
     * Parses a status reply; null or empty input and any reply after queueDone are ignored. Status
     * 2 leads to success() and -2 to fail(); any other status only updates the text, and polling
     * continues.
     */
    private void postResponseJson(String json) {
        if (!queueDone && json != null && !json.equals("")) {
            APIResultInfo<EshopSecKillResponse> apiResultInfo = new Gson().fromJson(json, new TypeToken<APIResultInfo<EshopSecKillResponse>>() {
            }.getType());
            EshopSecKillResponse eshopSecKillResponse = apiResultInfo.getItem();
            if (eshopSecKillResponse != null) {
                if (eshopSecKillResponse.getStatusText() != null) {
                    statusText = eshopSecKillResponse.getStatusText();
                    tv_status.setText(statusText);
                }
                if (eshopSecKillResponse.getStatus() == 2) {

                    long invalidTime = eshopSecKillResponse.getInvalidTime();
                    long curr = System.currentTimeMillis() / 1000;
                    // Fixes the post-success countdown at 30 seconds, replacing the 180-second
                    // starting value.
                    waitCount = 30;
                    success();

                } else if (eshopSecKillResponse.getStatus() == -2) {
                    fail();
                }
            }
        }
    }


    /**
     * Ends polling and shows the failure state with both buttons hidden; the close view is then
     * the only way out and finishes directly, without the give-up dialog.
     */
    private void fail() {
        queueDone = true;
        requestCount = MAX_STATUS_REQUEST;
        iv_icon_status.setImageResource(R.mipmap.ic_seckill_fail);
        stopAnim();
        btn_fangqi.setVisibility(View.GONE);
        btn_ok.setVisibility(View.GONE);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * Ends polling, swaps in the success icon, starts the countdown at once and replaces the
     * give-up button with the payment button.
     */
    private void success() {
        if (waitCount <= 0) {
            waitCount = SUCESS_WAIT_SECONDS;
        }
        queueDone = true;
        requestCount = MAX_STATUS_REQUEST;
        iv_icon_status.setImageResource(R.mipmap.ic_seckill_success);
        stopAnim();
        handlerWait.sendEmptyMessage(0);
        btn_fangqi.setVisibility(View.GONE);
        btn_ok.setVisibility(View.VISIBLE);
    }


    private void startAnim() {
        anim = AnimationUtils.loadAnimation(mActivity, R.anim.anim_seckill);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        iv_icon_status.startAnimation(anim);
    }


    private void stopAnim() {
        iv_icon_status.clearAnimation();
    }

    // 友盟统计的页面名称
    private final String mPageName = this.getClass().getName();

    @Override
    public void onDestroy() {
        // Removes pending poll and countdown messages so that, after destruction, neither one
        // calls the server nor finishes the activity.
        handler.removeCallbacksAndMessages(null);
        handlerWait.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page end and start are reported only when LifeCycleManager.checkLifeCycle
        // approves this class and callback.
        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onPause")) {
            MobclickAgent.onPageEnd(mPageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onResume")) {
            MobclickAgent.onPageStart(mPageName);
        }
    }
}
