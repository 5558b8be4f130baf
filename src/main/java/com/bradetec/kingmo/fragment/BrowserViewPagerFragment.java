/*
 * Shows a ViewPager of browser pages built by MyFragmentNewPagerAdapter from the "vp" argument,
 * with a toolbar set up from the "info" argument. When the view is created it reads the arguments,
 * builds the pager and toolbar, writes "1" under "ListenFlag" in ACache, and registers four
 * broadcast receivers on the host activity; onDestroy writes "0" back and unregisters them. The
 * receivers and the page-change listener all act on mBrowserInnerFragment, the currently selected
 * page, which updateTitle and updateTopRight fill in from the adapter at the argument's position
 * when no page has been selected yet. Delayed handlers pick the starting page and, on each page
 * change, tell the adapter which way to scroll.
 */
package com.bradetec.kingmo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.MyFragmentNewPagerAdapter;
import com.bradetec.kingmo.bean.BrowserViewPagerParamterInfo;
import com.bradetec.kingmo.bean.FragmentNestParamterInfo;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.ParentViewOnViewPager;
import com.bradetec.library.utils.ACache;
import com.umeng.analytics.MobclickAgent;

public class BrowserViewPagerFragment extends BaseFragment {
	/**
	 * 广播标记
	 */
	public static String BROADCAST_ACTION_NAME = "android.intent.action.BrowserViewPagerFragment.RefreshReceiver";
	/**
	 * Each action string is matched by one receiver in registerReceiver, so a sender must use
	 * exactly the same string for its broadcast to arrive.
	 */
	public static String BROADCAST_ACTION_NAME_UPDATE_TITLE = "android.intent.action.BrowserViewPagerFragment.UpdateTitleReceiver";
	public static String BROADCAST_ACTION_NAME_BroserHandler = "android.intent.action.BrowserViewPagerFragment.BroserHandlerReceiver";
	public static String BROADCAST_ACTION_NAME_preventParentTouchEvent = "android.intent.action.BrowserViewPagerFragment.preventParentTouchEvent";

	private String TAG = "BrowserViewPagerFragment";

