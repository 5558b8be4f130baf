/*
 * A banner that shows a looping image pager with a row of indicator dots and an optional caption,
 * and can page itself on a timer. The constructors read XML attributes in init, then initView
 * inflates the layout, places the dots and caption, and sizes the pager from the screen width.
 * setPages must be called before the dots and the page-change listener exist; it builds the
 * adapter and then calls setPageIndicator. startTurning posts adSwitchTask on timeHandler, and
 * touches, attach and detach pause or resume that chain through the shared turning and canTurn
 * flags.
 */
package com.bradetec.library.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.library.R;
import com.bradetec.library.utils.CBLoopViewPager;
import com.bradetec.library.utils.CBPageAdapter;
import com.bradetec.library.utils.CBPageChangeListener;
import com.bradetec.library.utils.CBViewHolderCreator;
import com.bradetec.library.utils.ViewPagerScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the element type of the page data list; this class only stores that list, counts it and
 * hands it to CBPageAdapter.
 */
public class NavigationOnImageBanner<T> extends LinearLayout {
    //数据
    private List<T> mDatas;

    //是否循环播放
    private boolean canTurn;

    //是否手动滑动翻页
    private boolean manualPageable = true;

    /**
     * 0 puts the dots on the left and the caption on the right, 1 centres the dots and hides the
     * caption, and 2 mirrors 0; initView adds no rule for any other value.
     */
    private int point_loction = 1; //点的位置

    /**
     * 0 draws oval dots with a corner radius and 1 draws rectangles (see createDrawable).
     */
    private int point_shape; //点的样式

    private ViewGroup pointGroup;

    private TextView mImageName;

    private CBViewHolderCreator holderCreator;
    private CBLoopViewPager viewPager;

    //page 图片名字
    private List<String> nameList;
    //underside page 切换的 adapter
    private CBPageAdapter pageAdapter;

    //自动翻页的间隔时间
    private long autoTurningTime;
    /**
     * True while the auto-paging chain should keep going; canTurn becomes true at the first
     * startTurning and nothing here resets it, so touch handling can restart paging later.
     */
    private boolean turning;

    private CBPageChangeListener pageChangeListener;

    /**
     * One dot per data item, in page order; this list is passed to the CBPageChangeListener built
     * in setPageIndicator.
     */
    private ArrayList<View> mPointViews = new ArrayList<View>();

    /**
     * A Handler created with no Looper argument binds to the constructing thread's looper,
     * normally the UI thread, so adSwitchTask runs there.
     */
    private Handler timeHandler = new Handler();

    private View mGalleryVewpagerLayout;

    /**
     * Share of the usable screen width given to the pager; 1 gives it the full width.
     */
    private float imageWidthProportion = 1;

    private int imageMarign = 0;

    /**
     * Pager height divided by pager width; a 1040-pixel-wide pager gets a height of 520.
     */
    private float aspectRatio = 0.5f;

    private int mPaddingLeft;
    private int mPaddingRight;
    private int mMarginLeft;
    private int mMarginRight;

    private int navigationBackground;
    private ViewGroup navigation_background;

    private int point_noselect_color;
    private int point_select_color;

    private boolean isShowNum = false;

    /**
     * Advances one page and re-posts itself every autoTurningTime ms; the chain ends when
     * turning is false, viewPager is null or the view is detached from its window.
     */
    private Runnable adSwitchTask = new Runnable() {

        @Override
        public void run() {

            if (viewPager != null && turning) {
                int page = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(page);
                // The task re-posts only inside this check, so stopTurning just clears turning and
                // removes the pending post to end the chain.
                timeHandler.postDelayed(adSwitchTask, autoTurningTime);
            }

        }
    };

    public NavigationOnImageBanner(Context context) {
        super(context);
        init(context, null);
    }

