/*
 * Shows a list of shops filtered by floor and by shop type, each picked from a drop-down under one
 * of two tabs. When the view is created, it requests the floor and type lists, which become the
 * tab labels, and then loads the first page of shops. Picking an entry stores its index, updates
 * the tab text and reloads from page zero. Index 0 of each tab is the leading "all" entry, and
 * index n maps to element n-1 of the fetched list. A filter id of 0 leaves that parameter empty in
 * the query. Responses are parsed with Gson into one item list that feeds an animated adapter.
 */
package com.bradetec.kingmo.fragment.shanghu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.animation.SwingLeftInAnimationAdapter;
import com.bradetec.kingmo.adapter.shanghu.ShangHuAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopFloors;
import com.bradetec.kingmo.bean.ShopType;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.map.activity.MapActivity;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.MyExpandableListView;
import com.bradetec.library.view.MyPopupWindow;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DestinationMapFragment extends BaseFragment implements View.OnClickListener {
    private FragmentActivity mActivity;
    private LinearLayout ll_type, ll_left, ll_right;
    private TextView tv_tab1, tv_tab2;
    private Button btn_tab2;
    private ImageView iv_shop_select_left_up, iv_shop_select_left_down;
    private ImageView iv_shop_select_right_up, iv_shop_select_right_down;
    private int iType1 = 0;//所选标签位置
    /**
     * Type-tab index, following the same rule as iType1: 0 is the "all" entry, and n is mListTypes
     * element n-1.
     */
    private int iType2 = 0;
    private MyPopupWindow pop1, pop2;
    private PullToRefreshListView2 mPullListView;
    /**
     * Updated by every shop-list callback and by parse failures, then handed to the pull list and
     * the no-data view so they can tell an error from an empty result.
     */
    private Boolean mServerConnectionError = false;
    private List<ShopType> mListTypes;
    private List<ShopFloors> mListFloors;

    private int iPage = 0;
    /**
     * Each request asks for every row in one page; iPage still increments on pull-up and resets to
     * iPageDefault on refresh.
     */
    private final int iPageSize = Integer.MAX_VALUE;
    private final int iPageDefault = 0;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private ViewGroup viewContainer;
    private View mView;
    private BaseAdapter mAdapter;
    private SwingLeftInAnimationAdapter swingLeftInAnimationAdapter;
    private ListView mListView;
    private List<Shop> mListItems;
    private List<String> mListTab2Items, mListTab1Items;
    private int typeid = 0;//类型id
    private int floorid = 0;
    private APIHostInfo apiHostInfo;
    /**
     * While true, requestData keeps the current typeid and floorid when no tab entry is selected.
     * After the first request it is false, so an unselected tab resets its id to 0.
     */
    private boolean isFirst = true;
    private Dialog mLoadingDialog;
    private MyExpandableListView lv_left;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity; the activity is reused
        // for dialogs, HTTP helpers and popups.
        this.mActivity = (FragmentActivity) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_shinei_shop, container, false);
        setToolBar();
        initView();
        // Both tab indices start at 0, so the first shop request below never reads mListFloors or
        // mListTypes, even if they are still null.
        requestFloors();
        requestType();
        refreshPull();
        return mView;
    }

    private void initView() {
        ll_type = (LinearLayout)mView. findViewById(R.id.ll_shop_type);
        tv_tab1 = (TextView)mView.findViewById(R.id.tv_shop_tab1);
        tv_tab2 = (TextView) mView.findViewById(R.id.tv_shop_tab2);
        ll_left = (LinearLayout)mView.findViewById(R.id.ll_tab1);
        ll_right = (LinearLayout)mView.findViewById(R.id.ll_tab2);
        btn_tab2 = (Button) mView.findViewById(R.id.btn_tab2);
        ll_left.setOnClickListener(this);
        ll_right.setOnClickListener(this);
        btn_tab2.setOnClickListener(this);
        iv_shop_select_left_up = (ImageView)mView.findViewById( R.id.iv_shop_select_img_left_up);
        iv_shop_select_left_down = (ImageView)mView. findViewById(R.id.iv_shop_select_img_left_down);
        iv_shop_select_right_up =(ImageView) mView.findViewById( R.id.iv_shop_select_img_right_up);
        iv_shop_select_right_down =(ImageView) mView.findViewById( R.id.iv_shop_select_img_right_down);
        viewContainer = (ViewGroup)mView.findViewById(R.id.content);
        // The helper builds the pull-to-refresh list, and its view is placed into the content
        // container at the end of this method.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);
        View showInMiddle = mQRHhelper.createView();
        mListView = mQRHhelper.getListView() ;
        mPullListView = mQRHhelper.getPullListView();
        // Only pull-down refresh is enabled. The pull-up callback still routes to refreshPush,
        // which appends the next page.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {

            @Override
            public void onPullUpToRefresh() {
                refreshPush();
            }

            @Override
            public void onPullDownToRefresh() {
                refreshPull();
            }
        });
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
//设置整个ListView背景色
        mListView.setBackgroundColor(getResources().getColor(
                R.color.white));
        viewContainer.addView(showInMiddle);
    }

    /**
     * Starts over from page 0. resetList nulls the adapter, so formatJSON builds a new one around
     * the new item list.
     */
    private void refreshPull() {
        resetList();
        requestData();
    }

    /**
     * Keeps the current list and adapter so formatJSON appends the new page and only notifies.
     */
    private void refreshPush() {
        iPage++;
        requestData();
    }

    private void requestData() {
        try {
            // Converts a tab index to an id, for example iType2 = 2 reads mListTypes.get(1). The
            // catch also covers a null or shorter list.
            if (iType2 > 0) {
                typeid = mListTypes.get(iType2 - 1).getId();
            }else{
                if(!isFirst){
                    typeid = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (iType1 > 0) {
                floorid = mListFloors.get(iType1 - 1).getId();
            }else{
                if(!isFirst){
                    floorid = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isFirst = false;

        String mRequstUrl = "https://mall.example/api/v1/shop/list?type=%1$s&floorid=%2$s";
        // A zero id becomes an empty string, so typeid 5 with floorid 0 gives "type=5&floorid=".
        mRequstUrl = String.format(mRequstUrl
                , (typeid == 0 ? "" : typeid)
                , (floorid == 0 ? "" : floorid)
                );


        // Paging parameters join with "&" when a query already exists, for example
        // "...&floorid=&page=0&pagesize=2147483647".
        if (mRequstUrl.contains("?")) {
            mRequstUrl += "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            mRequstUrl += "?page=" + iPage + "&pagesize=" + iPageSize;
        }

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // Every callback below dismisses the dialog only if it is still showing, then hands the
        // body to formatJSON.
        mLoadingDialog.show();
        httpGetCacheHelper.loadFromHttpOnly(mRequstUrl, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                mServerConnectionError = false;
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                formatJSON(responseInfo.result);

            }


            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mServerConnectionError = true;
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // A null body makes formatJSON skip parsing. On page 0 this leaves an empty list,
                // so the no-data view shows with the error flag; on later pages existing rows
                // stay.
                formatJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {

                mServerConnectionError = false;
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                formatJSON(responseInfo);
            }
        });
    }

    private void formatJSON(String mJSON) {
        // Page 0 always starts a fresh list. Later pages append to the existing one, which the
        // current adapter holds.
        if (mListItems == null || iPage == iPageDefault) {
            mListItems = new ArrayList<Shop>();
        }
        if (mJSON != null) {
            APIResultInfo<List<Shop>> apiInfo = new APIResultInfo<List<Shop>>();
            List<Shop> list;
            try {
                Gson gson = new Gson();
                apiInfo = gson.fromJson(mJSON
                        , new TypeToken<APIResultInfo<List<Shop>>>() {
                        }.getType());
                list = apiInfo.getItems();
                apiHostInfo = apiInfo.getApiHostInfo();
            } catch (Exception e) {
                list = new ArrayList<Shop>();
                mServerConnectionError = true;
            }

            // An empty or null page marks the list as having no more data and passes the error
            // flag along.
            if (list != null && list.size() > 0) {
                mPullListView.setHasMoreData(true);
                mListItems.addAll(list);
            } else {
                mPullListView.setHasMoreData(false, mServerConnectionError);
            }
        }


        if (mListItems != null && mListItems.size() > 0) {
            // The adapter and its animation wrapper are created only once per refresh cycle,
            // capturing the current mListItems and apiHostInfo. Appended pages reach the screen
            // through notifyDataSetChanged on the wrapper.
            if (mAdapter == null) {
                mAdapter = new ShangHuAdapter( mActivity,mListItems, true, apiHostInfo);
                swingLeftInAnimationAdapter = new SwingLeftInAnimationAdapter(mAdapter, true);
                swingLeftInAnimationAdapter.setListView(mListView);
                mListView.setAdapter(swingLeftInAnimationAdapter);
            } else {
                swingLeftInAnimationAdapter.notifyDataSetChanged();
            }
            mQRHhelper.hideNoDataView();
        } else {
            mQRHhelper.showNoDataView(mServerConnectionError);
        }
    }

    /**
     * Nulling mAdapter is required because formatJSON creates a new list on page 0 that the old
     * adapter does not reference.
     */
    private void resetList() {
        mListItems = null;
        mAdapter = null;
        iPage = iPageDefault;
    }

    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtil reports as fast are ignored.
        if(!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.ll_tab1:
                    // The other tab's popup is closed first, so at most one drop-down is open. A
                    // second tap on the same tab closes it.
                    if (pop2 != null && pop2.isShowing()) {
                        pop2.dismiss();
                    }
                    if (pop1 != null && pop1.isShowing()) {
                        pop1.dismiss();
                    } else {
                        // The drop-down opens only after the floor labels have loaded; until then
                        // the tab does nothing.
                        if (mListTab1Items != null && mListTab1Items.size() > 0) {
                            showPopupWindow1(mListTab1Items, iType1, ll_left, new MyPopupWindowCallbackTab1());
                        }
                    }
                    break;
                case R.id.ll_tab2:
                    if (pop1 != null && pop1.isShowing()) {
                        pop1.dismiss();;
                    }
                    if (pop2 != null && pop2.isShowing()) {
                        pop2.dismiss();
                    } else {
                        if (mListTab2Items != null && mListTab2Items.size() > 0) {
                            showPopupWindow2(mListTab2Items, iType2, ll_right, new MyPopupWindowCallbackTab2());
                        }
                    }
                    break;

                case R.id.btn_tab2:
                    ActivityStartHelper.startActivity(mActivity, MapActivity.class);
                    break;

            }
        }
    }
    /**
     * Swaps the floor tab's up and down arrow icons as the popup opens and closes, and applies a
     * picked floor.
     */
    private class MyPopupWindowCallbackTab1 implements MyPopupWindowCallback {

        @Override
        public void onDismiss() {
            iv_shop_select_left_up.setVisibility(View.GONE);
            iv_shop_select_left_down.setVisibility(View.VISIBLE);
        }

        @Override
        public void onShow() {
            iv_shop_select_left_up.setVisibility(View.VISIBLE);
            iv_shop_select_left_down.setVisibility(View.GONE);
        }

        @Override
        public void onClick(int position) {
            // Position indexes mListTab1Items, so 0 selects the "all floors" entry and clears
            // floorid on the next request.
            iType1 = position;
            changeTabTextShow1();
            refreshPull();
        }
    }

    private class MyPopupWindowCallbackTab2 implements MyPopupWindowCallback {

        @Override
        public void onDismiss() {
            iv_shop_select_right_up.setVisibility(View.GONE);
            iv_shop_select_right_down.setVisibility(View.VISIBLE);
        }

        @Override
        public void onShow() {
            iv_shop_select_right_up.setVisibility(View.VISIBLE);
            iv_shop_select_right_down.setVisibility(View.GONE);
        }

        @Override
        public void onClick(int position) {
            // Same rule for the type tab: position 0 clears typeid on the next request.
            iType2 = position;
            changeTabTextShow2();
            refreshPull();
        }
    }
    /**
     * The popup is as wide as the tab, highlights the selected index using the two colors, and
     * drops down one pixel to the right of the anchor.
     */
    private void showPopupWindow1(List<String> mListItems, int selectTab, View parentView, MyPopupWindowCallback callback) {
        pop1 = new MyPopupWindow(mActivity, mListItems, callback, ll_left.getWidth(), selectTab,
                mActivity.getResources().getColor(R.color.textColorContent),
                mActivity.getResources().getColor(R.color.textColorLowgrey)
        );
        pop1.showAsDropDown(parentView, 1, 0);
    }

    private void showPopupWindow2(List<String> mListItems, int selectTab, View parentView, MyPopupWindowCallback callback) {
        pop2 = new MyPopupWindow(mActivity, mListItems, callback, ll_right.getWidth(), selectTab,
                mActivity.getResources().getColor(R.color.textColorContent),
                mActivity.getResources().getColor(R.color.textColorLowgrey)
        );
        pop2.showAsDropDown(parentView, 1, 0);
    }

    /**
     * Both a network result and a cache result are parsed. Failures are ignored, leaving the floor
     * tab without entries.
     */
    private void requestFloors() {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpFirst("https://mall.example/api/v1/shop/floors?hasSell=true", new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                formatJSONOfFloors(responseInfo.result);

            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
            }

            @Override
            public void onCacheSuccess(String responseInfo) {

                formatJSONOfFloors(responseInfo);
            }
        });

    }
    private void requestType() {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpFirst("https://mall.example/api/v1/shop/type", new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                // The raw ResponseInfo is converted to a String before parsing.
                String result = responseInfo.result.toString();

                formatJSONOfTypes(result);

            }



            @Override
            public void onHttpFailure(HttpException error, String msg) {
            }

            @Override
            public void onCacheSuccess(String responseInfo) {

                formatJSONOfTypes(responseInfo);

            }
        });

    }

    /**
     * Builds the type-tab labels with the "all" entry at index 0, so label index i+1 matches
     * mListTypes element i. It also restores iType2 from typeid. Any parse error is printed and
     * leaves the earlier lists in place.
     */
    private void formatJSONOfTypes(String mJSON) {
        try {
            APIResultInfo<List<ShopType>> apiInfo = new APIResultInfo<List<ShopType>>();
            Gson gson = new Gson();
            apiInfo = gson.fromJson(mJSON
                    , new TypeToken<APIResultInfo<List<ShopType>>>() {
                    }.getType());
            mListTypes = apiInfo.getItems();
            if (mListTypes != null) {
                mListTab2Items = new ArrayList<String>();
                mListTab2Items.add("全部分类");
                for (int i = 0; i < mListTypes.size(); i++) {
                    ShopType typeInfo = mListTypes.get(i);
                    // Example: with typeid 7 and types [{3,"A"},{7,"B"}], the match at i = 1 sets
                    // iType2 to 2.
                    if (typeInfo.getId() == typeid) {
                        iType2 = i + 1;
                    }
                    String name = typeInfo.getName();
                    mListTab2Items.add(name);
                    if (typeInfo.getId() > 0) {
                        // For that example, "B" is added at index 2, and indexOf("B") equals 2, so
                        // the tab text becomes "B". If an earlier entry has the same name, indexOf
                        // returns that earlier index and the text is not updated.
                        if (mListTab2Items.indexOf(name) == iType2 && iType2 > 0) {
                            iType2 = mListTab2Items.indexOf(name);
                            changeTabTextShow2();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors formatJSONOfTypes for floors: it fills mListTab1Items, restores iType1 from floorid
     * and updates the floor tab text.
     */
    private void formatJSONOfFloors(String mJSON) {
        try {
            APIResultInfo<List<ShopFloors>> apiInfo = new APIResultInfo<List<ShopFloors>>();
            Gson gson = new Gson();
            apiInfo = gson.fromJson(mJSON
                    , new TypeToken<APIResultInfo<List<ShopFloors>>>() {
                    }.getType());
            mListFloors = apiInfo.getItems();
            if (mListFloors != null) {
                mListTab1Items = new ArrayList<String>();
                mListTab1Items.add("全部楼层");
                for (int i = 0; i < mListFloors.size(); i++) {
                    ShopFloors typeInfo = mListFloors.get(i);
                    if (typeInfo.getId() == floorid) {
                        iType1 = i + 1;
                    }
                    String name = typeInfo.getName();
                    mListTab1Items.add(name);
                    if (typeInfo.getId() > 0) {
                        if (mListTab1Items.indexOf(name) == iType1 && iType1 > 0) {
                            iType1 = mListTab1Items.indexOf(name);
                            changeTabTextShow1();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until labels exist. Index 0 shows the default floor string rather than the
     * "all" label.
     */
    private void changeTabTextShow1() {
        if (mListTab1Items != null) {
            if (iType1 > 0) {
                String text = mListTab1Items.get(iType1);
                tv_tab1.setText(text);
            } else {
                tv_tab1.setText(getString(R.string.shop_tab_floor));
            }
        }
    }

    private void changeTabTextShow2() {
        if (mListTab2Items != null) {
            if (iType2 > 0) {
                String text = mListTab2Items.get(iType2);
                tv_tab2.setText(text);
            } else {
                tv_tab2.setText(getString(R.string.shanghu_yetai));
            }
        }
    }

    /**
     * ToolBarManager is a shared instance bound to this fragment's view by init, so init must
     * precede the other calls. Back finishes the activity, and the right icon opens search.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(getString(R.string.fragment_shop_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRight(R.mipmap.ic_title_search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityStartHelper.goActivitySearch(mActivity, 1, null);
            }
        });
    }

    /**
     * Umeng page name, paired as onPageStart in onResume and onPageEnd in onPause.
     */
    private final String mPageName = this.getClass().getName();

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
}