	private View mView;
	private Bundle mBundle;
	private FragmentActivity mActivity;
	private String titleName;
	private MyFragmentNewPagerAdapter myFragmentPagerAdapter;
	private BrowserViewPagerParamterInfo browserViewPagerParamterInfo;
	/**
	 * Set on page selection or lazily by updateTitle/updateTopRight; stays null until one of those
	 * finds a page, which is why the receivers check it first.
	 */
	private BrowserInnerFragment mBrowserInnerFragment;
	private ParentViewOnViewPager browserViewPagerParent;
	private ViewPager mViewPager;
	/**
	 * 接收BroadCast用的
	 */
	private RefreshReceiver receiver;
	/**
	 * Reloads the current inner page; does nothing if no page is known yet.
	 */
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent arg1) {

			if (mBrowserInnerFragment != null) {
				mBrowserInnerFragment.reload();
			}
		}
	}

	/**
	 * 接收BroadCast用的
	 */
	private UpdateTitleReceiver receiver2;

	/**
	 * Takes the "title" extra, which may be null, and passes it through updateTitle; that method
	 * only pushes a title to the toolbar before isLoad has been set.
	 */
	public class UpdateTitleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String title = intent.getStringExtra("title");
			titleName = title;
			updateTitle();
		}
	}

	/**
	 * 接收BroadCast用的
	 */
	private BroserHandlerReceiver receiver3;

	public class BroserHandlerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTopRight();
		}
	}

	/**
	 * 接收BroadCast用的
	 */
	private PreventParentTouchEventReceiver receiver4;

	/**
	 * Hands the current page's web view to the parent container's preventParentTouchEvent; ignored
	 * when no page is selected.
	 */
	public class PreventParentTouchEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mBrowserInnerFragment != null) {
				browserViewPagerParent.preventParentTouchEvent(mBrowserInnerFragment.getWebView());
			}
		}
	}
	
	/**
	 * Start page index chosen by delayToSetItemCenter, 0 for a single page and 1 otherwise;
	 * delayToSetData compares the selected position against it to pick the scroll direction.
	 */
	private int shouyePostion = 0;
	
	/**
	 * Becomes true the first time updateTitle finds a page, after which updateTitle no longer sets
	 * the toolbar title.
	 */
	private boolean isLoad = false;
	
	/**
	 * Runtime class name, used as the page name for MobclickAgent in onResume/onPause.
	 */
	private final String mPageName = this.getClass().getName();
	
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a FragmentActivity, otherwise this cast throws ClassCastException; the
		// pager adapter and receivers both rely on this reference.
		this.mActivity = (FragmentActivity) context;	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_browser_vp, container, false);
		// getParamters must run before initView, because the adapter is built from
		// browserViewPagerParamterInfo, and before setToolBar, which reads mBundle and titleName.
		getParamters();
		initView();
		setToolBar();
		ACache.get(mActivity).put("ListenFlag", "1");

		// A non-null receiver means an earlier onCreateView already registered all four;
		// unregistering first stops them from being registered twice when the view is recreated.
		if (receiver != null) {
			unregisterReceiver();
		}
		registerReceiver();

		return mView;
	}


	private void initView() {
		browserViewPagerParent = (ParentViewOnViewPager) mView
				.findViewById(R.id.browserViewPagerParent);
		mViewPager = (ViewPager) mView.findViewById(R.id.browserViewPager);
		myFragmentPagerAdapter = new MyFragmentNewPagerAdapter(mActivity,mActivity.getSupportFragmentManager(),browserViewPagerParamterInfo,mViewPager);
		mViewPager.setAdapter(myFragmentPagerAdapter);
		// Picks the starting page 500 ms later through a background thread and a main-thread
		// handler, not straight away.
		delayToSetItemCenter(500);
		// Keeps up to three pages on each side of the current one alive, so their web views are
		// not destroyed while the user swipes nearby.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				Log.d(TAG,"0115 onPageSelected:" + position);
				delayToSetData(position,500);
				mBrowserInnerFragment = myFragmentPagerAdapter
						.getFragment(position);
				updateTitle();
				updateTopRight();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Installs a touch listener that consumes every event, then after time ms replaces it with one
	 * returning false so touches reach the pager again; the no-arg Handler binds to the calling
	 * thread's looper, so this must be called on a looper thread.
	 */
	private void setViewpagerCanTouch(int time){
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		Handler	handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				mViewPager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
		};
		handler.sendEmptyMessageDelayed(0, time);
	}
	
	/**
	 * Sleeps on a worker thread, then posts to a handler created on the calling thread, so the
	 * adapter call runs there. Example: with shouyePostion 1, selecting 2 calls scrollNext,
	 * selecting 0 calls scrollPre, and selecting 1 calls neither. If the sleep is interrupted, no
	 * message is sent and nothing scrolls.
	 */
	private void delayToSetData(final int position,final int time){
		final	Handler	handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if(shouyePostion > position){
					myFragmentPagerAdapter.scrollPre();
				}else if(shouyePostion < position){
					myFragmentPagerAdapter.scrollNext();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Same delay mechanism as delayToSetData. For a total length of 0 nothing changes, for 1 page
	 * the start is 0, and for 5 pages it is 1; setCurrentItem jumps there without animation.
	 */
	private void delayToSetItemCenter(final int time){
		final	Handler	handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				int length = myFragmentPagerAdapter.getTotalLength();
				if(length > 0){
				    if(length == 1){
				    	shouyePostion = 0;
				    }else{
				    	shouyePostion = 1;
				    }
					mViewPager.setCurrentItem(shouyePostion,false);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Runs only when arguments exist; the back icon, which finishes the activity, appears only if
	 * the "info" object asks for it, and the shadow is hidden either way.
	 */
	private void setToolBar() {
		if (mBundle != null) {
			FragmentNestParamterInfo mFragmentNestParamterInfo = (FragmentNestParamterInfo) mBundle
					.getSerializable("info");
			ToolBarManager.getInstance().init(mActivity,mView);
			if (titleName != null) {
				ToolBarManager.getInstance().setTitle(titleName);
			}
			if (mFragmentNestParamterInfo != null
					&& mFragmentNestParamterInfo.getShowBackIcon()) {
				ToolBarManager.getInstance().setLeft(
						R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mActivity.finish();
							}
						});
			}
			ToolBarManager.getInstance().hideShadow();
		}
	}

	/**
	 * With no arguments mBundle, titleName and browserViewPagerParamterInfo all stay null;
	 * updateTitle and updateTopRight read browserViewPagerParamterInfo whenever no page is
	 * selected, so they expect the "vp" argument to be present.
	 */
	private void getParamters() {
		if (getArguments() != null) {
			mBundle = getArguments();
			FragmentNestParamterInfo mFragmentNestParamterInfo = (FragmentNestParamterInfo) mBundle
					.getSerializable("info");
			if (mFragmentNestParamterInfo != null) {
				titleName = mFragmentNestParamterInfo.getTitle();
			}
			
			browserViewPagerParamterInfo = (BrowserViewPagerParamterInfo) mBundle
					.getSerializable("vp");
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the flag set in onCreateView before the receivers are released.
		ACache.get(mActivity).put("ListenFlag", "0");

		unregisterReceiver();
	}

	/**
	 * Only the first call that finds a page and has a title re-initialises the toolbar and sets
	 * that title; later calls, including ones from UpdateTitleReceiver, leave the toolbar as it
	 * is.
	 */
	private void updateTitle() {
		if (mBrowserInnerFragment == null) {
			mBrowserInnerFragment = myFragmentPagerAdapter
					.getFragment(browserViewPagerParamterInfo.getPosition());
		}
		if (mBrowserInnerFragment != null) {
			if (!isLoad && titleName != null) {
				ToolBarManager.getInstance().init(mActivity,mView);
				ToolBarManager.getInstance().setTitle(titleName);
			}
			isLoad = true;
		}
	}

	/**
	 * Asks the current page to show its share button and top-right text; runs on every page
	 * selection and on each BroserHandler broadcast.
	 */
	private void updateTopRight() {
		if (mBrowserInnerFragment == null) {
			mBrowserInnerFragment = myFragmentPagerAdapter
					.getFragment(browserViewPagerParamterInfo.getPosition());
		}
		if (mBrowserInnerFragment != null) {
			mBrowserInnerFragment.showShareButton();
			mBrowserInnerFragment.showShowTopRightText();
		}
	}

	/**
	 * Each receiver gets its own filter with a single action and is registered on the host
	 * activity, so it stays registered until unregisterReceiver runs.
	 */
	private void registerReceiver() {
		// 广播
		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION_NAME);
		mActivity.registerReceiver(receiver, filter);

		// 广播2
		receiver2 = new UpdateTitleReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(BROADCAST_ACTION_NAME_UPDATE_TITLE);
		mActivity.registerReceiver(receiver2, filter2);

		// 广播3
		receiver3 = new BroserHandlerReceiver();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(BROADCAST_ACTION_NAME_BroserHandler);
		mActivity.registerReceiver(receiver3, filter3);

		// 广播4
		receiver4 = new PreventParentTouchEventReceiver();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction(BROADCAST_ACTION_NAME_preventParentTouchEvent);
		mActivity.registerReceiver(receiver4, filter4);

	}

	/**
	 * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, so this must only follow registerReceiver; onCreateView guards its call with the
	 * receiver null check.
	 */
	private void unregisterReceiver() {
		mActivity.unregisterReceiver(receiver);
		mActivity.unregisterReceiver(receiver2);
		mActivity.unregisterReceiver(receiver3);
		mActivity.unregisterReceiver(receiver4);
	}

}
