/*
 * Shows the user's collected shops and collected goods as two swipeable pages, each holding its
 * own pull-to-refresh list backed by a paged server request. onCreateView builds the views, wires
 * both lists, attaches the pager and sends the first request for each page. Each request callback
 * casts the response, pulls the shops or goods out of the MineCollection items, appends them to
 * that page's accumulated list and creates or notifies that page's adapter. Page numbers,
 * accumulated lists, adapters and error flags are kept separately for the two pages, suffix 1 for
 * shops and 2 for goods; pull-down clears a page's state before reloading, and reaching the end
 * advances its page number.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.eshop.ShangPinAdapter;
import com.bradetec.kingmo.adapter.shanghu.ShangHuAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.bean.MineCollection;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页
 */
public class MineCollectionFragment extends Fragment {
    /**
     * Set in onAttach; every init and request method reads it, so onCreateView depends on
     * attachment having happened first.
     */
    private FragmentActivity mActivity;
    private View mView;
    private ViewPager vp_container;

    private TextView tv_shop, tv_product;
    private View v_shop, v_product;
    /**
     * Holds the shop page then the goods page; both the pager adapter and the tab clicks index
     * into it, so position 0 is shops and 1 is goods.
     */
    private List<View> mPageList;

    private ApiGetHelper mApiGetHelper;
    private LayoutInflater mLayoutInflater;

    private View mPageShop;
    private View mPageGoods;

    /**
     * First page index requested from the server; the page counters never drop below it after a
     * failure, and a reset returns them to it.
     */
    private static final int DEFAULT_PAGE_NUMBER = 0;
    private int pageNumber1 = DEFAULT_PAGE_NUMBER;
    private int pageNumber2 = DEFAULT_PAGE_NUMBER;

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper1, mQRHhelper2;
    private ListView mListView1, mListView2;
    private PullToRefreshListView2 mPullListView1, mPullListView2;
    /**
     * Boxed flags recording whether the last request for each page got no result; they are null
     * until the first response and are passed to the list's no-data and no-more-data views.
     */
    private Boolean mServerConnectionError1, mServerConnectionError2;

