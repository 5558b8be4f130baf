/*
 * Shows a paged, pull-to-refresh list of goods, either for one shop (when a positive shop id
 * arrives in the arguments) or for the whole store filtered by goods type and one of three
 * category rows. onCreateView reads the arguments, builds the list and its hiding header through
 * the quick-return helper, sets the toolbar, then runs refreshPull. refreshPull reloads the banner
 * ad, clears the list, requests page zero and refetches the filter lists. The filter popups write
 * mSelectedTypeId or mSelectedCate and call refreshPull again, while pull-up raises iPage and
 * appends the next page. Every request goes through getUrl, which rebuilds mRequstUrl from the
 * current page and filters, and formatJSON merges each response into mInfoList and the single
 * adapter.
 */
package com.bradetec.kingmo.fragment.eshop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.adapter.eshop.ShangPinAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.bean.Type;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.MyPopupWindow;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both filter tabs; the popup row callbacks are inner classes
 * that write the shared selection fields and trigger a full reload.
 */
public class ShangPinFragment extends Fragment implements View.OnClickListener{
    
    /**页面名称变量**/
    private final String mPageName ;
    
    /**父activity对象**/
    private FragmentActivity mActivity;
    
    /**文件根视图和tab中引入view**/
    private View mView;
    
    /**商品列表基础类**/
    LoginHelper mLoginHelper;
    /**
     * Builds the pull list plus the header that hides on scroll, and owns the no-data view and the
     * dummy header height that the ad callback recomputes.
     */
    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    /**数据类型List**/
    private List<Goods> mInfoList=null;
    /**数据的adapter**/
    private BaseAdapter mAdapter;
    
    /**
     * Both list references come from mQRHhelper in initView; mListView receives the adapter, and
     * mPullListView receives the has-more-data state.
     */
    ListView mListView;
    PullToRefreshListView2 mPullListView;
    
    /**
     * Rebuilt from every goods response, but handed to ShangPinAdapter only when the adapter is
     * created; reassigning the field later does not change the reference the adapter was given.
     */
    APIHostInfo apiHostInfo;
    
    /**网络页码基础变量**/
    private int iPage = 0;
    /**
     * Sent as the pagesize query value on every list request.
     */
    private final int iPageSize = 20;
    /**
     * First page index; formatJSON compares iPage against it to tell a first load from a
     * load-more.
     */
    private final int iPageDefault = 0;
    
    /**Log基础变量**/
    private final String TAG = "TabGoodsFragment";
    
    /**筛选条件变量选择值**/
    int mSelectedTypeId = 0;
    /**
     * Holds the row index picked in the category popup. getUrl switches on it plus one, the
     * row's cateMap key, and changeTabTextShow uses it as an index into mListItems2.
     */
    int mSelectedCate = 0;
    
    /**数据加载Loading**/
    private Dialog mLoadingDialog;
    
    /**获取数据的Json**/
    private String mDataListJson;
    /**
     * Set true only by the HTTP failure callback and false by both success paths; formatJSON
     * passes it to setHasMoreData and showNoDataView so they can tell a connection error from an
     * empty result.
     */
    private Boolean mServerConnectionError=false;
    
    /**请求url**/
    private String mRequstUrl;
    
    /**筛选条件控件和数据变量**/
    private RelativeLayout mViewGroupType;
    /**
     * These filter bar views are assigned only in the else branch of initTopTabBar, so they remain
     * null when the bar is hidden in shop mode.
     */
    private TextView mTextViewType;
    private ImageView mImageViewTypeOn;
    private ImageView mImageViewTypeOff;
    private RelativeLayout mViewGroupCat;
    private TextView mTextViewCat;
    private ImageView mImageViewCatOn;
    private ImageView mImageViewCatOff;
    
    /**
     * Type popup rows: row 0 is the "all" string and row i is the name of mListTypes element i-1,
     * in server order.
     */
    private List<String> mListItems1;
    /**
     * Category popup rows in cateMap key order, so row i corresponds to key i+1.
     */
    private List<String> mListItems2;
    /**
     * Replaced on every showPopupWindow call; while it is showing, a tap on either tab only
     * dismisses it.
     */
    private MyPopupWindow pop;
    
    /**店铺类型的数据类**/
    List<Type> mListTypes=new ArrayList<Type>();
    
    /**
     * A positive value selects the shop goods URL in getUrl, the shop title in setToolBar, and
     * hides the filter bar.
     */
    private int mShopId=0;
    
