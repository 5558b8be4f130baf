/*
 * Runs a camera-backed catch game. When the preview surface is created and permission is granted,
 * it opens the camera and asks the server for a resource descriptor. It then downloads and unzips
 * the frame-animation files if the local copy is missing or older, and calls init to start beacon
 * scanning and the orientation listener. Each orientation update places the target view over the
 * preview, picks guide arrows and decides whether the target is in catch range. Shared flags chain
 * the frame animations (show, walk, tease, scared, catch), each starting the next from its
 * completion callback. After enough in-range taps, a lottery request fills a result panel that
 * scales into view.
 */
package com.bradetec.kingmo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetDialogHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bradetec.ar.sdk.ARInitHelper;
import com.bradetec.ar.sdk.bean.LotteryDataInfo;
import com.bradetec.ar.sdk.common.MyCurrentAzimuth;
import com.bradetec.ar.sdk.common.OnAzimuthChangedListener;
import com.bradetec.ar.sdk.helper.LotteryAwardCallback;
import com.bradetec.ar.sdk.helper.ToastHelper;
import com.bradetec.ar.sdk.manager.IBeaconManager;
import com.bradetec.ar.sdk.util.ScreenUtils;
import com.bradetec.ar.sdk.util.WidgetController;
import com.bradetec.ar.sdk.view.MyAnimationDrawable;
import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ArcatchResource;
import com.bradetec.kingmo.helper.common.UnzipHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.helper.SharedPreferencesHelper;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * 抓小黄人
 **/
public class CatchAwardActivity extends Activity implements SurfaceHolder.Callback, OnAzimuthChangedListener {

    /**
     * The screen width spans this many degrees of heading. It sets pixels per degree in initData
     * and is also the half-width of the window around the target that initAugmentedRealityPoint
     * checks for wrap-around.
     */
    private static final float WIDTH_DEGREE = 50; // 屏幕宽度对应的视野角度
    /**
     * Horizontal distance in degrees up to which updateGuide sets no left or right arrow. initData
     * scales it by the screen aspect ratio for the vertical axis.
     */
    private static final float NO_GUIDE_RANGE = 20;
    /**
     * The shorter arc to the target must be strictly below this many degrees for a tap to count
     * horizontally. It is scaled by aspect ratio for the vertical check.
     */
    private static final float CATCH_RANGE = 10;
    /**
     * A newly drawn target heading must be more than this many degrees, along the shorter arc,
     * from the player's current heading.
     */
    private static final float NO_EASY_CATCH_RANGE = 30;
    /**
     * Folder of the frame-list text files that every animation method reads.
     * checkIsNeedDownloadZip tests for award-show.txt here to decide whether to download.
     */
    private static final String AR_PATH = MyAnimationDrawable.SDCARD_PATH + "/ar-award/1.0/";
    private static final String TAG = CatchAwardActivity.class.getName();
    private final int SHAKE_DURATION = 300;
    private final int SHAKE_WAIT_DURATION = 500;
    /**
     * Length in milliseconds of the scale-in animation for the award panel.
     */
    private final int DIALOG_DURATION = 600;

    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private IBeaconManager iBeaconManager;
    private Activity mActivity;
    private MyCurrentAzimuth myCurrentAzimuth;
    private ObjectAnimator walkAnimator;
    private ObjectAnimator runAnimator;
    /**
     * Records whether a preview is running, so surfaceChanged and destroyCamera only stop a
     * preview that was started.
     */
    private boolean isCameraviewOn = false;
    /**
     * Set when the target's left window edge falls below 0. showLeftPlus then holds that edge
     * shifted up by 360. useShowRightPlus mirrors this for an edge above 360.
     */
    private boolean useShowLeftPlus = false;
    private boolean useShowRightPlus = false;
    private SharedPreferencesHelper spHelper;
    private ImageView iv_close;
    private ImageView iv_guide;
    private TextView tv_catch_notice;
    private View ar_view;
    private TextView tv_x;
    private TextView tv_y;
    private TextView tv_z;
    private TextView tv_px;
    private TextView tv_pz;
    private ImageView iv_catch;
    private RelativeLayout mShake_ret;
    private ImageView mShake_ret_img;
    private TextView mShake_ret_text;

    private float curLR; // 玩家当前方位角
    /**
     * Pixels per degree of heading, screenWidth / WIDTH_DEGREE. For a 1080-pixel-wide screen this
     * is 21.6.
     */
    private float moveZ; // 水平方向每度对应的屏幕像素
    /**
     * The formula simplifies to screenWidth / WIDTH_DEGREE, so it equals moveZ. Both axes use the
     * same pixels per degree.
     */
    private float moveX; // 竖直方向每度对应的屏幕像素
    /**
     * NO_GUIDE_RANGE scaled by height over width. For a 1080x1920 screen: 20 * 1920 / 1080 ≈ 35.6
     * degrees.
     */
    private float noGuideRangeVertical; // 竖直方向不显示导航箭头的角度范围
    private float catchRangeVertical;     // 竖直方向可以抓到目标的角度范围
    private float showUD; // 目标相对于水平线的竖直角度
    /**
     * Drawn in initAugmentedRealityPoint as a whole number from 0 to 359. Every angle test
     * compares it with the live heading in a wrapped way.
     */
    private float showLR; // 目标相对于起始方位的水平角度
    private float showLeft; // 目标左边角度
    private float showLeftPlus; // 目标左边角度+360度
    private float showRight; // 目标右边角度
    private float showRightPlus; // 目标右边角度-360度
    /**
     * Horizontal translation used by the intro walk. Its sign is set to match goLeft each time
     * chickenShow finishes its frames. runValue plays the same role for the escape run.
     */
    private float walkValue;
    private float runValue;

