/*
 * Drives a shared toolbar layout. init binds the title, left, right, right-pre, badge, red-point
 * and shadow views, from either the activity or a given view. Every setter then changes those
 * bound views and returns the singleton, so calls can be chained. Because all state sits in one
 * instance, each init rebinds it to the latest screen, and setters must run after init for that
 * screen. The title and badge setters skip views missing from the layout; the others need their
 * views present.
 */
package com.bradetec.kingmo.manager;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.library.utils.UnitUtil;

public class ToolBarManager {
    protected static final String TAG = "ToolBarManager";

    /**
     * Single shared instance, created on the first getInstance call; each init overwrites its
     * bound views.
     */
    private static ToolBarManager instrance;
    /**
     * Kept from init for dp-to-pixel conversion and for window access in setStatusBarTransparent.
     */
    private Activity activity;

    private Toolbar mToolbar;
    private TextView mTitleTextView;
    private ImageView mTitleImageView;
    private ImageView mLeftIcon;
    private TextView mLeftTextView;
    private ImageView mRightIcon;
    private ImageView mRightIconPre;

    private TextView mRightTextView;

    private RelativeLayout mLeftLayout;
    private RelativeLayout mRightLayout;
    private RelativeLayout mRightLayoutPre;

    private View mToolbarShadow;
    private View mRightIconPreRedpoint;
    private View mRightIconRedpoint;
    private View mRightIconRedUnread;
    private View mRightIconPreRedUnread;

    private TextView mRightIconRedUnreadTextView;
    private TextView mRightIconPreRedUnreadTextView;

    private ToolBarManager() {
    }

    public static ToolBarManager getInstance() {
        if (instrance == null) {
            instrance = new ToolBarManager();
        }
        return instrance;
    }

    /**
     * Binds to views found anywhere in the activity's hierarchy.
     */
    public ToolBarManager init(Activity activity) {

        return init(activity, null);
    }

    public ToolBarManager init(Activity activity, View view) {
        this.activity = activity;
        // With a null view, ids are searched in the whole activity; otherwise only under the given
        // view, so a toolbar inside a larger screen can be bound. Ids absent from the searched
        // tree leave the field null.
        if (view == null) {
            mToolbar = activity.findViewById(R.id.toolbar);
            mTitleTextView = activity.findViewById(R.id.toolbar_title);
            mTitleImageView = activity.findViewById(R.id.toolbar_center_icon);
            mLeftIcon = activity.findViewById(R.id.toolbar_left_icon);
            mLeftTextView = activity.findViewById(R.id.toolbar_left_text);
            mLeftLayout = activity.findViewById(R.id.toolbar_left);
            mRightIcon = activity.findViewById(R.id.toolbar_right_icon);
            mRightLayout = activity.findViewById(R.id.toolbar_right);
            mRightIconPre = activity.findViewById(R.id.toolbar_right_icon_pre);
            mRightLayoutPre = activity.findViewById(R.id.toolbar_right_pre);
            mRightTextView = activity.findViewById(R.id.toolbar_right_text);
            mToolbarShadow = activity.findViewById(R.id.toolbar_shadow);

            mRightIconPreRedpoint = activity.findViewById(R.id.toolbar_right_icon_pre_red);
            mRightIconRedpoint = activity.findViewById(R.id.toolbar_right_icon_red);

            mRightIconRedUnread = activity.findViewById(R.id.toolbar_right_icon_unread);
            mRightIconPreRedUnread = activity.findViewById(R.id.toolbar_right_icon_pre_unread);

            mRightIconRedUnreadTextView = activity.findViewById(R.id.toolbar_right_icon_unread_text);
            mRightIconPreRedUnreadTextView = activity.findViewById(R.id.toolbar_right_icon_pre_unread_text);
        } else {
            mToolbar = view.findViewById(R.id.toolbar);
            mTitleTextView = view.findViewById(R.id.toolbar_title);
            mTitleImageView = view.findViewById(R.id.toolbar_center_icon);
            mLeftIcon = view.findViewById(R.id.toolbar_left_icon);
            mLeftTextView = view.findViewById(R.id.toolbar_left_text);
            mLeftLayout = view.findViewById(R.id.toolbar_left);
            mRightIcon = view.findViewById(R.id.toolbar_right_icon);
            mRightLayout = view.findViewById(R.id.toolbar_right);
            mRightIconPre = view.findViewById(R.id.toolbar_right_icon_pre);
            mRightLayoutPre = view.findViewById(R.id.toolbar_right_pre);
            mRightTextView = view.findViewById(R.id.toolbar_right_text);
            mToolbarShadow = view.findViewById(R.id.toolbar_shadow);

            mRightIconPreRedpoint = view.findViewById(R.id.toolbar_right_icon_pre_red);
            mRightIconRedpoint = view.findViewById(R.id.toolbar_right_icon_red);

            mRightIconRedUnread = view.findViewById(R.id.toolbar_right_icon_unread);
            mRightIconPreRedUnread = view.findViewById(R.id.toolbar_right_icon_pre_unread);
            mRightIconRedUnreadTextView = view.findViewById(R.id.toolbar_right_icon_unread_text);
            mRightIconPreRedUnreadTextView = view.findViewById(R.id.toolbar_right_icon_pre_unread_text);
        }

        // The pre-icon red point starts hidden on every init, which needs
        // toolbar_right_icon_pre_red in the layout.
        setRightPreRedVisible(View.GONE);
        setRightRedVisible(View.GONE);
        setRightRedVisible(View.GONE);

        // Returns the singleton, the same object this method ran on.
        return getInstance();
    }


