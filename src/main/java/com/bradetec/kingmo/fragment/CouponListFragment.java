/*
 * Shows a paged, pull-to-refresh list of coupons, either for one shop (when a shop id arrives in
 * the arguments) or for all shops filtered by type, category and sort order chosen from three
 * drop-down tabs. onCreateView reads the arguments, builds the filter lists, loads the type and
 * category choices from the server, builds the list view and requests page 0. Filter choices and
 * pull-down refresh call resetRequest then requestList, while scrolling to the end raises
 * pageNumber and calls requestList. Each response is checked against mRequestGeneration, and
 * toCouponInfoList appends good pages to mCouponList and refreshes the adapter.
 */
package com.bradetec.kingmo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.CouponInfoAdapter;
import com.bradetec.kingmo.adapter.animation.SwingRightInAnimationAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ConfigItem;
import com.bradetec.kingmo.bean.CouponInfo;
import com.bradetec.kingmo.bean.FilterItemInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.MyPopupWindow;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CouponListFragment extends Fragment {

    /**
     * Action string the LocationReceiver is registered for in registerReceiver; it is public and
     * static so senders can build a matching Intent.
     */
    public static String BROADCAST_ACTION_NAME = "android.intent.action.ManagerFinanceListInnerFragment.LocationReceiver";
    private static final int DEFAULT_PAGE_NUMBER = 0;

    private LayoutInflater mLayoutInflater;
    private LocationReceiver receiver;
    /**
     * The three popup indexes point into mTypeList, mCategoryList and mSortList; index 0 is always
     * the default entry, so requestList can read it even before the server lists arrive.
     */
    private int typePopIndex = 0;
    private int categoryPopIndex = 0;
    private int sortPopIndex = 0;
    /**
     * Zero-based page sent to the server; resetRequest sets it to 0, scroll loading raises it, and
     * a failed load-more steps it back.
     */
    private int pageNumber = DEFAULT_PAGE_NUMBER;
    /**
     * Raised by resetRequest, so responses to requests made before the reset are ignored.
     */
    private int mRequestGeneration = 0;
    /**
     * Zero or less selects the all-coupons URL; a positive id selects the shop URL.
     */
    private int mShopId = 0;
    private View mView;
    private FragmentActivity mActivity;
    private TextView tv_type, tv_category, tv_sort;
    private ImageView iv_type_down, iv_category_down, iv_sort_down;
    private ImageView iv_type_up, iv_category_up, iv_sort_up;
    private RelativeLayout rl_type, rl_category, rl_sort;
    private LinearLayout choice_linear;

    private List<FilterItemInfo> mTypeList;
    private List<FilterItemInfo> mCategoryList;
    private List<FilterItemInfo> mSortList;

    private List<CouponInfo> mCouponList;
    private ListView mListView;
    private BaseAdapter mAdapter;
    private SwingRightInAnimationAdapter swingRightInAnimationAdapter;
    private MyPopupWindow pop;
    private ApiGetHelper mApiGetHelper;
    /**
     * Null until the first list response; after that it is true when the last response object was
     * null.
     */
    private Boolean mServerConnectionError;
    private PullToRefreshListView2 mPullListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    /**
     * Key reported to MobclickAgent in onResume and onPause, so each page start is paired with an
     * end.
     */
    private final String mPageName = this.getClass().getName();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Attaching to a Context that is not a FragmentActivity throws ClassCastException here.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLayoutInflater = inflater;
        mView = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        // Order matters: the shop id must be read, and initData must have created mApiGetHelper
        // and the filter lists, before initView, because initView issues the first requestList,
        // which reads all of them. registerReceiver runs last.
        getParamater();
        initData();
        initView();
        setToolBar();
        registerReceiver();
        return mView;
    }

    private void getParamater() {
        try {
            // The shop id comes from a Bundle nested under "bundle"; a missing argument, bundle or
            // key leaves mShopId at 0, and any exception is printed and ignored, which also leaves
            // 0.
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    mShopId = bundle.getInt("shopId", 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_coupon));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRight(R.mipmap.ic_title_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStartHelper.goActivitySearch(mActivity, 4, v);
            }
        });
    }


    private void initData() {
        // mApiGetHelper must exist before the two filter loaders below and before any requestList.
        mApiGetHelper = new ApiGetHelper(mActivity);

        initPopUpSelection();
        initTypeFilter();
        initCategoryFilter();
    }


    private void initPopUpSelection() {
        mTypeList = new ArrayList<FilterItemInfo>();
        // Each list starts with one default entry at index 0 whose value fields are empty, so an
        // unselected filter sends an empty parameter.
        mTypeList.add(new FilterItemInfo("", "", "全部"));

        mCategoryList = new ArrayList<FilterItemInfo>();
        mCategoryList.add(new FilterItemInfo("", "", "全部"));

        mSortList = new ArrayList<FilterItemInfo>();
        mSortList.add(new FilterItemInfo("", "", "默认排序"));
        // Each sort entry carries the key that requestList passes as sortby.
        mSortList.add(new FilterItemInfo("date", "date", "日期"));
        mSortList.add(new FilterItemInfo("hot", "hot", "热度"));
        mSortList.add(new FilterItemInfo("down", "down", "下载量"));
    }

    private void initTypeFilter() {
        // Server types are appended after the default entry, so popup position n matches mTypeList
        // index n. A null result or null items leaves only the default, and null entries are
        // skipped. If the user opens the popup before this arrives, only the default is listed.
        mApiGetHelper.getCouponTypes(new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                List<ConfigItem> typeList = new ArrayList<>();
                if (object != null) {
                    APIResultInfo<List<ConfigItem>> apiResult = (APIResultInfo) object;
                    typeList = apiResult.getItems();
                }
                if (typeList != null) {
                    for (ConfigItem item : typeList) {
                        if (item != null)
                            mTypeList.add(new FilterItemInfo(item.getId(), item.getId(), item.getName()));
                    }
                }
            }
        });
    }

    private void initCategoryFilter() {
        // Same pattern as initTypeFilter, filling mCategoryList behind its default entry.
        mApiGetHelper.getCouponCategory(new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                List<ConfigItem> categoryList = new ArrayList<>();
                if (object != null) {
                    APIResultInfo<List<ConfigItem>> apiResult = (APIResultInfo) object;
                    categoryList = apiResult.getItems();
                }
                if (categoryList != null) {
                    for (ConfigItem item : categoryList) {
                        if (item != null)
                            mCategoryList.add(new FilterItemInfo(item.getId(), item.getId(), item.getName()));
                    }
                }
            }
        });
    }


    private void initView() {
        initListView();
        // The first load runs before the filter views are looked up, using the default indexes 0,
        // 0 and 0.
        requestList();
        // 获取控件
        ClickLister clickLister = new ClickLister();

        rl_type = (RelativeLayout) mView.findViewById(R.id.rl_type);
        rl_category = (RelativeLayout) mView.findViewById(R.id.rl_category);
        rl_sort = (RelativeLayout) mView.findViewById(R.id.rl_sort);

        choice_linear = (LinearLayout) mView.findViewById(R.id.choice_linear);

        tv_type = (TextView) mView.findViewById(R.id.tv_type);
        tv_category = (TextView) mView.findViewById(R.id.tv_category);
        tv_sort = (TextView) mView.findViewById(R.id.tv_sort);

        iv_type_down = (ImageView) mView.findViewById(R.id.iv_type_down);
        iv_category_down = (ImageView) mView.findViewById(R.id.iv_category_down);
        iv_sort_down = (ImageView) mView.findViewById(R.id.iv_sort_down);

        iv_type_up = (ImageView) mView.findViewById(R.id.iv_type_up);
        iv_category_up = (ImageView) mView.findViewById(R.id.iv_category_up);
        iv_sort_up = (ImageView) mView.findViewById(R.id.iv_sort_up);

        // One listener serves all three tabs and switches on the clicked view's id.
        rl_type.setOnClickListener(clickLister);
        rl_category.setOnClickListener(clickLister);
        rl_sort.setOnClickListener(clickLister);
    }

    private void initListView() {
        // The helper builds the pull-to-refresh list with a quick-return header; its view goes
        // into rl_list_container, and mListView and mPullListView are taken from it.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        ViewGroup listViewContainer = (ViewGroup) mView.findViewById(R.id.rl_list_container);
        listViewContainer.addView(view);
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // More pages load by scrolling to the end, not by pulling up; pulling down refreshes.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                // Refresh drops all loaded coupons and starts again at page 0.
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                // Raised before the request so requestList sends the next page; if that request
                // fails, the response handler steps it back.
                pageNumber += 1;
                requestList();
            }
        });

        mListView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
    }

    private void resetRequest() {
        // Clearing mAdapter makes toCouponInfoList build a fresh adapter for the new result, and
        // raising the generation invalidates callbacks still in flight.
        mCouponList = null;
        mAdapter = null;
        pageNumber = 0;
        mRequestGeneration++;
    }

    private void requestList() {
        // These indexes are valid here because each popup lists exactly the entries of its list,
        // and index 0 exists from initPopUpSelection.
        FilterItemInfo typeFilter = mTypeList.get(typePopIndex);
        FilterItemInfo categoryFilter = mCategoryList.get(categoryPopIndex);
        FilterItemInfo sortFilter = mSortList.get(sortPopIndex);
        String type = typeFilter.getMinValue().toString();
        String category = categoryFilter.getMinValue().toString();
        String sort = sortFilter.getMinValue().toString();
        String url="";
        // With a shop id, the type, category and sort selections are not sent; the shop URL uses
        // fixed empty strings and "all". Both URLs ask for 10 items per page.
        if(mShopId > 0) {
            url = String.format("https://m.mall.example/mall/api/v1/shop/%1$s/coupons?page=%2$s&pagesize=10&type=%3$s&keywork=%4$s&promotionFlag=%5$s",mShopId,pageNumber,"","","all");
        }
        else {
            url = String.format("https://m.mall.example/mall/api/v1/coupon/list?page=%1$s&pagesize=10&type=%2$s&category=%3$s&sortby=%4$s",pageNumber,type,category,sort);
        }

        // Captured so the callback can compare against the fields when it runs. Example: page 2 is
        // requested at generation 0, then the user picks a new sort, which raises the generation
        // to 1; when page 2 answers, 0 != 1 and the response is dropped.
        final int requestGeneration = mRequestGeneration;
        final int requestPage = pageNumber;
        mApiGetHelper.getCouponList(pageNumber, url, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (requestGeneration != mRequestGeneration) {
                    return;
                }
                if (object != null) {
                    mServerConnectionError = false;
                    APIResultInfo<List<CouponInfo>> apiResult = (APIResultInfo) object;
                    toCouponInfoList(apiResult);
                } else {
                    mServerConnectionError = true;
                    // A failed load-more gives the page back so the next scroll retries it. For
                    // example, if page 3 fails while pageNumber is still 3, it becomes 2 and the
                    // next scroll asks for 3 again. If pageNumber has moved on since, or the
                    // failed page was 0, it stays.
                    if (requestPage > 0 && pageNumber == requestPage) {
                        pageNumber = requestPage - 1;
                    }
                    mQRHhelper.showNoDataView(mServerConnectionError);
                }
            }
        });


    }

    private void toCouponInfoList(APIResultInfo<List<CouponInfo>> apiResult) {
        // Host details from the response are used only when the adapter is first created.
        APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(), apiResult.getContextPath());

        List<CouponInfo> list = apiResult.getItems();
        if (list != null && list.size() > 0) {
            // The first non-empty page becomes mCouponList and later pages are appended to it; an
            // empty or null page leaves it as is.
            if (mCouponList == null) {
                mCouponList = list;
            } else {
                mCouponList.addAll(list);
            }
        }
        // A non-empty page means more may follow. An empty page after page 0 ends scroll loading,
        // with the error flag passed along, while an empty page 0 leaves the flag alone.
        if (list != null && list.size() > 0) {
            mPullListView.setHasMoreData(true);
        } else if (pageNumber > 0) {
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }
        if (mCouponList != null && mCouponList.size() > 0) {
            // The adapter and its swing-in animation wrapper are built once per reset; after that,
            // only the wrapper is notified of the appended items.
            if (mAdapter == null) {

                mAdapter = new CouponInfoAdapter(mActivity, mCouponList, apiHostInfo);
                swingRightInAnimationAdapter = new SwingRightInAnimationAdapter(mAdapter, true);
                swingRightInAnimationAdapter.setListView(mListView);
                mListView.setAdapter(swingRightInAnimationAdapter);
            } else {
                swingRightInAnimationAdapter.notifyDataSetChanged();
            }
            mQRHhelper.hideNoDataView();
        } else {
            // Reached when nothing has been loaded since the last reset.
            mQRHhelper.showNoDataView(mServerConnectionError);
        }
    }

    private void showPopupWindow(final List<String> mListItems, int selectTab,
                                 View parentView, MyPopupWindowCallback callback) {
        // The width is half the screen: it is cast to int first and then halved with integer
        // division, so 1081 gives 540. selectTab marks the current choice, and the instance is
        // kept in pop so the next tab click can dismiss it.
        pop = new MyPopupWindow(mActivity, mListItems, callback,
                (int) new ScreenUtils(mActivity).getScreenWidth() * 1 / 2,
                selectTab, mActivity.getResources().getColor(R.color.textColorContent),
                mActivity.getResources().getColor(R.color.textColorLowgrey));

        pop.showAsDropDown(parentView);
    }

    // 广播的接收器
    public class LocationReceiver extends BroadcastReceiver {

        private static final String TAG = "LocationReceiver";

        @Override
        public void onReceive(Context arg0, Intent arg1) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume.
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
        // Undoes the registration made by registerReceiver in onCreateView.
        unregisterReceiver();
    }

    private void registerReceiver() {
        // onCreateView can run more than once for the same fragment, so a receiver from an earlier
        // run is unregistered before a new one replaces it.
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
        receiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_NAME);
        mActivity.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(receiver);
    }

    /**
     * While the popup is open the up arrow shows and the down arrow hides; onDismiss swaps them
     * back.
     */
    private class TypePopCallback implements MyPopupWindowCallback {

        @Override
        public void onDismiss() {
            iv_type_down.setVisibility(View.VISIBLE);
            iv_type_up.setVisibility(View.GONE);
        }

        @Override
        public void onShow() {
            iv_type_down.setVisibility(View.GONE);
            iv_type_up.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(int position) {
            // Choosing the current entry again does nothing. A new choice discards loaded pages,
            // reloads from page 0 and updates the tab label, using the fixed label string for the
            // default entry and the item's name otherwise.
            if (typePopIndex != position) {
                typePopIndex = position;
                resetRequest();
                requestList();
                if (position == 0) {
                    tv_type.setText(R.string.string_coupon_type);
                } else {
                    tv_type.setText(mTypeList.get(position).getName());
                }
            }
        }
    }

    private class ClickLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_type:
                    // pop is shared by the three tabs, so tapping any tab while a popup is open
                    // only closes it; a second tap opens the new one.
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        // Names are copied in list order, so the clicked position maps straight
                        // back to a list index.
                        List<String> usageItems = new ArrayList<String>();
                        for (FilterItemInfo item : mTypeList) {
                            usageItems.add(item.getName());
                        }
                        showPopupWindow(usageItems, typePopIndex, rl_type, new TypePopCallback());
                    }
                    break;
                case R.id.rl_category:
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        List<String> items = new ArrayList<String>();
                        for (FilterItemInfo item : mCategoryList) {
                            items.add(item.getName());
                        }
                        showPopupWindow(items, categoryPopIndex, rl_category, new CategoryPopCallback());
                    }
                    break;
                case R.id.rl_sort:
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        List<String> items = new ArrayList<String>();
                        for (FilterItemInfo item : mSortList) {
                            items.add(item.getName());
                        }
                        showPopupWindow(items, sortPopIndex, rl_sort, new SortPopCallback());
                    }
                    break;

                default:
                    break;
            }

        }
    }


    /**
     * Same behaviour as TypePopCallback, for the category tab and categoryPopIndex.
     */
    private class CategoryPopCallback implements MyPopupWindowCallback {

        @Override
        public void onDismiss() {
            iv_category_down.setVisibility(View.VISIBLE);
            iv_category_up.setVisibility(View.GONE);
        }

        @Override
        public void onShow() {
            iv_category_down.setVisibility(View.GONE);
            iv_category_up.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(int position) {
            if (categoryPopIndex != position) {
                categoryPopIndex = position;
                resetRequest();
                requestList();
                if (position == 0) {
                    tv_category.setText(R.string.string_coupon_category);
                } else {
                    tv_category.setText(mCategoryList.get(position).getName());
                }
            }
        }
    }

    /**
     * Same behaviour as TypePopCallback, for the sort tab and sortPopIndex.
     */
    private class SortPopCallback implements MyPopupWindowCallback {

        @Override
        public void onDismiss() {
            iv_sort_down.setVisibility(View.VISIBLE);
            iv_sort_up.setVisibility(View.GONE);
        }

        @Override
        public void onShow() {
            iv_sort_down.setVisibility(View.GONE);
            iv_sort_up.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(int position) {
            if (sortPopIndex != position) {
                sortPopIndex = position;
                resetRequest();
                requestList();
                if (position == 0) {
                    tv_sort.setText(R.string.string_sort_type);
                } else {
                    tv_sort.setText(mSortList.get(position).getName());
                }
            }
        }
    }

}
