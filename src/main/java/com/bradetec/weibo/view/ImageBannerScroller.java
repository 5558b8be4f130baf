/*
 * Shows a paging image banner with one indicator dot per image and can advance pages on its own.
 * After setImageList, buildImageBanner fills a ViewPager. With two or more images it pads the list
 * with a copy of the last image at the front and the first at the back, and onPageSelected jumps
 * from a copy to its real page so the banner loops. A background thread counts in 100 ms steps and
 * sends a message to a Handler on the view's thread, which advances the page. Dragging calls
 * onPause to stop the thread, and onPageScrolled schedules a restart when auto scroll was
 * requested; mIsStop is shared by the thread and these callbacks.
 */
package com.bradetec.weibo.view;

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

import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.weibo.R;
import com.bradetec.weibo.adapter.ImageBannerAdapter;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.common.JSONTools;

import java.util.ArrayList;
import java.util.List;

public class ImageBannerScroller extends LinearLayout implements ViewPager.OnPageChangeListener
{
    private final String TAG = "ImageBannerScroller";
    /**
     * Written on the UI thread and read by the scroll thread, so it is volatile.
     */
    private volatile boolean mIsStop = false;
    private Context context;
    private ViewPager mViewpager;

    private LinearLayout mPointView;
    private List<ImageView> mInnerImageViewList;

    private Thread mScrollThread = null;
    private List<String> mImageList;
    private List<String> mUrlList;
    /**
     * Index of the enabled dot, always a real image index 0..n-1, never a padded page index.
     */
    private int mPreviousPosition = 0;
    private LinearLayout mAdLayout;
    private Boolean autoScroll = false;

    private String mSchema;
    private String mHost;
    private String mContextPath;
    /**
     * Pixel height given to the pager.
     */
    private int mAdHeight = 0;

    private final int threadDurationTime = 5500;
    private final int threadTime = 100;
    /**
     * Grows by threadTime per tick; the page advances at 5500, after 55 ticks. onPause does not
     * reset it, so a restarted thread continues from the count left behind.
     */
    private volatile int waitTime = 0;

    public ImageBannerScroller(Context context) {
        super(context);
        this.context = context;
        // Defaults to 216 dp converted to pixels.
        mAdHeight = UnitUtil.dip2px(context, 216);
        initView();
    }

