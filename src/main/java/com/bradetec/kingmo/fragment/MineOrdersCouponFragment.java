/*
 * Shows coupon orders as three swipeable pages, each a MineOrdersInnerFragment built by a
 * FragmentStatePagerAdapter and given a Bundle with orderType "coupon" and an orderStatus of
 * "all", "waitpay" or "unused". onCreateView finds the tab views, fills mBundles, attaches the
 * pager and styles the first tab. A tab tap and a swipe both end in onPageSelected. That callback
 * calls the matching pageNSelected, which shows that tab's indicator view and makes its label
 * black while greying the others. onResume and onPause report the page to Umeng analytics under
 * the class name.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.library.utils.FastClickUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MineOrdersCouponFragment extends Fragment {

	private FragmentActivity mActivity;
	private LayoutInflater mLayoutInflater;
	private View mView;
	private ViewPager vp_container;
	/**
	 * Values written under the "orderStatus" key of a page's argument Bundle.
	 */
	public static final String MEMBER_ORDER_QUERY_STAUTS_ALL = "all";
	public static final String MEMBER_ORDER_QUERY_STAUTS_WAIT_PAY = "waitpay";
	public static final String MEMBER_ORDER_QUERY_STAUTS_WAIT_TAKE = "waittake";
	public static final String MEMBER_ORDER_QUERY_STAUTS_WAIT_COMMNET = "waitcomment";
	public static final String MEMBER_ORDER_QUERY_STAUTS_REFUND = "refund";
	public static final String MEMBER_ORDER_QUERY_STAUTS_UNUSED = "unused";

	/**
	 * v1–v3 are the indicator views and tv1–tv3 the labels for pages 0–2, in that order; each
	 * pageNSelected leaves only its own indicator visible.
	 */
	private View v1, v2, v3;
	private TextView tv1, tv2, tv3;

	/**
	 * Runtime class name, used as the key that pairs onPageStart with onPageEnd.
	 */
	private final String mPageName = this.getClass().getName();

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Kept so the pageNSelected methods can read colours through getResources.
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mView = mLayoutInflater.inflate(R.layout.fragment_mine_orders_coupon,
				container, false);
		// initData must run before initViewPager, because the adapter takes mBundles for its page
		// count and its arguments.
		initView();
		initData();
		initViewPager();
		// A fresh ViewPager already sits on page 0, so setCurrentItem(0) fires no onPageSelected;
		// the first tab is styled here directly instead.
		page1Selected();
		vp_container.setCurrentItem(0);
		return mView;
	}

	private void initView() {
		vp_container = (ViewPager) mView.findViewById(R.id.vp_container);
		v1 = mView.findViewById(R.id.v_yiguankan);
		v2 = mView.findViewById(R.id.v_yigoumai);
		v3 = mView.findViewById(R.id.v_weixiaofei);
		tv1 = (TextView) mView.findViewById(R.id.tv_yiguankan);
		tv2 = (TextView) mView.findViewById(R.id.tv_yigoumai);
		tv3 = (TextView) mView.findViewById(R.id.tv_weixiaofei);
		// One listener serves all three labels and tells them apart by view id.
		ClickListener clickListener = new ClickListener();
		tv1.setOnClickListener(clickListener);
		tv2.setOnClickListener(clickListener);
		tv3.setOnClickListener(clickListener);
	}

	/**
	 * 设置数据
	 */
	List<Bundle> mBundles;

	/**
	 * List order is page order: index 0 holds "all", 1 holds "waitpay" and 2 holds "unused", each
	 * with orderType "coupon".
	 */
	private void initData() {
		mBundles = new ArrayList<Bundle>();
		Bundle bundle_1 = new Bundle();
		bundle_1.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_ALL);
		bundle_1.putString("orderType", "coupon");
		mBundles.add(bundle_1);

		Bundle bundle_2 = new Bundle();
		bundle_2.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_WAIT_PAY);
		bundle_2.putString("orderType", "coupon");
		mBundles.add(bundle_2);

		Bundle bundle_3 = new Bundle();
		bundle_3.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_UNUSED);
		bundle_3.putString("orderType", "coupon");
		mBundles.add(bundle_3);

	}

	private void initViewPager() {
		// The child fragment manager makes the page fragments children of this fragment rather
		// than of the activity.
		vp_container.setAdapter(new MyFragmentAdapter(
				getChildFragmentManager(), mBundles));
		vp_container
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						// Swipes and setCurrentItem calls from tab taps both land here; any
						// position outside 0–2 changes nothing.
						if (position == 0) {
							page1Selected();
						} else if (position == 1) {// 代付款
							page2Selected();
						} else if (position == 2) {
							page3Selected();
						}
					}

				});
	}

	/**
	 * Holds the same list object the fragment filled, so getCount is 3 and page n gets
	 * mBundles.get(n).
	 */
	class MyFragmentAdapter extends FragmentStatePagerAdapter {
		List<Bundle> mBundles;

		public MyFragmentAdapter(FragmentManager fm,
				List<Bundle> bundles) {
			super(fm);
			this.mBundles = bundles;
		}

		public int getCount() {
			return mBundles.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		public Fragment getItem(int arg0) {
			// Returns a bare fragment each time; instantiateItem attaches its arguments.
			return new MineOrdersInnerFragment();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			// The position indexes mBundles directly, so the list must hold an entry for every
			// page. Restored fragments keep their saved bundle.
			if (fragment.getArguments() == null) {
				fragment.setArguments(mBundles.get(position));
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	/**
	 * Styles tab 0: shows v1, hides v2 and v3, sets tv1 black and the other labels to the subtitle
	 * colour. It needs mActivity, so it can only run after onAttach.
	 */
	private void page1Selected() {
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.GONE);
		v3.setVisibility(View.GONE);

		tv1.setTextColor(mActivity.getResources().getColor(R.color.black));
		tv2.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
		tv3.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
	}

	/**
	 * 第二页选中之后执行的操作
	 */
	private void page2Selected() {
		v2.setVisibility(View.VISIBLE);
		v1.setVisibility(View.GONE);
		v3.setVisibility(View.GONE);

		tv2.setTextColor(mActivity.getResources().getColor(R.color.black));
		tv1.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
		tv3.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
	}

	/**
	 * 第三页选中之后的操作
	 */
	private void page3Selected() {
		v3.setVisibility(View.VISIBLE);
		v1.setVisibility(View.GONE);
		v2.setVisibility(View.GONE);

		tv3.setTextColor(mActivity.getResources().getColor(R.color.black));
		tv2.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
		tv1.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page opened in onResume.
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
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Taps that FastClickUtil reports as too fast are ignored. Example: tapping tv3 calls
			// setCurrentItem(2), then onPageSelected(2) runs page3Selected.
			if (!FastClickUtil.isFastClick()) {
				switch (v.getId()) {
				case R.id.tv_yiguankan:
					vp_container.setCurrentItem(0);
					break;
				case R.id.tv_yigoumai:

					vp_container.setCurrentItem(1);
					break;
				case R.id.tv_weixiaofei:
					vp_container.setCurrentItem(2);

					break;
				}
			}
		}
	}
}
