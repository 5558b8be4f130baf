/*
 * Runs a shake-to-win page. onAttach measures the real screen and sets up the Bluetooth
 * controllers, and onCreateView binds the views and fetches the activity config; once parsed, that
 * config themes the layout and may start an iBeacon scan. The scan listener stores each beacon
 * sighting with its time in iBeaconMap. Each accepted shake runs judgePrize, which reads the
 * config and the recent sightings, then either posts one lottery request or fills in a fail, rules
 * or shop popup. A shared popup (mShake_ret) is refilled each round and revealed after a delay,
 * while isHttpEnd and preShakeTime keep rounds from overlapping.
 */
package com.bradetec.kingmo.fragment.yaoyiyao;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CustomActionParam;
import com.bradetec.kingmo.bean.IBeaconClass;
import com.bradetec.kingmo.bean.MemberShakeInfo;
import com.bradetec.kingmo.bean.yaoyiyao.ShakeDataInfo;
import com.bradetec.kingmo.bean.yaoyiyao.YaoConfig;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.ShakeListener;
import com.bradetec.kingmo.helper.UmengCustomClickHelper;
import com.bradetec.kingmo.helper.bluetooth.BluetoothController;
import com.bradetec.kingmo.helper.bluetooth.BluetoothLEController;
import com.bradetec.kingmo.helper.bluetooth.base.BluetoothLEListener;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class NewYaoYiYaoFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Created in initView; onResume and onPause start and stop it, and it is also stopped and
     * restarted around each shake round.
     */
    ShakeListener mShakeListener = null;
    Dialog mLoadingDialog;
    private View mView;
    private FragmentActivity mActivity;
    Vibrator mVibrator;

    private RelativeLayout main_bg;
    private ImageView shake_logo;
    private TextView shake_detail_show;

    private AnimationDrawable animationDrawable;
    /**
     * Real pixel size of the display; getConfig sends both to the server as the client spec key.
     */
    private int widthPx;
    private int heighPx;
    /**
     * Scale factor against a 750-pixel design width, e.g. a 1080-pixel-wide screen gives 1.44, so
     * a 450-unit design size becomes 648 px.
     */
    private double multiples;
    public final String TAG = "NewYaoYiYaoFragment";

    private final int SHAKE_DURATION = 300;
    private final int SHAKE_WAIT_DURATION = 500;
    private final int DIALOG_DURATION = 600;  //弹出框出来的动画时长
    /**
     * Starts at 0, so the first shake always passes the 3500 ms check in onShake.
     */
    private long preShakeTime = 0;  //上一次摇到的时间
    /**
     * Set false when httpRequest begins and true again on its failure, success or exception; while
     * it is false, judgePrize shows the fail popup instead of sending a second lottery request.
     */
    private boolean isHttpEnd = true; //摇一摇请求是否结束

    private HttpGetCacheHelper httpGetCacheHelper;
    LoginHelper mLoginHelper;//登陆帮助类

    /**
     * Stays null until fromJsonConfig runs; judgePrize treats null as no prize, and updateLayout
     * is called only after this is assigned.
     */
    private YaoConfig mYaoConfig;// 摇一摇配置信息

    private BluetoothController mBluetoothController;
    private BluetoothLEController mBLEController;
    private List<BluetoothDevice> bluetoothDeviceList; //蓝牙设备列表
    /**
     * Written only through runOnUiThread in onActionDeviceFound and cleared when the adapter turns
     * off. A new sighting of the same beacon replaces the old entry, so each key holds the latest
     * RSSI and time.
     */
    private Map<String, IBeaconClass.IBeacon> iBeaconMap; //扫到的iBeacon,按uuid_major_minor存放
    /**
     * Passed to both MobclickAgent.onPageStart and onPageEnd so the two calls pair up for this
     * page.
     */
    private final String mPageName = getClass().getName();//友盟统计


    //各种图片资源
    private ImageView mShake_background;
    private ImageView mWhole_background;
    private ImageView mShake_ret_img;
    private TextView mShake_ret_text;
    private FrameLayout mShake_ret;
    private RelativeLayout mSurplus_rel;
    private ImageView mSurplus_img;
    private TextView mSurplus_tv;


    /**
     * Runs before onCreateView and creates everything that initView, getConfig and the beacon
     * logic use. On API 18 and up the BLE controller is created and given mBluetoothLEListener;
     * below that mBLEController stays null. Each later use is reached only behind an SDK check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
        mLoginHelper = new LoginHelper(mActivity);
        new ScreenUtils(mActivity);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics (API 17+) measures the whole display; older versions fall back to
        // getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        widthPx = dm.widthPixels;           //获取当前的宽像素
        heighPx = dm.heightPixels;          //获取当前的长像素

        multiples = widthPx / 750.0;
        httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        mBluetoothController = BluetoothController.getInstance().build(mActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBLEController = BluetoothLEController.getInstance().build(mActivity);
            mBLEController.setBluetoothListener(mBluetoothLEListener);
        }
        bluetoothDeviceList = new ArrayList<>();
        iBeaconMap = new HashMap<>();
    }

    /**
     * The toolbar is set up before initView. getConfig is asynchronous, so theme colours, images
     * and the left-count bar are applied later by updateLayout once the response is parsed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_new_yaoyiyao, container, false);
        setToolBar();
        initView();
        getConfig();
        return mView;
    }

    /**
     * Together with onPause, this means shakes are detected only while the fragment is resumed;
     * the delayed restart in onShake checks isResumed to keep that rule.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        if (mShakeListener != null) {
            mShakeListener.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }

    private void initView() {
        //获取震动服务
        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);


        //背景
        main_bg = (RelativeLayout) mView.findViewById(R.id.main_bg);
        shake_logo = (ImageView) mView.findViewById(R.id.shake_logo);

        shake_detail_show = (TextView) mView.findViewById(R.id.shake_detail_show);  //下面的规则说明
        mShake_ret = (FrameLayout) mView.findViewById(R.id.shake_ret);  //弹出来的数据
        mShake_ret_img = (ImageView) mView.findViewById(R.id.shake_ret_img);
        mShake_ret_text = (TextView) mView.findViewById(R.id.shake_ret_text);
        mShake_background = (ImageView) mView.findViewById(R.id.shake_background); //弹出框的背景板
        mWhole_background = (ImageView) mView.findViewById(R.id.whole_background); //底部背景板
        mSurplus_rel = (RelativeLayout) mView.findViewById(R.id.surplus_rel); //剩余抽奖字段
        mSurplus_img = (ImageView) mView.findViewById(R.id.surplus_img);
        mSurplus_tv = (TextView) mView.findViewById(R.id.surplus_tv);

        shake_detail_show.setOnClickListener(this);

        mShakeListener = new ShakeListener(mActivity);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                /*
                 * 传感器监听，系统回调执行方法，当然了，传感器在上面已经开启
				 */

                long now = System.currentTimeMillis();
                // Shakes are throttled to one round per 3.5 s: a round at t=10000 ignores a shake
                // at 12000 (2000 < 3500) and accepts one at 13600.
                if (now - preShakeTime < 3500) {
                    return; // 摇得太快了
                }
                preShakeTime = now;
                // The listener is stopped before the round starts so one physical shake cannot
                // start a second round. The delayed runnable below turns it back on, unless the page
                // was left meanwhile; then onResume does.
                mShakeListener.stop(); //避免重复触发摇一摇事件
                // judgePrize runs first so the popup is cleared and the request or result is
                // queued before the animation starts; the popup itself appears only after
                // showShakeResult's delay.
                judgePrize(); //判断蓝牙先游戏后的顺序
                startVibrato(); //开始震动
                startAnim(); //开始摇动
                // The remaining-draw count is refreshed on every round, but only when the config
                // asks for it to be shown.
                if(mYaoConfig != null && mYaoConfig.isShowLeftAwardCount()){
                    getNumber();
                }

                //延时后停止震动并重新开始监听摇一摇
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mVibrator.cancel();
                        if (isResumed()) {
                            mShakeListener.start();
                        }
                    }
                }, 1110);
            }
        });

        // onTouch consumes touches on the popup so they don't fall through to main_bg, whose
        // listener would hide it.
        mShake_ret.setOnTouchListener(this); //用来拦截空白点击

        //设置各种宽高
        RelativeLayout.LayoutParams shakeParmas = (RelativeLayout.LayoutParams) shake_logo.getLayoutParams();
        // The hand logo is square and scaled from the 750-wide design, e.g. 450 × 1.44 = 648 px on
        // a 1080-wide screen.
        shakeParmas.height = (int) (450 * multiples);
        shakeParmas.width = (int) (450 * multiples);
        shake_logo.setLayoutParams(shakeParmas);
    }

    //摇一摇上面的标题栏
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.home_menu_shake));
        // The back arrow finishes the whole host activity, not just this fragment.
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * Called only from fromJsonConfig right after mYaoConfig is assigned, so it reads the config
     * without a null check. Each theme entry is optional, and a missing one leaves the layout
     * default in place.
     */
    private void updateLayout() {
        if (mYaoConfig.isNeedBluetooth()) {
            // The Bluetooth prompt comes before theming, so the dialog can appear while the page
            // is still unthemed.
            promptBluetooth();
        }
        if (mYaoConfig.getTheme() != null) {
            YaoConfig.ThemeBean themeBean = mYaoConfig.getTheme();
            if (themeBean != null && themeBean.getShake() != null) {
                YaoConfig.ThemeBean.ShakeBean shakeBean = themeBean.getShake();

                if (shakeBean.getAlertColor() != null) {
                    setLayoutBackout(mShake_background, shakeBean.getAlertColor());
                }
                if (shakeBean.getAlertFontColor() != null) {
                    setFontColor(mShake_ret_text, shakeBean.getAlertFontColor().getValue());
                }
                if (shakeBean.getRuleFontColor() != null) {
                    setFontColor(shake_detail_show, shakeBean.getRuleFontColor().getValue());
                }
                if (shakeBean.getHandImage() != null) {
                    setLayoutBackout(shake_logo, shakeBean.getHandImage());
                }
                if (shakeBean.getBackground() != null) {
                    setLayoutBackout(mWhole_background, shakeBean.getBackground());
                }
                if(shakeBean.getLeftAwardBackground()!=null){
                    setLayoutBackout(mSurplus_img,shakeBean.getLeftAwardBackground());
                }
                if(shakeBean.getLeftAwardFontColor()!=null){
                    setFontColor(mSurplus_tv,shakeBean.getLeftAwardFontColor().getValue());
                }
            }
        }
        // With the count shown, getNumber fills the text; otherwise the whole bar is removed from
        // layout.
        if(mYaoConfig.isShowLeftAwardCount()){
            mSurplus_rel.setVisibility(View.VISIBLE);
            getNumber();
        }else{
            mSurplus_rel.setVisibility(View.GONE);
        }
    }

    /**
     * A type of "color" parses the value as a colour; "image" loads the value as an image into the
     * view, which is cast to ImageView, and every caller passes an ImageView. Any other type
     * leaves the view unchanged.
     */
    private void setLayoutBackout(View view, YaoConfig.ThemeBean.ShakeBean.ColorBean colorBean) {
        if (colorBean.getType().equals("color")) {
            setViewBackgroundColor(view, colorBean.getValue());
        } else if (colorBean.getType().equals("image")) {
            setViewBackgroundImg((ImageView) view, colorBean.getValue());
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it can't parse; the exception
     * is printed and the old colour stays.
     */
    private void setFontColor(TextView textView, String value) {
        try {
            textView.setTextColor(Color.parseColor(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private <T extends View> void setViewBackgroundColor(T view, String value) {
        try {
            view.setBackgroundColor(Color.parseColor(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the image helper is caught, so a bad value only leaves the view without
     * the image.
     */
    private <T extends ImageView> void setViewBackgroundImg(T view, String value) {
        try {
            BitmapShowHelper.showNoView(mActivity, view, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //提示启动蓝牙
    private void promptBluetooth() {
        //检查蓝牙
        if (!mBluetoothController.isEnabled()) {
            //蓝牙未开启,询问是否打开
            SweetDialogHelper.showNormalDialog(mActivity, "提示", "本次活动需要在指定蓝牙范围内才能参加,是否打开蓝牙?", new SweetDialogHelper.SweetDialogClickCallback() {
                @Override
                public void onClickCancel() {

                }

                @Override
                public void onClickConfirm() {
                    // openBluetooth returning false shows a toast; on success nothing is started
                    // here, as the adapter's STATE_ON event starts the scan.
                    if (!mBluetoothController.openBluetooth()) {
                        Toast.makeText(mActivity, "Bluetooth opened failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, false);
        } else {
            //蓝牙已开启
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The last argument differs from the first dialog's, and confirming here finishes
                // the activity rather than retrying.
                SweetDialogHelper.showNormalDialog(mActivity, "提示", "由于所使用的安卓版本低于4.3,暂不支持参加此次活动", false, getString(R.string.dialog_cancel), getString(R.string.dialog_ok), new SweetDialogHelper.SweetDialogClickCallback() {
                    @Override
                    public void onClickCancel() {

                    }

                    @Override
                    public void onClickConfirm() {
                        mActivity.finish();
                    }
                }, true);
            } else {
                mBLEController.startScan();
            }
        }
    }


    //判断抽奖活动的规则
    private void judgePrize() {
        Log.d(TAG, "开始计算");
        mShake_ret.setVisibility(View.GONE);
        mShake_ret_text.setText("");
        mShake_ret_img.setImageResource(0);
        mShake_background.setOnClickListener(null);


        if (mYaoConfig != null) {
            //活动是否需要蓝牙
            if (mYaoConfig.isNeedBluetooth()) {

                Log.d(TAG, "需要蓝牙");

                if (mYaoConfig.getBluetoothList() != null && mYaoConfig.getBluetoothList().size() > 0) {
                    //设置是否全局生效
                    if (mYaoConfig.isGetAwardDirectly()) {

                        //遍历下规则设置的蓝牙读到的蓝牙,只要有其中一个就行
                        boolean isScan = false;
                        for (YaoConfig.BluetoothListBean bluetoothListBean : mYaoConfig.getBluetoothList()) {
                            String key = bluetoothListBean.getUuid() + "_" + bluetoothListBean.getMajor() + "_" + bluetoothListBean.getMinor();   //拼出key
                            if (iBeaconMap.containsKey(key.toLowerCase())) {
                                long nowTime = System.currentTimeMillis();
                                IBeaconClass.IBeacon iBeacon = iBeaconMap.get(key.toLowerCase());
                                if (nowTime - iBeacon.getSeacherTime() < 5000) {
                                    isScan = true;
                                    break;
                                }
                            }
                        }
                        if (isScan) {
                            Log.d(TAG, "全局扫到蓝牙");
                            if (isHttpEnd) {
                                httpRequest();
                            } else {
                                showShakeResultFail();
                            }
                        } else {
                            //全局模式一个蓝牙也没扫到
                            Log.d(TAG, "全局没扫到蓝牙");
                            // With no beacon nearby, the rules tip is shown only when a rule URL
                            // exists; otherwise the plain fail text is shown.
                            if (mYaoConfig != null && mYaoConfig.getShakeRuleUrl() != null && !mYaoConfig.getShakeRuleUrl().equals("")) {   //抽奖规则弹出来
                                showRulesTip();
                            } else {
                                showShakeResultFail();   //未中奖
                            }
                        }
                    } else {
                        //非全局生效
                        //非全局生效,要算出最接近的蓝牙type
                        YaoConfig.BluetoothListBean scanBlueTooth = null;

                        // Collects every configured beacon seen recently; the keys are lower-cased
                        // to match how onActionDeviceFound stores them.
                        List<IBeaconClass.IBeacon> iBeaconList = new ArrayList<>();
                        for (YaoConfig.BluetoothListBean bluetoothListBean : mYaoConfig.getBluetoothList()) {
                            String key = bluetoothListBean.getUuid() + "_" + bluetoothListBean.getMajor() + "_" + bluetoothListBean.getMinor();   //拼出key
                            if (iBeaconMap.containsKey(key.toLowerCase())) {
                                long nowTime = System.currentTimeMillis();
                                IBeaconClass.IBeacon iBeacon = iBeaconMap.get(key.toLowerCase());
                                if (nowTime - iBeacon.getSeacherTime() < 5000) {
                                    iBeaconList.add(iBeacon);
                                }
                            }
                        }

                        if (iBeaconList.size() > 0) {
                            Log.d(TAG, "非全局扫到蓝牙=" + iBeaconList.size());
                            // Sorts by RSSI, highest first, so -60 comes before -75 and index 0 is
                            // the strongest, usually nearest, beacon.
                            Collections.sort(iBeaconList, new Comparator<IBeaconClass.IBeacon>() {
                                @Override
                                public int compare(IBeaconClass.IBeacon lhs, IBeaconClass.IBeacon rhs) {
                                    return lhs.getRssi() > rhs.getRssi() ? -1 : (lhs.getRssi() == rhs.getRssi() ? 0 : 1);
                                }
                            });

                            IBeaconClass.IBeacon firstBeacon = iBeaconList.get(0);

                            // Finds the config entry for the strongest beacon. The comparison
                            // ignores case because map keys are lower-cased and config values may
                            // not be. The loop doesn't break, so if one key is listed twice the
                            // last entry wins.
                            for (YaoConfig.BluetoothListBean bluetoothListBean : mYaoConfig.getBluetoothList()) {
                                String key = bluetoothListBean.getUuid() + "_" + bluetoothListBean.getMajor() + "_" + bluetoothListBean.getMinor();   //拼出key
                                String fribeaconUUID = firstBeacon.getProximityUuid() + "_" + firstBeacon.getMajor() + "_" + firstBeacon.getMinor();
                                if (key.equalsIgnoreCase(fribeaconUUID)) {
                                    scanBlueTooth = bluetoothListBean;
                                }
                            }

                            if (scanBlueTooth != null) {

                                // "direct" draws a prize and "skip" shows the shop page from the
                                // config; any other type sets no popup content and shows nothing
                                // this round.
                                if (scanBlueTooth.getType().equals("direct")) {
                                    //直接抽奖
                                    Log.d(TAG, "蓝牙直接抽奖");
                                    if (isHttpEnd) {
                                        httpRequest();
                                    } else {
                                        showShakeResultFail();   //没中奖
                                    }
                                } else if (scanBlueTooth.getType().equals("skip")) {
                                    if (scanBlueTooth.getPage() != null) {
                                        //弹出商家咨询信息
                                        final YaoConfig.BluetoothListBean.PageBean pageBean = scanBlueTooth.getPage();
                                        // An empty or missing page URL would leave nothing to
                                        // open, so the round shows the fail text instead.
                                        if (pageBean.getUrl() == null || pageBean.getUrl().equals("")) {
                                            Log.d(TAG, "蓝牙弹出信息:信息为url为null");
                                            showShakeResultFail();   //没中奖
                                        } else {
                                            Log.d(TAG, "蓝牙弹出信息");
                                            mShake_ret_img.setVisibility(View.VISIBLE);
                                            BitmapShowHelper.showInListView(mActivity, mShake_ret_img, pageBean.getImage());
                                            mShake_ret_text.setText(pageBean.getName());
                                            // Tapping the popup's background opens the page URL in
                                            // the in-app browser with an empty title.
                                            mShake_background.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "", pageBean.getUrl(), true, false);
                                                }
                                            });
                                            showShakeResult();
                                        }

                                    } else {
                                        Log.d(TAG, "蓝牙弹出信息:信息为null");
                                        showShakeResultFail();   //没中奖
                                    }

                                }
                            } else {
                                //非全局一个蓝牙都没扫到
                                Log.d(TAG, "非全局一个蓝牙都没扫到");
                                showShakeResultFail();   //没中奖
                            }

                        } else {
                            //非全局模式一个蓝牙也没扫到
                            showRulesTip();
                        }


                    }
                } else {
                    Log.d(TAG, "蓝牙配置没有");
                    showShakeResultFail();   //没中奖
                }

            } else {
                //活动不需要蓝牙
                if (mYaoConfig.isGetAwardDirectly()) {
                    //直接抽奖
                    Log.d(TAG, "不需要蓝牙直接抽");
                    if (isHttpEnd) {
                        httpRequest();
                    } else {
                        showShakeResultFail();   //没中奖
                    }
                } else {
                    Log.d(TAG, "不需要蓝牙不是全局");
                    showShakeResultFail();   //没中奖
                }
            }
        } else {
            showShakeResultFail();   //没中奖
        }
    }

    //获取剩余次数的的返回的数目
    private void getNumber(){
        String url = "https://m.mall.example/shakered/api/v1/activities/awards/leftcount?activityId=";
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, false);
                if (isSuccess) {
                    fromJsonNumber(responseInfo.result);
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                showShakeResult();//将弹出框弹出
            }

            @Override
            public void onCacheSuccess(String responseInfo) {

            }
        });
    }

    //解析剩余抽奖次数
    private  void  fromJsonNumber(String json){
        try {
            Gson gson = new Gson();
            APIResultInfo<MemberShakeInfo> info = new APIResultInfo<>();
            info = gson.fromJson(json, new TypeToken<APIResultInfo<MemberShakeInfo>>() {
            }.getType());

            memberShakeInfo = info.getData();
            if(memberShakeInfo !=null){
                mSurplus_tv.setText(memberShakeInfo.getAwardLeftText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Holds the last parsed left-count response; only fromJsonNumber writes and reads it.
     */
    private MemberShakeInfo memberShakeInfo;


    //显示摇一摇的结果
    private void showShakeResult() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mShake_ret.setVisibility(View.VISIBLE);
                Animation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(DIALOG_DURATION);
                mShake_ret.startAnimation(animation);
            }
        }, 1100);    //前页面的等待时间
    }

    //显示摇一摇的结果
    private void showShakeResultFail() {
        // Content is set after the call; this works because showShakeResult only posts the reveal.
        showShakeResult();
        mShake_ret_img.setVisibility(View.GONE);
        mShake_ret_text.setText("很遗憾，什么也没摇到~");
        mShake_background.setOnClickListener(null);
    }

    //显示规则的提示
    private void showRulesTip() {
        main_bg.setOnTouchListener(this);
        showShakeResult();
        mShake_ret_img.setVisibility(View.GONE);
        mShake_ret_text.setText("您当前不在活动区域,请点击查看规则说明~");
        mShake_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "摇一摇规则", mYaoConfig.getShakeRuleUrl(), true, false);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // FastClickUtil drops rapid repeat taps; the only handled view is the rules text, which
        // opens only when a rule URL exists.
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.shake_detail_show:
                    if (mYaoConfig != null && mYaoConfig.getShakeRuleUrl() != null && !mYaoConfig.getShakeRuleUrl().equals("")) {
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, "摇一摇规则", mYaoConfig.getShakeRuleUrl(), true, false);
                    }
                    break;
            }
        }
    }

    //摇一摇动画
    public void startAnim() {
        // Nine keyframes make eight evenly spaced steps of 250 ms over 2000 ms, swinging the hand
        // to -20 and +20 degrees twice.
        ObjectAnimator animator = ObjectAnimator.ofFloat(shake_logo, "rotation", 0f, -20f, 0f, 20f, 0f, -20f, 0f, 20f, 0f);
        animator.setDuration(2000);
        animator.start();
    }


    //开始震动
    public void startVibrato() {
        // The player releases itself on completion, so each shake creates and frees its own
        // instance.
        MediaPlayer player = MediaPlayer.create(mActivity, R.raw.shake2);
        player.setLooping(false);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
        // Pattern is off 500, on 200, off 500, on 200 ms, with -1 meaning no repeat. The delayed
        // cancel at 1110 ms lands before the second buzz would begin at 1200 ms, so only one 200
        // ms buzz is felt.
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);           //等待与震动交替,不重复
    }

    /**
     * Touching main_bg hides the popup and returns false so the touch still reaches other
     * handlers. The popup returns true and swallows its touches, keeping them from reaching
     * main_bg.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.main_bg:
                mShake_ret.setVisibility(View.GONE);
                return false;

            case R.id.shake_ret:
                return true;

        }
        return false;
    }

    //开始获取摇一摇配置信息
    private void getConfig() {

        // The client spec key encodes the real screen size, e.g. 1080 × 1920 gives
        // "android_1080_1920", so the server can return a matching theme.
        String url = String.format("https://m.mall.example/jingfeng/api/v1/activities/shake/configs?themePageKey=%1$s&themeClientSpecKey=%2$s", "shake", "android_" + widthPx + "_" + heighPx);
        // Only an HTTP success is handled; on failure mYaoConfig stays null and every shake ends
        // in the fail popup.
        httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, false);
                if (isSuccess) {
                    fromJsonConfig(responseInfo.result);
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {

            }

            @Override
            public void onCacheSuccess(String responseInfo) {

            }
        });

    }

    //将配置信息从json转为对象
    private void fromJsonConfig(String result) {
        try {
            Gson gson = new Gson();
            APIResultInfo<YaoConfig> info = new APIResultInfo<>();
            info = gson.fromJson(result, new TypeToken<APIResultInfo<YaoConfig>>() {
            }.getType());

            // The config is read from getItem(). updateLayout runs inside the try, so an exception
            // while theming is caught and printed here too.
            mYaoConfig = info.getItem();
            updateLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //调用摇一摇
    private void httpRequest() {
        // The flag is cleared before anything else so a shake during the request gets the fail
        // popup; every exit path below sets it back to true.
        isHttpEnd = false;
        try{
            String url = "https://m.mall.example/shakered/api/v1/lottery";
            HttpUtils http = new HttpUtils();
            // Zero retries means the lottery POST is sent at most once per round.
            http.configRequestRetryCount(0);
            RequestParams params = new RequestParams();
            JsonObject paramObject = new JsonObject();
            paramObject.addProperty("memberId", mLoginHelper.getUserID());
            paramObject.addProperty("mallId", LibraryMallHelper.getMallId(mActivity));

            // Body is a JSON object with memberId and mallId, sent as UTF-8 text.
            params.setBodyEntity(new StringEntity(paramObject.toString(), "UTF-8"));

            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    mShake_ret.setVisibility(View.GONE);
                    mShake_ret_text.setText("");
                    mShake_ret_img.setImageResource(0);
                    // While the request runs, tapping the background hides the popup.
                    main_bg.setOnTouchListener(NewYaoYiYaoFragment.this);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                    isHttpEnd = true;
                    showShakeResultFail();   //没中奖
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.i(TAG, responseInfo.result);
                    isHttpEnd = true;

                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, false);
                    if (isSuccess) {

                        APIResultInfo<ShakeDataInfo> apiResultInfo = new APIResultInfo<>();
                        Gson gson = new Gson();
                        String jsonInfo = responseInfo.result;
                        apiResultInfo = gson.fromJson(responseInfo.result, new TypeToken<APIResultInfo<ShakeDataInfo>>() {
                        }.getType());
                        // A null parse result shows no popup at all this round.
                        if (apiResultInfo != null) {
                            final ShakeDataInfo shakeDataInfo = apiResultInfo.getData();
                            if (shakeDataInfo != null) {
                                // Status 0 means a prize: its name and icon fill the popup, and
                                // tapping the background runs the prize's custom action. Any other
                                // status shows the server's status text without an image.
                                if (shakeDataInfo.getStatusCode() == 0) {

                                    mShake_ret.setVisibility(View.GONE);
                                    main_bg.setOnTouchListener(null);
                                    mShake_ret_text.setText(shakeDataInfo.getAwardName());
                                    mShake_ret_img.setVisibility(View.VISIBLE);
                                    BitmapShowHelper.showInListView(mActivity, mShake_ret_img, shakeDataInfo.getAwardIcon());

                                    mShake_background.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                mShake_ret.setVisibility(View.GONE);
                                                String type = shakeDataInfo.getSkipType();
                                                String param = shakeDataInfo.getSkipParam();
                                                // skipType must be numeric, e.g. "3" becomes 3; a
                                                // null or non-numeric value throws
                                                // NumberFormatException, which is caught, so the
                                                // popup hides but nothing is launched.
                                                int itype = Integer.valueOf(type);
                                                CustomActionParam customModel = new CustomActionParam(itype, param);
                                                if (customModel != null) {
                                                    // A type of 0 or a null parameter means no follow-up
                                                    // action.
                                                    if (customModel.getType() != 0 && customModel.getParam() != null) {
                                                        UmengCustomClickHelper umeng = new UmengCustomClickHelper();
                                                        umeng.dealWithCustomAction(mActivity, customModel);
                                                    }
                                                }
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    showShakeResult();

                                } else {
                                    mShake_ret_img.setVisibility(View.GONE);
                                    mShake_ret_text.setText(shakeDataInfo.getStatusText());
                                    mShake_ret.setOnClickListener(null);
                                    showShakeResult();
                                }

                            } else {
                                showShakeResultFail();   //没中奖
                            }


                        }
                    } else {
                        showShakeResultFail();   //没中奖
                    }

                }
            });
        } catch (Exception e) {
            // Covers failures while building the request, such as StringEntity encoding errors;
            // resetting the flag lets the next shake try again.
            e.printStackTrace();
            isHttpEnd = true;
            showShakeResultFail();
        }
    }

    /**
     * Of the callbacks, only state changes and found devices change anything; the read, write,
     * data and service callbacks post empty work to the UI thread.
     */
    private BluetoothLEListener mBluetoothLEListener = new BluetoothLEListener() {
        @Override
        public void onReadData(final BluetoothGattCharacteristic characteristic) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onWriteData(final BluetoothGattCharacteristic characteristic) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onDataChanged(final BluetoothGattCharacteristic characteristic) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onActionStateChanged(int preState, int state) {
            Log.d("wang", "preState=" + preState + "    state=" + state);
            switch (state) {
                // Scanning restarts whenever the adapter turns on, including after the user
                // accepts the prompt in promptBluetooth.
                case BluetoothAdapter.STATE_ON: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        mBLEController.startScan();
                    }

                }
                break;
                case BluetoothAdapter.STATE_OFF: {
                    // This listener is only registered on API 18+, so mBLEController is set
                    // whenever it runs. Clearing the map keeps old sightings from counting once
                    // Bluetooth is off.
                    mBLEController.cancelScan();
                    iBeaconMap.clear();
                }
                break;
            }
        }

        @Override
        public void onActionDiscoveryStateChanged(String discoveryState) {
            if (discoveryState.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                Log.d("wang", "scanning");

            } else if (discoveryState.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Log.d("wang", "scan finished");
            }
        }

        @Override
        public void onActionScanModeChanged(int preScanMode, int scanMode) {
            Log.d("wang", "preScanMode=" + preScanMode + "    scanMode=" + scanMode);
        }

        @Override
        public void onBluetoothServiceStateChanged(int state) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onActionDeviceFound(BluetoothDevice device, short rssi, byte[] scanRecord) {
            // The scan record is parsed on the callback's thread; a null result, meaning not an
            // iBeacon, is skipped. The timestamp and map write happen on the UI thread.
            final IBeaconClass.IBeacon ibeacon = IBeaconClass.fromScanData(device, rssi, scanRecord);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ibeacon != null) {
                        ibeacon.setSeacherTime(System.currentTimeMillis());
                        String key = ibeacon.getProximityUuid() + "_" + ibeacon.getMajor() + "_" + ibeacon.getMinor();
                        iBeaconMap.put(key.toLowerCase(), ibeacon);
                    }
                }
            });
        }
    };


    /**
     * Both controllers are released; the BLE one exists only on API 18+, hence its null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBLEController != null) {
            mBLEController.release();
        }
        mBluetoothController.release();
    }
}