    public ImageBannerScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageBannerScroller);
        float imgWidthAndHeightProportion = a.getFloat(R.styleable.ImageBannerScroller_img_widthAndHeightProportion, 0);
        // For example, a 1080 px screen width with a proportion of 0.5 gives 540 px. Zero or less,
        // including the unset default, falls back to img_height or 216 dp.
        if(imgWidthAndHeightProportion > 0){
            // Height derived from the screen width and the configured proportion
            mAdHeight = (int) (new ScreenUtils(context).getScreenWidth() * imgWidthAndHeightProportion);
        }else{
            mAdHeight = a.getDimensionPixelSize(R.styleable.ImageBannerScroller_img_height, UnitUtil.dip2px(context, 216));
        }
        a.recycle();
        // mAdHeight must be set before this call because initView sizes the pager from it.
        initView();
    }

    @SuppressLint("NewApi")
    public ImageBannerScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageBannerScroller);
        float imgWidthAndHeightProportion = a.getFloat(R.styleable.ImageBannerScroller_img_widthAndHeightProportion, 0);
        if(imgWidthAndHeightProportion > 0){
            // Height derived from the screen width and the configured proportion
            mAdHeight = (int) (new ScreenUtils(context).getScreenWidth() * imgWidthAndHeightProportion);
        }else{
            mAdHeight = a.getDimensionPixelSize(R.styleable.ImageBannerScroller_img_height, UnitUtil.dip2px(context, 216));
        }
        a.recycle();
        initView();
    }

    public ImageBannerScroller setImageList(List<String> imageList) {
        Log.i(TAG, "setAdList");
        // Stored by reference and read again by buildImageBanner and onPageSelected, so it should
        // not change between building and paging.
        this.mImageList = imageList;
        return this;
    }

    /**
     * Stops automatic scrolling.
     */
    public void onPause() {
        // The flag is set before the interrupt. SystemClock.sleep does not end early, so the loop
        // exits at its next check, within one 100 ms tick.
        mIsStop = true;
        if (mScrollThread != null) {
            mScrollThread.interrupt();
            // Nulling the field lets startThread create a fresh thread later.
            mScrollThread = null;
        }
        Log.i(TAG, "thread:onPause,isStop:" + mIsStop);
    }

    public boolean isStop() {
        return mIsStop;
    }


    private void initView() {
        Log.i(TAG, "initView");
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdLayout = (LinearLayout) inflater.inflate(R.layout.weibo_view_imagebanner, null);
        mAdLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAdLayout);
        mViewpager = (ViewPager) mAdLayout.findViewById(R.id.ad_viewpager);
        mPointView = (LinearLayout) mAdLayout.findViewById(R.id.ad_point);

        mViewpager.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mAdHeight));
        mAdLayout.setVisibility(GONE);
        // The view stays hidden until buildImageBanner has images, so a null or empty list leaves
        // it gone.
        setVisibility(GONE);
    }

    public void buildImageBanner(boolean isAutoScroll) {
        this.autoScroll = isAutoScroll;
        Log.i(TAG, "buildImageBanner");
        // autoScroll is already recorded even when this returns early.
        if (mImageList == null || mImageList.size() <= 0) {
            return;
        }

        // Clears the dots from an earlier build so that rebuilding does not duplicate them.
        mPointView.removeAllViews();

        mInnerImageViewList = new ArrayList<ImageView>();
        mUrlList = new ArrayList<String>();

        for (int i = 0; i < mImageList.size(); i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            String imageUrl = mImageList.get(i);
            // Real pages request a URL sized to the screen width, while the padding copies below
            // use the unsized URL and load without a resize.
            imageUrl = JSONTools.formatURL(imageUrl, mSchema, mHost, mContextPath, (int)new ScreenUtils(context).getScreenWidth());
            BitmapShowHelper.showNoFailiconResize(context, iv, imageUrl, (int) new ScreenUtils(context).getScreenWidth(), mAdHeight);
            Log.i(TAG, imageUrl);

            mInnerImageViewList.add(iv);
            // mUrlList stays index-aligned with mInnerImageViewList.
            mUrlList.add(mImageList.get(i));
            // One indicator dot per image
            View view = new View(context);
            view.setBackgroundResource(R.drawable.weibo_point_background);

            // The dot is 10x10 raw pixels with an 8 px gap, not dp.
            LayoutParams lp = new LayoutParams(10, 10);
            lp.rightMargin = 8;
            view.setLayoutParams(lp);
            view.setEnabled(false);
            mPointView.addView(view);
        }

        // With more than one image, add a copy of the first page at the end and of the last page at the start for endless scrolling
        if (mImageList.size() > 1) {
            for (int i = 0; i < mImageList.size(); i++) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                String imageUrl = mImageList.get(i);
                imageUrl = JSONTools.formatURL(imageUrl, mSchema, mHost, mContextPath);
                BitmapShowHelper.showNoFailicon(context, iv, imageUrl);
                Log.i(TAG, imageUrl);
                if (i == 0) {
                    mInnerImageViewList.add(iv);
                    mUrlList.add(mImageList.get(i));
                }

                if (i == mImageList.size() - 1) {
                    mInnerImageViewList.add(0, iv);
                    mUrlList.add(0, mImageList.get(i));
                }
            }
        }

        mViewpager.setAdapter(new ImageBannerAdapter(context, mInnerImageViewList, mUrlList, mViewpager, mSchema, mHost, mContextPath, mAdHeight));
        mViewpager.setOnPageChangeListener(this);

        mPreviousPosition = 0;
        // The first dot is lit to match mPreviousPosition 0.
        mPointView.getChildAt(0).setEnabled(true);

        // Skip the leading copy page when there is more than one image
        if (mImageList.size() > 1) {
            // Index 1 is the real first image, past the leading copy.
            mViewpager.setCurrentItem(1);
        } else {
            mViewpager.setCurrentItem(0);
        }
        mIsStop = false;
        if (isAutoScroll) {
            startThread();
        }

        mAdLayout.setVisibility(VISIBLE);
        this.setVisibility(VISIBLE);
        if (mImageList.size() <= 1) {
            // A single image needs no dots.
            mPointView.setVisibility(View.GONE);
        } else {
            mPointView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the auto-scroll thread if it is not already running.
     */
    private void startThread() {
        mIsStop = false;
        Log.i(TAG, "thread:start,isStop:" + mIsStop);
        if (mImageList == null || mImageList.size() <= 0) {
            return;
        }

        // After onPause nulls the field, a new thread is created here; while one is held, no
        // second one is created.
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

    Runnable viewpagerRunnable = new Runnable() {

        @Override
        public void run() {
            while (!mIsStop && !Thread.currentThread().isInterrupted()) {
                // Advance the page once every threadDurationTime milliseconds
                SystemClock.sleep(threadTime);
                waitTime += threadTime;
                if(waitTime >= threadDurationTime){
                    // The page is changed through the Handler because views must be touched on the
                    // UI thread.
                    handler.sendEmptyMessage(10);
                    waitTime = 0;
                }
            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // With five pages, item 3 moves to 4, the trailing copy, which onPageSelected
                    // then swaps to 1. Item 4 wraps to 0. With one image, totalCount is 0, so the
                    // pager stays on 0.
                    int currentItem = mViewpager.getCurrentItem();
                    int totalCount = mInnerImageViewList.size() - 1;
                    currentItem++;
                    if (currentItem > totalCount) {
                        mViewpager.setCurrentItem(0);
                    } else {
                        mViewpager.setCurrentItem(currentItem);
                    }
                    break;
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING: // user started dragging
                if (!mIsStop) {
                    // A user drag stops auto scrolling.
                    onPause();
                }
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // This runs on every scroll frame, so each call made while stopped posts another delayed
        // startThread. The first to run creates the thread, and the others find mScrollThread set.
        // A restart posted before a later drag still runs after its 3000 ms.
        if(mIsStop && autoScroll){
            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startThread();
                }
            }, 3000);
        }
    }

    @Override
    public void onPageSelected(int position) {

        // With three images and five pages, position 0 maps to dot 2, position 4 to dot 0, and
        // position 2 to dot 1. With one image the result is always 0.
        int newPosition = position % mInnerImageViewList.size();

        if (mImageList.size() > 1) {

            // Leading copy page: jump to the real last page
            if (newPosition == 0) {
                newPosition = (mInnerImageViewList.size() - 2);
                delayToSetItem(mInnerImageViewList.size() - 2);
            }

            // Trailing copy page: jump to the real first page
            if (newPosition > mInnerImageViewList.size() - 2) {
                newPosition = 1;
                delayToSetItem(1);
            }

            newPosition = newPosition - 1;
            Log.d(TAG, "newPosition:"+newPosition);
        }

        mPointView.getChildAt(mPreviousPosition).setEnabled(false);
        // Turns off the previous dot and lights the new one.
        mPointView.getChildAt(newPosition).setEnabled(true);

        mPreviousPosition = newPosition;
    }

    /**
     * Switches to the given page without animation after a short delay.
     * @param index
     */
    private void delayToSetItem(final int index){

        // Created on the calling UI thread, so the jump runs there. Overriding dispatchMessage
        // makes any message trigger it.
        Handler handler = new Handler(){

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);

                // Without animation the swap from a copy to its real page, which shows the same
                // image, is not visible.
                mViewpager.setCurrentItem(index,false);
            }

        };

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The 500 ms wait happens on a separate thread so the UI thread is not
                    // blocked.
                    Thread.sleep(500);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
