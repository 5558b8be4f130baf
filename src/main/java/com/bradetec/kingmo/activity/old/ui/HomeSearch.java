/*
 * Runs the search screen: the user types a keyword or picks a history or hot word, and the screen
 * fetches paged results from the server and shows them in a pull-to-refresh list. Every request
 * goes through one Handler. refreshPull and refreshPush post messages, requestData builds the URL
 * for the current mSearchType and page, and requestList fetches it. About a second later the
 * Handler passes the response to getListItems, which feeds a formatter for that type. A search
 * from the home screen first queries an all-types endpoint for per-type counts, then picks a type
 * and runs a second, typed request. iPage, mListItems, mAdapter and mFormater are shared across
 * these steps, so requests must go through the Handler in this order.
 */
package com.bradetec.kingmo.activity.old.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.NormalMiddleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.adapter.SearchHistoryGridAdapter;
import com.bradetec.kingmo.adapter.SearchHotGridAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ErrorBean;
import com.bradetec.kingmo.bean.SearchHotInfo;
import com.bradetec.kingmo.callback.SearchHotClickCallback;
import com.bradetec.kingmo.formater.FormatJSONDataActive;
import com.bradetec.kingmo.formater.FormatJSONDataCoupon;
import com.bradetec.kingmo.formater.FormatJSONDataFood;
import com.bradetec.kingmo.formater.FormatJSONDataGift;
import com.bradetec.kingmo.formater.FormatJSONDataGood;
import com.bradetec.kingmo.formater.FormatJSONDataShop;
import com.bradetec.kingmo.formater.IFormatJSONData;
import com.bradetec.kingmo.helper.DataHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面
 */
@Bottom(show=false)
@Title(show=false)
@SuppressLint("HandlerLeak")
public class HomeSearch extends BaseUI {

    /**
     * Search-type codes. They are read from the launching Intent's "type" extra and select the
     * endpoint, formatter, hint and highlighted tab; ALL means a home search that first asks for
     * per-type counts.
     */
    public static final int SEARCH_TYPE_ALL = 0;
    public static final int SEARCH_TYPE_COUPON = 1;
    public static final int SEARCH_TYPE_ACTIVE = 2;
    public static final int SEARCH_TYPE_GIFT = 3;
    public static final int SEARCH_TYPE_GOOD = 4;
    public static final int SEARCH_TYPE_SHOP = 5;
    public static final int SEARCH_TYPE_FOOD = 6;

    /**
     * The current search type. It changes when a tab is tapped, when a home search restarts as
     * ALL, and when the all-types response picks the type with results.
     */
    private int mSearchType;
    private LinearLayout ll_search_type_top;
    private RelativeLayout rl_tab1, rl_tab2, rl_tab3, rl_tab4, rl_tab5;
    private TextView tv_tab1, tv_tab2, tv_tab3, tv_tab4, tv_tab5;
    /**
     * True only when the Intent type was ALL. It decides whether the tab bar is shown, and every
     * later unboxing of it relies on initSearchArea having set it first.
     */
    private Boolean bIsHomeSearch;

    private ImageView ivDeleteText;
    private EditText etSearch;
    private TextView btnSearch;

    /**
     * Zero-based page of the next request. A pull resets it to iPageDefault and a push adds one;
     * getListItems steps it back by one when a response is empty, so the next push asks for the
     * same page again.
     */
    private int iPage = 0;
    final private int iPageSize = 20;
    final private int iPageDefault = 0;
    /**
     * Items shown so far. It is handed to each new formatter, which returns the merged list; it is
     * set to null so that a page-0 response starts a fresh list.
     */
    private List<Map<String, Object>> mListItems = null;

    QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    PullToRefreshListView2 mPullListView;
    ListView mListView;
    private BaseAdapter mAdapter;
    private Dialog mLoadingDialog;
    /**
     * Formatter for the current type. getListItems replaces it with a type-specific one on every
     * response, and the Handler calls its setters, so it must be non-null before the first message
     * arrives.
     */
    IFormatJSONData mFormater;

    /**
     * Message codes for the Handler: start a fresh load, load the next page, close the loading
     * dialog, and parse a response.
     */
    final private int HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL = 2;
    final private int HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH = 3;
    final private int HANDLE_MESSAGE_WHAT_HIDELOADING = 4;
    final private int HANDLE_MESSAGE_WHAT_JSONCONVERT = 5;
    private Handler handler;

    private String mRequstUrl;

    /**
     * Body of the latest response, or null after a server error or a failed request. The delayed
     * runnable reads it when it builds the parse message.
     */
    private String mDataListJson;
    private final String TAG = "Search";
    private LinearLayout ll_search_hot;
    private GridView gv_search_hot;

    private GridView lv_search_history;
    private LinearLayout ll_search_history;

    private Button btn_searh_history_clear;
    private DataHelper mDataHelper;
    private NormalMiddleManager nMiddleManager;

    public HomeSearch() {
        super();
    }

    public HomeSearch(Context context) {
        super(context);
    }

    /**
     * Used when the screen needs to leave itself: back() calls goBack on the stored manager.
     */
    public HomeSearch(Context context, NormalMiddleManager nMiddleManager) {
        super(context);
        this.nMiddleManager = nMiddleManager;
    }

