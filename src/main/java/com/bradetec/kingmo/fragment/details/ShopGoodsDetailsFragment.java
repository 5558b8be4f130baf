/*
 * Shows one shop item's details on a toolbar screen. The item id comes from the fragment
 * arguments, and a GET request (network first, with a cache callback as well) fetches the item.
 * Gson parses the reply into a GoodsInfo that fills a header view, which is shown as the only row
 * of a pull-to-refresh list with every refresh action turned off. onCreateView fixes the order of
 * setup: toolbar, arguments, inner views, list host, then the request, so every view exists before
 * a callback fills it. The parsed goodsInfo is shared state: the share button and the favourite
 * toggle skip their work while it is null, and the toggle flips its cared flag after a successful
 * POST.
 */
package com.bradetec.kingmo.fragment.details;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.GoodsInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.map.helper.ToastHelper;
import com.bradetec.kingmo.view.richtext.RichText;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

/**
 * 菜单：商品详情
 */
public class ShopGoodsDetailsFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private RelativeLayout mCollect_relative;
    private LinearLayout no_care_linear, care_linear;
    private ImageView giftImageView;
    private TextView giftName, giftJIFen,canMail,canSelf,shopName,shopAdress,webview_text;
    /**
     * Built once in onAttach with full width and a height of three quarters of the screen width,
     * and applied to the cover image only when the item has an icon.
     */
    private LinearLayout.LayoutParams giftImageParams;
    private Dialog mLoadingDialog;
    private LoginHelper mLoginHelper;
    /**
     * goodsId stays 0 when the arguments carry no id; screenWidth is read once at attach time.
     */
    private int goodsId,screenWidth;

    //中间粘性内容
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private LayoutInflater mLayoutInflater;
    private PullToRefreshListView2 mPullListView;
    private ListView mListView;
    private View innerView;
    /**
     * Null until the first parse, and replaced on every parse, even by null when the reply has no
     * item; a parse that throws leaves the previous value.
     */
    private GoodsInfo goodsInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;

        screenWidth = (int)new ScreenUtils(mActivity).getScreenWidth();
        giftImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth*3/4);

        mLoginHelper = new LoginHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_toolbar,container,false);

        mLayoutInflater = inflater;

        setToolBar();

        getParamater();

        initView();

        initPullView();

        requestShopInfo();

        return mView;
    }

    /**
     * Reads the int "id" from a Bundle nested under the key "bundle". If arguments exist but give
     * no positive id, the activity is finished. If there are no arguments at all, nothing is
     * finished and goodsId stays 0.
     */
    private void getParamater() {
        try {
            if(getArguments() != null){
                Bundle bundle = getArguments().getBundle("bundle");
                if(bundle != null){
                    goodsId = bundle.getInt("id",0);
                }
                if(goodsId <= 0){
                    mActivity.finish();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * ToolBarManager is a singleton, so init must bind it to this fragment's mView before the
     * title and buttons are set on it.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity,mView);
        ToolBarManager.getInstance().setTitle(getString(R.string.string_shangpinxiangqing));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //退出当前页面
                mActivity.finish();
            }
        });

        ToolBarManager.getInstance().setRight(R.drawable.share_right_image, new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Sharing needs the loaded item; before the first successful parse a tap does
                // nothing.
                if(goodsInfo != null){
                    OneKeyShareBean onkBean = new OneKeyShareBean();

                    String title = goodsInfo.getName();
                    // A null name leaves both name and description unset in the share bean.
                    if(title != null){
                        onkBean.setDesc(title);
                        onkBean.setName(title);
                    }

                    String shareUrl = "https://m.mall.example/goods/#/info/" + goodsInfo.getId();
                    if(shareUrl != null){
                        onkBean.setUrl(shareUrl);
                    }

                    String shareimageurl = goodsInfo.getIcon();
                    // The icon is used only when it contains an http or https scheme, and https is
                    // rewritten to http; an icon with neither scheme leaves the share image unset.
                    if(shareimageurl != null){
                        //强制把https图片地址转换成http
                        if(shareimageurl.contains("http://") || shareimageurl.contains("https://")){
                            shareimageurl = shareimageurl.replace("https://", "http://");
                            onkBean.setImageurl(shareimageurl);
                        }
                    }

                    // The same goods URL is passed in three argument positions, and the app name
                    // fills one more.
                    ShareSDKHelper.showShare(mActivity,onkBean.getName(),onkBean.getUrl(),onkBean.getUrl(),onkBean.getDesc(),onkBean.getImageurl(),getString(R.string.app_name),onkBean.getUrl());
                }
            }
        });
    }

    private void initView(){
        // Inflated without a parent because it is handed to HomeAdapter as the list's row view
        // instead of being attached here.
        innerView = mLayoutInflater.inflate(R.layout.fragment_goods_details,null,false);//必要的，新的绘制

        giftImageView  = (ImageView) innerView.findViewById(R.id.gift_image);
        giftName = (TextView) innerView.findViewById(R.id.gift_name);
        canMail = (TextView) innerView.findViewById(R.id.can_mail);
        canSelf = (TextView) innerView.findViewById(R.id.can_self);
        giftJIFen = (TextView) innerView.findViewById(R.id.gift_jifen);
        mCollect_relative = (RelativeLayout) innerView.findViewById(R.id.collect_relative);
        no_care_linear = (LinearLayout) innerView.findViewById(R.id.no_care_linear);
        care_linear = (LinearLayout) innerView.findViewById(R.id.care_linear);
        shopName = (TextView) innerView.findViewById(R.id.shop_name);
        shopAdress = (TextView) innerView.findViewById(R.id.shop_address);
        webview_text = (TextView) innerView.findViewById(R.id.webview_text);

        // Only the favourite area gets a click handler; onClick routes it by view id.
        mCollect_relative.setOnClickListener(this);
    }

    /**
     * Relies on mView from onCreateView, because the helper's view is added into the
     * rl_fragment_content container of the toolbar layout.
     */
    private void initPullView() {
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh,0);
        View view = mQRHhelper.createView();
        RelativeLayout homeViewContentContainer = (RelativeLayout)mView.findViewById(R.id.rl_fragment_content);
        homeViewContentContainer.addView(view);

        //隐藏缺省图片
        mQRHhelper.hideNoDataView();

        mListView = mQRHhelper.getListView();

        mPullListView = mQRHhelper.getPullListView();

        //无效掉所有刷新动作
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(false);

        //////////////////////////////////////////////////////
        //监听通知
        ///////////////////////////////////////////////////////
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
            }

            @Override
            public void onPullUpToRefresh() {

            }
        });

        //装载listview过程
        mListView.setAdapter(new HomeAdapter(mActivity,innerView));
    }

    //获取商品详细信息
    private void requestShopInfo() {
        // The dialog opened here is closed by whichever of the three callbacks runs.
        showLoading();

        // The %1$s slot takes goodsId, so an item with id 42 ends its path in /goods/42.
        String url = String.format("https://m.mall.example/jingfeng/api/v1/eshop/goods/%1$s", goodsId);
        //如果登录成功了，则需要拼接上登录的主键ID
        if(mLoginHelper.isLogin()){
            // When logged in, the user id is added as the memberid query parameter.
            url += "?memberid="+mLoginHelper.getUserID();
        }

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();

                //检查是否有错误
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity,responseInfo.result,true);
                if(isSuccess){
                    formatShopJSON(responseInfo.result);
                }else {
                    //退出
                    mActivity.finish();
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // A network failure only dismisses the dialog and changes no view.
                hideLoading();
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                // Cached text is parsed without the ErrorCodeHelper check that network replies
                // get.
                hideLoading();
                formatShopJSON(responseInfo);
            }
        });
    }

    //数据解析
    private void formatShopJSON(String mJSON) {
        // Parses the response, then writes every field into the views built by initView. Any
        // exception is printed, and the views keep whatever they already show.
        try {
            Gson gson = new Gson();
            APIResultInfo<GoodsInfo> apiResultInfo = new APIResultInfo<GoodsInfo>();
            // The TypeToken keeps the generic argument GoodsInfo, which a plain class literal
            // would lose to erasure, so getItem returns a GoodsInfo.
            apiResultInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<GoodsInfo>>(){}.getType());

            goodsInfo = apiResultInfo.getItem();
            if(goodsInfo != null){

                //显示封面图
                String icon = goodsInfo.getIcon();
                if(icon != null){
                    // The computed size is applied only when an icon exists, so without one the
                    // image keeps its layout size.
                    giftImageView.setLayoutParams(giftImageParams);
                    BitmapShowHelper.show(mActivity,giftImageView,goodsInfo.getIcon());
                }

                //显示描述
                giftName.setText(goodsInfo.getName());

                //查询是否收藏
                if(goodsInfo.isCared()){
                    // Exactly one of the two favourite layouts is visible; colleactActivie later
                    // switches the same pair.
                    no_care_linear.setVisibility(View.GONE);
                    care_linear.setVisibility(View.VISIBLE);
                }else {
                    no_care_linear.setVisibility(View.VISIBLE);
                    care_linear.setVisibility(View.GONE);
                }
                //显示商店名称
                if(goodsInfo.getShop() != null){
                    shopName.setText(goodsInfo.getShop().getName());
                    shopAdress.setText(goodsInfo.getShop().getShopLocation());
                }

                //显示具体内容
                if(goodsInfo.getDescription() != null && !goodsInfo.getDescription().equals("")){
                    // A null or empty description leaves webview_text as the layout defines it.
                    RichText.from(goodsInfo.getDescription()).into(webview_text);
                }

                //显示价格
                giftJIFen.setText(mActivity.getString(R.string.money_unit)+goodsInfo.getDiscountPrice());

                // Price precedence: priceDescription wins. Otherwise the discount price is used
                // when the item is discounted and that price is non-null, otherwise the regular
                // price. If none applies, the text set just above stays. Example: description
                // null, discounted, discount price 99 gives the money unit followed by 99.
                String string = goodsInfo.getPriceDescription();
                if(string != null){
                    giftJIFen.setText(string);
                }else {
                    if(goodsInfo.isDiscount() && goodsInfo.getDiscountPrice() != null) {
                        giftJIFen.setText(mActivity.getString(R.string.money_unit) + goodsInfo.getDiscountPrice());
                    }else if(goodsInfo.getPrice() != null){
                        giftJIFen.setText(mActivity.getString(R.string.money_unit) + goodsInfo.getPrice());
                    }
                }
            }

        }catch (Exception e){
            // A parse failure leaves goodsInfo as it was, so share and favourite keep using the
            // previous item.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.collect_relative:
                colleactActivie();
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the favourite for the logged-in user. If the login check fails, or the item has not
     * loaded yet, nothing is sent. The current cared flag chooses between the uncare and care
     * POST, each with an empty body and a URL built from goodsId and the user id. The flag and the
     * two layouts change only after ErrorCodeHelper accepts the reply. A network failure shows a
     * toast, and an error-coded reply leaves the state unchanged.
     */
    private void colleactActivie() {
        //检查登录
        if(mLoginHelper.checkLoginAndShowdialogifnotlogin(false)){
            //商品信息尚未加载时不处理
            if(goodsInfo == null){
                return;
            }
            // The branch follows the local flag, which comes from the last parse or the last
            // successful toggle.
            if(goodsInfo.isCared()){
                // /jingfeng/api/v1/eshop/goods/{id}/uncare/{memberid}
                String url = String.format("https://m.mall.example/jingfeng/api/v1/eshop/goods/%1$s/uncare/%2$s", goodsId, mLoginHelper.getUserID());
                HttpPostOrPutHelper httpGetCacheHelper = new HttpPostOrPutHelper();
                httpGetCacheHelper.httpPOST(url, "", new HttpPostOrPutCallback() {
                    @Override
                    public void onHttpSuccess(ResponseInfo responseInfo) {
                        //检查是否有错误
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result.toString(), true);
                        if(isSuccess){
                            // The local flag and the visibility are updated together, so the next
                            // tap sends the opposite request.
                            goodsInfo.setIsCared(false);
                            no_care_linear.setVisibility(View.VISIBLE);
                            care_linear.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        ToastHelper.showToastShort(mActivity,"取消收藏失败");
                    }
                });
            }else {
                //收藏
                // /jingfeng/api/v1/eshop/goods/{id}/care/{memberid}
                String url = String.format("https://m.mall.example/jingfeng/api/v1/eshop/goods/%1$s/care/%2$s", goodsId, mLoginHelper.getUserID());
                HttpPostOrPutHelper httpGetCacheHelper = new HttpPostOrPutHelper();
                httpGetCacheHelper.httpPOST(url, "", new HttpPostOrPutCallback() {
                    @Override
                    public void onHttpSuccess(ResponseInfo responseInfo) {
                        //检查是否有错误
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result.toString(), true);
                        if(isSuccess){
                            // Mirrors the uncare branch: after a successful care POST the flag
                            // becomes true and care_linear is shown.
                            goodsInfo.setIsCared(true);
                            no_care_linear.setVisibility(View.GONE);
                            care_linear.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        ToastHelper.showToastShort(mActivity,"收藏失败");
                    }
                });
            }
        }

    }


    /**
     * Any exception thrown while showing the dialog is printed rather than passed on.
     */
    private void showLoading(){
        try {
            if(mLoadingDialog != null){
                mLoadingDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Dismisses only a dialog that is showing, so repeated calls from several callbacks do no
     * harm.
     */
    private void hideLoading(){
        try {
            if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                mLoadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
