/*
 * Search screen that takes a keyword, shows stored search history and server hot words while the
 * box is empty, and pages results for one category at a time (shops, goods, restaurants,
 * activities, coupons or gifts) into a pull-to-refresh list. The type comes from the fragment
 * arguments or from the host intent. Type 0 turns on a combined mode: a first request fetches only
 * per-category totals, the first category with hits is chosen, and a second request loads its list
 * while a tab strip shows all six counts. Every list request is built by requestData from
 * mSearchType, iPage and the current box text. Every response returns through getListItems into a
 * per-type formatJSON_ method that rebuilds or extends that type's list. onCreateView must run
 * getParamater before initView, and inside initView initSearchArea must come before
 * initSearchHistory, because the latter reads bIsHomeSearch and etSearch, which the former sets.
 */
package com.bradetec.kingmo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.CouponInfoAdapter;
import com.bradetec.kingmo.adapter.HuoDongListAdapter;
import com.bradetec.kingmo.adapter.SearchHistoryGridAdapter;
import com.bradetec.kingmo.adapter.SearchHotGridAdapter;
import com.bradetec.kingmo.adapter.canting.CanTingAdapter;
import com.bradetec.kingmo.adapter.eshop.ShangPinAdapter;
import com.bradetec.kingmo.adapter.jifen.JiFenShangChengAdapter;
import com.bradetec.kingmo.adapter.shanghu.ShangHuAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CouponInfo;
import com.bradetec.kingmo.bean.Gift;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.kingmo.bean.Restaurant;
import com.bradetec.kingmo.bean.SearchHotInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.callback.SearchHotClickCallback;
import com.bradetec.kingmo.helper.DataHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the six category tabs. Every other listener is an anonymous
 * class created in initSearchArea, initSearchHistory or formatJSONHot.
 */
public class SouSuoFragment extends Fragment implements View.OnClickListener {
    /**
     * Type codes kept in mSearchType. SEARCH_TYPE_ALL only starts combined mode and is replaced by
     * a category as soon as its totals arrive. The other codes select the endpoint in requestData,
     * the parser in getListItems and the highlighted tab in initTab.
     */
    public static final int SEARCH_TYPE_ALL = 0;
    public static final int SEARCH_TYPE_SHOP = 1;
    public static final int SEARCH_TYPE_GOOD = 2;
    public static final int SEARCH_TYPE_ACTIVE = 3;
    public static final int SEARCH_TYPE_COUPON = 4;
    public static final int SEARCH_TYPE_GIFT = 5;
    public static final int SEARCH_TYPE_FOOD = 6;
    /**
     * Tab labels and their clickable containers. Going by onClick, tab1 to tab6 stand for shop,
     * goods, restaurant, activity, coupon and gift, in that order.
     */
    private TextView tv_tab1;
    private TextView tv_tab2;
    private TextView tv_tab3;
    private TextView tv_tab4;
    private TextView tv_tab5;
    private TextView tv_tab6;
    private RelativeLayout rl_tab1;
    private RelativeLayout rl_tab2;
    private RelativeLayout rl_tab3;
    private RelativeLayout rl_tab4;
    private RelativeLayout rl_tab5;
    private RelativeLayout rl_tab6;
    /**
     * Row holding the six tabs. It is shown only in combined mode once results are on screen, and
     * it is looked up again from mView in several methods before use.
     */
    private LinearLayout ll_search_type_top;
    /**
     * Area shared by the history and hot-word blocks. It is made visible when either block has
     * content and is hidden only by hideSearchHistory.
     */
    View viewHotAndHistory;

    /**
     * Same object as mActivity, set in onAttach. It is used for resources, dialogs, helpers and
     * the system input service.
     */
    Context context;

    private View mView;
    FragmentActivity mActivity;
    private LinearLayout ll_search_history;
    private LinearLayout ll_search_hot;
    private GridView lv_search_history;
    private GridView gv_search_hot;
    private Button btn_searh_history_clear;

    private DataHelper mDataHelper;

    private TextView btnSearch;

