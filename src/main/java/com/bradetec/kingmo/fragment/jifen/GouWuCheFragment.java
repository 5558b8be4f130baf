/*
 * Shows the member's points-mall shopping cart in a pull-to-refresh list, keeps a running credit
 * total and item count for the selected lines, and starts checkout. Cart pages are fetched from
 * the cart list endpoint and parsed into mInfoList, the same list object the adapter shows. The
 * adapter reports selection changes back through GouWuCheSelectCallback, which updates the bottom
 * bar and dTotalCredit. Checkout runs in a fixed order: login check, minimum-quantity check,
 * membership card lookup, balance lookup against dTotalCredit, a confirmation dialog, then the
 * payment page. Each onResume obtains or binds a cart id before reloading the list from page zero.
 */
package com.bradetec.kingmo.fragment.jifen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.jifen.GouWuCheAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CardItemInfo;
import com.bradetec.kingmo.bean.Gift;
import com.bradetec.kingmo.bean.GiftCartItemInfo;
import com.bradetec.kingmo.bean.GiftOrderPaymentRequest;
import com.bradetec.kingmo.bean.GiftOrderRequestInfo;
import com.bradetec.kingmo.bean.GiftSuit;
import com.bradetec.kingmo.bean.MemberBalanceInfo;
import com.bradetec.kingmo.bean.PayOrdreInfo;
import com.bradetec.kingmo.bean.membercard.MemberCardInfo;
import com.bradetec.kingmo.callback.GetCartidOrBindCallback;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.fragment.MyMemberCardFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.JiFenShangChengHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListViewSlide;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListViewSlide;
import com.bradetec.library.view.slidelistview.SlideListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车界面
 */
public class GouWuCheFragment extends BaseFragment implements View.OnClickListener {

    /**
     * First page index. resetRequest restores iPage to it, and formatJSON treats any higher page
     * as a follow-up page when deciding whether more data exists.
     */
    private final int iPageDefault = 0;

    private View mView;

    /**
     * Advanced by the pull-up callback and sent as the page query parameter. iPageSize is sent as
     * pagesize.
     */
    private int iPage = iPageDefault;
    private int iPageSize = 20;

    /**
     * Builds the list views and owns the no-data view that formatJSON shows or hides.
     */
    private QuickReturnHeaderHelperOfPTRListViewSlide mQRHhelper;
    /**
     * Rebuilt from each parsed list response and handed to the adapter only when the adapter is
     * first created.
     */
    private APIHostInfo apiHostInfo;

    private PullToRefreshListViewSlide mPullListView;
    private SlideListView mListView;
    private LinearLayout mViewContainer;
    /**
     * Cart lines accumulated across pages. It is null until a response carries a non-null item
     * list, and resetRequest sets it back to null. The adapter is built on this same object, so
     * items added by later pages appear after notifyDataSetChanged.
     */
    private List<GiftCartItemInfo> mInfoList;
    private GouWuCheAdapter mAdapter;

    private FragmentActivity mActivity;
    /**
     * Null until the first request finishes. Set just before formatJSON runs so the no-data and
     * no-more-data views can tell a network failure from an empty cart.
     */
    private Boolean mServerConnectionError;
    private Dialog mLoadingDialog;
    private JiFenShangChengHelper mJiFenShangChengHelper;

    private CheckBox chk_bottom_all;
    /**
     * Tracks whether every line is selected. The bottom checkbox and its row toggle it, and
     * gouwucheSelectChange recomputes it from the adapter's reported selection.
     */
    private boolean isCheckedAll = false;

    private LinearLayout ll_bottom_jifen;
    private TextView tv_bottom_jifen;

    /**
     * Sum of credits for the selected lines, rebuilt whenever a non-empty selection is reported.
     * The balance check and the confirmation dialog both read it.
     */
    private double dTotalCredit = 0;

    private Button btn_bottom_duihuan;

    private LoginHelper mLoginHelper;

    private LinearLayout chn_linear;


    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the fragment. Every message, whatever its what value, resets paging and reloads the cart
     * from page zero. MyThread posts these messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //收到消息后执行的操作
            resetRequest();
            requestList();
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a FragmentActivity and throws ClassCastException otherwise. The
        // dialog and helpers are built here because onCreateView and onResume use them.
        mActivity = (FragmentActivity) context;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
        mJiFenShangChengHelper = new JiFenShangChengHelper(mActivity);

