/*
 * Shows a pull-to-refresh list of shops that can be filtered by floor and by category, each chosen
 * from a dropdown. onCreateView builds the toolbar and list, then starts three independent
 * requests: floors and categories fill the two dropdown label lists, and the shop list request
 * sends the current filter ids. Dropdown positions (iType1, iType2) and filter ids (floorid,
 * typeid) are shared state: requestData turns positions into ids, and the floor and category
 * parsers turn ids passed in the arguments back into positions. Each dropdown pick resets paging
 * and reloads the list from page zero.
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

/**
 * 商户
 */
public class ShangHuFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the page name for the analytics start and end calls in onResume and onPause, so both
     * calls use the same key.
     */
    private final String mPageName = this.getClass().getName();
    private LinearLayout ll_left, ll_right, ll_type;
    private TextView tv_tab1, tv_tab2;
    private MyExpandableListView lv_left;
    private Button btn_tab2;
    private View mView;
    private ViewGroup viewContainer;
    private int iType1 = 0, iType2 = 0;//楼层、分类的选中位置
    private PullToRefreshListView2 mPullListView;
    private ListView mListView;
    private BaseAdapter mAdapter;
    private List<Shop> mListItems;
    /**
     * Set by each shop-list callback before formatJSON runs, so the empty-list and no-data views
     * can tell a failed request from an empty result.
     */
    private Boolean mServerConnectionError = false;

    private FragmentActivity mActivity;
    private Dialog mLoadingDialog;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    /**
     * Current page index. It starts at iPageDefault, is reset by resetList and is incremented only
     * by refreshPush.
     */
    private int iPage = 0;
    /**
     * The page size is the largest int, so a single page is meant to hold the whole filtered list.
     */
    private final int iPageSize = Integer.MAX_VALUE;
    /**
     * When iPage equals this value, formatJSON starts a new item list instead of appending to the
     * old one.
     */
    private final int iPageDefault = 0;//默认值
    private APIHostInfo apiHostInfo;
    private ImageView iv_shop_select_left_up, iv_shop_select_left_down, iv_shop_select_right_up, iv_shop_select_right_down;
    private MyPopupWindow pop1, pop2;

    /**
     * Category id sent as the type query parameter. Zero is sent as an empty value and means no
     * category filter.
     */
    private int typeid;
    private List<String> mListTab1Items, mListTab2Items;
    private List<ShopType> mListTypes;
    private List<ShopFloors> mListFloors;
    /**
     * Floor id sent as the floorid query parameter. Zero works the same way as for typeid.
     */
    private int floorid;
    /**
     * True until the first requestData call. While it is true, the typeid and floorid read from
     * the arguments are not cleared, even though no dropdown position has been chosen yet.
     */
    private boolean isFirst = true;
    /**
     * Wraps mAdapter. Later pages are shown by notifying this wrapper, not the inner adapter.
     */
    private SwingLeftInAnimationAdapter swingLeftInAnimationAdapter;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other host throws a
        // ClassCastException here.
        mActivity = (FragmentActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getParamater must run before the three requests below, because each of them reads typeid
        // or floorid.
        mView = inflater.inflate(R.layout.fragment_shop, container, false);
        getParamater();
        setToolBar();
        initView();
        // The floor and category requests run alongside the first list request and may finish in
        // any order. The isFirst rule in requestData keeps the argument ids valid while they are
        // still loading.
        requestFloors();
        requestType();
        refreshPull();
        return mView;
    }

    /**
     * Reads the optional typeid and floorid from a nested bundle stored under "bundle". If either
     * is missing, the field becomes 0 (no filter). If there are no arguments or no nested bundle,
     * both fields keep their initial value of 0.
     */
    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {

                    typeid = bundle.getInt("typeid", 0);
                    floorid = bundle.getInt("floorid", 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ll_type = (LinearLayout) mView.findViewById(R.id.ll_shop_type);
        tv_tab1 = (TextView) mView.findViewById(R.id.tv_shop_tab1);
        tv_tab2 = (TextView) mView.findViewById(R.id.tv_shop_tab2);
        ll_left = (LinearLayout) mView.findViewById(R.id.ll_tab1);
        ll_right = (LinearLayout) mView.findViewById(R.id.ll_tab2);
        ll_left.setOnClickListener(this);
        ll_right.setOnClickListener(this);


        iv_shop_select_left_up = (ImageView) mView.findViewById(R.id.iv_shop_select_img_left_up);
        iv_shop_select_left_down = (ImageView) mView.findViewById(R.id.iv_shop_select_img_left_down);
        iv_shop_select_right_up = (ImageView) mView.findViewById(R.id.iv_shop_select_img_right_up);
        iv_shop_select_right_down = (ImageView) mView.findViewById(R.id.iv_shop_select_img_right_down);

        viewContainer = (ViewGroup) mView.findViewById(R.id.content);
        // The helper builds the pull-to-refresh list together with its header and no-data views.
        // It also exposes the inner ListView that the adapters are attached to.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);

        View showInMiddle = mQRHhelper.createView();

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();

        // Only pull-down refresh is enabled. Paging by pulling up or scrolling to the end is
        // switched off.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);

        // Pull-down resets paging and reloads from page zero. Pull-up asks for the next page.
        mQRHhelper.setCallback(new ListViewPTRCallback() {
                                   @Override
                                   public void onPullDownToRefresh() {
                                       refreshPull();
                                   }

                                   @Override
                                   public void onPullUpToRefresh() {
                                       refreshPush();
                                   }
                               }
        );

        // A single dialog instance is reused by every list request. It is shown in requestData and
        // dismissed in each callback.
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
        mListView.setBackgroundColor(getResources().getColor(R.color.white));

        // The helper's combined view goes into the content container, which is how the list
        // appears on screen.
        viewContainer.addView(showInMiddle);
    }


    /**
     * 重置数据并开始加载
     */
    private void refreshPull() {
        // resetList must run first. It sets iPage back to the default and clears mListItems and
        // mAdapter, so formatJSON builds a new list and a new adapter instead of appending.
        resetList();
        requestData();
    }

    /**
     * 开始加载
     */
    private void refreshPush() {
        // Moves to the next page. Because iPage is no longer the default, formatJSON appends the
        // new shops to the current list.
        iPage++;
        requestData();
    }

    /**
     * 加载数据
     */
    private void requestData() {
        // Selection positions are offset by one because position 0 is the "all" entry, so iType2 =
        // 3 maps to mListTypes.get(2). On the first request no position has been chosen yet, so
        // the typeid passed in the arguments is kept; after that, position 0 clears the filter
        // once the types have loaded. Until then typeid stays as it was.
        try {
            if (iType2 > 0) {
                typeid = mListTypes.get(iType2 - 1).getId();
            } else if (isFirst || mListTypes == null) {

            } else {
                typeid = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same offset rule as for the type: iType1 = 2 selects mListFloors.get(1), and the
        // argument floorid survives until the floors have loaded.
        try {
            if (iType1 > 0) {
                floorid = mListFloors.get(iType1 - 1).getId();
            } else if (isFirst || mListFloors == null) {

            } else {
                floorid = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From here on, position 0 in either dropdown clears its filter once that dropdown's list
        // has loaded.
        isFirst = false;
        // A zero id is written as an empty string. For example, typeid = 5 and floorid = 0 give
        // "type=5&floorid=".
        String mRequstUrl = String.format("https://m.mall.example/mall/api/v1/shop/list?type=%1$s&floorid=%2$s",
                typeid == 0 ? "" : typeid, floorid == 0 ? "" : floorid);
        // The formatted URL already has a query string, so the paging parameters are appended with
        // "&". For example, the URL above gains "&page=0&pagesize=2147483647".
        if (mRequstUrl.contains("?"))
            mRequstUrl += "&page=" + iPage + "&pagesize=" + iPageSize;
        else
            mRequstUrl += "?page=" + iPage + "&pagesize=" + iPageSize;

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // The dialog stays visible until one of the three callbacks dismisses it. The isShowing
        // check in each callback keeps a second result from dismissing it twice.
        mLoadingDialog.show();
        httpGetCacheHelper.loadFromHttpOnly(mRequstUrl, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                // The error flag must be set before formatJSON runs, because formatJSON passes it
                // to setHasMoreData and showNoDataView.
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
                // Passing null skips parsing. On page zero the list was just reset, so this ends
                // with the no-data view in its error state. On a later page, the shops already
                // loaded stay on screen.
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

    /**
     * 解析加载到的json并绑定到adapter上
     *
     * @param mJSON
     */
    private void formatJSON(String mJSON) {
        // Starts a new list on the first page or when no list exists, so a refresh never mixes
        // with shops from an earlier filter.
        if (mListItems == null || iPage == iPageDefault) {
            mListItems = new ArrayList<>();
        }

        if (mJSON != null) {
            List<Shop> list;
            APIResultInfo<List<Shop>> apiInfo = new APIResultInfo<>();
            try {
                Gson gson = new Gson();
                // Parses the whole response envelope. The host info is kept so a new
                // ShangHuAdapter can receive it.
                apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<Shop>>>() {
                }.getType());
                list = apiInfo.getItems();
                apiHostInfo = apiInfo.getApiHostInfo();
            } catch (Exception e) {
                // Malformed JSON is handled like an empty page. It turns off "more data" instead
                // of stopping the fragment.
                list = new ArrayList<>();
            }

            // A page with at least one shop keeps paging open and is appended. A null or empty
            // page marks the end of the data, using the error flag to choose between the error and
            // end states.
            if (list != null && list.size() > 0) {
                mPullListView.setHasMoreData(true);//可以设置是否加载更多
                mListItems.addAll(list);
            } else {
                mPullListView.setHasMoreData(false, mServerConnectionError);//可以设置是否加载更多
            }
        }

        // Runs for every result, including failures, so the no-data view always matches the
        // current item count.
        if (mListItems != null && mListItems.size() > 0) {
            // mAdapter is null after each resetList, so every refresh creates new adapters. Later
            // pages reuse the existing ones.
            if (mAdapter == null) {
                mAdapter = new ShangHuAdapter(mActivity, mListItems, true, apiHostInfo);
                swingLeftInAnimationAdapter = new SwingLeftInAnimationAdapter(mAdapter, true);//滑动加载
                swingLeftInAnimationAdapter.setListView(mListView);
                mListView.setAdapter(swingLeftInAnimationAdapter);//滑动加载

            } else {
                // Appended shops are already in mListItems, and the adapter was built on that same
                // list, so notifying the wrapper is enough.
                swingLeftInAnimationAdapter.notifyDataSetChanged();
            }
            mQRHhelper.hideNoDataView();
        } else {
            // Shown when the list is empty. The flag tells the helper whether the empty state came
            // from a network failure.
            mQRHhelper.showNoDataView(mServerConnectionError);
        }

    }

    /**
     * 重置List
     */
    private void resetList() {
        // Clearing mAdapter makes formatJSON create a new adapter and wrapper for the next result.
        mListItems = null;
        mAdapter = null;
        iPage = iPageDefault;
    }


    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so a double tap cannot open and then close a dropdown
        // at once.
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.ll_tab1:
                    // Only one dropdown is open at a time: the other one is closed first. Tapping
                    // an open dropdown's tab closes it instead of opening a new one.
                    if (pop2 != null && pop2.isShowing())
                        pop2.dismiss();
                    if (pop1 != null && pop1.isShowing())
                        pop1.dismiss();
                    else {
                        // The dropdown opens only after the floor labels have loaded. Before that,
                        // the tap does nothing.
                        if (mListTab1Items != null && mListTab1Items.size() > 0)
                            showPopupWindow1(mListTab1Items, iType1, ll_left, new MyPopupWindowCallbackTab1());
                    }
                    break;
                case R.id.ll_tab2:
                    if (pop1 != null && pop1.isShowing())
                        pop1.dismiss();
                    if (pop2 != null && pop2.isShowing())
                        pop2.dismiss();
                    else {
                        if (mListTab2Items != null && mListTab2Items.size() > 0)
                            showPopupWindow2(mListTab2Items, iType2, ll_right, new MyPopupWindowCallbackTab2());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示下拉选菜单
     *
     * @param mListItems
     * @param selectTab
     * @param mMyPopupWindowCallback
     */
    private void showPopupWindow1(List<String> mListItems, int selectTab, View parentView, MyPopupWindowCallback mMyPopupWindowCallback) {
        // A new popup is built on each open. It is as wide as the tab, marks selectTab as selected
        // and uses two text colours.
        pop1 = new MyPopupWindow(mActivity, mListItems, mMyPopupWindowCallback,
                ll_left.getWidth(),
                selectTab,
                mActivity.getResources().getColor(R.color.textColorContent),
                mActivity.getResources().getColor(R.color.textColorLowgrey)
        );
        // The popup is anchored below its tab, shifted one pixel to the right.
        pop1.showAsDropDown(parentView, 1, 0);
    }

    /**
     * 显示下拉选菜单
     *
     * @param mListItems
     * @param selectTab
     * @param mMyPopupWindowCallback
     */
    private void showPopupWindow2(List<String> mListItems, int selectTab, View parentView, MyPopupWindowCallback mMyPopupWindowCallback) {
        pop2 = new MyPopupWindow(mActivity, mListItems, mMyPopupWindowCallback,
                ll_right.getWidth(),
                selectTab,
                mActivity.getResources().getColor(R.color.textColorContent),
                mActivity.getResources().getColor(R.color.textColorLowgrey)
        );
        pop2.showAsDropDown(parentView, 1, 0);
    }

    /**
     * 调用接口获取商户楼层
     */
    private void requestFloors() {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // Floors are parsed whether they come from the network or the cache. On failure nothing
        // happens and the floor dropdown stays unavailable.
        httpGetCacheHelper.loadFromHttpFirst("https://m.mall.example/mall/api/v1/shop/floors?hasSell=true", new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                formatJSONOfFloors(responseInfo.result);
            }

            // Left empty, so mListTab1Items stays null and tapping the floor tab opens nothing.
            @Override
            public void onHttpFailure(HttpException error, String msg) {

            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                formatJSONOfFloors(responseInfo);
            }
        });
    }

    /**
     * 调用接口获取商户分类
     */
    private void requestType() {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpFirst("https://m.mall.example/mall/api/v1/shop/type", new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                // This callback uses the raw ResponseInfo type, so the result is converted with
                // toString before parsing.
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
     * 解析商户分类
     *
     * @param mJSON
     */
    private void formatJSONOfTypes(String mJSON) {
        // Any parse error is caught. In that case the category list and labels keep their previous
        // values.
        try {
            Gson gson = new Gson();
            APIResultInfo<List<ShopType>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<ShopType>>>() {
            }.getType());
            mListTypes = apiInfo.getItems();
            if (mListTypes != null) {
                mListTab2Items = new ArrayList<>();
                // The "all" label takes position 0, so category i appears at position i + 1. This
                // is the offset that requestData removes.
                mListTab2Items.add("全部分类");
                for (int i = 0; i < mListTypes.size(); i++) {
                    ShopType typeInfo = mListTypes.get(i);
                    // Matches the category id from the arguments to its dropdown position. For
                    // example, if typeid equals the id of the third type (i = 2), iType2 becomes
                    // 3.
                    if (typeInfo.getId() == typeid) {
                        iType2 = i + 1;
                    }
                    String name = typeInfo.getName();
                    mListTab2Items.add(name);
                    // Updates the tab text only for the matched entry: its id is positive, its
                    // position is not 0, and the first index of its name equals iType2. If the
                    // name also appears earlier in the list, indexOf returns the earlier position
                    // and the text is not updated.
                    if (typeInfo.getId() > 0)
                        if (mListTab2Items.indexOf(name) == iType2)
                            if (iType2 > 0) {
                                iType2 = mListTab2Items.indexOf(name);
                                changeTabTextShow2();
                            }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 解析商户楼层
     *
     * @param mJSON
     */
    private void formatJSONOfFloors(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<List<ShopFloors>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<ShopFloors>>>() {
            }.getType());
            // Parse errors are caught below, and the floor list and labels then keep their
            // previous values.
            mListFloors = apiInfo.getItems();
            if (mListFloors != null) {
                mListTab1Items = new ArrayList<>();
                mListTab1Items.add("全部分类");
                for (int i = 0; i < mListFloors.size(); i++) {
                    ShopFloors typeInfo = mListFloors.get(i);
                    // Same mapping as for categories. A floor at index i with the argument floorid
                    // becomes position i + 1.
                    if (typeInfo.getId() == floorid) {
                        iType1 = i + 1;
                    }
                    String name = typeInfo.getName();
                    mListTab1Items.add(name);
                    // The tab text changes only when the matched floor has a positive id and its
                    // name first appears at position iType1.
                    if (typeInfo.getId() > 0)
                        if (mListTab1Items.indexOf(name) == iType1)
                            if (iType1 > 0) {
                                iType1 = mListTab1Items.indexOf(name);
                                changeTabTextShow1();
                            }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 改变显示内容，楼层
     */
    private void changeTabTextShow1() {
        // The labels must have loaded. A positive position shows that floor's name, and position 0
        // shows the default floor title.
        if (mListTab1Items != null) {
            if (iType1 > 0) {
                String text = mListTab1Items.get(iType1);
                tv_tab1.setText(text);
            } else {
                // Position 0 is the "all" entry, so the tab goes back to its default title instead
                // of showing that label.
                tv_tab1.setText(getString(R.string.shop_tab_floor));
            }
        }
    }

    /**
     * 改变显示内容，分类
     */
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
     * Handles the category dropdown. It swaps the up and down arrows as the popup shows and hides,
     * and applies a pick.
     */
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
            // Position 0 means every category. requestData clears typeid for it, and positions
            // from 1 up map to mListTypes at position - 1.
            iType2 = position;
            changeTabTextShow2();
            refreshPull();
        }
    }

    /**
     * Handles the floor dropdown the same way as the category dropdown, using the left arrows and
     * iType1.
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
            // Storing the position before refreshPull is required, because requestData reads
            // iType1 to choose floorid.
            iType1 = position;
            changeTabTextShow1();
            refreshPull();
        }
    }

    /**
     * Uses the shared toolbar manager on this fragment's view. The left button closes the host
     * activity, and the right button opens search.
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
                // The search screen is started with the argument 1 and no extra data.
                ActivityStartHelper.goActivitySearch(mActivity, 1, null);}});
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume, using the same page name.
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics timing for this page each time the fragment resumes.
        MobclickAgent.onPageStart(mPageName);
    }
}