    /**
     * Does nothing when the layout has no title view.
     */
    public ToolBarManager setTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        return instrance;
    }

    public ToolBarManager setTitleImage(int titleIcon) {
        if (mTitleImageView != null) {
            mTitleImageView.setImageResource(titleIcon);
        }
        return instrance;
    }

    /**
     * A null or empty leftText leaves the previous text in place rather than clearing it. The icon
     * and listener are always replaced, and a null listener removes the click handler.
     */
    public ToolBarManager setLeft(int resId, String leftText, View.OnClickListener listener) {
        mLeftIcon.setImageResource(resId);
        if (leftText != null && !leftText.equals("")) {
            mLeftTextView.setText(leftText);
        }
        mLeftLayout.setOnClickListener(listener);
        return instrance;
    }

    /**
     * Also shows the right area and resets icon padding to 14 dp, so a custom setRightPadding must
     * come after this call.
     */
    public ToolBarManager setRight(int resId, View.OnClickListener listener) {
        mRightIcon.setImageResource(resId);
        mRightLayout.setOnClickListener(listener);
        mRightLayout.setVisibility(View.VISIBLE);
        setRightPadding(UnitUtil.dip2px(activity,14));
        return instrance;
    }

    /**
     * INVISIBLE keeps the area's space in the layout, and clearing the listener stops taps on the
     * hidden area.
     */
    public ToolBarManager hideRight(){
        mRightLayout.setVisibility(View.INVISIBLE);
        mRightLayout.setOnClickListener(null);
        return  instrance;
    }

    public ToolBarManager setRightPadding(int padding){
        mRightIcon.setPadding(padding, padding, padding, padding);
        return  instrance;
    }

    /**
     * Shares mRightLayout's listener with setRight, so whichever is called last handles taps;
     * visibility is not changed here.
     */
    public ToolBarManager setRightText(String text, View.OnClickListener listener) {
        mRightTextView.setText(text);
        mRightLayout.setOnClickListener(listener);
        return instrance;
    }

    /**
     * Unlike setRight, this leaves the pre area's visibility unchanged; padding resets to 14 dp.
     */
    public ToolBarManager setRightPre(int resId, View.OnClickListener listener) {
        mRightIconPre.setImageResource(resId);
        mRightLayoutPre.setOnClickListener(listener);
        setRightPrePadding(UnitUtil.dip2px(activity,14));
        return instrance;
    }

    public ToolBarManager setRightPrePadding(int padding){
        mRightIconPre.setPadding(padding, padding, padding, padding);
        return  instrance;
    }

    /**
     * Counts above 99 show as 99: 150 gives "99" and 42 gives "42". Zero and negative values are
     * shown as given. Nothing happens if either badge view is absent.
     */
    public ToolBarManager setRightPreBadgeDisplay(int count){
        if(mRightIconPreRedUnread !=null  &&  mRightIconPreRedUnreadTextView!=null){
            mRightIconPreRedUnread.setVisibility(View.VISIBLE);
            count = count > 99 ? 99 : count;
            mRightIconPreRedUnreadTextView.setText(count + "");
        }
        return  instrance;
    }

    public ToolBarManager setRightPreBadgeHide(){
        if(mRightIconPreRedUnread !=null  &&  mRightIconPreRedUnreadTextView!=null){
            mRightIconPreRedUnread.setVisibility(View.GONE);
        }
        return  instrance;
    }

    /**
     * Same clamping and checks as setRightPreBadgeDisplay, applied to the main right icon's badge.
     */
    public ToolBarManager setRightBadgeDisplay(int count){
        if(mRightIconRedUnread !=null  &&  mRightIconRedUnreadTextView!=null){
            mRightIconRedUnread.setVisibility(View.VISIBLE);
            count = count > 99 ? 99 : count;
            mRightIconRedUnreadTextView.setText(count + "");
        }
        return  instrance;
    }

    /**
     * GONE frees the badge's space; its text is kept for the next display.
     */
    public ToolBarManager setRightBadgeHide(){
        if(mRightIconRedUnread !=null &&  mRightIconRedUnreadTextView!=null){
            mRightIconRedUnread.setVisibility(View.GONE);
        }
        return  instrance;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public ToolBarManager setRightPreRedVisible(int visible){
        mRightIconPreRedpoint.setVisibility(visible);
        return  instrance;
    }

    public ToolBarManager setRightRedVisible(int visible){
        return  instrance;
    }


    /**
     * Toolbar.inflateMenu adds items to the existing menu, so calling this twice on the same
     * toolbar shows both sets.
     */
    public ToolBarManager setMenu(int menuResId, Toolbar.OnMenuItemClickListener listener) {
        mToolbar.inflateMenu(menuResId);
        mToolbar.setOnMenuItemClickListener(listener);
        return instrance;
    }

    public ToolBarManager hideShadow() {
        mToolbarShadow.setVisibility(View.GONE);
        return instrance;
    }

    //透明打底头部布局
    public ToolBarManager setStatusBarTransparent() {
        // Lets content draw under a transparent status bar. Both window flags are set on every API
        // level, while the color call below runs only on Lollipop or later.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(activity.getResources().getColor(R.color.transparent));
        }
        // Turning off fitsSystemWindows on the first content child stops it padding itself below
        // the status bar, so the layout reaches the top edge. A screen with no content child yet
        // is left as is.
        ViewGroup mContentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }
        // The toolbar itself turns transparent so the content behind it shows through.
        mToolbar.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        return instrance;
    }
}