    /**
     * Direction flags recomputed on every sensor event by updateGuide. chickenShow and
     * chickenScared also read goLeft to choose the walk or run direction.
     */
    private boolean goUp;
    private boolean goDown;
    private boolean goLeft;
    private boolean goRight;
    /**
     * A tap on the target counts only when both flags from the latest updateGuide call are true.
     */
    private boolean canCatchHorizontal;
    private boolean canCatchVertical;

    /**
     * Set true by chickenShow and chickenScared. Together with showTarget it stops the start-game
     * tap and the beacon broadcast from launching another show.
     */
    private boolean playAnimation = false; // 播放动画
    /**
     * Becomes true when a walk or run translation ends. It enables view tracking in
     * onAzimuthChanged and arrow visibility. A miss, a near miss or the beacon-disappeared
     * broadcast sets it false.
     */
    private boolean showTarget = false; // 展示小黄人
    /**
     * Keeps chickenTease looping. It is cleared on the final catch and in onDestroy.
     */
    private boolean notCatch = true; // 是否抓住小黄人
    /**
     * Checked by every animation method before it schedules more frames, so completion callbacks
     * that arrive after onDestroy start nothing.
     */
    private volatile boolean activityClosed = false;

    private Random random;
    /**
     * Either 2 or 3, drawn once in initData. Taps in range before this count make the target flee.
     */
    private int needCatchTime; // 需要抓的次数
    private int catchTime; // 已抓次数

    private Dialog mLoadingDialog;

