/*
 * Holds references to the views of a shared toolbar layout and offers chained setters for its
 * title, left button, two right buttons, their red dots and their unread badges. A single lazily
 * created instance is shared by all callers. init must run first on each screen, because it looks
 * up every view by id and overwrites the references left by any earlier screen. Each setter
 * returns the same instance for chaining; those other than the title and badge setters use the
 * views without null checks, so the layout must contain them.
 */
package com.bradetec.weibo.manager;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.library.utils.UnitUtil;
import com.bradetec.weibo.R;

public class ToolBarManager {

	protected static final String TAG = "ToolBarManager";

	/**
	 * Created on the first getInstance call and never reset, so it keeps the views of whichever
	 * screen called init last.
	 */
	private static ToolBarManager instrance;

	private Toolbar mToolbar;
	private TextView mTitleTextView;
	private ImageView mTitleImageView;
	private ImageView mLeftIcon;
	private RelativeLayout mLeftLayout;
	private ImageView mRightIcon;
	private TextView mLeftTextView;
	private RelativeLayout mRightLayout;
	private RelativeLayout mRightLayoutPre;
	private ImageView mRightIconPre;

	private TextView  mRightTextView;
	private View mRightIconPreRedpoint;
	private View mRightIconRedpoint;

	private View mRightIconRedUnread;
	private View mRightIconPreRedUnread;

	private TextView mRightIconRedUnreadTextView;
	private TextView mRightIconPreRedUnreadTextView;

	private Activity activity;

	private ToolBarManager() {
		
	}
	
	public static ToolBarManager getInstance(){
		
		if(instrance == null){
			instrance = new ToolBarManager();
		}
		return instrance;
	}

	/**
	 * Same as init with a null root view, so views are looked up in the activity's own layout.
	 */
	public ToolBarManager init(Activity activity){
		return init(activity, null);
	}

	/**
	 * The activity is kept for the dp-to-pixel conversions in the padding setters; a non-null
	 * rootView is searched instead of the activity.
	 */
	public ToolBarManager init(Activity activity, View rootView){
		this.activity = activity;
		if(rootView == null) {
			mToolbar = (Toolbar) activity.findViewById(R.id.toolbar);
			mTitleTextView = (TextView) activity.findViewById(R.id.toolbar_title);
			mTitleImageView = (ImageView) activity.findViewById(R.id.toolbar_center_icon);
			mLeftIcon = (ImageView) activity.findViewById(R.id.toolbar_left_icon);
			mLeftTextView = (TextView) activity.findViewById(R.id.toolbar_left_text);
			mLeftLayout = (RelativeLayout) activity.findViewById(R.id.toolbar_left);
			mRightIcon = (ImageView) activity.findViewById(R.id.toolbar_right_icon);
			mRightLayout = (RelativeLayout) activity.findViewById(R.id.toolbar_right);
			mRightIconPre = (ImageView) activity.findViewById(R.id.toolbar_right_icon_pre);
			mRightLayoutPre = (RelativeLayout) activity.findViewById(R.id.toolbar_right_pre);
			mRightTextView = (TextView) activity.findViewById(R.id.toolbar_right_text);
			mRightIconPreRedpoint = activity.findViewById(R.id.toolbar_right_icon_pre_red);
			mRightIconRedpoint = activity.findViewById(R.id.toolbar_right_icon_red);
			mRightIconRedUnread =  activity.findViewById(R.id.toolbar_right_icon_unread);
			mRightIconPreRedUnread =  activity.findViewById(R.id.toolbar_right_icon_pre_unread);
			mRightIconRedUnreadTextView = (TextView)  activity.findViewById(R.id.toolbar_right_icon_unread_text);
			mRightIconPreRedUnreadTextView = (TextView) activity.findViewById(R.id.toolbar_right_icon_pre_unread_text);
		}else{
			mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
			mTitleTextView = (TextView) rootView.findViewById(R.id.toolbar_title);
			mTitleImageView = (ImageView) rootView.findViewById(R.id.toolbar_center_icon);
			mLeftIcon = (ImageView) rootView.findViewById(R.id.toolbar_left_icon);
			mLeftTextView = (TextView) rootView.findViewById(R.id.toolbar_left_text);
			mLeftLayout = (RelativeLayout) rootView.findViewById(R.id.toolbar_left);
			mRightIcon = (ImageView) rootView.findViewById(R.id.toolbar_right_icon);
			mRightLayout = (RelativeLayout) rootView.findViewById(R.id.toolbar_right);
			mRightIconPre = (ImageView) rootView.findViewById(R.id.toolbar_right_icon_pre);
			mRightLayoutPre = (RelativeLayout) rootView.findViewById(R.id.toolbar_right_pre);
			mRightTextView = (TextView) rootView.findViewById(R.id.toolbar_right_text);
			mRightIconPreRedpoint = rootView.findViewById(R.id.toolbar_right_icon_pre_red);
			mRightIconRedpoint = rootView.findViewById(R.id.toolbar_right_icon_red);
			mRightIconRedUnread =  rootView.findViewById(R.id.toolbar_right_icon_unread);
			mRightIconPreRedUnread =  rootView.findViewById(R.id.toolbar_right_icon_pre_unread);
			mRightIconRedUnreadTextView = (TextView)  rootView.findViewById(R.id.toolbar_right_icon_unread_text);
			mRightIconPreRedUnreadTextView = (TextView) rootView.findViewById(R.id.toolbar_right_icon_pre_unread_text);
		}
		// Both red dots start hidden after each init; these calls use the dot views directly, so
		// init throws if the layout lacks them.
		setRightPreRedVisible(View.GONE);
		setRightRedVisible(View.GONE);
		// Returns the singleton, which is this same object.
		return getInstance();
	}
	