    /**
     * Zero-based page index sent with each category request. resetRequest sets it to 0,
     * refreshPush raises it, and getListItems lowers it again when a later page fails.
     */
    private int iPage = 0;
    /**
     * Number of items asked for per category page; the combined totals request uses 10 instead.
     */
    private final int iPageSize = 20;
    /**
     * Lowest page index; getListItems never steps iPage below it.
     */
    private final int iPageDefault = 0;
    private final String TAG = "SouSuoFragment";
    /**
     * Modal loading indicator, shown for each list request and dismissed in both the success and
     * failure callbacks. onAttach builds one and initView replaces it.
     */
    private Dialog mLoadingDialog;
    /**
     * Builds the pull-to-refresh list with a quick-return header from fragment_sousuo_top. It also
     * owns the no-data view and the dummy header height, which must be recomputed whenever the
     * header's content changes size.
     */
    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    ListView mListView;
    /**
     * Adapter for the current type's list. resetRequest sets it to null, so the next non-empty
     * response creates a fresh adapter of the right kind instead of notifying one built for
     * another type.
     */
    private BaseAdapter mAdapter;
    PullToRefreshListView2 mPullListView;
    /**
     * Last built request URL, overwritten by each requestData call.
     */
    private String mRequstUrl;
    private LinearLayout mViewContainer;
    /**
     * True when the last list request failed at the network level rather than returning a server
     * error code. It is passed to the no-data view and to setHasMoreData so they can tell the two
     * cases apart.
     */
    private boolean mServerConnectionError;
    /**
     * One accumulated result list per type; only the list matching mSearchType is filled. All of
     * them are set to null on each fresh search, so showResultArea can check whether anything was
     * found.
     */
    private List<Shop> mListShop = null;
    private List<CouponInfo> mListCoupon = null;
    private List<Goods> mListGoods = null;
    private List<Gift> mListGift = null;
    private List<Restaurant> mListRestaurant = null;
    private List<ListItemActivity> mListActicity = null;
    /**
     * -1 means not yet set. getParamater may set it from the arguments; otherwise initSearchArea
     * reads the host intent, defaulting to SEARCH_TYPE_ALL.
     */
    private int mSearchType = -1;
    /**
     * Per-category totals from the combined search, shown in the tab labels. A key missing from a
     * response leaves its previous count in place.
     */
    int count_gift = 0;
    int count_shop = 0;
    int count_restaurant = 0;
    int count_coupon = 0;
    int count_activity = 0;
    int count_goods = 0;
    /**
     * Keyword of the last submitted search. back compares the box text with it to decide between
     * leaving the screen and restoring the previous results.
     */
    private String mKeyWordPreSearch = "";
    /**
     * Set to true when initSearchHistory finds the no-data view showing and hides it.
     * showResultArea then shows that view again if every result list is still empty.
     */
    private Boolean isNodataVisiblePreSearch ;
    /** umeng 使用 页面名称*/
    private final String mPageName = getClass().getName();
    /**
     * Boxed flag that stays null until initSearchArea sets it; it is true only when the starting
     * type is SEARCH_TYPE_ALL. initTab, initSearchHistory and showResultArea unbox it, so none of
     * them may run before initSearchArea.
     */
    private Boolean bIsHomeSearch;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        mActivity = (FragmentActivity) activity;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);

        this.context = mActivity;
    }

    /**
     * Inflates the layout, reads the arguments, then builds the views. getParamater runs first so
     * that a type in the arguments wins over the intent fallback in initSearchArea.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sousuo, container, false);

        getParamater();
        initView();
        return mView;
    }

    /**
     * Puts the quick-return list into ll_container and routes pull-down to a fresh search
     * (refreshPull) and pull-up to the next page (refreshPush). It then wires the search box
     * before the history, because the history code depends on both bIsHomeSearch and etSearch.
     */
    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.ll_container);
        mDataHelper = new DataHelper(context);
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(context,
                R.layout.fragment_sousuo_top, 0, false, false);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        mQRHhelper.setCallback(new ListViewPTRCallback() {

            @Override
            public void onPullDownToRefresh() {
                refreshPull();
            }

            @Override
            public void onPullUpToRefresh() {
                refreshPush();
            }
        });
        // Replaces the dialog built in onAttach with a new one made from the same context.
        mLoadingDialog = LoadingDialog.createLoadingDialog(context);
        // Starts false so showResultArea does not bring up the no-data view before the history
        // code has ever hidden it.
        isNodataVisiblePreSearch = false;

        initSearchArea();
        initSearchHistory();

    }
    /**
     * Reads "type" from a nested Bundle stored under the key "bundle" in the arguments. If the
     * nested bundle lacks "type", getInt returns 0, which selects combined mode. With no nested
     * bundle at all, mSearchType stays -1 for the intent fallback.
     */
    private void getParamater(){
        Bundle bundle = null;
        try {
            if(getArguments()!=null) {
                bundle = getArguments().getBundle("bundle");
                if(bundle!=null)
                    mSearchType = bundle.getInt("type");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * In single-type mode this only hides the tab strip. In combined mode it resets all six labels
     * to the content color and writes each name with its count; for example, count_shop of 12
     * gives the shop label followed by "(12)". It then darkens the tab for mSearchType, and both
     * SEARCH_TYPE_ALL and SEARCH_TYPE_SHOP darken the first tab. It is called again after every
     * count or type change to refresh the labels.
     */
    private void initTab(){


        ll_search_type_top = (LinearLayout) mView.findViewById(R.id.ll_search_type_top);
        if(!bIsHomeSearch) {
            ll_search_type_top.setVisibility(View.GONE);
        }
        else{
            ll_search_type_top.setVisibility(View.VISIBLE);
            rl_tab1 = (RelativeLayout) mView.findViewById(R.id.rl_tab1);
            rl_tab2 = (RelativeLayout) mView.findViewById(R.id.rl_tab2);
            rl_tab3 = (RelativeLayout) mView.findViewById(R.id.rl_tab3);
            rl_tab4 = (RelativeLayout) mView.findViewById(R.id.rl_tab4);
            rl_tab5 = (RelativeLayout) mView.findViewById(R.id.rl_tab5);
            rl_tab6 = (RelativeLayout) mView.findViewById(R.id.rl_tab6);
            tv_tab1 = (TextView) mView.findViewById(R.id.tv_tab1);
            tv_tab2 = (TextView) mView.findViewById(R.id.tv_tab2);
            tv_tab3 = (TextView) mView.findViewById(R.id.tv_tab3);
            tv_tab4 = (TextView) mView.findViewById(R.id.tv_tab4);
            tv_tab5 = (TextView) mView.findViewById(R.id.tv_tab5);
            tv_tab6 = (TextView) mView.findViewById(R.id.tv_tab6);

            tv_tab1.setTextColor(context.getResources().getColor(R.color.textColorContent));
            tv_tab2.setTextColor(context.getResources().getColor(R.color.textColorContent));
            tv_tab3.setTextColor(context.getResources().getColor(R.color.textColorContent));
            tv_tab4.setTextColor(context.getResources().getColor(R.color.textColorContent));
            tv_tab5.setTextColor(context.getResources().getColor(R.color.textColorContent));
            tv_tab6.setTextColor(context.getResources().getColor(R.color.textColorContent));

            tv_tab1.setText(getString(R.string.search_top_shop)+"("+count_shop+")");
            tv_tab2.setText(getString(R.string.search_top_good)+"("+count_goods+")");
            tv_tab3.setText(getString(R.string.search_top_restaurant)+"("+count_restaurant+")");
            tv_tab4.setText(getString(R.string.search_top_activity)+"("+count_activity+")");
            tv_tab5.setText(getString(R.string.search_top_coupon)+"("+count_coupon+")");
            tv_tab6.setText(getString(R.string.search_top_gift)+"("+count_gift+")");
            switch (mSearchType) {
                case SouSuoFragment.SEARCH_TYPE_ALL:
                    tv_tab1.setTextColor(context.getResources().getColor(R.color.black));
                    break;
                case SouSuoFragment.SEARCH_TYPE_SHOP:
                    tv_tab1.setTextColor(context.getResources().getColor(R.color.black));
                    break;
                case SouSuoFragment.SEARCH_TYPE_GOOD:
                    tv_tab2.setTextColor(context.getResources().getColor(R.color.black));
                    break;
                case SouSuoFragment.SEARCH_TYPE_ACTIVE:
                    tv_tab4.setTextColor(context.getResources().getColor(R.color.black));
                    break;
                case SouSuoFragment.SEARCH_TYPE_COUPON:
                    tv_tab5.setTextColor(context.getResources().getColor(R.color.black));
                    break;
                case SouSuoFragment.SEARCH_TYPE_GIFT:
                    tv_tab6.setTextColor(context.getResources().getColor(R.color.black));
                    break;
                case SEARCH_TYPE_FOOD:
                    tv_tab3.setTextColor(context.getResources().getColor(R.color.black));
                    break;
            }
            rl_tab1.setOnClickListener(this);
            rl_tab2.setOnClickListener(this);
            rl_tab3.setOnClickListener(this);
            rl_tab4.setOnClickListener(this);
            rl_tab5.setOnClickListener(this);
            rl_tab6.setOnClickListener(this);
        }
    }

    /**
     * Each tab sets its type, redraws the tabs and starts a page-0 request for the current box
     * text. The counts themselves are not fetched again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tab1:
                mSearchType = SouSuoFragment.SEARCH_TYPE_SHOP;
                initTab();
                refreshPull();
                break;
            case R.id.rl_tab2:
                mSearchType = SouSuoFragment.SEARCH_TYPE_GOOD;
                initTab();
                refreshPull();
                break;
            case R.id.rl_tab3:
                mSearchType = SouSuoFragment.SEARCH_TYPE_FOOD;
                initTab();
                refreshPull();
                break;
            case R.id.rl_tab4:
                mSearchType = SouSuoFragment.SEARCH_TYPE_ACTIVE;
                initTab();
                refreshPull();
                break;
            case R.id.rl_tab5:
                mSearchType = SouSuoFragment.SEARCH_TYPE_COUPON;
                initTab();
                refreshPull();
                break;
            case R.id.rl_tab6:
                mSearchType = SouSuoFragment.SEARCH_TYPE_GIFT;
                initTab();
                refreshPull();
                break;
        }
    }

    /*
    * 初始化搜索历史列表
    * */
    private void initSearchHistory() {
        // Hides a visible no-data view so it does not cover the history, remembering that it was
        // showing.
        if(mQRHhelper.getNodataViewIsVisible()){
            isNodataVisiblePreSearch = mQRHhelper.getNodataViewIsVisible();
            mQRHhelper.hideNoDataView();
        }
        // In combined mode the tab strip is hidden while history is on screen.
        if(bIsHomeSearch) {
            ll_search_type_top = (LinearLayout) mView.findViewById(R.id.ll_search_type_top);
            ll_search_type_top.setVisibility(View.GONE);
        }
        ll_search_history = (LinearLayout) mView.findViewById(R.id.ll_search_history);
        lv_search_history = (GridView) mView.findViewById(R.id.lv_search_history);
        btn_searh_history_clear = (Button) mView.findViewById(R.id.btn_searh_history_clear);
        viewHotAndHistory = mView.findViewById(R.id.viewHotAndHistory);
        JSONArray jArr = mDataHelper.getSearchHistory();
        String[] adapterData = null;
        if (jArr != null && jArr.length() > 0) {
            adapterData = new String[jArr.length()];
            Object word;
            try {
                for (int i = 0; i < jArr.length(); i++) {
                    word = ((JSONObject) jArr.get(i)).get("word");
                    // Stored entries are objects with a "word" field. Filling from the end
                    // reverses the order, so the last stored entry is shown first; for example,
                    // [a, b, c] is shown as c, b, a.
                    adapterData[jArr.length() - 1 - i] = word.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no entries the whole history block is hidden, and the clear button gets no new
        // listener.
        if (adapterData != null && adapterData.length > 0) {
            ll_search_history.setVisibility(View.VISIBLE);
            viewHotAndHistory.setVisibility(View.VISIBLE);
            lv_search_history.setAdapter(new SearchHistoryGridAdapter(context,
                    adapterData, new SearchHotClickCallback() {

                @Override
                public void onSelected(String hotword) {
                    ll_search_history.setVisibility(View.GONE);
                    etSearch.setText(hotword);
                    setSelectionOfEditText();
                    search();
                }

            }));

            btn_searh_history_clear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Running initSearchHistory again after clearing re-reads the now empty store
                    // and so hides the block.
                    mDataHelper.clearSearchHistory();
                    initSearchHistory();
                }
            });
        } else {
            ll_search_history.setVisibility(View.GONE);
        }
        // Hot words load on every call; initSearchHot first hides the hot block until a response
        // arrives.
        initSearchHot();
    }

    /**
     * <p>
     * Description: 初始化搜索热词
     * </p>
     */
    private void initSearchHot() {

        gv_search_hot = (GridView) mView.findViewById(R.id.gv_search_hot);
        ll_search_hot = (LinearLayout) mView.findViewById(R.id.ll_search_hot);
        ll_search_hot.setVisibility(View.GONE);

        final String requestUrl = "https://m.mall.example/mall/api/v1/home/search/hotwords";
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(context);
        httpGetCacheHelper.loadFromHttpFirst(requestUrl,
                new HttpGetCacheCallback<String>() {

                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        formatJSONHot(responseInfo.result);
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onCacheSuccess(String responseInfo) {
                        formatJSONHot(responseInfo);
                    }
                }

        );
    }

    /**
     * Parses an APIResultInfo wrapper holding SearchHotInfo items. The block is shown only if
     * items exist and the box is still empty, because a response can arrive after the user has
     * started typing. Only JsonSyntaxException is caught here.
     */
    private void formatJSONHot(final String mJSON) {
        if (mJSON != null) {
            try {
                Gson gson = new Gson();
                APIResultInfo<List<SearchHotInfo>> apiInfo = new APIResultInfo<List<SearchHotInfo>>();
                apiInfo = gson.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<SearchHotInfo>>>() {
                        }.getType());
                List<SearchHotInfo> list = apiInfo.getItems();
                if (list != null && list.size() > 0) {
                    Editable key = etSearch.getText();
                    if (key == null || key.toString().equals("")) {
                        ll_search_hot.setVisibility(View.VISIBLE);
                        viewHotAndHistory.setVisibility(View.VISIBLE);
                        gv_search_hot.setAdapter(new SearchHotGridAdapter(
                                context, list, new SearchHotClickCallback() {
                            @Override
                            public void onSelected(String hotword) {
                                // Choosing a hot word hides the hot block before searching; search
                                // then hides the rest of the area.
                                ll_search_hot.setVisibility(View.GONE);
                                etSearch.setText(hotword);
                                setSelectionOfEditText();
                                search();
                            }
                        }));
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * 设置光标在字符串结尾
    * */
    private void setSelectionOfEditText() {
        // Called after each setText so that further typing continues after the filled-in word.
        CharSequence text = etSearch.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /*
    * 隐藏历史搜索区域
    */
    private void hideSearchHistory() {
        // Also recomputes the dummy header height, so the list's top spacer matches the now
        // smaller header.
        viewHotAndHistory.setVisibility(View.GONE);
        ll_search_hot.setVisibility(View.GONE);
        ll_search_history.setVisibility(View.GONE);
        mQRHhelper.recomputDummyHeaderHeight();
    }


    /**
     * Clear icon, shown only while the box has text; the text watcher toggles it.
     */
    private ImageView ivDeleteText;
    /**
     * Search box. Its current text, not mKeyWordPreSearch, is the keyword every request uses,
     * including pull-up pages.
     */
    private EditText etSearch;

    /**
     * Wires the box, the clear icon and the text button, then settles mSearchType and
     * bIsHomeSearch and sets the hint for single-type mode.
     */
    private void initSearchArea() {
        ivDeleteText = (ImageView) mView.findViewById(R.id.ivDeleteText);
        etSearch = (EditText) mView.findViewById(R.id.etSearch);
        btnSearch = (TextView) mView.findViewById(R.id.btnSearch);
        etSearch.requestFocus();
        // 清除搜索键
        ivDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that FastClickUtil reports as fast is ignored. Clearing the text also
                // fires afterTextChanged, which reloads the history a second time.
                if (!FastClickUtil.isFastClick()) {
                    etSearch.setText("");

                    initSearchHistory();

                }
            }
        });

        // Despite its name, btnSearch calls back, which either leaves the screen or restores the
        // last results.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!FastClickUtil.isFastClick()) {
                    back();
                }

            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // An empty box hides the clear icon and brings back history and hot words; any
                // text shows the icon.
                if (s.length() == 0) {

                    ivDeleteText.setVisibility(View.GONE);
                    initSearchHistory();
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                }
            }
        });

        // 回车搜索
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Searches on the IME send action or a hardware Enter key; event can be null for
                // IME actions, hence the check. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();

                    return true;
                }

                return false;
            }
        });
        try {
            // Intent fallback, used only when getParamater left -1. A missing extra gives 0, which
            // means combined mode.
            if (mSearchType < 0)
                mSearchType = ((Activity) context).getIntent().getIntExtra("type", 0);

            if(mSearchType==SouSuoFragment.SEARCH_TYPE_ALL){

                bIsHomeSearch = true;
                L.d(TAG, "bIsHomeSearch:" + bIsHomeSearch);
            }else{
                bIsHomeSearch = false;
                L.d(TAG, "bIsHomeSearch:" + bIsHomeSearch);
                // A code outside 1 to 6 keeps the layout's default hint.
                switch (mSearchType) {
                    case SouSuoFragment.SEARCH_TYPE_SHOP:
                        etSearch.setHint(getString(R.string.search_hint_shop));
                        break;
                    case SouSuoFragment.SEARCH_TYPE_GOOD:
                        etSearch.setHint(getString(R.string.search_hint_goods));
                        break;
                    case SouSuoFragment.SEARCH_TYPE_ACTIVE:
                        etSearch.setHint(getString(R.string.search_hint_activity));
                        break;
                    case SouSuoFragment.SEARCH_TYPE_COUPON:
                        etSearch.setHint(getString(R.string.search_hint_coupon));
                        break;
                    case SouSuoFragment.SEARCH_TYPE_GIFT:
                        etSearch.setHint(getString(R.string.search_hint_gift));
                        break;
                    case SEARCH_TYPE_FOOD:
                        etSearch.setHint(getString(R.string.search_hint_restaurant));
                        break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing on a rapid repeat tap. Empty input only shows the hint as a toast and sends no
     * request. Otherwise the text is stored as the last keyword and added to history before a
     * page-0 request.
     */
    private void search() {
        L.d("search");
        if (!FastClickUtil.isFastClick()) {
            // In combined mode each new keyword restarts from the totals request, even if a
            // category tab is currently selected.
            if(bIsHomeSearch) {
                mSearchType = SouSuoFragment.SEARCH_TYPE_ALL;
                initTab();
            }
            hideSearchHistory();
            String textSearch = null;
            if (etSearch != null && etSearch.getText() != null)
                textSearch = etSearch.getText().toString();
            if (textSearch == null || textSearch.equals("")) {
                ToastHelper.showToastShort(context, etSearch.getHint().toString());
            } else {
                mKeyWordPreSearch = textSearch;
                mDataHelper.addSearchHistory(textSearch);
                refreshPull();
            }
            // The list stays invisible until a response calls showResultArea; for empty input no
            // response follows, so it remains hidden.
            hideResultArea();
        }
    }

    /**
     * Starts a fresh search: clears all lists and the adapter, then requests page 0.
     */
    private void refreshPull() {
        resetRequest();
        requestData();
    }

    /**
     * Requests the next page for the current type; getListItems undoes the increment if that
     * request fails.
     */
    private void refreshPush() {
        iPage++;
        requestData();
    }

    /**
     * Clears every type's list, not only the current one, so a tab switch starts from empty
     * results and showResultArea sees no stale hits.
     */
    private void resetRequest() {
        mAdapter = null;
        mListShop = null;
        mListActicity = null;
        mListCoupon = null;
        mListGift = null;
        mListGoods = null;
        mListRestaurant = null;
        iPage = 0;
    }

    /**
     * Builds the URL for mSearchType from its endpoint, iPage and iPageSize, then appends the
     * URL-encoded box text as the keyword. Each base URL already contains "?", so the page
     * parameters are joined with "&". For SEARCH_TYPE_ALL the switch builds nothing; that type
     * gets the totals URL with pagesize 10 and no page below.
     */
    private void requestData() {
        String key = etSearch.getText().toString();
        switch (mSearchType) {
            case SouSuoFragment.SEARCH_TYPE_ALL:
                break;
            case SouSuoFragment.SEARCH_TYPE_SHOP:
                // Filter values are empty, so only page, pagesize and keyword vary between shop
                // requests.
                mRequstUrl = String.format("https://m.mall.example/mall/api/v1/shop/list?type=%1$s&floorid=%2$s", "", "");
                mRequstUrl += "&page=" + iPage;
                mRequstUrl += "&pagesize=" + iPageSize;
                break;
            case SouSuoFragment.SEARCH_TYPE_GOOD:
                mRequstUrl = "https://m.mall.example/mall/api/v1/eshop/goods/list?sortby=&discount=false&needprice=false";
                String opt = "&";
                if (!mRequstUrl.contains("?"))
                    opt = "?";
                mRequstUrl += opt + "page=" + iPage + "&pagesize=" + iPageSize + "&type=0";
                break;
            case SouSuoFragment.SEARCH_TYPE_ACTIVE:
                mRequstUrl = "https://m.mall.example/mall/api/v1/activity/list?type=&sortby=";
                opt = "&";
                if (!mRequstUrl.contains("?"))
                    opt = "?";
                mRequstUrl += opt + "page=" + iPage + "&pagesize=" + iPageSize;
                break;
            case SouSuoFragment.SEARCH_TYPE_COUPON:
                String sortType = "";
                String couponType = "";
                mRequstUrl = String.format(
                        "https://m.mall.example/mall/api/v1/coupon/list", "", "");
                // The coupon query starts with "?&", and category, sortby and type are all sent
                // empty.
                mRequstUrl += "?&" + "category" + "=" + "";
                mRequstUrl += "&" + "sortby" + "=" + sortType;
                mRequstUrl += "&" + "type" + "=" + couponType;
                // 分页
                opt = "&";
                if (!mRequstUrl.contains("?"))
                    opt = "?";
                mRequstUrl += opt + "page=" + iPage + "&pagesize=" + iPageSize;
                break;
            case SouSuoFragment.SEARCH_TYPE_GIFT:
                mRequstUrl = String.format("https://m.mall.example/mall/api/v1/cshop/gifts/list?type=%1$s&credit=%2$s", "", "");
                opt = "&";
                if (!mRequstUrl.contains("?"))
                    opt = "?";
                mRequstUrl += opt + "page=" + iPage + "&pagesize=" + iPageSize + "&type=0";

                break;
            case SEARCH_TYPE_FOOD:
                // Restaurant filters pass -1 for type and floor and leave city, area and building
                // empty.
                mRequstUrl = String.format("https://m.mall.example/mall/api/v1/catering/restaurants?type=%1$s&city=&area=&floorid=%2$s&buildingId=%3$s", -1, -1, "");
                mRequstUrl += "&page=" + iPage;
                mRequstUrl += "&pagesize=" + iPageSize;
                break;
        }
        try {
            // Encoding in UTF-8 keeps reserved characters from breaking the query; for example,
            // "a&b" becomes "a%26b" and a space becomes "+".
            key = URLEncoder.encode(key, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSearchType == SouSuoFragment.SEARCH_TYPE_ALL) {
            mRequstUrl = String.format("https://m.mall.example/mall/api/v1/home/search?keyword=%1$s&pagesize=%2$s", key, 10);
        } else
            mRequstUrl += "&keyword=" + key;

        requestList(mRequstUrl);
    }

    /**
     * Uses the network only, so onCacheSuccess has nothing to do. A server error code detected by
     * ErrorCodeHelper and a network failure both reach getListItems with null, but only the
     * network failure sets mServerConnectionError.
     */
    private void requestList(final String url) {
        mLoadingDialog.show();

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(
                mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url,
                new HttpGetCacheCallback<String>() {

                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        mLoadingDialog.dismiss();

                        mServerConnectionError = false;
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(
                                context, responseInfo.result, false);
                        if (isSuccess) {
                            getListItems(responseInfo.result);
                        } else {
                            getListItems(null);
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        mLoadingDialog.dismiss();
                        mServerConnectionError = true;
                        getListItems(null);
                    }

                    @Override
                    public void onCacheSuccess(String responseInfo) {

                    }
                });

        // Logs the final URL after the request has been handed to the helper.
        Log.i("SouSuoFragment", "request url:" + url);
    }

    /**
     * Brings back the no-data view hidden by initSearchHistory when no type has results, and makes
     * the list visible. It then sets the tab strip by mode and recomputes the header height for
     * the changed header.
     */
    private void showResultArea() {
        if(isNodataVisiblePreSearch &&
                (mListGoods==null||mListGoods.size()<=0)&&
                (mListShop==null||mListShop.size()<=0)&&
                (mListGift==null||mListGift.size()<=0)&&
                (mListRestaurant==null||mListRestaurant.size()<=0)&&
                (mListActicity==null||mListActicity.size()<=0)&&
                (mListCoupon==null||mListCoupon.size()<=0)
                )
            mQRHhelper.showNoDataView(false);
        mQRHhelper.getPullListView().setVisibility(View.VISIBLE);
        L.d(TAG, "showResultArea bIsHomeSearch:" + bIsHomeSearch);
        ll_search_type_top = (LinearLayout) mView.findViewById(R.id.ll_search_type_top);
        if(bIsHomeSearch)
            ll_search_type_top.setVisibility(View.VISIBLE);
        else
            ll_search_type_top.setVisibility(View.GONE);
        mQRHhelper.recomputDummyHeaderHeight();
    }

    private void hideResultArea() {
        // The list keeps its space, so the header layout does not jump.
        mQRHhelper.getPullListView().setVisibility(View.INVISIBLE);
    }

    /**
     * Dispatches a response by mSearchType. In combined mode it reads the totals, switches
     * mSearchType to a category and fires a second request, whose response comes back here through
     * a per-type case.
     */
    private void getListItems(String mJSON) {
        switch (mSearchType) {
            case SouSuoFragment.SEARCH_TYPE_ALL:
                try {
                    JSONObject jResult = new JSONObject(mJSON);
                    // Totals sit under item.total. Each key is read on its own so one missing key
                    // does not stop the rest; a null or unparsable response keeps every count from
                    // before.
                    JSONObject jTotal = jResult.getJSONObject("item").getJSONObject("total");
                    try {
                        count_gift = jTotal.getInt("gift");
                    } catch (Exception e) {
                    }
                    try {
                        count_shop = jTotal.getInt("shop");
                    } catch (Exception e) {
                    }
                    try {
                        count_restaurant = jTotal.getInt("restaurant");
                    } catch (Exception e) {
                    }
                    try {
                        count_coupon = jTotal.getInt("coupon");
                    } catch (Exception e) {
                    }
                    try {
                        count_activity = jTotal.getInt("activity");
                    } catch (Exception e) {
                    }
                    try {
                        count_goods = jTotal.getInt("goods");
                    } catch (Exception e) {
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Picks the first category with hits, in the order shop, activity, coupon, gift,
                // and falls back to shop. Goods and restaurant counts are shown but never picked.
                // For example, shop 0, activity 3 and coupon 5 select SEARCH_TYPE_ACTIVE.
                if (count_shop > 0) {
                    mSearchType = SouSuoFragment.SEARCH_TYPE_SHOP;
                } else if (count_activity > 0) {
                    mSearchType = SouSuoFragment.SEARCH_TYPE_ACTIVE;

                } else if (count_coupon > 0) {
                    mSearchType = SouSuoFragment.SEARCH_TYPE_COUPON;
                }  else if (count_gift > 0) {
                    mSearchType = SouSuoFragment.SEARCH_TYPE_GIFT;

                }  else  {
                    mSearchType = SouSuoFragment.SEARCH_TYPE_SHOP;
                }
                initTab();
                // Second request for the chosen type at page 0. It also resets iPage, so the page
                // step-back below has no effect in this case.
                refreshPull();
                L.d(TAG, "getListItems bIsHomeSearch:" + bIsHomeSearch);
                // ll_search_type_top was already looked up by initTab or initSearchHistory, so it
                // refers to the same view as in showResultArea.
                if(bIsHomeSearch)
                    ll_search_type_top.setVisibility(View.VISIBLE);
                else
                    ll_search_type_top.setVisibility(View.GONE);
                break;
            case SouSuoFragment.SEARCH_TYPE_SHOP:
                formatJSON_Shop(mJSON);
                showResultArea();
                break;
            case SouSuoFragment.SEARCH_TYPE_GOOD:
                formatJSON_Goods(mJSON);
                showResultArea();
                break;
            case SouSuoFragment.SEARCH_TYPE_ACTIVE:
                formatJSON_Activity(mJSON);
                showResultArea();
                break;
            case SouSuoFragment.SEARCH_TYPE_COUPON:
                formatJSON_Coupon(mJSON);
                showResultArea();
                break;
            case SouSuoFragment.SEARCH_TYPE_GIFT:
                formatJSON_Gift(mJSON);
                showResultArea();
                break;
            case SEARCH_TYPE_FOOD:
                formatJSON_Restaurant(mJSON);
                showResultArea();
                break;
        }
        // A failed later page steps back, so the next pull-up asks for it again.
        if (mJSON == null && iPage > iPageDefault)
            iPage--;
    }

    /**
     * Page 0 or a missing list starts a fresh list; later pages append to it. A parse failure or
     * null JSON counts as an empty page. When the accumulated list is empty, the no-data view is
     * shown and no adapter is made; otherwise the first non-empty page builds the adapter and
     * later pages only notify it. The other formatJSON_ methods follow the same steps for their
     * own type and adapter.
     */
    private void formatJSON_Shop(String mJSON) {
        if (mListShop == null || iPage == 0)
            mListShop = new ArrayList<Shop>();
        APIResultInfo<List<Shop>> apiInfo = new APIResultInfo<List<Shop>>();
        List<Shop> list;

        try {
            Gson gson = new Gson();
            apiInfo = gson.fromJson(mJSON,
                    new TypeToken<APIResultInfo<List<Shop>>>() {
                    }.getType());
            list = apiInfo.getItems();

        } catch (Exception e) {
            list = new ArrayList<Shop>();
        }
        if (list != null && list.size() > 0) {
            mListShop.addAll(list);
            // Any non-empty page keeps pull-up enabled, even one shorter than iPageSize; the next
            // pull-up then returns empty and ends paging.
            mPullListView.setHasMoreData(true);
        } else {
            // An empty page ends paging. The error flag tells the list footer whether this came
            // from a network failure or from having no more data.
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }

        if (mListShop == null || mListShop.size() <= 0){
            mQRHhelper.showNoDataView(mServerConnectionError);
            return;
        }else{
            mQRHhelper.hideNoDataView();
        }

        if (mAdapter == null) {
            mAdapter = new ShangHuAdapter(mActivity, mListShop, true, apiInfo.getApiHostInfo());
            mListView.setAdapter(mAdapter);
        } else {

            // mListShop is replaced only when iPage is 0, which follows resetRequest clearing the
            // adapter, so it is the same list object that was passed to this adapter.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Goods version of formatJSON_Shop; its adapter is built from the list and the host info of
     * the first non-empty page.
     */
    private void formatJSON_Goods(String mJSON) {
        if (mListGoods == null || iPage == 0)
            mListGoods = new ArrayList<Goods>();
        APIResultInfo<List<Goods>> apiInfo = new APIResultInfo<List<Goods>>();
        List<Goods> list;

        try {
            Gson gson = new Gson();
            apiInfo = gson.fromJson(mJSON,
                    new TypeToken<APIResultInfo<List<Goods>>>() {
                    }.getType());
            list = apiInfo.getItems();

        } catch (Exception e) {
            list = new ArrayList<Goods>();
        }
        if (list != null && list.size() > 0) {
            mListGoods.addAll(list);
            mPullListView.setHasMoreData(true);
        } else {
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }

        if (mListGoods == null || mListGoods.size() <= 0){
            mQRHhelper.showNoDataView(mServerConnectionError);
            return;
        }else{
            mQRHhelper.hideNoDataView();
        }

        if (mAdapter == null) {
            mAdapter = new ShangPinAdapter(mActivity, mListGoods, apiInfo.getApiHostInfo());
            mListView.setAdapter(mAdapter);
        } else {

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restaurant version of formatJSON_Shop, feeding CanTingAdapter.
     */
    private void formatJSON_Restaurant(String mJSON) {
        if (mListRestaurant == null || iPage == 0)
            mListRestaurant = new ArrayList<Restaurant>();
        APIResultInfo<List<Restaurant>> apiInfo = new APIResultInfo<List<Restaurant>>();
        List<Restaurant> list;

        try {
            Gson gson = new Gson();
            apiInfo = gson.fromJson(mJSON,
                    new TypeToken<APIResultInfo<List<Restaurant>>>() {
                    }.getType());
            list = apiInfo.getItems();

        } catch (Exception e) {
            list = new ArrayList<Restaurant>();
        }
        if (list != null && list.size() > 0) {
            mListRestaurant.addAll(list);
            mPullListView.setHasMoreData(true);
        } else {
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }

        if (mListRestaurant == null || mListRestaurant.size() <= 0){
            mQRHhelper.showNoDataView(mServerConnectionError);
            return;
        }else{
            mQRHhelper.hideNoDataView();
        }

        if (mAdapter == null) {
            mAdapter = new CanTingAdapter(mActivity, mListRestaurant, false, apiInfo.getApiHostInfo());
            mListView.setAdapter(mAdapter);
        } else {

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Activity version of formatJSON_Shop, feeding HuoDongListAdapter.
     */
    private void formatJSON_Activity(String mJSON) {
        if (mListActicity == null || iPage == 0)
            mListActicity = new ArrayList<ListItemActivity>();
        APIResultInfo<List<ListItemActivity>> apiInfo = new APIResultInfo<List<ListItemActivity>>();
        List<ListItemActivity> list;

        try {
            Gson gson = new Gson();
            apiInfo = gson.fromJson(mJSON,
                    new TypeToken<APIResultInfo<List<ListItemActivity>>>() {
                    }.getType());
            list = apiInfo.getItems();

        } catch (Exception e) {
            list = new ArrayList<ListItemActivity>();
        }
        if (list != null && list.size() > 0) {
            mListActicity.addAll(list);
            mPullListView.setHasMoreData(true);
        } else {
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }

        if (mListActicity == null || mListActicity.size() <= 0){
            mQRHhelper.showNoDataView(mServerConnectionError);
            return;
        }else{
            mQRHhelper.hideNoDataView();
        }

        if (mAdapter == null) {
            mAdapter = new HuoDongListAdapter(mActivity, mListActicity, apiInfo.getApiHostInfo());
            mListView.setAdapter(mAdapter);
        } else {

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Coupon version of formatJSON_Shop, feeding CouponInfoAdapter.
     */
    private void formatJSON_Coupon(String mJSON) {
        if (mListCoupon == null || iPage == 0)
            mListCoupon = new ArrayList<CouponInfo>();
        APIResultInfo<List<CouponInfo>> apiInfo = new APIResultInfo<List<CouponInfo>>();
        List<CouponInfo> list;

        try {
            Gson gson = new Gson();
            apiInfo = gson.fromJson(mJSON,
                    new TypeToken<APIResultInfo<List<CouponInfo>>>() {
                    }.getType());
            list = apiInfo.getItems();

        } catch (Exception e) {
            list = new ArrayList<CouponInfo>();
        }
        if (list != null && list.size() > 0) {
            mListCoupon.addAll(list);
            mPullListView.setHasMoreData(true);
        } else {
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }

        if (mListCoupon == null || mListCoupon.size() <= 0){
            mQRHhelper.showNoDataView(mServerConnectionError);
            return;
        }else{
            mQRHhelper.hideNoDataView();
        }

        if (mAdapter == null) {
            mAdapter = new CouponInfoAdapter(mActivity, mListCoupon, apiInfo.getApiHostInfo());
            mListView.setAdapter(mAdapter);
        } else {

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gift version of formatJSON_Shop, feeding JiFenShangChengAdapter.
     */
    private void formatJSON_Gift(String mJSON) {
        if (mListGift == null || iPage == 0)
            mListGift = new ArrayList<Gift>();
        APIResultInfo<List<Gift>> apiInfo = new APIResultInfo<List<Gift>>();
        List<Gift> list;

        try {
            Gson gson = new Gson();
            apiInfo = gson.fromJson(mJSON,
                    new TypeToken<APIResultInfo<List<Gift>>>() {
                    }.getType());
            list = apiInfo.getItems();

        } catch (Exception e) {
            list = new ArrayList<Gift>();
        }
        if (list != null && list.size() > 0) {
            mListGift.addAll(list);
            mPullListView.setHasMoreData(true);
        } else {
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }

        if (mListGift == null || mListGift.size() <= 0){
            mQRHhelper.showNoDataView(mServerConnectionError);
            return;
        }else{
            mQRHhelper.hideNoDataView();
        }

        if (mAdapter == null) {
            mAdapter = new JiFenShangChengAdapter(mActivity,mListGift, apiInfo.getApiHostInfo(), null, false);
            mListView.setAdapter(mAdapter);
        } else {

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the text button. It finishes the host activity when mSearchType is still
     * SEARCH_TYPE_ALL (combined mode before totals arrive) or when the box still holds the last
     * searched keyword; in combined mode it first clears the box and the stored keyword. Otherwise
     * it discards the edit: it hides the keyboard, puts the last keyword back and shows its
     * results. For example, after searching "tea" and typing "teapot", one press restores "tea"
     * and its list, and a second press finishes.
     */
    public void back() {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        String textNow = etSearch.getText().toString();
        if (mSearchType == SouSuoFragment.SEARCH_TYPE_ALL||textNow.equals(mKeyWordPreSearch)) {
            if(bIsHomeSearch){
                mKeyWordPreSearch = "";
                etSearch.setText("");
                // Re-runs the history setup so the search area shows history rather than results
                // before the activity closes.
                initSearchHistory();
                etSearch.clearFocus();
                mActivity.finish();
            }
            else{
                mActivity.finish();
            }
        } else {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
            etSearch.setText(mKeyWordPreSearch);
            setSelectionOfEditText();
            hideSearchHistory();
            showResultArea();
        }
    }
    /**
     * 友盟调用代码
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName); // 统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking each time the fragment becomes visible again.
        MobclickAgent.onPageStart(mPageName); // 统计页面

    }
}