    /**
     * Only builds the views here. Camera, download and game setup wait for surfaceCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_view);
        // 设置竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mActivity = this;

        // 初始化视图
        initView();
    }

    /**
     * Runs once the animation files are in place, from checkIsNeedDownloadZip or unZipFile.
     * Because surfaceCreated fetches resources again each time the surface returns, it can be
     * reached more than once.
     */
    private void init() {
        // iBeaconManager doubles as the marker that setup has already run. The retry listener in
        // downloadZip tests it the same way.
        if (iBeaconManager != null) {
            // The surface came back with a newly opened camera: only its focus mode is set again.
            setAutoFocus();
            return;
        }
        iBeaconManager = new IBeaconManager(mActivity);

        // initListeners must come before initSensor, which starts the azimuth object it creates.
        // initData must come before the delayed target placement, which draws from the Random it
        // creates.
        initListeners();
        registerReceiver();
        initData();

        // The runnable runs after initSensor below has started the azimuth listener, so curLR can
        // hold a real heading when the first target is placed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //初始化增值点
                initAugmentedRealityPoint();
                setAutoFocus();
            }
        }, 1500);

        iBeaconManager.startTimer();

        // 初始方向传感器
        initSensor();
    }

    private void initData() {
        ScreenUtils screenUtils = new ScreenUtils(mActivity);
        float screenWidth = screenUtils.getScreenWidth();
        float screenHeight = screenUtils.getScreenHeight();
        // Makes the target layer exactly screen-sized, so the per-degree pixel offsets computed
        // next line up with screen coordinates.
        ar_view.setLayoutParams(new LinearLayout.LayoutParams((int) screenWidth, (int) screenHeight));

        moveZ = screenWidth / WIDTH_DEGREE;
        moveX = screenHeight / (WIDTH_DEGREE * screenHeight / screenWidth);
        noGuideRangeVertical = NO_GUIDE_RANGE * screenHeight / screenWidth;
        catchRangeVertical = CATCH_RANGE * screenHeight / screenWidth;
        // Half the screen width plus 150dp, so a walk from the centre carries the view fully past
        // the screen edge.
        walkValue = screenWidth / 2 + UnitUtil.dip2px(mActivity, 150); // 加上鸡身宽度，使其走出屏幕
        // The escape run moves the view one full screen width.
        runValue = screenWidth;

        random = new Random(System.currentTimeMillis());
        catchTime = 0;
        // nextInt(2) yields 0 or 1, so two or three qualifying taps are needed for a catch.
        needCatchTime = random.nextInt(2) + 2; // 抓2～3次能抓到
    }

    /**
     * 初始化增值点，随机生成目标位置
     */
    private void initAugmentedRealityPoint() {
        // nextInt(161) gives 0 to 160. Negating and subtracting 10 gives a vertical angle from -10
        // to -170.
        showUD = -random.nextInt(161) - 10; // 随机范围-10到-170之间
        // Starting at the current heading makes tooEasyToCatch return true on the first pass,
        // because the distance is 0. So at least one random heading is always drawn.
        showLR = curLR;
        // Redraws until the shorter arc exceeds 30 degrees. With curLR 10, only headings 41
        // through 339 are accepted.
        while (true) { // 随机目标的方位要距离当前方位超过30度
            if (tooEasyToCatch()) {
                showLR = random.nextInt(360);
            } else {
                break;
            }
        }
        // The window is 50 degrees either side of the target. For showLR 20, showLeft is -30 and
        // showLeftPlus becomes 330. For showLR 340, showRight is 390 and showRightPlus becomes 30.
        showLeft = showLR - WIDTH_DEGREE;
        showRight = showLR + WIDTH_DEGREE;
        useShowLeftPlus = false;
        useShowRightPlus = false;
        if (showLeft < 0) {
            showLeftPlus = showLeft + 360;
            useShowLeftPlus = true;
        }
        if (showRight > 360) {
            showRightPlus = showRight - 360;
            useShowRightPlus = true;
        }

        // Writes the target angles into the on-screen debug labels.
        tv_px.setText("上下：" + showUD);
        tv_pz.setText("左右：" + showLR);
    }

    private void updateDescription(float x, float y, float z) {
        // Stores the live heading so the next target placement measures its distance from where
        // the player faces.
        curLR = z;
        tv_x.setText("上下: " + x);
        tv_y.setText("y：" + y);
        tv_z.setText("左右: " + z);
    }

    /**
     * x is the vertical angle and z the heading, both compared with the target's showUD and
     * showLR.
     */
    @Override
    public void onAzimuthChanged(float x, float y, float z) {
        if (showTarget) {
            // Clears any translation left by the walk or run animator, because from here the
            // position is set through the layout offsets instead.
            if (ar_view.getTranslationX() != 0) {
                ar_view.setTranslationX(0);
            }
            // Vertical pixel offset is the angle gap times pixels per degree. For showUD -90, x
            // -80 and moveX 21.6, it is -216.
            float positionUD = (showUD - x) * moveX;
            float positionLR;

            // Heading past the wrapped left edge: z is treated as negative. For showLR 20,
            // showLeftPlus 330 and z 350, the offset is (20 - (-10)) * moveZ, which is 30 degrees'
            // worth of pixels.
            if (useShowLeftPlus && z > showLeftPlus) { // 超过360度时前部分展示（在左侧展示）
                positionLR = (showLR - (z - 360)) * moveZ;
            } else if (useShowRightPlus && z < showRightPlus) { // 超过右边范围时后部分展示（在右侧展示）
                positionLR = (showLR - (360 + z)) * moveZ;
            } else {
                positionLR = (showLR - z) * moveZ;
            }
            WidgetController.setLayout(ar_view, (int) positionLR, (int) positionUD);
        }
        // Guide flags are refreshed on every event, even while the target is hidden, because
        // chickenShow and chickenScared read goLeft.
        updateGuide(x, z);
        updateDescription(x, y, z);
    }

    /**
     * d1 and d2 are the two arcs between curLR and showLR, which always add up to 360. The target
     * counts as too easy when the shorter arc is 30 degrees or less. For curLR 350 and showLR 10:
     * d1 is 340 and d2 is 20, so it is too easy.
     */
    private boolean tooEasyToCatch() {
        float d1;
        float d2;
        boolean easyToCatch = true;
        if (curLR > showLR) { // 从左边看
            d1 = curLR - showLR;
            d2 = (360 - curLR) + showLR;
        } else { // 从右边看
            d1 = (curLR + 360) - showLR;
            d2 = showLR - curLR;
        }
        // Picks the shorter arc. On a tie of 180 each, d2 is used.
        if (d1 >= d2) {
            if (d2 > NO_EASY_CATCH_RANGE) {
                easyToCatch = false;
            }
        } else {
            if (d1 > NO_EASY_CATCH_RANGE) {
                easyToCatch = false;
            }
        }
        return easyToCatch;
    }

    /**
     * 更新抓小黄人导航标志
     *
     * @param x
     * @param z
     */
    private void updateGuide(float x, float z) {
        // 复原
        canCatchVertical = false;
        canCatchHorizontal = false;
        goUp = false;
        goDown = false;
        goLeft = false;
        goRight = false;
        // Beyond noGuideRangeVertical an up or down arrow is set. Within catchRangeVertical the
        // vertical catch flag is set. Between the two, neither is set.
        float viticalDistance = Math.abs(x - showUD);
        if (viticalDistance > noGuideRangeVertical) {
            if (x >= showUD) {
                goUp = true;
            } else {
                goDown = true;
            }
        } else {
            if (viticalDistance < catchRangeVertical) { // 能抓到
                canCatchVertical = true;
            }
        }
        // 左右要考虑跨越360度的情况
        float d1;
        float d2;
        // Same two-arc split as tooEasyToCatch, but against the live heading z.
        if (z > showLR) { // 从左边看
            d1 = z - showLR;
            d2 = (360 - z) + showLR;
        } else { // 从右边看
            d1 = (z + 360) - showLR;
            d2 = showLR - z;
        }
        // The arrow points along the shorter arc. For z 100 and showLR 60: d1 is 40 and d2 is 320,
        // so goLeft. For z 60 and showLR 100: d1 is 320 and d2 is 40, so goRight. A shorter arc
        // from 10 up to 20 degrees sets neither an arrow nor the catch flag.
        if (d1 >= d2) {
            if (d2 > NO_GUIDE_RANGE) {
                goRight = true;
            } else {
                if (d2 < CATCH_RANGE) { // 能抓到
                    canCatchHorizontal = true;
                }
            }
        } else {
            if (d1 > NO_GUIDE_RANGE) {
                goLeft = true;
            } else {
                if (d1 < CATCH_RANGE) { // 能抓到
                    canCatchHorizontal = true;
                }
            }
        }
        // 设置导航箭头
        showDirectionGuide();
        // 设置抓小黄人提示
        showCatchNotice();
    }

    /**
     * Up to eight arrow images from the up/down and left/right flags. With no flag set, the arrow
     * is hidden whatever the game state.
     */
    private void showDirectionGuide() {
        if (!goUp && !goDown && !goLeft && !goRight) {
            iv_guide.setVisibility(View.INVISIBLE);
        } else {
            // 显示方向箭头
            // 4*2=8种方向
            if (goUp) { // 向上
                if (goLeft) { // 左上
                    iv_guide.setImageResource(R.drawable.arrow_upper_left);
                } else if (goRight) { // 右上
                    iv_guide.setImageResource(R.drawable.arrow_upper_right);
                } else { // 正上
                    iv_guide.setImageResource(R.drawable.arrow_up);
                }
            } else if (goDown) { // 向下
                if (goLeft) { // 左下
                    iv_guide.setImageResource(R.drawable.arrow_bottom_left);
                } else if (goRight) { // 右下
                    iv_guide.setImageResource(R.drawable.arrow_bottom_right);
                } else { // 正下
                    iv_guide.setImageResource(R.drawable.arrow_down);
                }
            } else { // 仅左右
                if (goLeft) { // 向左
                    iv_guide.setImageResource(R.drawable.arrow_left);
                } else if (goRight) { // 向右
                    iv_guide.setImageResource(R.drawable.arrow_right);
                }
            }
            // An arrow is chosen even while the target is hidden, but it is only made visible once
            // showTarget is true.
            if (showTarget) {
                iv_guide.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showCatchNotice() {
    }

    /**
     * REQUEST_ENABLE_BT is the beacon manager's request to switch Bluetooth on. Declining closes
     * the game; accepting starts scanning.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IBeaconManager.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_CANCELED) { // 蓝牙未打开
                finish();
            } else if (resultCode == RESULT_OK) { // 已打开或打开
                if (iBeaconManager != null) {
                    iBeaconManager.scanLeDevice(true);
                }
            }
        }
    }

    /**
     * Stops the orientation listener and any running scan while the activity is not visible.
     * onResume restarts both through initSensor.
     */
    @Override
    protected void onStop() {
        if (myCurrentAzimuth != null) {
            myCurrentAzimuth.stop();
        }
        if (iBeaconManager != null) {
            if (iBeaconManager.isScanning()) {
                iBeaconManager.scanLeDevice(false);
            }
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initSensor();
    }

    /**
     * On first launch both objects are still null here, because init runs only after the resource
     * download. The null checks make this a no-op until then.
     */
    private void initSensor() {
        if (myCurrentAzimuth != null) {
            myCurrentAzimuth.start();
        }
        if (iBeaconManager != null && !iBeaconManager.isScanning()) {
            iBeaconManager.scanLeDevice(true);
        }
    }

    /**
     * 初始化监听
     */
    private void initListeners() {

        // Passing this as the listener routes every orientation reading to onAzimuthChanged.
        myCurrentAzimuth = new MyCurrentAzimuth(this, mActivity);

    }

    /**
     * 初始化View
     */
    private void initView() {
        // 关闭按钮
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_guide = (ImageView) findViewById(R.id.iv_guide);
        // Starts fully hidden. A walk or run ending makes it visible, and a miss hides it again.
        iv_guide.setVisibility(View.GONE); // 不可见直接隐藏
        // 抓JJ提示
        tv_catch_notice = (TextView) findViewById(R.id.tv_catch_notice);

        ar_view = findViewById(R.id.ar_view);
        // Tapping anywhere on the full-screen target layer starts the game, under the same gate as
        // the beacon broadcast. downloadZip's failure path replaces this listener, and a
        // successful catch removes it.
        ar_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!playAnimation && !showTarget) {
                    ToastHelper.showToastLong(mActivity, "开始游戏");
                    chickenShow();
                }
            }
        });

        iv_catch = (ImageView) findViewById(R.id.iv_catch);

        mShake_ret = (RelativeLayout) findViewById(R.id.shake_ret);
        mShake_ret_img = (ImageView) findViewById(R.id.shake_ret_img);
        mShake_ret_text = (TextView) findViewById(R.id.shake_ret_text);

        tv_x = (TextView) findViewById(R.id.tv_x);
        tv_y = (TextView) findViewById(R.id.tv_y);
        tv_z = (TextView) findViewById(R.id.tv_z);
        tv_px = (TextView) findViewById(R.id.tv_px);
        tv_pz = (TextView) findViewById(R.id.tv_pz);

        // Lets the window pick its pixel format. Push buffers are required for camera preview on
        // older Android versions and ignored on newer ones.
        getWindow().setFormat(PixelFormat.UNKNOWN);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.cameraview);
        mSurfaceHolder = surfaceView.getHolder();// 绑定SurfaceView，取得SurfaceHolder对象
        mSurfaceHolder.addCallback(this);
        // SurfaceHolder.CALLBACK由SurfaceView管理，我们通过实现此接口，来获得surface被创建和销毁的时机，从而设置绘制的内容；
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 设置surface不需要自己的维护缓存。

        // 返回按钮
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
    }

    /**
     * 相机数据更改
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarts the preview against the changed surface. If the camera is not open yet because
        // the permission prompt is pending, nothing happens here.
        if (isCameraviewOn) {
            mCamera.stopPreview();
            isCameraviewOn = false;
        }
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
                isCameraviewOn = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开相机
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs every time the surface is created, so the camera is reopened and the resource
        // request repeated after each return to the screen. On that path init only resets focus.
        Acp.getInstance(mActivity).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        try {
                            // Camera.open throws a RuntimeException when the camera is unavailable
                            // or blocked. The handler below turns that into the no-permission
                            // dialog.
                            mCamera = Camera.open();
                            // Rotates the preview 90 degrees to match the fixed portrait
                            // orientation.
                            mCamera.setDisplayOrientation(90);
                            // 请求福鸡资源包
                            requestAwardZip();
                            // surfaceChanged may already have started the preview, so it is only
                            // started here when it is not yet running.
                            if (!isCameraviewOn) {
                                mCamera.setPreviewDisplay(mSurfaceHolder);
                                mCamera.startPreview();
                                isCameraviewOn = true;
                            }
                        } catch (RuntimeException e) {
                            SweetDialogHelper.showNoCameraPermissionDialog(CatchAwardActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastHelper.showToastShort(mActivity, mActivity.getApplicationContext().getString(R.string.request_permission_error));
                    }
                });
    }

    /**
     * 释放相机
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera whenever the surface goes away, so surfaceCreated can open it again
        // later.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();  //release the camera for other applications
            mCamera = null;
            isCameraviewOn = false;
        }
    }

    /**
     * 设置参数
     */
    private void setAutoFocus() {
        // Turns on continuous video focus only when the device lists it. Otherwise the camera
        // keeps its default mode.
        if (mCamera != null) {
            Camera.Parameters myParam = mCamera.getParameters();
            List<String> focusModes = myParam.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                mCamera.setParameters(myParam);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the beacon timer started in init. The receiver is unregistered because it was
        // registered in init.
        if (iBeaconManager != null) {
            iBeaconManager.stopTimer();
        }
        unregisterReceiver();
        destroyCamera();

        // Clearing notCatch ends the tease loop. activityClosed stops any other animation callback
        // that is still pending.
        notCatch = false;
        activityClosed = true;
        super.onDestroy();

    }

    /**
     * 销毁相机
     */
    public void destroyCamera() {
        if (mCamera != null) {
            if (isCameraviewOn) {
                mCamera.stopPreview();
            }
            mCamera.setPreviewCallback(null);
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 注册监听广播
     */
    private void registerReceiver() {
        // Listens for the three custom beacon actions plus Bluetooth on/off changes. Registration
        // happens in init after iBeaconManager exists.
        IntentFilter filter;
        try {
            filter = new IntentFilter();
            filter.addAction("activity.near.target.ibeacon");// 开始游戏广播
            filter.addAction("activity.found.target.ibeacon");
            filter.addAction("activity.target.ibeacon.disappeared");
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Being near the beacon starts the game just like a tap, under the same gate.
            if ("activity.near.target.ibeacon".equals(action)) {
                if (!playAnimation && !showTarget) {
                    ToastHelper.showToastLong(context, "开始游戏");
                    chickenShow();
                }
            } else if ("activity.found.target.ibeacon".equals(action)) {
            } else if ("activity.target.ibeacon.disappeared".equals(action)) {
                // Losing the beacon stops view tracking. The walk loops then keep walking instead
                // of switching to tease.
                showTarget = false;
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // iBeaconManager is non-null here, because the receiver is registered only after
                // init creates it.
                BluetoothAdapter bluetoothAdapter = iBeaconManager.getmBluetoothAdapter();
                if (bluetoothAdapter != null) {
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (blueState == BluetoothAdapter.STATE_OFF) {
                        ToastHelper.showToastLong(context, R.string.string_blue_tooth_off);
                    } else if (blueState == BluetoothAdapter.STATE_ON) {
                        ToastHelper.showToastLong(context, R.string.string_blue_tooth_on);
                    }
                }
            }
        }
    };

    /**
     * 小黄人向左走
     */
    private void chickenLeftWalk() {
        if (!activityClosed) {
            Log.d(TAG, "leftWalk");
            String filepath = AR_PATH + "award_show/award-left-walk.txt";
            MyAnimationDrawable.animateRawManuallyFromFile(filepath, iv_catch,
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d("", "start");
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (!showTarget) {
                                chickenLeftWalk();
                            } else {
                                tryToCatch();
                                chickenTease();
                            }
                        }
                    });
        }
    }

    /**
     * 小黄人向右走
     */
    private void chickenRightWalk() {
        if (!activityClosed) {
            Log.d(TAG, "rightWalk");
            String filepath = AR_PATH + "award_show/award-right-walk.txt";
            MyAnimationDrawable.animateRawManuallyFromFile(filepath, iv_catch,
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d("", "start");
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (!showTarget) {
                                chickenRightWalk();
                            } else {
                                tryToCatch();
                                chickenTease();
                            }
                        }
                    });
        }
    }

    /**
     * 小黄人惊吓向左走
     */
    private void chickenLeftWalkFast() {
        if (!activityClosed) {
            Log.d(TAG, "leftWalkFast");
            String filepath = AR_PATH + "award_show/award-left-walk-fast.txt";
            MyAnimationDrawable.animateRawManuallyFromFile(filepath, iv_catch,
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d("", "start");
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (!showTarget) {
                                chickenLeftWalk();
                            } else {
                                tryToCatch();
                                chickenTease();
                            }
                        }
                    });
        }
    }

    /**
     * 小黄人惊吓向右走
     */
    private void chickenRightWalkFast() {
        if (!activityClosed) {
            Log.d(TAG, "rightWak");
            String filepath = AR_PATH + "award_show/award-right-walk-fast.txt";
            MyAnimationDrawable.animateRawManuallyFromFile(filepath, iv_catch,
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d("", "start");
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (!showTarget) {
                                chickenRightWalk();
                            } else {
                                tryToCatch();
                                chickenTease();
                            }
                        }
                    });
        }
    }

    /**
     * 小黄人搔首弄姿
     */
    private void chickenTease() {
        // Repeats the tease frames for as long as notCatch stays true.
        if (!activityClosed) {
            Log.d(TAG, "chickenTease");
            String filepath = AR_PATH + "award_show/award-tease.txt";
            MyAnimationDrawable.animateRawManuallyFromFile(filepath, iv_catch,
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d("", "start");
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (notCatch) {
                                chickenTease();
                            }
                        }
                    });
        }
    }

    /**
     * 小黄人惊吓-逃跑
     */
    private void chickenScared() {
        // Plays the startled frames. The completion callback then reads goLeft to choose the run
        // direction, which follows the shorter arc toward the new target from the player's current
        // heading.
        if (!activityClosed) {
            playAnimation = true;
            Log.d(TAG, "chickenScared");

            String filepath = AR_PATH + "award_show/award-scared.txt";
            MyAnimationDrawable.animateRawManuallyFromFile(filepath, iv_catch,
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d("", "start");
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (goLeft) { // 左走-
                                // The sign is forced each time because runValue keeps the sign of
                                // the previous run.
                                runValue = 0 - Math.abs(runValue);
                                chickenLeftWalkFast();
                            } else { // 右走+
                                runValue = Math.abs(runValue);
                                chickenRightWalkFast();
                            }
                            Log.v("runValue", "runValue：" + runValue);
                            // Slides the target layer one screen width over 1500 ms. Only when
                            // this ends does tracking resume with the target at its new heading.
                            runAnimator = ObjectAnimator.ofFloat(ar_view,
                                    "translationX", 0, runValue).setDuration(1500);
                            runAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    showTarget = true;
                                    iv_guide.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            runAnimator.start();
                        }
                    });
        }
    }

    /**
     * 抓到小黄人
     */
    private void chickenCatch() {
        // After the catch frames, asks the AR handler for a lottery result. The result panel is
        // filled in one of three ways, and each one ends by revealing the panel.
        if (!activityClosed) {
            Log.d(TAG, "chickenCatch");
            String filepath = AR_PATH + "award_show/award-catch.txt";
            MyAnimationDrawable.animateRawManuallyFromFile(filepath, iv_catch,
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d("", "start");
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ARInitHelper.getInstance(mActivity).getArHandler().lotteryReward(mActivity, new LotteryAwardCallback() {

                                @Override
                                public void onResult(final LotteryDataInfo lotteryDataInfo) {
                                    if (lotteryDataInfo != null) {
                                        // Status 0 means an award: its name and icon are shown,
                                        // and a tap jumps to the award's target and closes the
                                        // game. Any other status shows the server's text, and a
                                        // tap simply closes.
                                        if (lotteryDataInfo.getStatusCode() == 0) {
                                            mShake_ret.setVisibility(View.GONE);
                                            mShake_ret_text.setText(lotteryDataInfo.getAwardName());
                                            mShake_ret_img.setVisibility(View.VISIBLE);
                                            ARInitHelper.getInstance(mActivity).getArHandler().showImage(mActivity, mShake_ret_img, lotteryDataInfo.getAwardIcon());
                                            mShake_ret.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        mShake_ret.setVisibility(View.GONE);
                                                        String type = lotteryDataInfo.getSkipType();
                                                        String param = lotteryDataInfo.getSkipParam();
                                                        // A skip type that is not a whole number throws
                                                        // NumberFormatException. The catch leaves the panel
                                                        // hidden and the activity open.
                                                        int itype = Integer.valueOf(type);

                                                        ARInitHelper.getInstance(mActivity).getArHandler().skipByParams(mActivity, itype, param);
                                                        mActivity.finish();
                                                    } catch (NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            mShake_ret_img.setVisibility(View.GONE);
                                            mShake_ret_text.setText(lotteryDataInfo.getStatusText());
                                            mShake_ret.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mActivity.finish();
                                                }
                                            });
                                        }
                                    } else {
                                        mShake_ret_img.setVisibility(View.GONE);
                                        mShake_ret_text.setText(R.string.string_no_award);
                                        mShake_ret.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mActivity.finish();
                                            }
                                        });
                                    }

                                    // Runs for all three outcomes, so the panel always appears
                                    // after the delay.
                                    showAwardResult();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 小黄人出现
     */
    private void chickenShow() {
        // Plays the entrance frames. On completion it walks toward the side given by goLeft for
        // 4000 ms and then sets showTarget, which starts tracking and the arrow.
        if (!activityClosed) {
            Log.d(TAG, "chickenShow");
            playAnimation = true;
            try {

                String filepath = AR_PATH + "award_show/award-show.txt";
                MyAnimationDrawable.animateRawManuallyFromFile(filepath, iv_catch,
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.d("", "start");
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                if (goLeft) { // 左走-
                                    // walkValue always holds its magnitude from initData, so only
                                    // the sign changes here. It is negative for a left walk.
                                    walkValue = 0 - Math.abs(walkValue);
                                    chickenLeftWalk();
                                } else { // 右走+
                                    walkValue = Math.abs(walkValue);
                                    chickenRightWalk();
                                }
                                Log.v("walkValue", "walkValue：" + walkValue);
                                walkAnimator = ObjectAnimator.ofFloat(ar_view,
                                        "translationX", 0, walkValue).setDuration(4000);
                                walkAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        showTarget = true;
                                        iv_guide.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                walkAnimator.start();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-arms the tap handler each time a walk pass sees showTarget. The newest listener replaces
     * the earlier one.
     */
    private void tryToCatch() {
        if (!activityClosed) {
            iv_catch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both range flags must hold at the moment of the tap. With needCatchTime 3,
                    // the first two in-range taps make the target flee and the third one catches
                    // it.
                    if (canCatchHorizontal && canCatchVertical) {
                        catchTime++;
                        if (catchTime < needCatchTime) { // 逃跑模式
                            showTarget = false;
                            iv_guide.setVisibility(View.GONE);
                            // The target moves to a fresh random heading before the scared
                            // animation. The run then carries the view off, and tracking resumes
                            // at the new spot.
                            initAugmentedRealityPoint(); // 重置位置
                            chickenScared();
                            ToastHelper.showToastLong(mActivity, R.string.string_target_run);
                        } else { // 抓住模式
                            notCatch = false;
                            tv_catch_notice.setVisibility(View.GONE);
                            chickenCatch();
                            // Freezes orientation tracking and removes both tap listeners, so no
                            // further taps or start-game requests are handled after a catch.
                            myCurrentAzimuth.stop();
                            iv_catch.setOnClickListener(null);
                            ar_view.setOnClickListener(null);
                            ToastHelper.showToastLong(mActivity, R.string.string_catch_success);
                        }
                    } else {
                        // A tap out of range also relocates the target and triggers the escape,
                        // but catchTime does not grow.
                        showTarget = false;
                        iv_guide.setVisibility(View.GONE);
                        initAugmentedRealityPoint(); // 重置位置
                        chickenScared();
                        ToastHelper.showToastLong(mActivity, R.string.string_catch_failure);
                    }
                }
            });
        }
    }

    /**
     * Waits 1100 ms, then scales the result panel from nothing to full size around its centre over
     * DIALOG_DURATION.
     */
    private void showAwardResult() {
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                mShake_ret.setVisibility(View.VISIBLE);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(DIALOG_DURATION);
                mShake_ret.startAnimation(scaleAnimation);
            }
        }, 1100);
    }


    /**
     * Fetches the resource descriptor over the network only. A success response is parsed into a
     * wrapper whose item goes to checkIsNeedDownloadZip. The failure and cache callbacks only log,
     * so init is not reached from them.
     */
    private void requestAwardZip() {
        final Gson gson = new Gson();
        String url = "https://m.example/api/v1/activities/arcatch/resource";
        final HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                String result = (String) responseInfo.result;
                if (result != null) {
                    // The helper decides from the response body whether it is a success; parsing
                    // goes ahead only when it says so.
                    boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result);
                    if (isSuccess) {
                        APIResultInfo<ArcatchResource> apiResultInfo = gson.fromJson(result, new TypeToken<APIResultInfo<ArcatchResource>>() {
                        }.getType());
                        if (apiResultInfo != null) {
                            final ArcatchResource item = apiResultInfo.getItem();
                            checkIsNeedDownloadZip(item);
                        }
                    }
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                Log.d(TAG, "获取福鸡资源失败  msg=" + msg);
                error.printStackTrace();
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                Log.d(TAG, "获取福鸡资源失败  msg=" + responseInfo);
            }
        });
    }

    /**
     * 是否需要下载福鸡的zip
     */
    private void checkIsNeedDownloadZip(final ArcatchResource arcatchResource) {
        // Downloads when the local show file is missing or the stored timestamp is older than the
        // server's. A missing timestamp reads as 0. Local 100 against server 120 downloads; 120
        // against 120 goes straight to init.
        spHelper = SharedPreferencesHelper.getInstance(mActivity);
        long timeStampFromServer = arcatchResource.getUpdateTime();
        long timeStampLocal = spHelper.getLong("arward_time_stamp", 0l);
        boolean isTxtExist = new File(AR_PATH + "award_show/award-show.txt").exists();
        boolean isNeedDownloadZip = (!isTxtExist || (!(timeStampLocal >= timeStampFromServer)));
        if (isNeedDownloadZip) {
            downloadZip(arcatchResource, "");
        } else {
            init();
        }
    }

    private void downloadZip(final ArcatchResource arcatchResource, String dialogMessage) {
        // Shows a blocking loading dialog with the given text. It stays up until download failure,
        // unzip success or unzip failure cancels it.
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity, dialogMessage);
        mLoadingDialog.show();
        String fileURL = arcatchResource.getResourceUrl();
        Log.d(TAG, "下载zip，fileURL:" + fileURL + "    .....    ,timeStamp:" + arcatchResource.getUpdateTime());
        // 30-second connection and socket timeouts and no automatic retries. A failed download
        // goes straight to onFailure.
        HttpUtils http = new HttpUtils(30 * 1000);
        http.configRequestRetryCount(0);
        http.configSoTimeout(30 * 1000);
        http.configDefaultHttpCacheExpiry(30 * 1000);
        String strOutFileName = ConfigCommon.SDCARD_PATH_CATCH_ZIP + "/award_show.zip";
        // Empties the extraction folder before the new archive arrives, so unzipping starts from
        // an empty folder.
        deleteFileDir(new File(ConfigCommon.UN_ZIP_PATH));
        File file;
        // The zip folder is created first, because createNewFile fails when its parent directory
        // does not exist.
        createDirIfNotexists(ConfigCommon.SDCARD_PATH_CATCH_ZIP);
        file = new File(strOutFileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Downloads into the fixed archive path without resuming a partial file or renaming an
        // existing one.
        http.download(fileURL, strOutFileName, false, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                try {
                    Log.d(TAG, "下载福鸡资源压缩包成功");
                    // Stores the server timestamp as soon as the archive is saved, before
                    // extraction. The next checkIsNeedDownloadZip compares against it.
                    spHelper.setLong("arward_time_stamp", arcatchResource.getUpdateTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                unZipFile(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d(TAG, "下载福鸡资源压缩包失败" + "msg=" + msg);
                error.printStackTrace();
                // Closes the loading dialog before switching the target layer to its retry
                // behaviour.
                mLoadingDialog.cancel();
                Toast.makeText(mActivity, "下载资源包失败,点击空白区域重试", Toast.LENGTH_SHORT).show();
                // Replaces the start-game listener from initView with a retry of the whole
                // resource request until init has run; after that a tap starts the game.
                ar_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iBeaconManager == null) {
                            requestAwardZip();
                        } else if (!playAnimation && !showTarget) {
                            ToastHelper.showToastLong(mActivity, "开始游戏");
                            chickenShow();
                        }
                    }
                });
            }
        });
    }

    /**
     * 解压
     */
    private void unZipFile(File file) {
        // Extracts into the unzip folder. init runs only after extraction succeeds, and the dialog
        // is cancelled on both outcomes.
        String path = ConfigCommon.UN_ZIP_PATH;
        Log.d("unzip", "解压到：" + path);
        try {
            new UnzipHelper().upZipFile(file, path);
            init();
            mLoadingDialog.cancel();
        } catch (IOException e) {
            e.printStackTrace();
            mLoadingDialog.cancel();
            Toast.makeText(mActivity, "解压失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes depth-first: plain files right away, directories after their contents. A null
     * listing is treated like an empty one.
     */
    private void deleteFileDir(File dir) {
        if (dir.isFile()) {
            dir.delete();
        }
        if (dir.isDirectory()) {
            File[] tmp = dir.listFiles();
            if (tmp == null || tmp.length == 0) {
                dir.delete();
            }
            if (tmp != null) {
                for (int i = 0; i < tmp.length; i++) {
                    this.deleteFileDir(tmp[i]); // 递归删除子文件
                }
            }
            // 将此空目录删除
            dir.delete();
        }
    }

    /**
     * mkdirs also creates any missing parent folders. Its boolean result is only printed.
     */
    private void createDirIfNotexists(String sDir) {
        File mDir = new File(sDir);// 判断文件夹是否存在，不存在创建文件夹
        if (!mDir.exists()) {
            boolean b = mDir.mkdirs();
            System.out.println(b);
        }
    }

}