    /**
     * Builds the view and state in a fixed order. The helper must create showInMiddle before any
     * findViewById call, the Handler must exist before anything posts to it, and initSearchArea
     * must set bIsHomeSearch before initSearchHistory reads it.
     */
    @Override
    protected void init() {

        mDataHelper = new DataHelper(context);


        // Creates the quick-return header list whose header uses the search top layout.
        // showInMiddle becomes the root view that every later lookup searches.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(context, R.layout.search_activity_top, R.id.adBannerView, false,
                true);
        showInMiddle = (RelativeLayout) mQRHhelper.createView();

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Pulling down reloads from the first page; pulling up loads the next page. Both go
        // through the Handler like every other load.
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
        // This dialog is shown in each request's onStart and closed by the HIDELOADING message.
        mLoadingDialog = LoadingDialog.createLoadingDialog(context);

        // 格式化大容器初始化图标列表数据
        mFormater = new FormatJSONDataShop(mListItems, mPullListView, mListView, mAdapter, mQRHhelper, context);

        // Starts false, so showResultArea shows the no-data view again only if initSearchHistory
        // saw it visible.
        isNodataVisiblePreSearch = false;

        initHandler();

        initSearchArea();

        initSearchHistory();

    }

    /**
     * Redraws the type tab bar, or hides it for a typed search. Each tab's label carries its count
     * from the last all-types response, for example "活动(3)".
     */
    private void initTab() {
        ll_search_type_top = (LinearLayout) showInMiddle.findViewById(R.id.ll_search_type_top);
        L.d(TAG, "initTab bIsHomeSearch:"+(bIsHomeSearch));
        // A search opened for one type has no tab bar, so none of the tab views are looked up or
        // wired in that case.
        if(!bIsHomeSearch){
            ll_search_type_top.setVisibility(View.GONE);
        }else{

        rl_tab1 = (RelativeLayout) showInMiddle.findViewById(R.id.rl_tab1);
        rl_tab2 = (RelativeLayout) showInMiddle.findViewById(R.id.rl_tab2);
        rl_tab3 = (RelativeLayout) showInMiddle.findViewById(R.id.rl_tab3);
        rl_tab4 = (RelativeLayout) showInMiddle.findViewById(R.id.rl_tab4);
        rl_tab5 = (RelativeLayout) showInMiddle.findViewById(R.id.rl_tab5);
        tv_tab1 = (TextView) showInMiddle.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) showInMiddle.findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) showInMiddle.findViewById(R.id.tv_tab3);
        tv_tab4 = (TextView) showInMiddle.findViewById(R.id.tv_tab4);
        tv_tab5 = (TextView) showInMiddle.findViewById(R.id.tv_tab5);


        // Every label is reset to the plain color first, so only the tab picked below stays
        // highlighted after a type change.
        tv_tab1.setTextColor(context.getResources().getColor(R.color.black_font_2_0));
        tv_tab2.setTextColor(context.getResources().getColor(R.color.black_font_2_0));
        tv_tab3.setTextColor(context.getResources().getColor(R.color.black_font_2_0));
        tv_tab4.setTextColor(context.getResources().getColor(R.color.black_font_2_0));
        tv_tab5.setTextColor(context.getResources().getColor(R.color.black_font_2_0));

        tv_tab1.setText("优惠券" + "(" + count_coupon + ")");
        tv_tab2.setText("活动" + "(" + count_activity + ")");
        tv_tab3.setText("礼品" + "(" + count_gift + ")");
        tv_tab4.setText("商品" + "(" + count_goods + ")");
        tv_tab5.setText("商户" + "(" + count_shop + ")");
        // ALL and COUPON both highlight the first tab. FOOD matches no case, so no tab is
        // highlighted for it.
        switch (mSearchType) {
            case SEARCH_TYPE_COUPON:
            case SEARCH_TYPE_ALL:
                tv_tab1.setTextColor(context.getResources().getColor(R.color.textColorContentImportant));
                break;
            case SEARCH_TYPE_ACTIVE:
                tv_tab2.setTextColor(context.getResources().getColor(R.color.textColorContentImportant));
                break;
            case SEARCH_TYPE_GIFT:
                tv_tab3.setTextColor(context.getResources().getColor(R.color.textColorContentImportant));
                break;
            case SEARCH_TYPE_GOOD:
                tv_tab4.setTextColor(context.getResources().getColor(R.color.textColorContentImportant));
                break;
            case SEARCH_TYPE_SHOP:
                tv_tab5.setTextColor(context.getResources().getColor(R.color.textColorContentImportant));
                break;
        }

        // Taps reach onClick below, which maps the tapped tab's view id back to a search type.
        rl_tab1.setOnClickListener(this);
        rl_tab2.setOnClickListener(this);
        rl_tab3.setOnClickListener(this);
        rl_tab4.setOnClickListener(this);
        rl_tab5.setOnClickListener(this);
        }
    }

    /**
     * Switches the result type from the tab bar. Each tab sets the type, redraws the highlight,
     * and reloads from page 0 for the text now in the box.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_tab1:
                mSearchType = SEARCH_TYPE_COUPON;
                initTab();
                refreshPull();
                break;
            case R.id.rl_tab2:
                mSearchType = SEARCH_TYPE_ACTIVE;
                initTab();
                refreshPull();
                break;
            case R.id.rl_tab3:
                mSearchType = SEARCH_TYPE_GIFT;
                initTab();
                refreshPull();
                break;
            case R.id.rl_tab4:
                mSearchType = SEARCH_TYPE_GOOD;
                initTab();
                refreshPull();
                break;
            case R.id.rl_tab5:
                mSearchType = SEARCH_TYPE_SHOP;
                initTab();
                refreshPull();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the saved search history above the results and then starts loading hot words. It runs
     * at start-up, when the box is cleared, and after the history is cleared.
     */
    private void initSearchHistory() {
        // Records that the no-data view was up and hides it while the history shows;
        // showResultArea later uses the saved flag to show it again.
        if (mQRHhelper.getNodataViewIsVisible()) {
            isNodataVisiblePreSearch = mQRHhelper.getNodataViewIsVisible();
            mQRHhelper.hideNoDataView();
        }

        L.d(TAG, "initSearchHistory bIsHomeSearch:"+(bIsHomeSearch));
        // The tab bar is hidden while history is shown; showResultArea or the all-types response
        // shows it again.
        if(bIsHomeSearch){
            ll_search_type_top = (LinearLayout) showInMiddle.findViewById(R.id.ll_search_type_top);
            ll_search_type_top.setVisibility(View.GONE);
        }

        ll_search_history = (LinearLayout) showInMiddle
                .findViewById(R.id.ll_search_history);
        lv_search_history = (GridView) showInMiddle.findViewById(R.id.lv_search_history);
        btn_searh_history_clear = (Button) showInMiddle
                .findViewById(R.id.btn_searh_history_clear);

        // Reads the stored history as a JSON array of objects that each have a "word" field.
        JSONArray jArr = mDataHelper.getSearchHistory();
        String[] adapterData = null;
        String word = "";
        if (jArr != null && jArr.length() > 0) {
            adapterData = new String[jArr.length()];
            try {
                for (int i = 0; i < jArr.length(); i++) {
                    word = ((JSONObject) jArr.get(i)).get("word").toString();
                    // Fills the array back to front so the newest entry comes first: for stored
                    // words a, b, c the grid shows c, b, a. If an entry fails, the loop stops and
                    // the slots not yet filled stay null.
                    adapterData[jArr.length() - 1 - i] = word;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no words, or no stored history at all, the section is hidden and no adapter or
        // clear listener is set.
        if (adapterData != null && adapterData.length > 0) {
            ll_search_history.setVisibility(View.VISIBLE);
            lv_search_history.setAdapter(new SearchHistoryGridAdapter(context,
                    adapterData, new SearchHotClickCallback() {

                @Override
                public void onSelected(String hotword) {
                    // Choosing a history word hides the section, puts the word in the box with the
                    // caret at its end, and runs the same search as typing it.
                    ll_search_history.setVisibility(View.GONE);
                    etSearch.setText(hotword);
                    setSelectionOfEditText();
                    search();
                }
            }));
            // Clearing empties the store and re-runs this method, which then finds no words and
            // hides the section.
            btn_searh_history_clear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDataHelper.clearSearchHistory();
                    initSearchHistory();
                }
            });
        } else {
            ll_search_history.setVisibility(View.GONE);
        }

        // Hot words load on every history refresh, not only at start-up.
        initSearchHot();
    }

    /**
     * Loads the hot-word grid. The HTTP success and cache callbacks both pass their JSON to
     * formatJSONHot.
     */
    private void initSearchHot() {

        gv_search_hot = (GridView) showInMiddle.findViewById(R.id.gv_search_hot);
        ll_search_hot = (LinearLayout) showInMiddle
                .findViewById(R.id.ll_search_hot);
        // The section stays hidden until formatJSONHot has a non-empty list to show.
        ll_search_hot.setVisibility(View.GONE);

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(context);
        httpGetCacheHelper.loadFromHttpFirst(
                "https://m.mall-api.example/jingfeng/api/v1/home/search/hotwords",
                new HttpGetCacheCallback<String>() {

                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        formatJSONHot(responseInfo.result);
                    }

                    // A failed request does nothing here, so the hot section is left hidden unless
                    // cached data arrives.
                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                    }

                    // Cached JSON is handled exactly like a fresh response.
                    @Override
                    public void onCacheSuccess(String responseInfo) {
                        formatJSONHot(responseInfo);
                    }
                });
    }

    /**
     * Parses an APIResultInfo whose items are SearchHotInfo entries and binds them to the hot
     * grid. Null input is ignored, and only JSON syntax errors are caught.
     */
    private void formatJSONHot(String mJSON) {
        if (mJSON != null) {
            try {
                Gson gson = new Gson();
                APIResultInfo<List<SearchHotInfo>> apiResultInfo = gson
                        .fromJson(
                                mJSON,
                                new TypeToken<APIResultInfo<List<SearchHotInfo>>>() {
                                }.getType());
                // A response without an items list gives null here, which takes the same branch as
                // an empty list.
                List<SearchHotInfo> list = apiResultInfo.getItems();
                if (list != null && list.size() > 0) {
                    ll_search_hot.setVisibility(View.VISIBLE);
                    // The history section is made visible too, even when it has no words of its
                    // own.
                    ll_search_history.setVisibility(View.VISIBLE);
                    gv_search_hot.setAdapter(new SearchHotGridAdapter(context,
                            list, new SearchHotClickCallback() {

                        @Override
                        public void onSelected(String hotword) {
                            // Choosing a hot word hides both sections and then searches for the
                            // word, just as a history pick does.
                            ll_search_hot.setVisibility(View.GONE);
                            ll_search_history.setVisibility(View.GONE);
                            etSearch.setText(hotword);
                            setSelectionOfEditText();
                            search();
                        }
                    }));
                } else {
                    //如果返回的热词列表为空，就用写死的测试数据显示
                    String json = "{\"httpCode\": 200,\n" +
                            "  \"errorCode\": 0,\n" +
                            "  \"message\": \"成功\",\n" +
                            "  \"display\": false,\n" +
                            "  \"schema\": \"http\",\n" +
                            "  \"host\": \"192.168.0.13:8080\",\n" +
                            "  \"contextPath\": \"/redstar\",\n" +
                            "  \"isEncrypted\": false,\n" +
                            "  \"items\": [\n" +
                            "    {\n" +
                            "      \"id\": 1,   \n" +
                            "      \"hotword\": \"HIBOSS\",\n" +
                            "      \"url\": \"www.baidu.com\",\n" +
                            "      \"inTextbox\": false \n" +
                            "    },\n" +
                            "    {\n" +
                            "      \"id\": 2,\n" +
                            "      \"hotword\": \"源氏木语\",\n" +
                            "      \"url\": \"http://wenku.baidu.com/\",\n" +
                            "      \"inTextbox\": true\n" +
                            "    },\n" +
                            "    {\n" +
                            "      \"id\": 3,\n" +
                            "      \"hotword\": \"索菲亚\",\n" +
                            "      \"url\": \"http://ym.163.com/\",\n" +
                            "      \"inTextbox\": false\n" +
                            "    },\n" +
                            "    {\n" +
                            "      \"id\": 4,\n" +
                            "      \"hotword\": \"迪士尼\",\n" +
                            "      \"url\": \"http://ym.163.com/\",\n" +
                            "      \"inTextbox\": false\n" +
                            "    },\n" +
                            "    {\n" +
                            "      \"id\": 5,\n" +
                            "      \"hotword\": \"明珠\",\n" +
                            "      \"url\": \"http://ym.163.com/\",\n" +
                            "      \"inTextbox\": false\n" +
                            "    },\n" +
                            "    {\n" +
                            "      \"id\": 6,\n" +
                            "      \"hotword\": \"俏夫人\",\n" +
                            "      \"url\": \"http://ym.163.com/\",\n" +
                            "      \"inTextbox\": false\n" +
                            "    },\n" +
                            "    {\n" +
                            "      \"id\": 7,\n" +
                            "      \"hotword\": \"卡芬达\",\n" +
                            "      \"url\": \"http://ym.163.com/\",\n" +
                            "      \"inTextbox\": false\n" +
                            "    }\n" +
                            "  ]\n" +
                            "}";
                    // Parses the built-in JSON above in place of the empty server list. Its items
                    // list is not empty, so this call takes the upper branch and the recursion
                    // ends after one level.
                    formatJSONHot(json);
                }
            } catch (JsonSyntaxException e) {
                // A malformed response only logs here, so both sections keep the visibility they
                // already had.
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the caret to the end of the text after the box is filled in code, so typing goes on
     * after the inserted word.
     */
    private void setSelectionOfEditText() {

        CharSequence text = etSearch.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }

    }

    /**
     * Hides the hot and history sections before results show.
     */
    private void hideSearchHistory() {

        ll_search_hot.setVisibility(View.GONE);

        ll_search_history.setVisibility(View.GONE);
        // The header content shrank, so the list's dummy header height is worked out again to
        // match.
        mQRHhelper.recomputDummyHeaderHeight();

    }

    /**
     * Wires the search box, the clear icon and the cancel button, and reads the search type from
     * the launching Intent.
     */
    private void initSearchArea() {

        ivDeleteText = (ImageView) showInMiddle.findViewById(R.id.ivDeleteText);
        etSearch = (EditText) showInMiddle.findViewById(R.id.etSearch);
        btnSearch = (TextView) showInMiddle.findViewById(R.id.btnSearch);
        // The box takes focus at once so the user can start typing.
        etSearch.requestFocus();

        ivDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeat taps are dropped. Clearing the text also brings back history and hot
                // words.
                if (!FastClickUtil.isFastClick()) {
                    etSearch.setText("");
                    initSearchHistory();
                }
            }
        });

        // 取消
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite its name, this button is the cancel action: it calls back(), which may
                // restore the previous results instead of leaving.
                if (!FastClickUtil.isFastClick()) {
                    back();
                }
            }
        });

        // Only afterTextChanged does work: the clear icon follows whether the box is empty.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An emptied box, whether by typing or by setText(""), brings the history and hot
                // sections back.
                if (s.length() == 0) {
                    // 清理图标不显示
                    ivDeleteText.setVisibility(View.GONE);
                    initSearchHistory();
                } else {
                    // 清理图标显示
                    ivDeleteText.setVisibility(View.VISIBLE);
                }
            }

        });
        // The IME send action or an Enter key event starts a search; all other actions are left to
        // the default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // event is null for IME actions, so the Enter key check needs the null guard.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        try {
            // The context must be an Activity; otherwise the cast throws, the catch only logs it,
            // and bIsHomeSearch stays unset.
            mSearchType = ((Activity)context).getIntent().getIntExtra("type",SEARCH_TYPE_ALL);
            // A missing extra gives ALL, so a screen opened without a type runs a home search.
            if(mSearchType == SEARCH_TYPE_ALL){
                bIsHomeSearch = true;
                L.d(TAG,"bIsHomeSearch:"+bIsHomeSearch);
            }else{
                bIsHomeSearch = false;
                L.d(TAG,"bIsHomeSearch:"+bIsHomeSearch);
                // Typed searches get a hint naming their type. search() later shows the hint as a
                // toast when the box is empty.
                switch (mSearchType) {
                    case SEARCH_TYPE_COUPON:
                        etSearch.setHint("请输入优惠券关键字");
                        break;
                    case SEARCH_TYPE_ACTIVE:
                        etSearch.setHint("请输入活动关键字");
                        break;
                    case SEARCH_TYPE_GIFT:
                        etSearch.setHint("请输入礼品关键字");
                        break;
                    case SEARCH_TYPE_GOOD:
                        etSearch.setHint("请输入商品关键字");
                        break;
                    case SEARCH_TYPE_SHOP:
                        etSearch.setHint("请输入商户关键字");
                        break;
                    case SEARCH_TYPE_FOOD:
                        etSearch.setHint("请输入美食商户关键字");
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the search for the text in the box: it hides the suggestion sections, saves the keyword
     * to history and starts a fresh page-0 load.
     */
    private void search() {
        L.d("search");
        // A second call within the fast-click window returns at once, so a double tap does not
        // send two requests.
        if (FastClickUtil.isFastClick()) {
            return;
        }

        //首页搜索时先搜索全部类型
        if(bIsHomeSearch){
            // A home search always restarts as ALL, so the next response first refreshes the
            // per-type counts and then picks a type again.
            mSearchType = SEARCH_TYPE_ALL;
            initTab();
        }

        // Called even for an empty box, so the suggestion sections are hidden before the
        // empty-text toast shows.
        hideSearchHistory();
        String textSearch = null;
        if (etSearch != null && etSearch.getText() != null) {
            textSearch = etSearch.getText().toString();
        }
        // Only non-empty text is searched, saved to history and stored as mKeyWordPreSearch, which
        // back() compares against later.
        if (textSearch != null && !textSearch.equals("")) {
            mKeyWordPreSearch = textSearch;
            // 请求网络获取数据
            mDataHelper.addSearchHistory(textSearch);
            // This only posts a message, so the load starts after this method returns.
            refreshPull();
        } else {
            // Empty input shows the box's hint as a toast, for example "请输入商品关键字" for a goods
            // search.
            ToastHelper.showToastShort(context, etSearch.getHint().toString());
        }

        // Runs before the posted load, so old results are hidden until getListItems calls
        // showResultArea with the new ones.
        hideResultArea();
    }

    /**
     * Every load, dialog dismissal and parse runs on this Handler, one message at a time, so the
     * shared paging and list state is only changed here.
     */
    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 此处可以更新UI
                switch (msg.what) {
                    // A fresh load drops the current list and adapter on the formatter and rewinds
                    // to the first page before requesting.
                    case HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL:
                        mListItems = null;
                        mFormater.setListItems(mListItems);
                        mFormater.setAdapter(mAdapter);
                        iPage = iPageDefault;
                        // 下拉
                        requestData();
                        break;
                    case HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH:
                        // Loading more moves to the next page. getListItems steps back again if
                        // that page comes back empty.
                        iPage++;
                        requestData();
                        break;
                    // Closes the loading dialog shown in requestList's onStart.
                    case HANDLE_MESSAGE_WHAT_HIDELOADING:
                        if (mLoadingDialog != null) {
                            mLoadingDialog.cancel();
                        }
                        break;
                    case HANDLE_MESSAGE_WHAT_JSONCONVERT:

                        // A first-page response replaces rather than appends, so the list and
                        // adapter are cleared before parsing.
                        if (iPage <= iPageDefault) {
                            mAdapter = null;
                            mListItems = null;
                            mFormater.setListItems(mListItems);
                            mFormater.setAdapter(mAdapter);
                        }

                        // String.valueOf turns a null body into the text "null", which is why
                        // getListItems checks for that string.
                        String json = String.valueOf(msg.obj);

                        getListItems(json);
                        break;
                }
            }
        };
    }

    /**
     * 刷新
     */
    private void refreshPull() {
        // Before initHandler has run, handler is null and the call does nothing.
        if (handler != null) {
            handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL);
        }
    }

    /**
     * 加载
     */
    private void refreshPush() {
        // Like refreshPull, this only posts; requestData runs later on the Handler.
        if (handler != null) {
            handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH);
        }
    }

    /**
     * Whether the no-data view was showing when initSearchHistory hid it; showResultArea uses it
     * to decide whether to show it again.
     */
    private Boolean isNodataVisiblePreSearch;

    /**
     * 请求列表
     */
    private void requestData() {
        // Builds the request URL for the current type and page from the box text. Most type
        // endpoints get page and pagesize appended, and the encoded keyword is added last.
        String key = etSearch.getText().toString();
        // ALL has no case here, because its URL is built below after the keyword is encoded.
        switch (mSearchType) {
            case SEARCH_TYPE_COUPON:
                mRequstUrl = "https://m.mall-api.example/jingfeng/api/v1/coupon/list"
                        + "?category=&sortby=&type=";
                // Each base URL already has a query string, so in practice the "&" branch is the
                // one taken.
                if (mRequstUrl.contains("?")) {
                    mRequstUrl = mRequstUrl + "&page=" + iPage + "&pagesize=" + iPageSize;
                } else {
                    mRequstUrl = mRequstUrl + "?page=" + iPage + "&pagesize=" + iPageSize;
                }
                break;
            case SEARCH_TYPE_ACTIVE:
                mRequstUrl = "https://m.mall-api.example/jingfeng/api/v1/activity/list"
                        + "?type=&sortby=";
                if (mRequstUrl.contains("?")) {
                    mRequstUrl = mRequstUrl + "&page=" + iPage + "&pagesize=" + iPageSize;
                } else {
                    mRequstUrl = mRequstUrl + "?page=" + iPage + "&pagesize=" + iPageSize;
                }
                break;
            case SEARCH_TYPE_GIFT:
                // The format fills both placeholders with empty strings, leaving the parameters
                // present but blank.
                mRequstUrl = String.format("https://m.mall-api.example/jingfeng/api/v1/cshop/gifts/list"
                                + "?type=%1$s&credit=%2$s",
                        "", "");
                if (mRequstUrl.contains("?")) {
                    // These parameters go after the query already built, so the URL ends up with a
                    // second type parameter.
                    mRequstUrl = mRequstUrl + "&page=" + iPage + "&pagesize=" + iPageSize + "&type=" + 0;
                } else {
                    mRequstUrl = mRequstUrl + "?page=" + iPage + "&pagesize=" + iPageSize + "&type=" + 0;
                }
                break;
            case SEARCH_TYPE_GOOD:
                mRequstUrl = "https://m.mall-api.example/jingfeng/api/v1/eshop/goods/list"
                        + "?sortby=&discount=false&needprice=false";
                if (mRequstUrl.contains("?")) {
                    mRequstUrl = mRequstUrl + "&page=" + iPage + "&pagesize=" + iPageSize + "&type=" + 0;
                } else {
                    mRequstUrl = mRequstUrl + "?page=" + iPage + "&pagesize=" + iPageSize + "&type=" + 0;
                }
                break;
            case SEARCH_TYPE_SHOP:
                mRequstUrl = "https://m.mall-api.example/jingfeng/api/v1/shop/list"
                        + "?type=%1$s&floorid=%2$s";
                // Fills the type placeholder with -1 and the floor id with an empty string, then
                // adds the paging parameters.
                mRequstUrl = String.format(mRequstUrl, -1, "");
                mRequstUrl = mRequstUrl + "&page=" + iPage;
                mRequstUrl = mRequstUrl + "&pagesize=" + iPageSize;
                break;
            case SEARCH_TYPE_FOOD:
                mRequstUrl = "https://m.mall-api.example/jingfeng/api/v1/catering/restaurants"
                        + "?type=%1$s&city=&area=&floorid=%2$s&buildingId=%3$s";
                // The restaurant URL fills type and floor id with -1 and the building id with an
                // empty string.
                mRequstUrl = String.format(mRequstUrl, -1, -1, "");
                mRequstUrl = mRequstUrl + "&page=" + iPage;
                mRequstUrl = mRequstUrl + "&pagesize=" + iPageSize;
                break;
        }

        try {
            // Encodes the keyword as UTF-8. URLEncoder turns each space into '+', and replaceAll
            // then rewrites each of those '+' as %2B.
            key = URLEncoder.encode(key, "UTF-8").replaceAll("\\+", "%2B");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 搜索类型为全部时请求首页搜索接口，返回各类型结果的数量
        if (mSearchType == SEARCH_TYPE_ALL) {
            // The all-types endpoint takes only the keyword and a fixed page size of 10. Its
            // answer is used for the per-type counts in getListItems.
            mRequstUrl = String.format("https://m.mall-api.example/jingfeng/api/v1/home/search" + "?keyword=%1$s&pagesize=%2$s",
                    key, 10);
        } else {
            // Every typed URL already has a query string, so the keyword is joined with "&".
            mRequstUrl = mRequstUrl + "&keyword=" + key;
        }

        // Sends the request. Its result comes back through the Handler as a JSONCONVERT message.
        requestList(mRequstUrl);
    }

    /**
     * Per-type result counts from the last all-types response. They label the tabs and choose the
     * default type.
     */
    int count_gift = 0, count_shop = 0, count_coupon = 0, count_activity = 0, count_goods = 0;

    /**
     * 从服务器获取数据
     */
    private void requestList(String url) {
        // Sets a 3000 ms connection timeout and a 3000 ms socket timeout, and turns off GET
        // response caching so each page is fetched fresh.
        HttpUtils http = new HttpUtils(3000);
        http.configSoTimeout(3000);
        http.configDefaultHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // Any HTTP answer clears the connection-error flag, even one that ErrorCodeHelper
                // rejects below.
                mFormater.setServerConnectionError(false);

                // Passes false, so ErrorCodeHelper checks the body's error code for this response.
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, false);
                if (isSuccess) {
                    // 返回正常数据
                    // 获取列表数据
                    mDataListJson = responseInfo.result;
                    // The parse is delayed by 1000 ms so the loading dialog stays up for at least
                    // that long.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // In the ALL round the dialog stays open, because a typed request
                            // follows at once and closes it when it finishes.
                            if (mSearchType != SEARCH_TYPE_ALL) {
                                handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
                            }

                            // 执行Loading时间
                            Message msg = new Message();
                            msg.obj = mDataListJson;
                            L.i(TAG, mDataListJson);
                            msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
                            handler.sendMessage(msg);
                        }
                    }, 1000);
                } else {
                    // An error response is parsed as null; getListItems then steps iPage back and
                    // the formatter gets no data.
                    mDataListJson = null;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
                            // 执行Loading时间
                            Message msg = new Message();
                            msg.obj = mDataListJson;
                            msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
                            handler.sendMessage(msg);
                        }
                    }, 1000);
                    // The error message is only logged here; what the user sees is left to
                    // ErrorCodeHelper and the formatter.
                    ErrorBean errorBean = JSONTools.fromJSONString(responseInfo.result, ErrorBean.class);
                    if (errorBean != null) {
                        L.e(TAG, "errorBean.getMessage():" + errorBean.getMessage());
                    }
                }
            }

            // The dialog opens for every request, including the typed request that follows an ALL
            // round.
            @Override
            public void onStart() {
                mLoadingDialog.show();
            }

            // A network failure marks the formatter with a connection error and then takes the
            // same delayed path as a server error, with null data.
            @Override
            public void onFailure(HttpException error, String msg) {
                mDataListJson = null;

                mFormater.setServerConnectionError(true);

                // The dialog always closes here, even in the ALL round, since no typed request
                // follows a failure.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
                        // 执行Loading时间
                        Message msg = new Message();
                        msg.obj = mDataListJson;
                        msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
                        handler.sendMessage(msg);
                    }
                }, 1000);

            }
        });
        Log.i(TAG, "request url:" + url);
    }

    /**
     * Shows the result list after a parse. It shows the no-data view again when it was up before
     * the search and the list is still empty.
     */
    private void showResultArea() {
        if (isNodataVisiblePreSearch && (mListItems == null || mListItems.size() <= 0)) {
            mQRHhelper.showNoDataView(false);
        }
        mQRHhelper.getPullListView().setVisibility(View.VISIBLE);

        L.d(TAG, "showResultArea bIsHomeSearch:"+(bIsHomeSearch));
        ll_search_type_top = (LinearLayout) showInMiddle.findViewById(R.id.ll_search_type_top);
        // The tab bar shows only for home searches.
        if(bIsHomeSearch){
            ll_search_type_top.setVisibility(View.VISIBLE);
        }else{
            ll_search_type_top.setVisibility(View.GONE);
        }

        // The header height is worked out again after the tab bar's visibility changes.
        mQRHhelper.recomputDummyHeaderHeight();
    }

    /**
     * INVISIBLE rather than GONE, so the list keeps its layout space while hidden.
     */
    private void hideResultArea() {
        mQRHhelper.getPullListView().setVisibility(View.INVISIBLE);
    }

    /**
     * The last keyword actually searched. back() uses it to tell whether the box was edited since
     * the results were shown.
     */
    private String mKeyWordPreSearch = "";

    /*
     * 全部类型的搜索结果中 item.total 记录了各类型搜索到的数量，
     * 据此决定默认展示哪一类结果
     */

    private void getListItems(String mJSON) {
        //如果是从首页来的搜索，每次搜索所有类型的接口数据，然后再请求具体的某个类型的数据
        switch (mSearchType) {
            // Each typed case builds a new formatter with the current list and adapter. The
            // formatter returns the merged list and its adapter, and empty input steps the page
            // back. For example, if page 2 fails, iPage drops to 1 and the next push requests page
            // 2 again.
            case SEARCH_TYPE_COUPON:
                mFormater = new FormatJSONDataCoupon(mListItems, mPullListView, mListView, mAdapter, mQRHhelper,
                        context);
                // iPage and iPageDefault let the formatter tell a first page, which replaces the
                // list, from a later one, which appends to it.
                mListItems = mFormater.formatResponseJSON(iPage, iPageDefault, mJSON);
                mAdapter = mFormater.getAdapter();
                // Covers all three shapes an empty body can take, including the "null" text the
                // Handler makes from a missing body.
                if (mJSON == null || mJSON.equals("") || mJSON.equals("null")) {
                    iPage--;
                }

                showResultArea();

                break;
            case SEARCH_TYPE_ACTIVE:
                mFormater = new FormatJSONDataActive(mListItems, mPullListView, mListView, mAdapter, mQRHhelper,
                        context);
                mListItems = mFormater.formatResponseJSON(iPage, iPageDefault, mJSON);
                mAdapter = mFormater.getAdapter();
                if (mJSON == null || mJSON.equals("") || mJSON.equals("null")) {
                    iPage--;
                }

                showResultArea();

                break;
            case SEARCH_TYPE_GIFT:
                mFormater = new FormatJSONDataGift(mListItems, mPullListView, mListView, mAdapter, mQRHhelper,
                        context);
                mListItems = mFormater.formatResponseJSON(iPage, iPageDefault, mJSON);
                mAdapter = mFormater.getAdapter();
                if (mJSON == null || mJSON.equals("") || mJSON.equals("null")) {
                    iPage--;
                }

                showResultArea();

                break;
            case SEARCH_TYPE_GOOD:

                mFormater = new FormatJSONDataGood(mListItems, mPullListView, mListView, mAdapter, mQRHhelper, context);
                mListItems = mFormater.formatResponseJSON(iPage, iPageDefault, mJSON);
                mAdapter = mFormater.getAdapter();
                if (mJSON == null || mJSON.equals("") || mJSON.equals("null")) {
                    iPage--;
                }

                showResultArea();

                break;
            case SEARCH_TYPE_SHOP:

                mFormater = new FormatJSONDataShop(mListItems, mPullListView, mListView, mAdapter, mQRHhelper, context);
                mListItems = mFormater.formatResponseJSON(iPage, iPageDefault, mJSON);
                mAdapter = mFormater.getAdapter();
                if (mJSON == null || mJSON.equals("") || mJSON.equals("null")) {
                    iPage--;
                }

                showResultArea();

                break;
            case SEARCH_TYPE_FOOD:

                mFormater = new FormatJSONDataFood(mListItems, mPullListView, mListView, mAdapter, mQRHhelper, context);

                mListItems = mFormater.formatResponseJSON(iPage, iPageDefault, mJSON);
                mAdapter = mFormater.getAdapter();
                if (mJSON == null || mJSON.equals("") || mJSON.equals("null")) {
                    iPage--;
                }

                showResultArea();
                break;

            case SEARCH_TYPE_ALL:

                // Reads the counts from item.total. If item or total is missing, the counts keep
                // their earlier values and the type choice below uses them.
                try {
                    JSONObject jsonObject = new JSONObject(mJSON).getJSONObject("item");
                    JSONObject jsonTotal = jsonObject.getJSONObject("total");
                    // Each count has its own catch, so a missing or non-integer key leaves just
                    // that count unchanged.
                    try {
                        count_gift = jsonTotal.getInt("gift");
                    } catch (Exception e) {
                    }
                    try {
                        count_shop = jsonTotal.getInt("shop");
                    } catch (Exception e) {
                    }
                    try {
                        count_coupon = jsonTotal.getInt("coupon");
                    } catch (Exception e) {
                    }
                    try {
                        count_activity = jsonTotal.getInt("activity");
                    } catch (Exception e) {
                    }
                    try {
                        count_goods = jsonTotal.getInt("goods");
                    } catch (Exception e) {
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // 按优惠券、活动、礼品、商品、商户的顺序选择有数据的类型，都没有时默认展示优惠券
                if (count_coupon > 0)
                    mSearchType = SEARCH_TYPE_COUPON;
                else if (count_activity > 0)
                    mSearchType = SEARCH_TYPE_ACTIVE;
                else if (count_gift > 0)
                    mSearchType = SEARCH_TYPE_GIFT;
                else if (count_goods > 0) {
                    mSearchType = SEARCH_TYPE_GOOD;
                } else if (count_shop > 0) {
                    mSearchType = SEARCH_TYPE_SHOP;
                } else {
                    mSearchType = SEARCH_TYPE_COUPON;
                }
                // Picks the first type with results in the order coupon, activity, gift, goods,
                // shop; with no results it picks coupon. For example, counts coupon 0, activity 3,
                // gift 5 choose the activity tab.
                initTab();
                // Starts the typed request for the chosen type. Because mSearchType is no longer
                // ALL, that response goes to the list instead of back here.
                refreshPull();
                L.d(TAG, "getListItems bIsHomeSearch:"+(bIsHomeSearch));
                // ll_search_type_top must already have been looked up here, which
                // initSearchHistory or initTab does before any result arrives.
                if (bIsHomeSearch) {
                    ll_search_type_top.setVisibility(View.VISIBLE);
                } else {
                    ll_search_type_top.setVisibility(View.GONE);
                }

                break;
        }

    }

    /**
     * Handles cancel and back. If a typed result list is showing and the box was edited since, it
     * restores the last keyword and its results; otherwise it leaves the screen.
     */
    public void back() {

        // The keyboard is hidden only in the restore branch below.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        String textNow = etSearch.getText().toString();

        // For example, after searching "沙发" and typing "床" without searching, back puts "沙发" back
        // instead of leaving. An ALL search always leaves.
        if (mSearchType != SEARCH_TYPE_ALL && !textNow.equals(mKeyWordPreSearch)) {
            imm.hideSoftInputFromWindow(showInMiddle.getWindowToken(), 0);
            etSearch.setText(mKeyWordPreSearch);
            setSelectionOfEditText();
            hideSearchHistory();
            showResultArea();
        } else {
            // A home search resets the box, the saved keyword and the suggestion sections before
            // leaving, so it opens clean next time.
            if (bIsHomeSearch){
                mKeyWordPreSearch = "";
                etSearch.setText("");
                initSearchHistory();
                etSearch.clearFocus();

                // Needs the manager from the two-argument constructor.
                nMiddleManager.goBack();
            }else {
                nMiddleManager.goBack();
            }
        }

    }

    /**
     * Listeners are attached in initSearchArea, initTab and initSearchHistory instead.
     */
    @Override
    protected void setListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This screen always reports id 0.
     */
    @Override
    public int getId() {
        return 0;
    }
}