	public ToolBarManager setTitle(String title){
		
		if(mTitleTextView != null){
			mTitleTextView.setText(title);
		}
		
		return instrance;
	}


	public ToolBarManager setTitleImage(int titleIcon){

		if(mTitleImageView != null){
			mTitleImageView.setImageResource(titleIcon);
		}

		return instrance;
	}
	
	/**
	 * Shows the icon and sets the click target on the whole left layout; a null or empty text
	 * keeps whatever text the view already had.
	 */
	public ToolBarManager setLeft(int resId, String leftText, View.OnClickListener listener){
		mLeftIcon.setImageResource(resId);
        mLeftIcon.setVisibility(View.VISIBLE);
		if(leftText != null && !leftText.equals("")) {
			mLeftTextView.setText(leftText);
		}
		mLeftLayout.setOnClickListener(listener);
		
		return instrance;
	}
	
	/**
	 * Hides the left icon and, only when text is non-empty, sets it with 15 dp of left padding;
	 * the listener is set either way.
	 */
	public ToolBarManager setLeftText(String leftText, View.OnClickListener listener) {
        mLeftIcon.setVisibility(View.GONE);
		if(leftText != null && !leftText.equals("")) {
			mLeftTextView.setText(leftText);
			mLeftTextView.setPadding(UnitUtil.dip2px(activity, 15),0,0,0);
		}
		mLeftLayout.setOnClickListener(listener);
		return instrance;
	}
	
	/**
	 * Switches the right slot to icon mode: hides the text, makes the layout visible again after
	 * hideRight, and resets the icon padding to 14 dp.
	 */
	public ToolBarManager setRight(int resId, View.OnClickListener listener){

		mRightTextView.setVisibility(View.GONE);
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setImageResource(resId);
		mRightLayout.setOnClickListener(listener);
		mRightLayout.setVisibility(View.VISIBLE);
		setRightPadding(UnitUtil.dip2px(activity, 14));
		return instrance;
	}

