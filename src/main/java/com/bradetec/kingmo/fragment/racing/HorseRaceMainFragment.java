/*
 * Fragment for a horse racing screen that loads a ranked history list over HTTP, auto-scrolls it,
 * keeps a racing config fresh, and joins a game when a broadcast supplies an openId. onAttach must
 * run first, because it builds the login helper, screen sizes, loading dialog and list that
 * onCreateView and the requests use. onCreateView registers the broadcast receiver and loads the
 * list, and onResume fetches the config. A broadcast with an openId posts a participation request,
 * and on success HorseGameActivity starts with that openId and the current config. The list,
 * config, openId and the handler-driven scroll loop are fields shared by these callbacks.
 */
package com.bradetec.kingmo.fragment.racing;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ScanCodeActivity;
import com.bradetec.kingmo.adapter.racing.HorseHistoricalAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.racing.HorseConfig;
import com.bradetec.kingmo.bean.racing.WinDataInfo;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.ViewUtils;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.weibo.helper.ToastHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.ArrayList;
import java.util.List;

public class HorseRaceMainFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Broadcast action that clears the history list and reloads both the list and the config.
     */
    public static String REF_HORSE_DATA = "android.intent.action.horse_ref";
    /**
     * Broadcast action whose intent carries an "openId" extra; receiving it starts the join
     * request.
     */
    public static final String HORSE_CODE_STR = "horse_openid_str";
    private View mView;
    private ImageView mScan_btn;
    private ListView mHistory_list;
    private HorseHistoricalAdapter horseHistoricalAdapter;
    private Dialog mLoadingDialog;
    private LoginHelper mLoginHelper;
    private int screenWidth;
    private int statusBarHeight;
    /**
     * The same list instance is handed to the adapter, so appending to it and calling
     * notifyDataSetChanged refreshes the ListView; reset() therefore empties it in place rather
     * than replacing it.
     */
    private List<WinDataInfo> winDataInfoList;
    private ImageView mRule_btn;
    private View parentView;
    private FrameLayout mFrame;
    private int screenHeight;
    /**
     * Null until a config request succeeds; the scan and rule buttons check it, and it is passed
     * to the game activity.
     */
    private HorseConfig horseConfig;
    /**
     * Set by the HORSE_CODE_STR broadcast and read later by formatAddResult when building the game
     * intent.
     */
    private String opendId;
    private int index = 0;
    private Handler handler = new Handler();
    /**
     * Reposts itself before scrolling, so once started it repeats every 70 ms until
     * handler.removeCallbacks(rollRunnable) is called; each tick scrolls 5 px, roughly 71 px per
     * second.
     */
    Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 70);
            startMove();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a FragmentActivity; any other Context throws ClassCastException
        // here.
        mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
        ScreenUtils screemUtils = new ScreenUtils(mActivity);
        screenWidth = (int) screemUtils.getScreenWidth();
        screenHeight = (int) screemUtils.getScreenHeight();
        statusBarHeight = screemUtils.getStatusbarHeight(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
        // Created here so it already exists when onCreateView starts the first list request.
        winDataInfoList = new ArrayList<WinDataInfo>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_horse_race_main, container,
                false);
        setToolBar();
        initView();
        initTop();
        registerReceiver();
        requestListInfo();
        // Clears scroll callbacks still queued on the shared handler; a later successful list
        // response can post a new one.
        handler.removeCallbacks(rollRunnable);
        return mView;
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle("赛马场");
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
    }

    private void initView() {
        mScan_btn = (ImageView) mView.findViewById(R.id.scan_btn);
        mHistory_list = (ListView) mView.findViewById(R.id.history_list);
        mRule_btn = (ImageView) mView.findViewById(R.id.rule_btn);
        parentView = mView.findViewById(R.id.parentView);
        mFrame = (FrameLayout) mView.findViewById(R.id.frame);
        // A disabled ListView ignores taps, so the list is driven only by the programmatic
        // smoothScrollBy calls.
        mHistory_list.setEnabled(false);
        mScan_btn.setOnClickListener(this);
        mRule_btn.setOnClickListener(this);
    }

    private void reset() {
        // Removing the list from itself empties it while keeping the instance the adapter holds.
        winDataInfoList.removeAll(winDataInfoList);
    }
    /**
     * Places the scan button just below the header image, which is scaled to screen width minus
     * 40dp with a 694:276 aspect ratio; for a 1080 px screen at density 3, imageWidth = 960, pei ≈
     * 1.383, marginTop ≈ 381 px.
     */
    private void initTop() {
        //图片宽高比例 694 276
        int imageWidth = screenWidth - UnitUtil.dip2px(mActivity, 40);
        double pei = 1f * imageWidth / 694;
        int marginTop = (int) (276 * pei);
        FrameLayout.LayoutParams scanParams = (FrameLayout.LayoutParams) mScan_btn.getLayoutParams();
        scanParams.setMargins(scanParams.leftMargin, marginTop, scanParams.rightMargin, 0);
        mScan_btn.setLayoutParams(scanParams);
    }

    private void requestListInfo() {
        showLoading();
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        String url = String.format("https://m.mall.example/mall/api/v1/horseracing/histories/rank");
        // Only a network success is parsed; failure and cache callbacks just close the loading
        // dialog.
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                formatListJSON(responseInfo.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();

            }
        });
    }

    private void formatListJSON(String mJSON) {
        try {
            // The frame is resized below whatever this returns; only the parsing and list updates
            // depend on it.
            Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, mJSON, true);
            Rect rect = ViewUtils.getLocationInView(parentView, mFrame);
            // Fills the space under the frame's top within parentView; for example screenHeight
            // 1920, rect.top 600, 58dp = 174 px and status bar 72 give 1074, and listViewHeight =
            // 1074 − 75 − 60 = 939.
            int frameHeight = screenHeight - rect.top - UnitUtil.dip2px(mActivity, 58) - statusBarHeight;
            int listViewHeight = frameHeight - UnitUtil.dip2px(mActivity, 25) - UnitUtil.dip2px(mActivity, 20);
            ViewGroup.LayoutParams mFrameLayoutParams = mFrame.getLayoutParams();
            mFrameLayoutParams.height = frameHeight;
            mFrame.setLayoutParams(mFrameLayoutParams);
            if (isSuccess) {
                // Removes any running scroll chain before a new one may be posted, so two chains
                // never stack and double the speed.
                handler.removeCallbacks(rollRunnable);
                Gson gson = new Gson();
                APIResultInfo<List<WinDataInfo>> apiResultInfo = new APIResultInfo<List<WinDataInfo>>();
                apiResultInfo = gson.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<WinDataInfo>>>() {
                        }.getType());
                List<WinDataInfo> dataInfoList = apiResultInfo.getItems();
                // Appends to the existing list, so entries are only replaced after reset(); a null
                // items list throws inside addAll and is caught below, leaving the list unchanged.
                winDataInfoList.addAll(dataInfoList);
                if (winDataInfoList != null && winDataInfoList.size() > 0) {
                    // The first load creates the adapter with the computed list height; later
                    // loads only notify, because the adapter already shares winDataInfoList.
                    if (horseHistoricalAdapter == null) {
                        horseHistoricalAdapter = new HorseHistoricalAdapter(mActivity, winDataInfoList, listViewHeight);
                        mHistory_list.setAdapter(horseHistoricalAdapter);
                        // Auto-scrolling starts only with six or more entries.
                        if (winDataInfoList.size() > 5) {
                            handler.postDelayed(rollRunnable, 70);
                        }
                    } else {
                        horseHistoricalAdapter.notifyDataSetChanged();
                        if (winDataInfoList.size() > 5) {
                            handler.postDelayed(rollRunnable, 70);
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the config each time the fragment resumes, for example after returning from
        // the scan or game screen.
        requestConfig();
    }

    private void addActivity(String openId) {
        showLoading();
        HttpPostOrPutHelper httpPostHelper = new HttpPostOrPutHelper();
        // Puts the scanned openId and the logged-in user's ID into the path; the POST body is
        // empty.
        String url = String.format("https://m.mall.example/mall/api/v1/horseracing/groups/%1$s/%2$s/participant",
                openId, mLoginHelper.getUserID());
        httpPostHelper.httpPOST(url, "", new HttpPostOrPutCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                formatAddResult(responseInfo.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
                ToastHelper.showToastShort(mActivity, "加入活动失败");
            }
        });
    }

    private void formatAddResult(String result) {
        // On success, opens the game with the openId saved from the broadcast and whatever config
        // is loaded at that moment.
        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, true);
        if (isSuccess) {
            Bundle bundle = new Bundle();
            bundle.putString("openId", opendId);
            bundle.putSerializable("horseConfig",horseConfig);
            Intent intent = new Intent(mActivity, HorseGameActivity.class);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);

        }
    }
    private void startMove() {
        // Scrolls 5 px over 70 ms, the same period as rollRunnable, so consecutive scrolls join
        // into continuous motion.
        mHistory_list.smoothScrollBy(5,70);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(HORSE_CODE_STR);
        filter.addAction(REF_HORSE_DATA);
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(takeCode, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(takeCode, filter);
        }
    }

    private void showLoading() {
        // The catch stops a failing show, such as one on a closed window, from crashing the
        // fragment.
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_btn:
                // Scanning needs a loaded config; it also triggers a refresh, then checks login
                // and asks for camera permission before opening the scanner in horse mode.
                if (horseConfig != null) {
                    requestConfig();
                    if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
                        Acp.getInstance(mActivity).request(new AcpOptions.Builder()
                                        .setPermissions(Manifest.permission.CAMERA)
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        Intent intent = new Intent(mActivity, ScanCodeActivity.class);
                                        intent.putExtra("isHorse", true);
                                        mActivity.startActivity(intent);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        ToastHelper.showToastShort(mActivity, "权限获取失败");
                                    }
                                });
                    }

                } else {
                    ToastHelper.showToastShort(mActivity, "获取配置失败,请重新进入");
                }
                break;
            case R.id.rule_btn:
                if (horseConfig != null) {
                    String ruleUrl = horseConfig.getRuleUrl();
                    // A null or empty rule URL is treated as having no rules and only shows a
                    // toast.
                    if (ruleUrl == null || ruleUrl.equals("")) {
                        ToastHelper.showToastShort(mActivity, "暂时没有对应活动的规则");
                    } else {
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity,
                                "活动规则", ruleUrl, true, false);
                    }
                } else {
                    ToastHelper.showToastShort(mActivity, "暂时没有对应活动的规则");
                    // Without a config, a fetch is started so a later tap can succeed.
                    requestConfig();
                }

                break;
            default:
                break;
        }
    }
    private BroadcastReceiver takeCode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(HORSE_CODE_STR)) {
                // Stored in the field before the request so formatAddResult can read it when the
                // POST returns.
                opendId = intent.getStringExtra("openId");
                addActivity(opendId);
            } else if (action.equals(REF_HORSE_DATA)){
                // Empties the shared list first, so the reload appends onto an empty list instead
                // of duplicating entries.
                reset();
                requestListInfo();
                requestConfig();
            }
        }
    };

    private void unregisterReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; catching it lets onDestroy continue.
            mActivity.unregisterReceiver(takeCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver();
        try {
            // Stops the self-reposting scroll loop, which would otherwise keep running after the
            // fragment is destroyed.
            handler.removeCallbacks(rollRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs silently with no loading dialog; on failure or an unsuccessful response horseConfig
     * keeps its previous value.
     */
    private void requestConfig() {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        String url = String.format("https://m.mall.example/mall/api/v1/horseracing/configs");
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                formatConfigJSON(responseInfo.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
            }

            @Override
            public void onCacheSuccess(String responseInfo) {

            }
        });
    }

    private void formatConfigJSON(String result) {
        // Only a successful response replaces horseConfig; otherwise the earlier config stays in
        // place.
        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, false);
        if (isSuccess) {
            Gson gson = new Gson();
            APIResultInfo<HorseConfig> apiResultInfo = new APIResultInfo<HorseConfig>();
            apiResultInfo = gson.fromJson(result, new TypeToken<APIResultInfo<HorseConfig>>() {
            }.getType());
            // Whatever getItem returns, null included, replaces the config that the buttons and
            // the game launch read.
            horseConfig = apiResultInfo.getItem();

        }
    }

}
