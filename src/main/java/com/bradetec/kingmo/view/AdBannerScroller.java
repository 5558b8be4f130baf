/*
 * Shows banner images in a ViewPager with one indicator dot per ad, and advances the page every
 * 5.5 s from a background ticking thread. Callers store data with setAdList and then call buildAd,
 * which builds the pages, binds the adapter, shows the view and starts the ticker; onPause stops
 * it. With more than one ad, the page list gets a copy of the last ad in front and a copy of the
 * first ad at the end. onPageSelected then jumps silently off those copies, so scrolling looks
 * endless. A user drag stops the ticker, and a delayed post restarts it.
 */
package com.bradetec.kingmo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.AdPagerAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.AdCommon;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AdBannerScroller
 * @Description: 用于首页的广告轮播，支持多线程启动，停止，修改显示数据
 */
public class AdBannerScroller extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * viewPager
     */
    private ViewPager mViewpager;

    /**
     * 小圆点父布局
     */
    private LinearLayout mPointView;

    /**
     * 静态广告属性集合
     */
    private List<AdCommon> mAdList;

    /**
     * viewPager展示内容的集合
     */
    private List<ImageView> mInnerImageViewList;

    /**
     * 整体图片固定高度
     */
    private int mAdHeight = 0;

    /**
     * 上一个位置
     */
    private int mPreviousPosition = 0;

    /**
     * 是否停止轮播
     */
    private boolean mIsStop = false;

    /**
     * 是否因用户拖动而停止轮播
     */
    private boolean mDragPaused = false;

    /**
     * 定义线程
     */
    private Thread mScrollThread = null;

    /**
     * 广告模块加载布局
     */
    private LinearLayout mAdLayout;

    /**
     * 图片请求控件
     */
    private BitmapUtils mBitmapHelper;

    /**
     * 点击跳转链接集合
     */
    private List<String> mUrlList;

    /**
     * TAG
     */
    private final String TAG = "AdBannerScroller";

    /**
     * 轮询总时间
     */
    private final int threadDurationTime = 5500;

    /**
     * 线程休眠时间
     */
    private final int threadTime = 100;

    /**
     * 已经运行的时间
     */
    private int waitTime = 0;
    /**
     * 页签的中content路径
     */
    private String mContextPath;
    /**
     * 页签的中host(ip)
     */
    private String mHost;

    /**
     *页签的中schema(http?)
     */
    private String mSchema;

    private Context context;

    /**
     * @param context 上下文信息 super
     */
    public AdBannerScroller(Context context) {
        super(context);
        this.context = context;
        // Without attributes the height falls back to 216 dp, the same default initHeight uses; it
        // must be set before initView sizes the pager.
        mAdHeight = UnitUtil.dip2px(context, 216);
        initView();
    }

    /**
     * @param context 上下文信息
     * @param attrs 特征
     *          super
     */
    public AdBannerScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // initHeight must run before initView, because initView fixes the ViewPager height from
        // mAdHeight.
        initHeight(attrs);
        initView();

    }

    /**
     * @param context 上下文信息
     * @param attrs 特征
     * @param defStyle 系统样式
     *          super
     */
    @SuppressLint("NewApi")
    public AdBannerScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initHeight(attrs);
        initView();
    }

    /**
     * 绑定需要显示的数据
     * 
     * @param apiInfo 需要展示的图片 AdBannerScroller
     */
    public AdBannerScroller setAdList(APIResultInfo<List<AdCommon>> apiInfo) {
        Log.i(TAG, "setAdList");
        // Nothing is drawn here; buildAd must be called afterwards, and returning this allows the
        // two calls to be chained. Null or empty items leave buildAd doing nothing.
        mAdList = apiInfo.getItems();
        mHost = apiInfo.getHost();
        mContextPath = apiInfo.getContextPath();
        mSchema = apiInfo.getSchema();
        return this;
    }

    private void initHeight(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdBannerScroller);
        // 下标1：宽高比例，下标0：高度
        float widthAndHeightProportion = typedArray.getFloat(1, 0);
        // A positive ratio wins over a fixed height. For example, on a 1080 px screen at density
        // 3, 10 dp is 30 px, so a ratio of 0.5 gives (1080 - 30) * 0.5 = 525 px.
        if (widthAndHeightProportion > 0) {
            ScreenUtils screenUtils = new ScreenUtils(context);
            mAdHeight = (int) ((screenUtils.getScreenWidth() - UnitUtil.dip2px(context, 10)) * widthAndHeightProportion);
        } else {
            mAdHeight = typedArray.getDimensionPixelSize(0, UnitUtil.dip2px(context, 216));
        }
        // The TypedArray goes back to the framework pool here and must not be read afterwards.
        typedArray.recycle();
    }

    /**
     * 外部事件，用于onpause时候暂停线程
     * 
     */
    public void onPause() {
        // Setting mIsStop makes the ticking loop exit at its next check. Clearing mDragPaused
        // cancels any restart already posted by onPageScrolled, because those posts test the flag.
        mIsStop = true;
        mDragPaused = false;
        if (mScrollThread != null) {
            // The loop sleeps with SystemClock.sleep, which does not throw on interrupt, so the
            // thread ends through mIsStop and the nulled field; nulling also lets startThread
            // create a fresh thread later.
            mScrollThread.interrupt();
            mScrollThread = null;
        }
        Log.i(TAG, "thread:onPause,isStop:" + mIsStop);
    }

    public boolean isStop() {
        return mIsStop;
    }

    /**
     * 初始化表项 return void
     */
    private void initView() {
        Log.i(TAG, "initView");
        // The inflated layout must contain ad_viewpager and ad_point, or the casts below yield
        // null views.
        mAdLayout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater"))
                .inflate(R.layout.adbannerscroller, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mAdLayout.setLayoutParams(params);
        addView(mAdLayout);
        mViewpager = (ViewPager) mAdLayout.findViewById(R.id.ad_viewpager);
        mPointView = (LinearLayout) mAdLayout.findViewById(R.id.ad_point);
        // The pager gets RelativeLayout params with width following the parent and height fixed to
        // mAdHeight.
        mViewpager.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mAdHeight));
        // The banner stays hidden until buildAd has data to show.
        mAdLayout.setVisibility(View.GONE);
        setVisibility(View.GONE);

    }

    /**
     * 绑定的公共方法
     *
     *      void
     */
    @SuppressWarnings("deprecation")
    public void buildAd() {
        Log.i(TAG, "buildAd");
        // With no ads nothing is rebuilt, and the view keeps its previous state (hidden on first
        // use).
        if (mAdList != null && mAdList.size() > 0) {
            // 添加点
            int index = 0;
            // Old dots are cleared and the lists recreated, so buildAd can be called again with
            // new data.
            mPointView.removeAllViews();
            mInnerImageViewList = new ArrayList<ImageView>();
            mBitmapHelper = BitmapUtilHelper.getBitmapUtils(context);
            mUrlList = new ArrayList<String>();
            // 画小圆点
            for (index = 0; index < mAdList.size(); index++) {

                // Each ad gets one page and one dot, in list order. The tag holds the ad id, and
                // mUrlList keeps the click link at the same index as its page.
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                String imageUrl = mAdList.get(index).getImage();
                imageUrl = JSONTools.formatURL(imageUrl, mSchema, mHost, mContextPath);
                mBitmapHelper.display(iv, imageUrl);
                Log.i(TAG,  imageUrl);
                iv.setTag(mAdList.get(index).getId());
                mInnerImageViewList.add(iv);

                mUrlList.add(mAdList.get(index).getUrl());
                // 动态设置界面
                View view = new View(context);
                view.setBackgroundResource(R.drawable.point_background);
                // Dot size and margin are raw pixels, not dp.
                LayoutParams params = new LayoutParams(10, 10);
                params.rightMargin = 8;
                view.setLayoutParams(params);
                view.setEnabled(false);
                mPointView.addView(view);
            }
            // 添加图片

            if (mAdList.size() > 1) {
                // Images are loaded for every ad here, but only the copies of the first and last
                // ad are kept. The first is appended and the last inserted at the front, so ads
                // A,B,C become pages C,A,B,C,A, and the urls shift the same way.
                for (index = 0; index < mAdList.size(); index++) {
                    ImageView iv = new ImageView(context);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    String imageUrl = mAdList.get(index).getImage();
                    imageUrl = JSONTools.formatURL(imageUrl, mSchema, mHost, mContextPath);
                    BitmapShowHelper.showNoFailicon(context, iv, imageUrl);
                    Log.i(TAG, imageUrl);
                    if (index == 0) {
                        mInnerImageViewList.add(iv);
                        mUrlList.add(mAdList.get(index).getUrl());
                    }
                    if (index == mAdList.size() - 1) {
                        mInnerImageViewList.add(0, iv);
                        mUrlList.add(0, mAdList.get(index).getUrl());
                    }
                }
            }

            // 数据绑定
            mViewpager.setAdapter(new AdPagerAdapter(context, mInnerImageViewList, mUrlList, mViewpager, mSchema, mHost,
                    mContextPath));
            // This view is the listener, so onPageSelected keeps the dots in step with the pages.
            mViewpager.setOnPageChangeListener(this);
            // Dot 0 is active first. With several ads, item 1 is the real first ad, because item 0
            // is the copy of the last.
            mPreviousPosition = 0;
            mPointView.getChildAt(0).setEnabled(true);
            if (mAdList.size() > 1) {
                mViewpager.setCurrentItem(1);
            } else {
                mViewpager.setCurrentItem(0);
            }
            // startThread creates no new thread while one is still referenced.
            mIsStop = false;
            startThread();
            mAdLayout.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
            // A single ad shows no dots.
            if (mAdList.size() <= 1) {
                mPointView.setVisibility(View.GONE);
            } else {
                mPointView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 开始线程，加入了线程唯一管理判断
     * 
     *      void
     */
    private void startThread() {
        mIsStop = false;
        Log.i(TAG, "thread:start,isStop:" + mIsStop);
        // The running thread is kept in mScrollThread, and a new one is created here only when
        // that field is null.
        if (mAdList != null && mAdList.size() > 0) {
            if (mScrollThread == null) {
                mScrollThread = new Thread(viewpagerRunnable);
                mScrollThread.start();
                Log.i(TAG, "thread:" + mScrollThread.getId());
            } else {
                if (mScrollThread.isInterrupted()) {
                    mScrollThread.start();
                }
            }
        }
    }

    /**
     * 广告轮询线程
     * 
     * @Fields variables : viewpagerRunnable
     */
    Runnable viewpagerRunnable = new Runnable() {

        @Override
        public void run() {
            // The loop ends when stopped, or when mScrollThread no longer points at this thread. A
            // thread dropped by onPause therefore quits even if a newer one has already started.
            while (!mIsStop && Thread.currentThread() == mScrollThread) {
                // Ticks of 100 ms add up in waitTime, and after 55 ticks (5500 ms) one advance is
                // posted. waitTime is a field, so a restarted thread continues from the count the
                // previous one left.
                SystemClock.sleep(threadTime);
                waitTime += threadTime;
                if (waitTime >= threadDurationTime) {
                    // The advance is posted to handler because the pager must be changed on the
                    // thread that owns the view.
                    handler.sendEmptyMessage(10);
                    waitTime = 0;
                }
            }
        }
    };

    /**
     * 消息管理（用于更新广告数据）
     * 
     * @Fields variables : handler
     */
    private Handler handler = new Handler() {
        // Created in a field initializer, this Handler uses the looper of the thread that
        // constructs the view.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 10:
                // Moves one page forward and wraps to 0 past the end. With A,B,C padded to 5
                // pages, going from 3 gives 4, the copy of A, which onPageSelected then swaps for
                // page 1. With a single ad lastIndex is 0, so it stays on page 0.
                int currentIndex = mViewpager.getCurrentItem();
                int lastIndex = mInnerImageViewList.size() - 1;
                if (currentIndex + 1 > lastIndex) {
                    mViewpager.setCurrentItem(0);
                } else {
                    mViewpager.setCurrentItem(currentIndex + 1);
                }
                break;
            }
        }

    };

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
     * (int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
        // A user drag pauses the auto-advance (or takes over a pause by the host); onPageScrolled
        // schedules the restart.
        case ViewPager.SCROLL_STATE_DRAGGING:
            if (!mIsStop) {
                onPause();
            }
            // This is set after onPause, which clears the flag, so the delayed restart in
            // onPageScrolled sees it.
            mDragPaused = true;
            break;
        case ViewPager.SCROLL_STATE_SETTLING:
            break;
        case ViewPager.SCROLL_STATE_IDLE:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(
     * int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While stopped by a drag, each scroll callback posts a restart 3 s later. Many posts can pile up
        // during one drag; the null check in startThread keeps them to one thread.
        if (mIsStop && mDragPaused) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // A host onPause between the drag and this post clears mDragPaused, so no
                    // restart happens.
                    if (mDragPaused) {
                        startThread();
                    }
                }
            }, 3000);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int
     * )
     */
    @Override
    public void onPageSelected(int position) {
        // Maps the page index to a dot index. With A,B,C (pages C,A,B,C,A), page 0 counts as page
        // 3 and page 4 as page 1, each followed by a silent jump there; subtracting 1 then turns
        // pages 1,2,3 into dots 0,1,2. With one ad the modulo always gives 0, the only dot.
        int newPosition = position % mInnerImageViewList.size();
        if (mAdList.size() > 1) {
            if (newPosition == 0) {
                newPosition = mInnerImageViewList.size() - 2;
                delayToSetItem(mInnerImageViewList.size() - 2);
            }
            if (newPosition > mInnerImageViewList.size() - 2) {
                newPosition = 1;
                delayToSetItem(1);
            }
            newPosition = newPosition - 1;
            Log.d(TAG, "newPosition:" + newPosition);
        }
        // mPreviousPosition holds a dot index, not a page index.
        mPointView.getChildAt(mPreviousPosition).setEnabled(false);
        mPointView.getChildAt(newPosition).setEnabled(true);
        mPreviousPosition = newPosition;
    }

    /**
     * 做了一个延迟执行
     * 
     * @param position
     * @Title: delayToSetItem
     * @Description:
     *      void
     */
    private void delayToSetItem(final int position) {
        // The Handler binds to the calling thread's looper; when called from onPageSelected that
        // is the UI thread, so the jump runs there.
        final Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Jumping without animation swaps a copy page for its real twin showing the same
                // ad, so the change is not seen.
                mViewpager.setCurrentItem(position, false);
            }
        };
        new Thread(new Runnable() {
            public void run() {
                // The 0.5 s wait lets the scroll onto the copy page settle before the silent jump.
                try {
                    // 0.5秒时间切换
                    Thread.sleep(500);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

}