	/**
	 * INVISIBLE keeps the slot's space in the toolbar, unlike GONE, and clearing the listener
	 * stops taps on the empty area.
	 */
	public ToolBarManager hideRight(){
	
		mRightLayout.setVisibility(View.INVISIBLE);
		mRightLayout.setOnClickListener(null);
		return instrance;
	}

	public ToolBarManager setRightPadding(int padding){
		
		mRightIcon.setPadding(padding,padding,padding,padding);
		return instrance;
	}
	
	/**
	 * Unlike setRight, this leaves the layout's visibility alone; setRight is the only setter here
	 * that makes the layout visible again after hideRight.
	 */
	public ToolBarManager setRightText(String text, View.OnClickListener listener){
		mRightIcon.setVisibility(View.GONE);
		mRightTextView.setVisibility(View.VISIBLE);
		mRightTextView.setText(text);
		mRightLayout.setOnClickListener(listener);
		return instrance;
	}
	
	/**
	 * Sets the icon, listener and 14 dp padding for the second right button, but never changes its
	 * visibility.
	 */
	public ToolBarManager setRightPre(int resId, View.OnClickListener listener){
		mRightIconPre.setImageResource(resId);

		mRightLayoutPre.setOnClickListener(listener);

		setRightPrePadding(UnitUtil.dip2px(activity, 14));

		return instrance;
	}
	
	public ToolBarManager setRightPrePadding(int padding){
		
		mRightIconPre.setPadding(padding,padding,padding,padding);
		return instrance;
	}
	



	/**
	 * Counts above 99 show as 99, so 150 displays 99 and 7 displays 7; zero or negative counts are
	 * shown as they are, and hiding is done only by setRightPreBadgeHide.
	 */
	public ToolBarManager setRightPreBadgeDisplay(int count){
		if(mRightIconPreRedUnread != null && mRightIconPreRedUnreadTextView != null) {
			mRightIconPreRedUnread.setVisibility(View.VISIBLE);
			int showCount = count>99?99:count;
			mRightIconPreRedUnreadTextView.setText(""+showCount);
		}
		return instrance;
	}
	

	/**
	 * Requires the text view to exist as well, matching the display method's check, though only
	 * the container is hidden.
	 */
	public ToolBarManager setRightPreBadgeHide(){
		if(mRightIconPreRedUnread != null && mRightIconPreRedUnreadTextView != null){
			mRightIconPreRedUnread.setVisibility(View.GONE);
		}
		return instrance;
	}
	
	/**
	 * Same 99 cap as the pre badge, applied to the main right button's badge.
	 */
	public ToolBarManager setRightBadgeDisplay(int count){
		if(mRightIconRedUnread != null && mRightIconRedUnreadTextView != null) {
			mRightIconRedUnread.setVisibility(View.VISIBLE);
			int showCount = count>99?99:count;
			mRightIconRedUnreadTextView.setText(""+showCount);
		}
		return instrance;
	}
	
	public ToolBarManager setRightBadgeHide(){
		if(mRightIconRedUnread != null && mRightIconRedUnreadTextView != null) {
			mRightIconRedUnread.setVisibility(View.GONE);
		}
		return instrance;
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE; the dot view is used
	 * without a null check.
	 */
	public ToolBarManager setRightPreRedVisible(int visible){
		mRightIconPreRedpoint.setVisibility(visible);
		return instrance;
	}
	
	public ToolBarManager setRightRedVisible(int visible){
		mRightIconRedpoint.setVisibility(visible);
    	return instrance;
    }
	
	/**
	 * inflateMenu adds items to the toolbar's existing menu, so repeated calls append the items
	 * again, while the listener replaces any earlier one.
	 */
	public ToolBarManager setMenu(int menuResId, Toolbar.OnMenuItemClickListener listener){
		
		mToolbar.inflateMenu(menuResId);
		mToolbar.setOnMenuItemClickListener(listener);
		return instrance;
	}

}
