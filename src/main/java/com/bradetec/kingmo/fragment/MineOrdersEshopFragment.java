/*
 * Shows shop orders as four swipeable pages, each a MineOrdersInnerFragment given a Bundle with
 * orderType "eshop" and an orderStatus of "all", "waitpay", "waittake" or "waitcomment".
 * onCreateView finds the four tabs, fills mBundles, attaches a FragmentStatePagerAdapter over that
 * list and styles the first tab. Tapping a tab label moves the pager, and swiping moves it
 * directly. Either way, onPageSelected picks the pageNSelected method that shows one indicator and
 * darkens one label. onResume and onPause bracket the page for Umeng analytics.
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

public class MineOrdersEshopFragment extends Fragment {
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
	 * v1–v4 are the indicator views and tv1–tv4 the labels for pages 0–3, in that order; each
	 * pageNSelected leaves only its own indicator visible.
	 */
	private View v1, v2, v3, v4;
	private TextView tv1, tv2, tv3, tv4;

	/**
	 * Runtime class name, used as the key that pairs onPageStart with onPageEnd.
	 */
	private final String mPageName = this.getClass().getName();

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity; any other context throws ClassCastException. The
		// adapter is backed by this fragment's child fragment manager.
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mView = mLayoutInflater.inflate(R.layout.fragment_mine_orders_eshop,
				container, false);
		initView();
		// initData must fill mBundles before initViewPager hands the list to the adapter, which
		// reads its size as the page count.
		initData();
		initViewPager();
		// A fresh ViewPager is already on page 0, so setCurrentItem(0) does not fire
		// onPageSelected; tab 0 is styled here by hand.
		page1Selected();
		vp_container.setCurrentItem(0);
		return mView;
	}

	private void initView() {
		vp_container = (ViewPager) mView.findViewById(R.id.vp_container);
		v1 = mView.findViewById(R.id.v_yiguankan);
		v2 = mView.findViewById(R.id.v_yigoumai);
		v3 = mView.findViewById(R.id.v_daitihuo);
		v4 = mView.findViewById(R.id.v_daipingjia);
		tv1 = (TextView) mView.findViewById(R.id.tv_yiguankan);
		tv2 = (TextView) mView.findViewById(R.id.tv_yigoumai);
		tv3 = (TextView) mView.findViewById(R.id.tv_daitihuo);
		tv4 = (TextView) mView.findViewById(R.id.tv_daipingjia);
		// One listener serves all four labels and dispatches on view id.
		ClickListener clickListener = new ClickListener();
		tv1.setOnClickListener(clickListener);
		tv2.setOnClickListener(clickListener);
		tv3.setOnClickListener(clickListener);
		tv4.setOnClickListener(clickListener);
	}

	/**
	 * 设置数据
	 */
	private List<Bundle> mBundles;

	/**
	 * List order is page order: 0 is "all", 1 "waitpay", 2 "waittake", 3 "waitcomment", all with
	 * orderType "eshop".
	 */
	private void initData() {
		mBundles = new ArrayList<Bundle>();
		Bundle bundle_1 = new Bundle();
		bundle_1.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_ALL);
		bundle_1.putString("orderType", "eshop");
		mBundles.add(bundle_1);

		Bundle bundle_2 = new Bundle();
		bundle_2.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_WAIT_PAY);
		bundle_2.putString("orderType", "eshop");
		mBundles.add(bundle_2);

		Bundle bundle_3 = new Bundle();
		bundle_3.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_WAIT_TAKE);
		bundle_3.putString("orderType", "eshop");
		mBundles.add(bundle_3);

		Bundle bundle_4 = new Bundle();
		bundle_4.putString("orderStatus", MEMBER_ORDER_QUERY_STAUTS_WAIT_COMMNET);
		bundle_4.putString("orderType", "eshop");
		mBundles.add(bundle_4);
	}

	private void initViewPager() {
		// Child fragment manager, so the page fragments are owned by this fragment and not by the
		// activity.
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
						// Every page change, by swipe or by a tab tap's setCurrentItem, arrives
						// here. Example: position 3 runs page4Selected. Positions outside 0–3
						// change nothing.
						if (position == 0) {
							page1Selected();
						} else if (position == 1) {// 代付款
							page2Selected();
						} else if (position == 2) {// 代提货
							page3Selected();
						} else if (position == 3) {
							page4Selected();
						}
					}

				});
	}

	/**
	 * Shares the fragment's mBundles list, so getCount is 4. Adding a page means keeping a bundle,
	 * a tab pair, a pageNSelected method, an onPageSelected branch and a click case in step.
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
			// Always a new, argument-less fragment; instantiateItem supplies the page's bundle.
			return new MineOrdersInnerFragment();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			// Indexes mBundles by page position, so getCount and the list must agree. Restored
			// fragments keep their saved bundle.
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
	 * Styles tab 0: shows v1, hides v2–v4, sets tv1 black and the other three labels to the
	 * subtitle colour. It reads colours through mActivity, so it needs onAttach to have run.
	 */
	private void page1Selected() {
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.GONE);
		v3.setVisibility(View.GONE);
		v4.setVisibility(View.GONE);

		tv1.setTextColor(mActivity.getResources().getColor(R.color.black));
		tv2.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
		tv3.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
		tv4.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
	}

	/**
	 * 第二页选中之后执行的操作
	 */
	private void page2Selected() {
		// Same pattern for tab 1: v2 shown, tv2 black, the rest hidden or greyed.
		v2.setVisibility(View.VISIBLE);
		v1.setVisibility(View.GONE);
		v3.setVisibility(View.GONE);
		v4.setVisibility(View.GONE);

		tv2.setTextColor(mActivity.getResources().getColor(R.color.black));
		tv1.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
		tv3.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
		tv4.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
	}

	/**
	 * 第三页选中之后的操作
	 */
	private void page3Selected() {
		v3.setVisibility(View.VISIBLE);
		v1.setVisibility(View.GONE);
		v2.setVisibility(View.GONE);
		v4.setVisibility(View.GONE);

		tv3.setTextColor(mActivity.getResources().getColor(R.color.black));
		tv2.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
		tv1.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
		tv4.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
	}

	/**
	 * Styles tab 3: shows v4, hides v1–v3, sets tv4 black and greys tv1–tv3.
	 */
	private void page4Selected() {
		v4.setVisibility(View.VISIBLE);
		v1.setVisibility(View.GONE);
		v2.setVisibility(View.GONE);
		v3.setVisibility(View.GONE);

		tv4.setTextColor(mActivity.getResources().getColor(R.color.black));
		tv2.setTextColor(mActivity.getResources().getColor(
				R.color.textColorContentSubTitle));
		tv3.setTextColor(mActivity.getResources().getColor(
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
		// Opens an analytics page named by mPageName; onPause closes it.
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Taps that FastClickUtil flags as too fast are dropped. Example: tapping
			// tv_daipingjia calls setCurrentItem(3); onPageSelected(3) then styles tab 3, whose
			// page was given orderStatus "waitcomment".
			if (!FastClickUtil.isFastClick()) {
				switch (v.getId()) {
				case R.id.tv_yiguankan:
					vp_container.setCurrentItem(0);
					break;
				case R.id.tv_yigoumai:

					vp_container.setCurrentItem(1);
					break;
				case R.id.tv_daitihuo:
					vp_container.setCurrentItem(2);

					break;
				case R.id.tv_daipingjia:
					vp_container.setCurrentItem(3);

					break;
				}
			}
		}

	}
}