    // 广告轮播
    private AdBannerScroller adBannerView;
    
    /**
     * Rebuilt on every refreshPull; LinkedHashMap keeps insertion order, so the rows in
     * mListItems2 line up with keys 1 to 3.
     */
    private Map<Integer, String> cateMap;
    
    /**
     * Root view created by mQRHhelper and added to the content container; the filter bar views are
     * looked up inside it.
     */
    private RelativeLayout showInMiddle;
    private ViewGroup viewContainer;

    /**
     * 构造函数，并定义当前页面名称
     */
    public ShangPinFragment() {
        super();

        // 定义当前页面名称
        mPageName = this.getClass().getName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be a FragmentActivity, otherwise this cast throws
        // ClassCastException.
        mActivity = (FragmentActivity) context;
        // 初始化登陆帮助类
        mLoginHelper = new LoginHelper(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_goods, container, false);
        // Arguments are read first because initTopTabBar and the first request inside initView,
        // and setToolBar afterwards, all depend on mShopId and mSelectedTypeId.
        getParamater();
        initView();
        setToolBar();
        return mView;
    }
    
    /**
     * 页面初始化时，接收参数(筛选类型)
     */
    private void getParamater() {
        // The values sit in a nested bundle under the key "bundle"; missing keys fall back to 0,
        // meaning no shop and all types, and any exception leaves both fields at their defaults.
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if(bundle!=null){
                    mSelectedTypeId=bundle.getInt("typeid", 0);
                    mShopId=bundle.getInt("shopid", 0);
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 加载toolbar
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        if(mShopId>0){
            ToolBarManager.getInstance().setTitle(
                    mActivity.getString(R.string.fragment_goods_shop_title));
        }else{
            ToolBarManager.getInstance().setTitle(
                    mActivity.getString(R.string.fragment_taojingpin_title));
        }
        
        // The back arrow is added only when the host is not MainActivity, and it finishes the host
        // activity.
        if (!(mActivity instanceof MainActivity)) {
            ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
                                                 new View.OnClickListener() {
                                                     public void onClick(
                                                             View v) {
                                                         ShangPinFragment.this.mActivity.finish();
                                                     }
                                                 });
        }
    }
    
    /**
     * 初始化列表界面.
     */
    private void initView() {
        viewContainer = (ViewGroup) mView.findViewById(R.id.content);
        
        // The helper inflates the top layout and treats the view with the adBannerView id as the
        // header that hides on scroll.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.activity_tab_goods_top,R.id.adBannerView);
        showInMiddle = (RelativeLayout) mQRHhelper.createView();
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        
        // The layout's adBannerView must be an AdBannerScroller, or this cast fails.
        adBannerView =(AdBannerScroller) mQRHhelper.getHeaderWillHide();
        
        // Pull-down runs the full reload from page 0, and pull-up loads the next page onto the
        // current list.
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
        // Created before the first refreshPull because requestList shows this dialog.
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);