    public NavigationOnImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NavigationOnImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * If resources are null, or either TypedArray is null, this returns before initView, and
     * viewPager and pointGroup stay null.
     */
    private void init(Context context, AttributeSet attrs) {

        Resources res = getResources();
        //添加资源
        if (res == null)
            return;

        // The defaults are read from resources before the attribute loop, so values set in XML
        // override them.
        navigationBackground = res.getColor(R.color.transparent);
        point_noselect_color = res.getColor(R.color.banner_point_noselect_color);
        point_select_color = res.getColor(R.color.banner_point_select_color);

        if (attrs != null) {

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationBanner);
            if (ta == null) {
                return;
            }

            // getIndexCount covers only the attributes actually set, so unset ones keep their
            // field defaults.
            int attrCount = ta.getIndexCount();
            for (int i = 0; i < attrCount; i++) {
                int attr = ta.getIndex(i);

                if (attr == R.styleable.NavigationBanner_imageWidthProportion) {
                    imageWidthProportion = ta.getFloat(attr, imageWidthProportion);
                } else if (attr == R.styleable.NavigationBanner_imageMarign) {
                    imageMarign = ta.getDimensionPixelOffset(attr, imageMarign);
                } else if (attr == R.styleable.NavigationBanner_aspectRatio) {
                    aspectRatio = ta.getFloat(attr, aspectRatio);
                } else if (attr == R.styleable.NavigationBanner_navigationBackground) {
                    navigationBackground = ta.getColor(attr, navigationBackground);
                } else if (attr == R.styleable.NavigationBanner_point_loction) { //圆点的位置
                    point_loction = ta.getInt(attr, point_loction);
                } else if (attr == R.styleable.NavigationBanner_point_noselect_color) { //圆点未选中的颜色
                    point_noselect_color = ta.getColor(attr, point_noselect_color);
                } else if (attr == R.styleable.NavigationBanner_point_select_color) { //圆点选中的颜色
                    point_select_color = ta.getColor(attr, point_select_color);
                } else if (attr == R.styleable.NavigationBanner_isShowNum) { //是否显示显示数字
                    isShowNum = ta.getBoolean(attr, isShowNum);
                } else if (attr == R.styleable.NavigationBanner_point_shape) { //点的样式
                    point_shape = ta.getInt(attr, point_shape);
                }
            }

            ta.recycle();

            // Indices read below follow this array's order: 0 paddingLeft, 1 paddingRight, 2
            // layout_marginLeft, 3 layout_marginRight.
            ta = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.paddingLeft, android.R.attr.paddingRight,
                    android.R.attr.layout_marginLeft, android.R.attr.layout_marginRight});
            if (ta == null) {
                return;
            }
            mPaddingLeft = ta.getDimensionPixelSize(0, 0);
            mPaddingRight = ta.getDimensionPixelSize(1, 0);
            mMarginLeft = ta.getDimensionPixelSize(2, 0);
            mMarginRight = ta.getDimensionPixelSize(3, 0);
            ta.recycle();
        }

        // Runs last because initView reads point_loction, the paddings, margins, proportion and
        // ratio read above.
        initView(context);

    }

    private void initView(Context context) {

        // With attachToRoot true the layout is added into this banner and inflate returns the
        // banner itself, so the lookups below search its new children.
        View hview = LayoutInflater.from(context).inflate(R.layout.banner_on_image_view_layout, this, true);
        mGalleryVewpagerLayout = hview.findViewById(R.id.gallery_viewpager_layout);
        viewPager = (CBLoopViewPager) hview.findViewById(R.id.gallery_viewpager);
        pointGroup = (ViewGroup) hview.findViewById(R.id.point_group);
        mImageName = (TextView) hview.findViewById(R.id.image_name);
        navigation_background = (ViewGroup) hview.findViewById(R.id.navigation_background);
        navigation_background.setBackgroundColor(navigationBackground);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pointGroup.getLayoutParams();
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) mImageName.getLayoutParams();
        // These rules read point_loction, which init sets from XML before calling initView.
        if (point_loction == 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            nameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (point_loction == 1) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mImageName.setVisibility(View.GONE);
        } else if (point_loction == 2) {
            nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        mImageName.setLayoutParams(nameParams);
        pointGroup.setLayoutParams(params);

        // The pager is sized from the screen width, not from the parent's measured width; for
        // example, 1080 pixels minus margins of 20 and 20, times a proportion of 1, gives 1040,
        // and with a ratio of 0.5 the height is 520.
        int pagerWidth = (int) ((getResources().getDisplayMetrics().widthPixels - mPaddingLeft - mPaddingRight - mMarginLeft - mMarginRight) * imageWidthProportion);
        int imageHeigh = (int) (pagerWidth * aspectRatio);
        viewPager.measure(0, 0);
        RelativeLayout.LayoutParams viewPageParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Falls back to new params when the inflated views have none; otherwise only the width or
        // height is changed.
        if (viewPageParams == null) {
            viewPageParams = new RelativeLayout.LayoutParams(pagerWidth, LayoutParams.MATCH_PARENT);
        } else {
            viewPageParams.width = pagerWidth;
        }

        LinearLayout.LayoutParams vewpagerLayout = (LinearLayout.LayoutParams) mGalleryVewpagerLayout.getLayoutParams();
        if (vewpagerLayout == null) {
            vewpagerLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeigh);
        } else {
            vewpagerLayout.height = imageHeigh;
        }

        viewPager.setLayoutParams(viewPageParams);
        mGalleryVewpagerLayout.setLayoutParams(vewpagerLayout);
        viewPager.setPageMargin(imageMarign);
        // Keeps up to ten pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(10);

        initViewPagerScroll();
    }


    /**
     * @param viewHolderCreator 布局
     * @param datas             页面的数据
     * @return 返回视图本身 应该返回一个view
     */
    public NavigationOnImageBanner setPages(CBViewHolderCreator viewHolderCreator, List<T> datas) {
        // Clears nameList so captions from an earlier three-argument call are not shown; the
        // adapter is set before setPageIndicator builds the dots from mDatas.
        this.mDatas = datas;
        this.holderCreator = viewHolderCreator;
        this.nameList = null;
        this.pageAdapter = new CBPageAdapter(holderCreator, mDatas);
        viewPager.setBoundaryCaching(true);
        viewPager.setAdapter(pageAdapter);
        setPageIndicator();
        return this;
    }

    /**
     * @param viewHolderCreator 布局
     * @param datas             页面的数据
     * @param nameList          图片下面的名字
     * @return 返回视图本身 应该返回一个view
     */
    public NavigationOnImageBanner setPages(CBViewHolderCreator viewHolderCreator, List<T> datas, List<String> nameList) throws Exception {
        // The fields are assigned before the size check, so a mismatch, such as 4 images with 3
        // names, throws while mDatas and nameList already hold the new lists and the previous
        // adapter is still set. A null nameList skips the check.
        this.mDatas = datas;
        this.holderCreator = viewHolderCreator;
        this.nameList = nameList;
        if (nameList != null && nameList.size() != datas.size()) {
            throw new Exception("图片数量和名字数量不相等");
        }
        this.pageAdapter = new CBPageAdapter(holderCreator, mDatas);
        viewPager.setBoundaryCaching(true);
        viewPager.setAdapter(pageAdapter);
        setPageIndicator();
        return this;
    }

    public NavigationOnImageBanner setPageIndicator() {

        // Dots are rebuilt from scratch each call; when mDatas is null this returns after clearing
        // and leaves the previous listener on the pager.
        pointGroup.removeAllViews();
        mPointViews.clear();

        if (mDatas == null)
            return this;

        for (int count = 0; count < mDatas.size(); count++) {

            //新建要填充的点击item
            StateListDrawable stateListDrawable = createSelector();
            TextView pointView = new TextView(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getContext().getResources().getDimensionPixelOffset(
                            R.dimen.banner_text_width),
                    getContext().getResources().getDimensionPixelOffset(
                            R.dimen.banner_text_width));

            params.setMargins(getContext().getResources().getDimensionPixelOffset(
                    R.dimen.banner_poine_marign), 0,
                    getContext().getResources().getDimensionPixelOffset(
                            R.dimen.banner_text_marign), 0);

            // Each dot gets its own selector from createSelector, so enabling or disabling one dot
            // recolours only that dot.
            pointView.setBackgroundDrawable(stateListDrawable);
            pointView.setLayoutParams(params);

            // With numbering on, the dots read 1, 2, 3 and so on, because count starts at 0.
            if (isShowNum) {
                pointView.setGravity(Gravity.CENTER);
                pointView.setText(String.valueOf(count + 1));
                pointView.setTextColor(Color.WHITE);
                pointView.setTextSize(5);
            }

            mPointViews.add(pointView);
            pointGroup.addView(pointView);

            // Only the first dot stays enabled, so it takes point_select_color and the others
            // point_noselect_color until the listener changes them.
            if (count != 0)
                pointView.setEnabled(false);

            // This repeats on every pass but sets the same text each time: the caption starts as
            // the first name.
            if (nameList != null && nameList.size() > 0) {
                mImageName.setText(nameList.get(0));
            }

        }
        // Each call installs a new listener over the current dots and names, replacing any earlier
        // one.
        pageChangeListener = new CBPageChangeListener(mPointViews, nameList, mImageName);
        viewPager.setOnPageChangeListener(pageChangeListener);
        return this;
    }

    private StateListDrawable createSelector() {

        StateListDrawable bg = new StateListDrawable();
        // The enabled state maps to the selected colour, and the negated state in the next line
        // matches disabled views.
        bg.addState(new int[]{android.R.attr.state_enabled}, createDrawable(point_select_color));
        bg.addState(new int[]{-android.R.attr.state_enabled}, createDrawable(point_noselect_color));

        return bg;
    }

    private GradientDrawable createDrawable(int color) {

        GradientDrawable shape = new GradientDrawable();
        // Any other value keeps GradientDrawable's default rectangle.
        if (point_shape == 0) {
            shape.setShape(GradientDrawable.OVAL);
            shape.setCornerRadius(getContext().getResources().getDimension(
                    R.dimen.banner_point_radius));
        } else if (point_shape == 1) {
            shape.setShape(GradientDrawable.RECTANGLE);
        }

        shape.setColor(color);
        return shape;
    }

    /**
     * 是否显示指示器
     */
    public NavigationOnImageBanner setPointViewVisible(boolean visible) {
        pointGroup.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * 设置翻页的效果，不需要可以不设
     */
    public NavigationOnImageBanner setPageTransformer(ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(true, transformer);
        return this;
    }


    //改变viewpager  切换的速度
    private void initViewPagerScroll() {
        try {
            // Uses reflection to replace ViewPager's private mScroller with a ViewPagerScroller;
            // the caught exceptions are only printed, and the pager then keeps its default
            // scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * 开始翻页
     */
    public NavigationOnImageBanner startTurning(long autoTurningTime) {
        //如果是正在翻页的话先停掉
        if (turning) {
            // Removing the pending post first keeps a single chain; two chains would each re-post
            // and the pages would advance twice per interval.
            stopTurning();
        }
        //设置可以翻页并开始翻页
        canTurn = true;
        this.autoTurningTime = autoTurningTime;
        turning = true;
        // The first advance comes one full interval after the call.
        timeHandler.postDelayed(adSwitchTask, autoTurningTime);

        return this;
    }


    //停止翻页
    public void stopTurning() {
        // canTurn is left true, so a later touch release still restarts paging.
        turning = false;
        timeHandler.removeCallbacks(adSwitchTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            // Removing before posting keeps a single pending task when the view is attached again
            // after a detach.
            timeHandler.removeCallbacks(adSwitchTask);
            timeHandler.postDelayed(adSwitchTask, autoTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // turning stays true, so onAttachedToWindow resumes paging after a re-attach.
        timeHandler.removeCallbacks(adSwitchTask);
        super.onDetachedFromWindow();
    }

    /**
     * 设置是否可以手动滑动翻页，默认是可以的
     */
    public boolean isManualPageable() {
        return manualPageable;
    }

    public void setManualPageable(boolean manualPageable) {
        this.manualPageable = manualPageable;
    }

    /**
     * A finger down pauses auto paging and lifting it (or a cancelled gesture) restarts it with the
     * last interval, but only after startTurning has been called.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A finger down pauses auto paging, and lifting it or a cancelled gesture restarts it with
        // the last interval, but only after startTurning has been called.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            //开始翻页
            if (canTurn) {
                startTurning(autoTurningTime);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //停止翻页
            if (canTurn) {
                stopTurning();
            }
        }

        // When manualPageable is false, events are reported as handled without reaching the
        // children, so swipes and taps on pages do nothing.
        return manualPageable ? super.dispatchTouchEvent(ev) : true;
    }
}