        mLoginHelper = new LoginHelper(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_jifenshangcheng_gouwuche, container, false);
        // setToolBar reads mActivity, which onAttach has already set.
        setToolBar();
        initView();
        return mView;
    }

    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListViewSlide(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Only pull-down refresh is enabled, so the list is normally reloaded from page zero
        // instead of being paged.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);
        mPullListView.setBackgroundResource(R.color.backgroundColor);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {//下拉刷新
                // Resetting first makes the response replace the list rather than append to it.
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {//上拉刷新数据
                // Requests the next page. formatJSON appends its items to mInfoList.
                iPage++;
                requestList();
            }
        });

        chk_bottom_all = (CheckBox) mView.findViewById(R.id.chk_bottom_all);
        // Toggles between select-all and select-none. isCheckedAll only flips once an adapter
        // exists, so a tap before the first load changes only the checkbox's own checked state.
        chk_bottom_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCheckedAll) {
                    if (mAdapter != null) {
                        mAdapter.unSelectAll();
                        isCheckedAll = false;
                    }
                } else {
                    if (mAdapter != null) {
                        mAdapter.selectAll();
                        isCheckedAll = true;
                    }
                }
            }
        });
        ll_bottom_jifen = (LinearLayout) mView.findViewById(R.id.ll_bottom_jifen);
        tv_bottom_jifen = (TextView) mView.findViewById(R.id.tv_bottom_jifen);
        btn_bottom_duihuan = (Button) mView.findViewById(R.id.btn_bottom_duihuan);

        chn_linear = (LinearLayout) mView.findViewById(R.id.chn_linear);
        // Same toggle as the checkbox, so a tap anywhere on the row behaves the same way. Both
        // listeners flip isCheckedAll and must stay in step.
        chn_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCheckedAll) {
                    if (mAdapter != null) {
                        mAdapter.unSelectAll();
                        isCheckedAll = false;
                    }
                } else {
                    if (mAdapter != null) {
                        mAdapter.selectAll();
                        isCheckedAll = true;
                    }
                }
            }
        });


        btn_bottom_duihuan.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bottom_duihuan:
                //判断用户是否登录
                if (!mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
                    return;
                }
                if (mInfoList != null && mInfoList.size() > 0) {
                    // The adapter is created in the same formatJSON pass that first fills
                    // mInfoList.
                    List<Integer> mSelectedId = mAdapter.getSeletedId();
                    if (mSelectedId != null && mSelectedId.size() > 0) {
                        // Orders only when every selected line meets its minimum quantity.
                        // Otherwise checkMinExchangeNum has already shown the reasons.
                        boolean flag = checkMinExchangeNum(mSelectedId);
                        if (flag) {
                            order(mSelectedId);//下单
                        }

                    } else {
                        ToastHelper.showToastShort(mActivity, getString(R.string.fragment_cshop_gouwuche_qingxuanze));
                    }
                } else {
                    ToastHelper.showToastShort(mActivity, getString(R.string.fragment_gouwuche_shayemeiyou));
                }
                break;
        }

    }

    /**
     * 验证最小兑换数量
     *
     * @param mSelectedId
     * @return
     */
    private boolean checkMinExchangeNum(List<Integer> mSelectedId) {
        boolean checkSuccess = true;
        // Starts with a heading and gains one line per failing gift.
        String tip = getString(R.string.fragment_cshop_gouwuche_qiduishuliangyaoqiu);

        if (mInfoList != null && mInfoList.size() > 0) {
            if (mSelectedId != null && mSelectedId.size() > 0) {
                for (GiftCartItemInfo giftCartItemInfo : mInfoList) {
                    // Lines with no gift or no gift name are skipped, so they can never fail the
                    // check.
                    if (giftCartItemInfo != null && giftCartItemInfo.getGift() != null && giftCartItemInfo.getGift().getName() != null) {
                        for (Integer integer : mSelectedId) {
                            if (integer != null && giftCartItemInfo.getId() == integer) {
                                // Example: a gift with minimum 3 and count 2 fails. Its name plus
                                // the formatted minimum is appended to the tip.
                                if (giftCartItemInfo.getGift().getMinExchangeNum() > giftCartItemInfo.getCount()) {
                                    checkSuccess = false;
                                    String msg = giftCartItemInfo.getGift().getName() + String.format(getString(R.string.fragment_cshop_gouwuche_qiduishuliang), giftCartItemInfo.getGift().getMinExchangeNum());
                                    tip = tip + '\n' + msg;
                                }
                                // Stops scanning the selection once this line's id has been
                                // matched.
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Informational dialog only; both buttons do nothing and the caller receives false.
        if (!checkSuccess) {
            //提示
            SweetDialogHelper.showNormalDialog(mActivity, null, tip, false, new SweetDialogHelper.SweetDialogClickCallback() {
                @Override
                public void onClickConfirm() {

                }

                @Override
                public void onClickCancel() {

                }
            });
        }
        return checkSuccess;
    }

    /**
     * 下单
     *
     * @param mSelectedId 用户选择兑换的商品ID
     */
    private void order(final List<Integer> mSelectedId) {
        // Step one: look up the member card. Every branch below ends the flow except the
        // sufficient-balance path.
        checkMemberCRMCardInfo(new HttpGetCacheCallback() {

            public void resolveResult(String result) {
                // Closes the loading dialog that checkMemberCRMCardInfo opened.
                hideLoading();
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, true);
                if (isSuccess == true) {
                    //解析数据
                    Gson gson = new Gson();
                    Type type = new TypeToken<APIResultInfo<MemberCardInfo>>() {
                    }.getType();
                    APIResultInfo<MemberCardInfo> apiResult = gson.fromJson(result, type);
                    final MemberCardInfo memberCardInfo = apiResult.getItem();
                    // A null item means the member has no card. The dialog below offers to open
                    // the member card screen.
                    if (memberCardInfo != null) {
                        // A card with a null or empty phone stops checkout with an informational
                        // dialog.
                        if (memberCardInfo.getPhone() == null || memberCardInfo.getPhone().equals("")) {
                            //用户未留手机号
                            SweetDialogHelper.showNormalDialog(mActivity, null, getString(R.string.fragment_cshop_gouwuche_weiliushoujihaotishi), false, getString(R.string.cancel), getString(R.string.ok), new SweetDialogHelper.SweetDialogClickCallback() {
                                @Override
                                public void onClickConfirm() {

                                }

                                @Override
                                public void onClickCancel() {

                                }
                            }, false);

                        } else {
                            //对接口校验积分
                            checkMemberCRMCardBalance(new HttpGetCacheCallback<String>() {

                                public void resolveResult(String responseInfo) {
                                    hideLoading();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<APIResultInfo<MemberBalanceInfo>>() {
                                    }.getType();
                                    APIResultInfo<MemberBalanceInfo> apiResult = gson.fromJson(responseInfo, type);
                                    MemberBalanceInfo memberBalanceInfo = apiResult.getItem();
                                    // Credit falls back to 0 when the balance is missing or does
                                    // not parse. The check then only passes if the selection costs 0
                                    // credits. Equal amounts pass: with credit 500 and a total of
                                    // 500, the order goes ahead.
                                    Double credit = 0d;
                                    try {
                                        credit = Double.parseDouble(memberBalanceInfo.getAccounts().getCredit());
                                    } catch (NumberFormatException | NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                    // Example: credit 300 against a total of 500 shows the
                                    // insufficient-credit dialog with 500 formatted in.
                                    if (credit < dTotalCredit) {
                                        //积分不足
                                        SweetDialogHelper.showNormalDialog(mActivity
                                                , null
                                                , String.format(getString(R.string.fragment_cshop_gouwuche_jifenbuzu)
                                                        , dTotalCredit)
                                                , false
                                                , getString(R.string.cancel)
                                                , getString(R.string.ok)
                                                , new SweetDialogHelper.SweetDialogClickCallback() {
                                                    @Override
                                                    public void onClickConfirm() {

                                                    }

                                                    @Override
                                                    public void onClickCancel() {

                                                    }
                                                }, false);


                                    } else {
                                        //正常去结算下单即可
                                        goShouhuofangshi(mSelectedId, dTotalCredit, memberCardInfo);
                                    }
                                }

                                @Override
                                public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                                    String result = responseInfo.result;
                                    resolveResult(result);
                                }

                                @Override
                                public void onHttpFailure(HttpException error, String msg) {
                                    hideLoading();
                                }

                                @Override
                                public void onCacheSuccess(String responseInfo) {
                                    // Only hides loading, so the balance comparison runs only on a
                                    // fresh HTTP response.
                                    hideLoading();
                                }
                            });

                        }
                    } else {
                        //用户未开卡
                        SweetDialogHelper.showNormalDialog(mActivity, null, getString(R.string.fragment_cshop_gouwuche_feihuiyuan), true, getString(R.string.cancel), getString(R.string.fragment_title_WoDeHuiYuanKa), new SweetDialogHelper.SweetDialogClickCallback() {
                            @Override
                            public void onClickConfirm() {
                                //我的会员卡
                                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MyMemberCardFragment.class, null);
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        }, false);

                    }
                }
            }

            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                // Uses the raw callback type, so the result is converted with toString before
                // parsing.
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                // A cached card lookup is fed through the same path, so checkout can continue from
                // cache.
                resolveResult(responseInfo);
            }
        });
    }

    /**
     * Confirming the credit amount moves on to the payment page. Cancelling ends checkout.
     */
    private void goShouhuofangshi(final List<Integer> mSelectedId, final double dTotalCredit, MemberCardInfo memberCardInfo) {
        //弹窗选择用户是否使用积分
        SweetDialogHelper.showNormalDialog(mActivity
                , null
                , String.format(getString(R.string.fragment_cshop_gouwuche_shifouduihuan), dTotalCredit)
                , true
                , getString(R.string.cancel)
                , getString(R.string.fragment_cshop_gouwuche_shifouduihuan_jixu)
                , new SweetDialogHelper.SweetDialogClickCallback() {
                    @Override
                    public void onClickConfirm() {
                        //跳转到结算页
                        goToGiftPick(mSelectedId);
                    }

                    @Override
                    public void onClickCancel() {


                    }
                }, false);

    }

    private void goToGiftPick(List<Integer> mSelectedId) {
        // Collects the selected lines whose gift pick method is selfpickup as id and name pairs.
        // Example: with ids 7 and 9 selected and only 9 marked selfpickup, the list holds one
        // entry with id "9".
        List<CardItemInfo> ziPickList = new ArrayList<>();
        for (GiftCartItemInfo giftCartItemInfo : mInfoList) {
            if (mSelectedId.contains(giftCartItemInfo.getId()) && giftCartItemInfo.getGift().getPickMethod().equals("selfpickup")) {
                CardItemInfo cardItemInfo = new CardItemInfo();
                cardItemInfo.setId(String.valueOf(giftCartItemInfo.getId()));
                cardItemInfo.setName(giftCartItemInfo.getGift().getName());
                ziPickList.add(cardItemInfo);
            }
        }
        // Passes all selected ids along with the self-pickup subset.
        new TemplatePagesHelper(mActivity).goActivityCshopPay(mActivity, mSelectedId, ziPickList, "cshop", null);
    }


    /**
     * Builds and posts an order request for the given cart lines, fixed to self pickup and the app
     * client source, with one payment entry.
     */
    public void order(List<Integer> cartItemIds, double price) {
        //用户登录下单
        if (!mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
            return;
        }
        try {
            GiftOrderRequestInfo giftOrderRequestInfo = new GiftOrderRequestInfo();
            giftOrderRequestInfo.setPickMethod("selfpickup");
            giftOrderRequestInfo.setCartItemIds(cartItemIds);
            giftOrderRequestInfo.setClientSource("app");
            giftOrderRequestInfo.setDescription("购物");
            giftOrderRequestInfo.setMallId(LibraryMallHelper.getMallId(mActivity));
            // Converts the numeric user id to a string by concatenation.
            giftOrderRequestInfo.setMemberId(mLoginHelper.getUserID() + "");

            List<GiftOrderPaymentRequest> giftOrderPaymentRequests = new ArrayList<>();
            GiftOrderPaymentRequest giftOrderPaymentRequest = new GiftOrderPaymentRequest();

            giftOrderPaymentRequests.add(giftOrderPaymentRequest);

            giftOrderRequestInfo.setOrderPayments(giftOrderPaymentRequests);


            String param = new Gson().toJson(giftOrderRequestInfo);

            HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();

            // Loading is shown before the post and hidden in both callbacks.
            showLoading();
            httpPostOrPutHelper.httpPOST(String.format("https://mall.example/jingfeng/api/v1/cshop/orders", new JiFenShangChengHelper(mActivity).getCartId())
                    , param
                    , new HttpPostOrPutCallback<String>() {
                        @Override
                        public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                            hideLoading();
                            // On success, parses the created order and opens its payment page
                            // using the order id.
                            boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                            if (isSuccess) {
                                Gson gson = new Gson();
                                APIResultInfo<PayOrdreInfo> apiResultInfo = new APIResultInfo<>();
                                Type type = new TypeToken<APIResultInfo<PayOrdreInfo>>() {
                                }.getType();
                                apiResultInfo = gson.fromJson(responseInfo.result.toString(), type);
                                PayOrdreInfo payOrdreInfo = apiResultInfo.getItem();

                                new TemplatePagesHelper(mActivity).goActivityPayOrderPay(mActivity, payOrdreInfo.getId(), "cshop", null);
                                // Starts MyThread, which from then on makes the handler reload the
                                // cart every two seconds.
                                new Thread(new MyThread()).start();
                            }
                        }

                        @Override
                        public void onHttpFailure(HttpException error, String msg) {
                            hideLoading();
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 验证用户是否绑定会员卡
     */
    public void checkMemberCRMCardInfo(HttpGetCacheCallback callback) {
        int userId = mLoginHelper.getUserID();
        // The int user id fills the %1$s slot as a decimal string.
        String url = String.format("https://mall.example/jingfeng/api/v1/member/%1$s/mall/crm/vipcard", userId);
        showLoading();
        HttpGetCacheHelper mHttpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // The callback can receive onHttpSuccess, onHttpFailure or onCacheSuccess. The caller's
        // handlers must hide the loading dialog opened just above.
        mHttpGetCacheHelper.loadFromHttpFirst(url, callback);

    }

    /**
     * 验证积分是否够用
     * @param callback
     */
    public void checkMemberCRMCardBalance(HttpGetCacheCallback callback) {
        int userId = mLoginHelper.getUserID();
        // Same pattern as the card lookup, against the balance path.
        String url = String.format("https://mall.example/jingfeng/api/v1/member/%1$s/mall/crm/balance", userId);
        showLoading();
        HttpGetCacheHelper mHttpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        mHttpGetCacheHelper.loadFromHttpFirst(url, callback);
    }





    /**
     * Nulling both makes the next formatJSON replace the list and build a new adapter, which
     * selects everything, instead of appending.
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }

    private void requestList() {
        showLoading();
        String url = String.format("https://mall.example/jingfeng/api/v1/cshop/cart/%1$s/list", mJiFenShangChengHelper.getCartId());
        // The format above never produces a '?', so the else branch applies. Example: page 0 gives
        // ".../list?page=0&pagesize=20".
        if (url.contains("?")) {
            url = url + "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            url = url + "?page=" + iPage + "&pagesize=" + iPageSize;
        }
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // Cart contents are read from the network only. onCacheSuccess just closes the dialog.
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                mServerConnectionError = false;
                String result = responseInfo.result;
                formatJSON(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // Marked as a connection error before formatJSON(null). That call skips parsing
                // and, with no items loaded, shows the no-data view in its error form.
                mServerConnectionError = true;
                hideLoading();
                formatJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();
            }
        });

    }

    private void formatJSON(String mJSON) {
        try {
            if (mJSON != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<APIResultInfo<List<GiftCartItemInfo>>>() {
                }.getType();
                APIResultInfo<List<GiftCartItemInfo>> apiInfo = gson.fromJson(mJSON, type);
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
                //接口返回信息
                List<GiftCartItemInfo> list = apiInfo.getItems();

                //购物车数据集合
                if (list != null) {
                    // The first page keeps the parsed list object itself. Later pages are appended
                    // to it.
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }
                }

                // A non-empty page keeps paging open. An empty page after the first one closes it.
                // An empty first page changes nothing here.
                if (list != null && list.size() > 0) {
                    mPullListView.setHasMoreData(true);
                } else if (iPage > iPageDefault) {
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                }
            }

            if (mInfoList != null && mInfoList.size() > 0) {
                // One adapter per reset. It is created with everything selected, so each fresh
                // load starts with all lines chosen.
                if (mAdapter == null) {
                    mAdapter = new GouWuCheAdapter(mActivity, mInfoList, apiHostInfo, new GouWuCheSelectCallback() {
                        @Override
                        public void selectChange(List<Integer> selected) {
                            gouwucheSelectChange(selected);
                        }

                        @Override
                        public void freshList() {
                            // The adapter asks for a full reload from page zero through this
                            // callback.
                            resetRequest();
                            requestList();
                        }
                    });
                    mListView.setAdapter(mAdapter);
                    mAdapter.selectAll();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mQRHhelper.hideNoDataView();
            } else {
                // An empty cart clears the bottom bar: checkbox unchecked, credit row hidden,
                // plain checkout label.
                mQRHhelper.showNoDataView(mServerConnectionError);
                chk_bottom_all.setChecked(false);
                ll_bottom_jifen.setVisibility(View.GONE);
                btn_bottom_duihuan.setText("结算");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 购物车的状态变化
     *
     * @param selected
     */
    private void gouwucheSelectChange(List<Integer> selected) {
        // Only a non-empty selection over a non-empty cart updates totals. Anything else resets
        // the bar in the else branch.
        if (selected != null && selected.size() > 0 && mInfoList != null && mInfoList.size() > 0) {
            // Equal sizes count as all selected, which relies on the selected ids being distinct.
            if (mInfoList.size() == selected.size()) {
                isCheckedAll = true;
                chk_bottom_all.setChecked(true);
            } else {
                isCheckedAll = false;
                chk_bottom_all.setChecked(false);

            }
            //总积分
            dTotalCredit = 0;
            //总兑换件数
            int count = 0;

            // Each selected id is matched to its cart line. Its count is added to the item total,
            // and its gift and suit credits, each times the count, are added to dTotalCredit.
            for (int i = 0; i < selected.size(); i++) {
                int sId = 0;
                try {
                    // A null id fails unboxing here, and the catch below skips that id.
                    sId = selected.get(i);
                    for (GiftCartItemInfo giftCartItemInfo : mInfoList) {

                        if (giftCartItemInfo != null && giftCartItemInfo.getId() == (sId)) {

                            count += giftCartItemInfo.getCount();

                            Gift gift = giftCartItemInfo.getGift();
                            GiftSuit giftSuit = giftCartItemInfo.getSuit();

                            if (gift != null) {
                                // Example: use credit "120" with count 3 adds 360. A suit total of
                                // "50" on the same line adds another 150. A parse failure skips
                                // the rest of that line, but its count has already been added.
                                dTotalCredit += Double.parseDouble(gift.getUseCredit()) * giftCartItemInfo.getCount();
                            }
                            if (giftSuit != null) {
                                dTotalCredit += Double.parseDouble(giftSuit.getTotalCredit()) * giftCartItemInfo.getCount();
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //设置积分
            if (dTotalCredit > 0) {
                // Up to two decimals with no trailing zeros: 360.5 prints as "360.5" and 360.0 as
                // "360".
                DecimalFormat decimalFormat = new DecimalFormat("0.##");

                tv_bottom_jifen.setText("" + decimalFormat.format(dTotalCredit));
                ll_bottom_jifen.setVisibility(View.VISIBLE);
            } else {
                tv_bottom_jifen.setText("0");
                ll_bottom_jifen.setVisibility(View.GONE);
            }

            //设置结算的数量
            if (count > 0) {
                // The count fills the format slot of the checkout label.
                btn_bottom_duihuan.setText(String.format(getString(R.string.fragment_cshop_gouwuche_jijian), count));
            } else {
                btn_bottom_duihuan.setText("结算");
            }

        } else {
            btn_bottom_duihuan.setText("结算");
            ll_bottom_jifen.setVisibility(View.GONE);
            isCheckedAll = false;
            chk_bottom_all.setChecked(false);

        }


    }


    /**
     * Errors from showing the dialog are printed and ignored, as are errors from hiding it below.
     */
    private void showLoading() {
        try {
            mLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            mLoadingDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Closes any open loading dialog when the fragment stops.
            mLoadingDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_gouwuche_title));
        // The back arrow finishes the host activity.
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
    }

    /**
     * 友盟计数
     */
    private final String mPageName = getClass().getName();

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        try {
            //重启购物车界面时
            mJiFenShangChengHelper.getCartidOrBind(new GetCartidOrBindCallback() {
                @Override
                public void end() {
                    resetRequest();
                    requestList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The adapter reports the current selection as cart line ids through selectChange, and
     * requests a full reload through freshList.
     */
    public interface GouWuCheSelectCallback {
        /**
         * 用户选择商品变化
         *
         * @param selected
         */
        void selectChange(List<Integer> selected);

        /**
         * 刷新购物车列表
         */
        void freshList();
    }


    /**
     * Loops with no exit condition: it sleeps two seconds, then posts a message with what set to
     * 1. An interrupt is printed and the loop carries on.
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    //通过sleep方法来让他两秒执行一次。
                    Thread.sleep(2000);
                    //创建消息对象。
                    Message msg = new Message();
                    msg.what = 1;//表示消息标记
                    handler.sendMessage(msg);//发送消息。
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