    /**
     * Items accumulated over all pages loaded since the last pull-down; null until the first
     * non-empty response and set back to null on refresh.
     */
    private List<Shop> mShopList;
    private List<Goods> mGoodsList;
    private ShangHuAdapter mShangHuAdapter;
    private ShangPinAdapter mShangPinAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_wodeshoucang, container, false);
        mLayoutInflater = inflater;

        // The order matters: initView inflates the page views that initData puts into mPageList,
        // the list views must exist before any response is resolved into them, and the pager
        // adapter reads mPageList.
        initView();
        initData();
        initListView1();
        initListView2();
        initViewPager();
        requestShopDataList();
        requestGoodsDataList();
        setToolBar();

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initViewPager() {

        vp_container.setAdapter(new MyPagerAdapter());
        vp_container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The position given here is the page at the left edge of the visible area, so while
            // swiping from shops to goods the shop tab stays highlighted until the goods page has
            // fully taken over.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    shopSelected();

                } else if (position == 1) {
                    productSelected();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initView() {
        ClickListener clickListener = new ClickListener();

        vp_container = (ViewPager) mView.findViewById(R.id.vp_container);
        // Inflated without a parent; the pager adapter attaches them later in instantiateItem.
        mPageShop = mLayoutInflater.inflate(R.layout.layout_collection_shop_page, null);
        mPageGoods = mLayoutInflater.inflate(R.layout.layout_collection_goods_page, null);

        // In this fragment the v_avalible/tv_avalible ids belong to the shop tab and
        // v_used/tv_used to the goods tab.
        v_shop = mView.findViewById(R.id.v_avalible);
        v_product = mView.findViewById(R.id.v_used);

        tv_shop = (TextView) mView.findViewById(R.id.tv_avalible);
        tv_product = (TextView) mView.findViewById(R.id.tv_used);

        tv_shop.setOnClickListener(clickListener);
        tv_product.setOnClickListener(clickListener);
    }

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);

        mPageList = new ArrayList<>();
        mPageList.add(mPageShop);
        mPageList.add(mPageGoods);

    }

    /**
     * 初始化下拉刷新List数据
     */
    private void initListView1() {
        // Builds the quick-return list inside the shop page's container; pull-up loading is off,
        // while scroll-to-end loading and pull-down refresh are on.
        mQRHhelper1 = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper1.createView();
        ViewGroup listViewContainer = (ViewGroup) mPageShop.findViewById(R.id.rl_list_container);
        listViewContainer.addView(view);
        mListView1 = mQRHhelper1.getListView();
        mPullListView1 = mQRHhelper1.getPullListView();
        mPullListView1.setPullLoadEnabled(false);
        mPullListView1.setScrollLoadEnabled(true);
        mPullListView1.setPullRefreshEnabled(true);
        // Pull-down discards the accumulated shops, adapter and page number and reloads from the
        // first page; reaching the end asks for the next page, for example moving the counter from
        // 2 to 3.
        mQRHhelper1.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                resetShopRequest();
                requestShopDataList();
            }

            @Override
            public void onPullUpToRefresh() {
                pageNumber1++;
                requestShopDataList();
            }
        });
    }

    private void initListView2() {
        // Same setup as the shop list, applied to the goods page with its own counter, list and
        // adapter.
        mQRHhelper2 = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper2.createView();
        ViewGroup listViewContainer = (ViewGroup) mPageGoods.findViewById(R.id.rl_list_container);
        listViewContainer.addView(view);
        mListView2 = mQRHhelper2.getListView();
        mPullListView2 = mQRHhelper2.getPullListView();
        mPullListView2.setPullLoadEnabled(false);
        mPullListView2.setScrollLoadEnabled(true);
        mPullListView2.setPullRefreshEnabled(true);
        mQRHhelper2.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                resetGoodsRequest();
                requestGoodsDataList();
            }

            @Override
            public void onPullUpToRefresh() {
                pageNumber2++;
                requestGoodsDataList();
            }
        });
    }

    /**
     * Requests one page of collected shops at pageNumber1. A null result counts as a connection
     * failure and undoes the increment from the end-of-list callback, so the same page is asked
     * for next time: a failed request for page 3 leaves the counter at 2, while a failure on page
     * 0 leaves it at 0.
     */
    private void requestShopDataList() {
        mApiGetHelper.getCollectedShop(pageNumber1, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    mServerConnectionError1 = false;
                    // Unchecked cast: the callback hands back a plain Object, and this code treats
                    // it as a result whose items are MineCollection entries.
                    APIResultInfo<List<MineCollection>> apiResult = (APIResultInfo<List<MineCollection>>) object;
                    resolveShopData(apiResult);
                } else {
                    mServerConnectionError1 = true;
                    if (pageNumber1 > DEFAULT_PAGE_NUMBER) {
                        pageNumber1--;
                    }
                }
            }
        });
    }

    /**
     * Goods counterpart of requestShopDataList, driving pageNumber2 and mServerConnectionError2
     * the same way.
     */
    private void requestGoodsDataList() {
        mApiGetHelper.getCollectedGoods(pageNumber2, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    mServerConnectionError2 = false;
                    APIResultInfo<List<MineCollection>> apiResult = (APIResultInfo<List<MineCollection>>) object;
                    resolveGoodsData(apiResult);
                } else {
                    mServerConnectionError2 = true;
                    if (pageNumber2 > DEFAULT_PAGE_NUMBER) {
                        pageNumber2--;
                    }
                }
            }
        });
    }

    /**
     * Turns one response into shops and merges them into the page state. Only the shop side of
     * each entry is kept; entries without a shop, and a null or empty item list, add nothing.
     */
    private void resolveShopData(APIResultInfo<List<MineCollection>> apiResult) {
        List<Shop> list = new ArrayList<>();

        List<MineCollection> collectionList = apiResult.getItems();

        if (collectionList != null && collectionList.size() > 0) {
            for (MineCollection collection : collectionList) {
                Shop shop = collection.getShop();

                if (shop != null) {
                    list.add(shop);
                }
            }

        }

        // The first non-empty batch becomes the accumulated list itself; later batches are
        // appended to it.
        if (list.size() > 0) {
            if (mShopList == null) {
                mShopList = list;
            } else {
                mShopList.addAll(list);
            }
        }

        // An empty batch only marks the end of the data after the first page, e.g. page 4
        // returning nothing; an empty first page skips this and reaches the no-data view below.
        if (list.size() <= 0) {
            if (pageNumber1 > DEFAULT_PAGE_NUMBER) {
                mPullListView1.setHasMoreData(false, mServerConnectionError1);
            }
        } else {
            mPullListView1.setHasMoreData(true);
        }

        if (mShopList != null && mShopList.size() > 0) {
            // The adapter is created once, with the host info of the first response that produced
            // rows; later pages only notify it, which shows the appended rows provided the adapter
            // reads the list it was built with.
            if (mShangHuAdapter == null) {
                APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(), apiResult.getContextPath());
                mShangHuAdapter = new ShangHuAdapter(mActivity, mShopList, true, apiHostInfo);
                mListView1.setAdapter(mShangHuAdapter);
            } else {
                mShangHuAdapter.notifyDataSetChanged();
            }
            mQRHhelper1.hideNoDataView();
        } else {
            // Nothing accumulated at all: show the empty view, in its error form when the last
            // request got no result.
            mQRHhelper1.showNoDataView(mServerConnectionError1);
        }
    }

    /**
     * Goods counterpart of resolveShopData: keeps only the goods side of each entry and handles
     * paging, the adapter and the empty view the same way.
     */
    private void resolveGoodsData(APIResultInfo<List<MineCollection>> apiResult) {
        List<Goods> list = new ArrayList<>();

        List<MineCollection> collectionList = apiResult.getItems();

        if (collectionList != null && collectionList.size() > 0) {
            for (MineCollection collection : collectionList) {
                Goods goods = collection.getGoods();

                if (goods != null) {
                    list.add(goods);
                }
            }

        }

        if (list.size() > 0) {
            if (mGoodsList == null) {
                mGoodsList = list;
            } else {
                mGoodsList.addAll(list);
            }
        }

        if (list.size() <= 0) {
            if (pageNumber2 > DEFAULT_PAGE_NUMBER) {
                mPullListView2.setHasMoreData(false, mServerConnectionError2);
            }
        } else {
            mPullListView2.setHasMoreData(true);
        }

        if (mGoodsList != null && mGoodsList.size() > 0) {
            if (mShangPinAdapter == null) {
                APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(), apiResult.getContextPath());
                mShangPinAdapter = new ShangPinAdapter(mActivity, mGoodsList, apiHostInfo);
                mListView2.setAdapter(mShangPinAdapter);
            } else {
                mShangPinAdapter.notifyDataSetChanged();
            }
            mQRHhelper2.hideNoDataView();
        } else {
            mQRHhelper2.showNoDataView(mServerConnectionError2);
        }
    }

    /**
     * With the adapter and list cleared, the next response builds a fresh list and adapter and
     * calls setAdapter again, so old rows are replaced rather than appended to.
     */
    private void resetShopRequest() {
        mShangHuAdapter = null;
        mShopList = null;
        pageNumber1 = DEFAULT_PAGE_NUMBER;
    }

    private void resetGoodsRequest() {
        mShangPinAdapter = null;
        mGoodsList = null;
        pageNumber2 = DEFAULT_PAGE_NUMBER;
    }

    /**
     * Binds the shared toolbar to this fragment's view; the left chevron closes the whole host
     * activity.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string
                .fragment_title_minecollection));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * Shows the shop tab's underline in the content colour and dims the goods tab; productSelected
     * is the mirror image.
     */
    private void shopSelected() {
        v_product.setVisibility(View.GONE);
        tv_product.setTextColor(getResources().getColor(R.color.textColorHint));
        v_shop.setVisibility(View.VISIBLE);
        tv_shop.setTextColor(getResources().getColor(R.color.textColorContent));
    }

    private void productSelected() {
        v_shop.setVisibility(View.GONE);
        tv_shop.setTextColor(getResources().getColor(R.color.textColorHint));
        v_product.setVisibility(View.VISIBLE);
        tv_product.setTextColor(getResources().getColor(R.color.textColorContent));
    }

    /**
     * Serves the two prebuilt page views from mPageList instead of creating views; each view is
     * its own key, so isViewFromObject compares identity, and destroyItem only detaches the view
     * so it can be added again later.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mPageList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPageList.get(position);
            container.addView(view);
            return view;
        }
    }

    /**
     * Tab taps move the pager, and the scroll callbacks that follow update the tab highlight. Taps
     * that FastClickUtil reports as too quick are dropped.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (FastClickUtil.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_avalible:
                    vp_container.setCurrentItem(0);
                    break;
                case R.id.tv_used:
                    vp_container.setCurrentItem(1);
                    break;
            }
        }
    }
}