        // 设置listview的背景颜色
        mListView.setBackgroundColor(getResources().getColor(
                R.color.backgroundColor));
        viewContainer.addView(showInMiddle);
        /************************* 添加筛选条件条 ***********************/
        // 公用tab模块，需要引入tab模块的view布局，以及对应的变量，和对应筛选条件出现的对话框
        initTopTabBar();
        // The first load takes the same path as a pull-down refresh.
        refreshPull();
    }
    
    /**
     * 页面刷新时，初始化筛选条件文字，以及弹出窗的文字集合，并根据上面顶部传的类型id（mSelectedTypeId）
     * 进行选中
     */
    private void getTabFilterData(){
        // requestType finishes asynchronously, so mListItems1 can still be null or hold the
        // previous types until its response arrives; initFilterCat runs synchronously.
        requestType();
        initFilterCat();
    }
    
    /**
     * resetList must come before requestData so getUrl asks for page 0 and formatJSON starts a new
     * list and adapter instead of appending to the old one.
     */
    private void refreshPull() {
        if (adBannerView != null) {
            new AdHelper(mActivity, adBannerView).loadGoodAd(false, new myAdCallback());
        }
        resetList();
        requestData();
        getTabFilterData();
    }
    
    /**
     * iPage is raised before the request so getUrl asks for the next page; formatJSON lowers it
     * again when the response is null. For example, after page 0 a pull-up requests page 1, and on
     * failure iPage returns to 0.
     */
    private void refreshPush() {
        iPage++;
        requestData();
    }
    
    /**
     * Clearing the adapter makes formatJSON create a new ShangPinAdapter and set it on the list
     * instead of notifying the old one.
     */
    private void resetList(){
        mInfoList = null;
        mAdapter = null;
        iPage = iPageDefault;
    }
    
   
    
    /**
     * Fills cateMap with keys 1 to 3 and copies its values in order into a new mListItems2.
     */
    private void initFilterCat(){
        
        cateMap = new LinkedHashMap<Integer,String>();
        cateMap.put(1, mActivity.getResources().getString(R.string.good_tab_cat_1));
        cateMap.put(2, mActivity.getResources().getString(R.string.good_tab_new));
        cateMap.put(3, mActivity.getResources().getString(R.string.good_tab_discount));
       
        if(cateMap!=null){
            mListItems2=new ArrayList<String>();
            Iterator iter = cateMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object val = entry.getValue();
                mListItems2.add(String.valueOf(val));
            }
        }
    }
    
    /**
     * The network callback and the cache callback both feed formatJSONOfTypes, while an HTTP
     * failure leaves mListTypes and mListItems1 as they were.
     */
    private void requestType() {
        String url = "https://m.mall.example/mall/api/v1/eshop/goods/type";
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(
                mActivity);
        httpGetCacheHelper.loadFromHttpFirst(url,
                new HttpGetCacheCallback<String>() {

                    @Override
                    public void onHttpSuccess(
                            ResponseInfo<String> responseInfo) {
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
     * Parses an APIResultInfo of Type items; mListTypes is replaced even when the items are null,
     * but mListItems1 is rebuilt only for a non-null list, and parse errors are caught and
     * printed.
     */
    private void formatJSONOfTypes(String mJSON){
        try {
            // 解析Json
            Gson gson = new Gson();
            APIResultInfo<List<Type>> apiInfo = (APIResultInfo<List<Type>>) gson
                    .fromJson(mJSON,
                            new TypeToken<APIResultInfo<List<Type>>>() {
                            }.getType());

            mListTypes=apiInfo.getItems();
            

            if(mListTypes!=null){
                mListItems1=new ArrayList<String>();
                mListItems1.add(getString(R.string.all));
                
                for(Type loanTypeInfo:mListTypes){
                    String name=loanTypeInfo.getName();
                    mListItems1.add(name);
                    
                    // When the preselected type id from the arguments turns up in the list, the
                    // type tab label is updated to show it.
                    if(mSelectedTypeId>0&&loanTypeInfo.getId()==mSelectedTypeId){
                        changeTabTextShow();
                    }
                }
            }

            
        } catch (Exception e) {

            e.printStackTrace();

        }
    }
    
    
    /**
     * The type label shows the name of the type whose id matches mSelectedTypeId, or the default
     * label when no type is selected, and it stays unchanged if no id matches. The category label
     * shows row mSelectedCate, so a value of 2 shows the third entry of mListItems2, or the
     * default label for row 0.
     */
    private void changeTabTextShow(){
        if(mListItems1!=null){
            if(mSelectedTypeId>0&&mListTypes!=null){
                for(Type curr:mListTypes){
                    if(curr!=null){
                        if(curr.getId()==mSelectedTypeId){
                            String txt=curr.getName();
                            mTextViewType.setText(txt);
                            break;
                        }
                    }
                }
            }else{
                mTextViewType.setText(getString(R.string.good_tab_type));
            }
        }
        
        if(mListItems2!=null){
            if(mSelectedCate>0){
                String txt=mListItems2.get(mSelectedCate);
                mTextViewCat.setText(txt);
            }else{
                mTextViewCat.setText(getString(R.string.good_tab_cat_1));
            }
        }
    }
    
    
    
            
    /**
     * In shop mode, when ll_top is present, the whole bar is hidden and none of the tab views or
     * listeners are set up.
     */
    private void initTopTabBar() {
        LinearLayout ll_top=(LinearLayout) showInMiddle.findViewById(R.id.ll_top);
        if(ll_top != null && mShopId>0){
            ll_top.setVisibility(View.GONE);
        
        }else{
            mViewGroupType = (RelativeLayout) showInMiddle.findViewById(R.id.rl_type);
            mTextViewType = (TextView) showInMiddle.findViewById(R.id.tv_bar_type);
            mImageViewTypeOn = (ImageView) showInMiddle.findViewById(R.id.iv_bar_type_on);
            mImageViewTypeOff = (ImageView) showInMiddle.findViewById(R.id.iv_bar_type_off);
            
            mViewGroupType.setOnClickListener(this);
            
            mViewGroupCat = (RelativeLayout) showInMiddle.findViewById(R.id.rl_cat);
            mTextViewCat = (TextView) showInMiddle.findViewById(R.id.tv_bar_cat);
            mImageViewCatOn = (ImageView) showInMiddle.findViewById(R.id.iv_bar_cat_on);
            mImageViewCatOff = (ImageView) showInMiddle.findViewById(R.id.iv_bar_cat_off);
            
            mViewGroupCat.setOnClickListener(this);
        }
    }
    
    /**
     * FastClickUtil drops taps that follow too closely on a previous one, so rapid taps cannot
     * open or toggle popups twice.
     */
    @Override
    public void onClick(View v) {
        // 防止用户短时间内点击多次出现的异常情况
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.rl_type:
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        // The highlighted row is the selected type's index plus one, to skip the
                        // "all" row. For example, if the selected id belongs to mListTypes element
                        // 2, row 3 is highlighted. With no type selected, row 0 is highlighted.
                        if(mSelectedTypeId>0){
                            if(mListTypes!=null){
                                for(Type curr:mListTypes){
                                    if(curr!=null){
                                        if(curr.getId()==mSelectedTypeId){
                                            showPopupWindow(mListItems1,
                                                    mListTypes.indexOf(curr)+1, mViewGroupType,
                                                    new MyPopupWindowCallbackTab1());
                                        }
                                    }
                                }
                            }
                        }else{
                            showPopupWindow(mListItems1,
                                    0, mViewGroupType,
                                    new MyPopupWindowCallbackTab1());
                        }
                    }
                    break;
                case R.id.rl_cat:
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        // Category rows and mSelectedCate use the same indexing, so the stored
                        // value is passed directly as the highlighted row.
                        showPopupWindow(mListItems2, mSelectedCate, mViewGroupCat, new MyPopupWindowCallbackTab2());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Flips the type tab's arrow icons as its popup opens and closes, and maps the chosen row back
     * to a type id.
     */
    private class MyPopupWindowCallbackTab1 implements MyPopupWindowCallback {
        @Override
        public void onDismiss() {
            mImageViewTypeOn.setVisibility(View.VISIBLE);
            mImageViewTypeOff.setVisibility(View.GONE);
        }

        @Override
        public void onShow() {
            mImageViewTypeOn.setVisibility(View.GONE);
            mImageViewTypeOff.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(int position) {
            // Row 0 clears the type filter; row p selects the id of the mListTypes element whose
            // indexOf result plus one equals p, and indexOf returns the first element equal to it.
            if(position>0){
                for(Type curr:mListTypes){
                    if(curr!=null){
                        if(mListTypes.indexOf(curr)+1==position){
                            mSelectedTypeId=curr.getId();
                        }
                    }
                }
            }else{
                mSelectedTypeId=0;
            }
            
            // The label is updated first, then the list reloads from page 0 with the new type.
            changeTabTextShow();
            refreshPull();
        }
    }

    private class MyPopupWindowCallbackTab2 implements MyPopupWindowCallback {
        @Override
        public void onDismiss() {
            mImageViewCatOn.setVisibility(View.VISIBLE);
            mImageViewCatOff.setVisibility(View.GONE);
        }

        @Override
        public void onShow() {
            mImageViewCatOn.setVisibility(View.GONE);
            mImageViewCatOff.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(int position) {
            // The row index is stored unchanged; getUrl adds one to it to get the cateMap key.
            mSelectedCate=position;
            
            changeTabTextShow();
            refreshPull();
        }
    }
 // 显示下拉列表 动态计算宽度
    private void showPopupWindow(List<String> listSortsTabs,
            int selectedItem, View mGuiGe,
            MyPopupWindowCallback myPopupWindowCallback) {
        // The popup is half the screen wide and receives the rows, the highlighted row and two
        // text colours; it replaces any previous pop reference.
        pop = new MyPopupWindow(mActivity, listSortsTabs,
                myPopupWindowCallback,
                (int) new ScreenUtils(mActivity).getScreenWidth() / 2,
                selectedItem, mActivity
                        .getResources().getColor(R.color.textColorContent),
                mActivity.getResources().getColor(R.color.textColorLowgrey));
        // The popup drops down beneath the tab view that was tapped.
        pop.showAsDropDown(mGuiGe);
    }
    
    /**
     * Builds mRequstUrl from mShopId, mSelectedCate, mSelectedTypeId and iPage. In shop mode the
     * shop id goes into the path and only page and pagesize are added, so shop 7 on page 0 ends in
     * ?page=0&pagesize=20. Otherwise each category base URL already contains a query, so the &
     * branch runs. For example, mSelectedCate 1 on page 2 with type 5 takes case 2 and ends in
     * &page=2&pagesize=20&type=5.
     */
    private void getUrl() {
        
        if (mShopId > 0) {

            mRequstUrl = String.format(
                    "https://m.mall.example/mall/api/v1/shop/%1$s/goods", mShopId);
            if (mRequstUrl.contains("?")) {
                mRequstUrl = mRequstUrl + "&"
                        + "page=" + iPage + "&"
                        + "pagesize=" + iPageSize;
            } else {
                mRequstUrl = mRequstUrl + "?"
                        + "page=" + iPage + "&"
                        + "pagesize=" + iPageSize;
            }
            
        }else{
            // The popup row index is shifted by one to match the cateMap keys 1 to 3.
            switch (mSelectedCate + 1) {
                case 1:
    
                    mRequstUrl = "https://m.mall.example/mall/api/v1/eshop/goods/list?sortby=&discount=false&needprice=false";
                    if (mRequstUrl.contains("?")) {
                        mRequstUrl = mRequstUrl + "&"
                                + "page=" + iPage + "&"
                                + "pagesize=" + iPageSize
                                + "&" + "type=" + mSelectedTypeId;
                    } else {
                        mRequstUrl = mRequstUrl + "?"
                                + "page=" + iPage + "&"
                                + "pagesize=" + iPageSize
                                + "&" + "type=" + mSelectedTypeId;
                    }
                    break;
    
                case 2:
                    
                    mRequstUrl = "https://m.mall.example/mall/api/v1/eshop/goods/list?sortby=date&discount=false&needprice=false";
                    if (mRequstUrl.contains("?")) {
                        mRequstUrl = mRequstUrl + "&"
                                + "page=" + iPage + "&"
                                + "pagesize=" + iPageSize
                                + "&" + "type=" + mSelectedTypeId;
                    } else {
                        mRequstUrl = mRequstUrl + "?"
                                + "page=" + iPage + "&"
                                + "pagesize=" + iPageSize
                                + "&" + "type=" + mSelectedTypeId;
                    }
                    break;
                        
                case 3:
                    
                    // This case asks for discount sorting with discount=true, on a path without
                    // the eshop segment that the other cases use.
                    mRequstUrl = "https://m.mall.example/mall/api/v1/goods/list?sortby=discount&discount=true&needprice=false";
                    if (mRequstUrl.contains("?")) {
                        mRequstUrl = mRequstUrl + "&"
                                + "page=" + iPage + "&"
                                + "pagesize=" + iPageSize
                                + "&" + "type=" + mSelectedTypeId;
                    } else {
                        mRequstUrl = mRequstUrl + "?"
                                + "page=" + iPage + "&"
                                + "pagesize=" + iPageSize
                                + "&" + "type=" + mSelectedTypeId;
                    }
                    
                    break;
    
                default:
                    
                    // Any value not handled above uses the same URL as case 1.
                    mRequstUrl = "https://m.mall.example/mall/api/v1/eshop/goods/list?sortby=&discount=false&needprice=false";
                    if (mRequstUrl.contains("?")) {
                        mRequstUrl = mRequstUrl + "&"
                                + "page=" + iPage + "&"
                                + "pagesize=" + iPageSize
                                + "&" + "type=" + mSelectedTypeId;
                    } else {
                        mRequstUrl = mRequstUrl + "?"
                                + "page=" + iPage + "&"
                                + "pagesize=" + iPageSize
                                + "&" + "type=" + mSelectedTypeId;
                    }
                    break;
            }
        
        }
        
    }

    /**
     * 根据搜索条件请求网络数据
     */
    private void requestData() {
        // getUrl must run first because requestList reads the URL from the mRequstUrl field.
        getUrl();
        requestList(mRequstUrl);
    }

    private void showLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Shows the loading dialog, then passes the network or cache result through ErrorCodeHelper; a
     * result it rejects is treated as null, so formatJSON handles it like an empty response.
     */
    private void requestList(String url) {
        showLoading();
        
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(
                mActivity);
        httpGetCacheHelper.loadFromHttpFirst(url,
                new HttpGetCacheCallback<String>() {

                    @Override
                    public void onHttpSuccess(
                            ResponseInfo<String> responseInfo) {

                        hideLoading();
                        mServerConnectionError=false;
                        // 判断网络返回的结果是否合法，不合法时按无数据处理
                        Boolean isSuccess = ErrorCodeHelper
                                .checkSuccessOrError(mActivity,
                                        responseInfo.result, false);

                        if (isSuccess) {
                            mDataListJson = responseInfo.result;
                        } else {
                            mDataListJson = null;
                        }

                        formatJSON(mDataListJson);
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {

                        // A failed request clears the JSON and sets the error flag, so formatJSON
                        // marks no more data, rolls iPage back on a load-more, or shows the error
                        // no-data view.
                        hideLoading();
                        mDataListJson = null;
                        mServerConnectionError=true;
                        formatJSON(mDataListJson);
                    }

                    // A cached result clears the error flag and is validated the same way as a
                    // network result before it is parsed.
                    @Override
                    public void onCacheSuccess(String responseInfo) {
                        mServerConnectionError=false;
                        // 判断网络返回的结果是否合法，不合法时按无数据处理
                        Boolean isSuccess = ErrorCodeHelper
                                .checkSuccessOrError(mActivity,
                                        responseInfo, false);

                        if (isSuccess) {
                            mDataListJson = responseInfo;
                        } else {
                            mDataListJson = null;
                        }
                        mLoadingDialog.cancel();

                        formatJSON(mDataListJson);
                    }

                });
        
        // Logged right after the request starts; the callbacks run later.
        Log.i(TAG, "request url:"+url);
    }

    /**
     * Parses a goods page into mInfoList and refreshes the list; a null JSON string skips parsing,
     * and any exception is caught and printed.
     */
    private void formatJSON(String mJSON) {
        try {
            
            if (mJSON != null) {
            
                // 解析Json
                Gson gson = new Gson();
                APIResultInfo<List<Goods>> apiInfo = (APIResultInfo<List<Goods>>) gson
                        .fromJson(mJSON,
                                new TypeToken<APIResultInfo<List<Goods>>>() {
                                }.getType());

                // Host details for this response, which the adapter receives when it is created.
                apiHostInfo=new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
                List<Goods> list = apiInfo.getItems();

                // On a first load the page list itself becomes mInfoList; later pages are appended
                // to it.
                if (list != null) {
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }
                }

                // A non-empty page keeps load-more enabled; an empty page turns it off only on a
                // load-more, and on a first load the no-data view below handles that case instead.
                if (list != null && list.size() > 0) {
                    mPullListView.setHasMoreData(true);
                } else if (iPage > iPageDefault) {
                    mPullListView.setHasMoreData(false,mServerConnectionError);
                }
            } else if (iPage > iPageDefault) {
                mPullListView.setHasMoreData(false,mServerConnectionError);
                iPage--;
            }
            // The adapter is created once after each reset and only notified for later pages; an
            // empty list shows the no-data view with the error flag.
            if (mInfoList != null && mInfoList.size() > 0) {
                if (mAdapter == null) {
                    mAdapter = new ShangPinAdapter(mActivity, mInfoList,
                            apiHostInfo);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mQRHhelper.hideNoDataView();
            } else {
                    mQRHhelper.showNoDataView(mServerConnectionError);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**当离开本页面时，友盟统计end**/
    @Override
    public void onPause() {
        super.onPause();

        // LifeCycleManager decides whether this pause counts; if it does, MobclickAgent page
        // tracking ends and the banner is paused.
        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onPause")) {

            MobclickAgent.onPageEnd(mPageName);
            if (adBannerView != null) {
                adBannerView.onPause();
            }
        }
    }

    /**当进入本页面时，友盟统计start**/
    @Override
    public void onResume() {
        super.onResume();

        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onResume")) {

            // On a counted resume, page tracking restarts and the banner reloads with true, where
            // refreshPull passes false.
            MobclickAgent.onPageStart(mPageName);
            if (adBannerView != null) {
                new AdHelper(mActivity, adBannerView).loadGoodAd(true, new myAdCallback());
            }
        }
    }
    
    /**
     * Only adEnd does any work: it recomputes the helper's dummy header height once the banner ad
     * load ends.
     */
    public class myAdCallback implements AdHelper.AdCallback {
        @Override
        public void adShow() {
        }

        @Override
        public void adStart() {

        }
        @Override
        public void adEnd() {
            mQRHhelper.recomputDummyHeaderHeight();
        }

       
    }
}
