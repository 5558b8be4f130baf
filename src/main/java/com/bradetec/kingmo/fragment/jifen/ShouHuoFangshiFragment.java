/*
 * Drives a screen where the member picks one of two delivery methods for points-gift cart items,
 * enters an address when METHOD_YOUJI is chosen, confirms the phone with an SMS code, and then
 * places the order. Fragment arguments supply the selected cart item ids, the full cart as JSON,
 * the credit total and the member card. The saved address list is fetched on creation, and its
 * first entry fills the form. Submitting under METHOD_YOUJI first adds or updates the address over
 * HTTP, then verifies the SMS code, then posts the order; under METHOD_ZITING it goes straight to
 * verification. A background thread counts down the resend button through a main-thread Handler,
 * while the flags isThreadRunFlag and checkAuthAfterAddressLoad coordinate the timer and the
 * reload that follows adding a new address.
 */
package com.bradetec.kingmo.fragment.jifen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.AddressInfo;
import com.bradetec.kingmo.bean.ErrorBean;
import com.bradetec.kingmo.bean.GiftCartItemInfo;
import com.bradetec.kingmo.bean.GiftOrderPaymentRequest;
import com.bradetec.kingmo.bean.GiftOrderRequestInfo;
import com.bradetec.kingmo.bean.membercard.MemberCardInfo;
import com.bradetec.kingmo.helper.JiFenShangChengHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.StrUtil;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements OnClickListener itself, so the two method tabs, the countdown button and the submit
 * button all go through one onClick switch on view id.
 */
public class ShouHuoFangshiFragment extends Fragment implements View.OnClickListener{

    /**
     * The class name is the page key for the analytics start/end pair in onResume and onPause.
     */
    private final String mPageName = getClass().getName();

    Activity mActivity;
    View mView;
    Dialog mLoadingDialog;

    LoginHelper mLoginHelper;
    private final int METHOD_ZITING = 1;
    private final int METHOD_YOUJI = 2;
    /**
     * Starts as METHOD_YOUJI, but onCreateView calls selectZiti, so the screen opens with
     * METHOD_ZITING selected. order maps METHOD_YOUJI to pick method "express" and any other value
     * to "selfpickup".
     */
    int selectMethod = METHOD_YOUJI;
    MemberCardInfo memberCardInfo;
    /**
     * The first entry of the member's saved address list, or null until one loads. While it is
     * null, submit adds a new address instead of editing this one; its id becomes the order's
     * address id.
     */
    AddressInfo addressInfo;

    TextView tv_type_ziti,tv_type_youji;
    View ll_zhichi_ziti,ll_zhichi_youji,ll_buzhichi_youji,ll_address_add,ll_address;
    TextView tv_phone,tv_remark;
    TextView tv_bunengyouji;
    Button btn_submit;
    EditText et_address,et_sms_authcode;
    LinearLayout ll_address_container;
    TextView tv_shouhuoren;

    Button mButtonTimerdown;
    /**
     * isThreadRunFlag lets the countdown loop keep running. mCountTimerdown holds the seconds
     * left: the timer thread decrements it, and startButtonTimer resets it to 60.
     */
    private boolean isThreadRunFlag = false;
    private int mCountTimerdown = 60;
    /**
     * A new value is generated on each send request and reused by requestSMSVerify, so
     * verification always carries the id of the most recent send.
     */
    String captchaId;//验证码id

    /**
     * dTotalCredit becomes the value of the single crmcredit payment. mSelectedId lists the cart
     * item ids being ordered, and checkYouji uses it to filter mInfoList.
     */
    double dTotalCredit;
    List<GiftCartItemInfo> mInfoList;
    List<Integer> mSelectedId;

    private Handler handler;
    /**
     * Set only after a new address is added, so the reload in getAddressInfo continues to SMS
     * verification once the new address and its id are known. It is cleared when that reload's
     * HTTP request succeeds or fails.
     */
    private boolean checkAuthAfterAddressLoad = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The login helper and loading dialog are built here, before onCreateView, because
        // getAddressInfo and showLoading use them during view creation.
        this.mActivity = activity;
        mLoginHelper = new LoginHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_jifenshangcheng_shouhuofangshi, container, false);

        // getParamater must run before initView, which reads memberCardInfo for the phone text.
        // selectZiti runs after initView because it toggles views that initView looked up.
        getParamater();
        this.setToolBar();
        initView();
        getAddressInfo();
        initHandler();
        selectZiti();
        return mView;
    }

    /**
     * Reads the nested "bundle" argument. The "list_selectid" entry is a parcelable list whose
     * first element is itself the id list, which is why it uses get(0) and a raw cast. Any
     * exception is printed and leaves the remaining fields null or zero.
     */
    private void getParamater(){
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                mSelectedId = (List) bundle.getParcelableArrayList("list_selectid").get(0);
                String json = bundle.getString("list_all");
                // The cart arrives as JSON and is rebuilt with a TypeToken, so Gson produces
                // GiftCartItemInfo elements instead of generic maps.
                mInfoList = new Gson().fromJson(json, new TypeToken<List<GiftCartItemInfo>>(){}.getType());
                dTotalCredit = bundle.getDouble("totalCredit");
                memberCardInfo = (MemberCardInfo) bundle.getSerializable("memberCardInfo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取收货地址信息
     */
    private void getAddressInfo() {
        showLoading();
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // Of the three callbacks, only onHttpSuccess resumes a pending checkAuthCode; a cached
        // reply only refreshes the form.
        httpGetCacheHelper.loadFromHttpFirst(String.format("https://m.shop.example/jingfeng/api/v1/member/%1$s/delivery/addresses", mLoginHelper.getUserID()), new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                formatJSONAddressInfo(responseInfo.result);
                if (checkAuthAfterAddressLoad) {
                    // The flag is cleared before checkAuthCode runs, so a later plain reload does
                    // not start verification again.
                    checkAuthAfterAddressLoad = false;
                    checkAuthCode();
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
                // Dropping the flag on failure stops verification from starting; the user has to
                // submit again.
                checkAuthAfterAddressLoad = false;
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();
                formatJSONAddressInfo(responseInfo);
            }
        });
    }

    /**
     * Parses the API envelope and keeps only the first address. An empty or missing list leaves
     * addressInfo as it was, and unparsable JSON is printed and ignored.
     */
    private void formatJSONAddressInfo(String mJSON) {
        try {
            APIResultInfo<List<AddressInfo>> apiResultInfo = new Gson().fromJson(mJSON, new TypeToken<APIResultInfo<List<AddressInfo>>>() {
            }.getType());
            List<AddressInfo> addressInfoList = apiResultInfo.getItems();
            if (addressInfoList != null && addressInfoList.size() > 0) {
                addressInfo = addressInfoList.get(0);
                showAddressInfo();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the address field and moves the cursor to its end. The receiver name comes from the
     * address's contract if present, otherwise from the member card name; with neither,
     * tv_shouhuoren keeps its layout text.
     */
    private void showAddressInfo(){
        if(addressInfo!=null && addressInfo.getAddress()!=null) {
            et_address.setText(addressInfo.getAddress());
            Editable etext = et_address.getText();
            Selection.setSelection(etext, etext.length());
        }
        if(addressInfo!=null && addressInfo.getContract()!=null){
            tv_shouhuoren.setText(addressInfo.getContract());
        }
        else{
            if(memberCardInfo!=null && memberCardInfo.getName()!=null){
                tv_shouhuoren.setText(memberCardInfo.getName());
            }
        }
    }

    private void initView(){
        tv_type_ziti = (TextView) mView.findViewById(R.id.tv_type_ziti);
        tv_type_ziti.setOnClickListener(this);
        tv_type_youji = (TextView) mView.findViewById(R.id.tv_type_youji);
        tv_type_youji.setOnClickListener(this);

        ll_zhichi_ziti = mView.findViewById(R.id.ll_zhichi_ziti);
        ll_zhichi_youji = mView.findViewById(R.id.ll_zhichi_youji);
        ll_buzhichi_youji = mView.findViewById(R.id.ll_buzhichi_youji);
        ll_address_add = mView.findViewById(R.id.ll_address_add);
        ll_address = mView.findViewById(R.id.ll_address);

        tv_phone = (TextView) mView.findViewById(R.id.tv_time);
        tv_remark = (TextView) mView.findViewById(R.id.tv_remark);

        mButtonTimerdown = (Button) mView.findViewById(R.id.btn_count_down);
        mButtonTimerdown.setOnClickListener(this);

        btn_submit = (Button) mView.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        tv_bunengyouji = (TextView) mView.findViewById(R.id.tv_bunengyouji);
        et_address = (EditText) mView.findViewById(R.id.et_address);

        et_sms_authcode = (EditText) mView.findViewById(R.id.et_sms_authcode);

        ll_address_container = (LinearLayout) mView.findViewById(R.id.ll_address_container);

        tv_shouhuoren = (TextView) mView.findViewById(R.id.tv_shouhuoren);

        // Needs memberCardInfo from getParamater. The remark text is a string resource with the
        // phone number appended.
        if(memberCardInfo!=null && memberCardInfo.getPhone()!=null){
            tv_phone.setText(memberCardInfo.getPhone());
            tv_remark.setText(this.getString(R.string.fragment_shouhuofangshi_remark)+ memberCardInfo.getPhone());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_count_down:
                // A code is sent only when the member card phone passes StrUtil.isPhone; otherwise
                // a toast is shown and no request is made.
                String phone = memberCardInfo.getPhone();
                if (StrUtil.isPhone(phone)) {
                    requestHttpSendSMSCode();
                } else {
                    ToastHelper.showToastShort(mActivity,this.getString(R.string.fragment_shouhuofangshi_shoujihaomayichang));
                }
                break;
            case R.id.tv_type_ziti:
                selectZiti();
                break;
            case R.id.tv_type_youji:
                selectYouji();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    /**
     * Turns the METHOD_ZITING tab on and the other tab off, shows only the ll_zhichi_ziti panel
     * and hides the address container, so submit skips the address step.
     */
    private void selectZiti(){
        tv_type_ziti.setBackgroundResource(R.drawable.activity_type_on);
        tv_type_ziti.setTextAppearance(mActivity, R.style.SelectTypeOn);
        tv_type_youji.setBackgroundResource(R.drawable.activity_type_off);
        tv_type_youji.setTextAppearance(mActivity, R.style.SelectTypeOff);

        selectMethod = METHOD_ZITING;
        ll_zhichi_ziti.setVisibility(View.VISIBLE);
        ll_zhichi_youji.setVisibility(View.GONE);
        ll_buzhichi_youji.setVisibility(View.GONE);
        ll_address_container.setVisibility(View.GONE);
    }

    /**
     * Shows the address container, then lets checkYouji choose which panel appears. If no selected
     * item allows "express", checkYouji switches straight back through selectZiti.
     */
    private void selectYouji() {
        tv_type_youji.setBackgroundResource(R.drawable.activity_type_on);
        tv_type_youji.setTextAppearance(mActivity, R.style.SelectTypeOn);
        tv_type_ziti.setBackgroundResource(R.drawable.activity_type_off);
        tv_type_ziti.setTextAppearance(mActivity, R.style.SelectTypeOff);

        selectMethod = METHOD_YOUJI;
        ll_address_container.setVisibility(View.VISIBLE);
        checkYouji();
    }

    @Override
    public void onStop() {
        // Cancels the loading dialog when the fragment stops. Later callbacks call hideLoading,
        // which checks isShowing before dismissing.
        mLoadingDialog.cancel();
        super.onStop();
    }

    /**
     * Exceptions thrown by show are printed and swallowed instead of reaching the network callback
     * that called this.
     */
    private void showLoading() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that is currently showing; exceptions are printed and swallowed.
     */
    private void hideLoading() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Disables the countdown button until the reply arrives and creates a fresh captchaId, a UUID
     * with its dashes removed (32 hex characters). On success it sets the run flag and starts the
     * 60-second timer; on an error body or HTTP failure it re-enables the button so the user can
     * retry.
     */
    private void requestHttpSendSMSCode() {
        showLoading();
        mButtonTimerdown.setEnabled(false);
        String phone = memberCardInfo.getPhone();
        captchaId = UUID.randomUUID().toString().trim().replace("-", "");
        String smsSendPostParms = mLoginHelper.getHttpPostJSONOfSMSCode(phone, captchaId);
        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
        httpPostOrPutHelper.httpPOST("https://m.shop.example/jingfeng/api/v1/smscaptcha/send", smsSendPostParms, new HttpPostOrPutCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                // Passes false here, unlike the other checks in this class; this method then
                // parses the error body itself and shows its message as a toast.
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, false);
                if (isSuccess) {
                    ToastHelper.showToastShort(mActivity, getString(R.string.input_code_send_success));
                    isThreadRunFlag = true;
                    startButtonTimer();
                } else {
                    ErrorBean errorBean = JSONTools.fromJSONString(responseInfo.result, ErrorBean.class);
                    if (errorBean != null) {
                        L.i("errorBean.getMessage()",errorBean.getMessage());
                        ToastHelper.showToastShort(mActivity, errorBean.getMessage());
                    }
                    mButtonTimerdown.setEnabled(true);
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
                ToastHelper.showToastShort(mActivity, getString(R.string.input_code_send_error));
                mButtonTimerdown.setEnabled(true);
            }
        });
    }

    /**
     * 开启定时函数
     */
    public void startButtonTimer() {

        mCountTimerdown = 60;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //  只要在循环内就可以跳出，否则无法跳出
                while (mCountTimerdown > 0 && isThreadRunFlag) {
                    handler.obtainMessage(0xab, mCountTimerdown, 0).sendToTarget();// 子线程中不去处理UI，在handler中处理
                    --mCountTimerdown;
                    SystemClock.sleep(1000);
                }
                handler.sendEmptyMessage(0xaa);
            }
        }).start();
    }

    /**
     * Created on the main thread in onCreateView, so messages from the timer thread are handled
     * there. Both cases check isAdded, because getString and getResources throw once the fragment
     * is no longer attached.
     */
    private void initHandler(){
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0xaa:
                        if(isAdded()) {
                            mButtonTimerdown.setEnabled(true);
                            mButtonTimerdown.setBackgroundResource(R.drawable.btn_cancel_selector_2_0);
                            mButtonTimerdown.setText(getString(R.string.input_code_send_button));
                        }
                        break;
                    case 0xab:
                        if(isAdded()) {
                            mButtonTimerdown.setEnabled(false);
                            // setTextSize with one argument reads the value as sp, so the pixel
                            // dimension is converted back with UnitUtil.px2dip first.
                            mButtonTimerdown.setTextSize(UnitUtil.px2dip(mActivity, mActivity.getResources().getDimensionPixelSize(R.dimen.font14)));
                            mButtonTimerdown.setTextColor(getResources().getColor(R.color.btn_cancel_2_0_text_color));
                            mButtonTimerdown.setBackgroundResource(R.drawable.btn_cancel_pressed_shape);
                            // For arg1 = 45 the button shows "45" followed by the countdown suffix
                            // string.
                            mButtonTimerdown.setText(msg.arg1 + getString(R.string.input_code_send_button_countdown));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Only checks that the code is non-blank after trimming. An empty code shows a toast and
     * returns false.
     */
    public boolean isAuth() {
        boolean flag = true;
        if (et_sms_authcode.getText().toString().trim().equals("")) {
            ToastHelper.showToastShort(mActivity, this.getString(R.string.input_code_null));
            flag = false;
        }
        return flag;
    }
    /**
     * Under METHOD_YOUJI the typed address must be non-empty. The address is then added if none is
     * known, or updated in place, and SMS verification follows only after that request succeeds.
     * Under METHOD_ZITING verification starts at once, and the order uses whatever addressInfo
     * already holds, if anything.
     */
    private void submit(){

        if(selectMethod==METHOD_YOUJI){
            final String address = et_address.getText().toString();
            final String shouhuoren = tv_shouhuoren.getText().toString();
            // The typed text, not the loaded address, is what gets saved; an empty field stops
            // submit with a toast.
            if(address==null || address.equals("")){
                ToastHelper.showToastShort(mActivity, getString(R.string.fragment_shouhuofangshi_shouhuodizhi));
                return;
            }

            if(addressInfo==null){
                // The new address uses the member card phone and the receiver name currently
                // shown. An exception while filling it is printed, and the partly filled object is
                // still posted.
                AddressInfo addAddressInfo = new AddressInfo();
                try {
                    addAddressInfo.setMemberId(mLoginHelper.getUserID());
                    addAddressInfo.setAddress(address);
                    addAddressInfo.setPhone(memberCardInfo.getPhone());
                    addAddressInfo.setContract(shouhuoren);
                }catch (Exception e){
                    e.printStackTrace();
                }
                showLoading();
                addressAdd(addAddressInfo, new HttpPostOrPutCallback<String>() {
                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        hideLoading();
                        boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                        if(isSuccess){

                            // Reloads the saved addresses so addressInfo picks up the new entry
                            // and its id for the order. checkAuthCode runs once this reload
                            // has finished.
                            checkAuthAfterAddressLoad = true;
                            getAddressInfo();
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        hideLoading();
                    }
                });
            }
            else{
                // The loaded address object is changed in place before the PUT, so addressInfo
                // keeps the typed values even if the request fails.
                addressInfo.setAddress(address);
                addressInfo.setContract(shouhuoren);
                showLoading();
                addressEdit(addressInfo, new HttpPostOrPutCallback<String>() {
                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        hideLoading();
                        boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                        if(isSuccess){
                            checkAuthCode();
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        hideLoading();
                    }
                });
            }
        }
        else{
            checkAuthCode();
        }
    }

    /**
     * Serialises the whole AddressInfo with Gson and POSTs it to the member's address collection.
     * Exceptions while building the request are printed and not passed to the callback.
     */
    private void addressAdd(AddressInfo addAddressInfo, HttpPostOrPutCallback<String> callback) {
        try {
            HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
            String params = new Gson().toJson(addAddressInfo);
            httpPostOrPutHelper.httpPOST(String.format("https://m.shop.example/jingfeng/api/v1/member/%1$s/delivery/addresses", mLoginHelper.getUserID()), params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PUTs to the address collection with the address id as the last path segment, so addressInfo
     * needs a server id from an earlier load.
     */
    private void addressEdit(AddressInfo addressInfo, HttpPostOrPutCallback<String> callback) {
        try {
            HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
            String params = new Gson().toJson(addressInfo);
            httpPostOrPutHelper.httpPUT(String.format("https://m.shop.example/jingfeng/api/v1/member/%1$s/delivery/addresses/%2$s", mLoginHelper.getUserID(), addressInfo.getId()), params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every submit path reaches verification through this method. It reads the trimmed code and
     * passes it on only if isAuth accepts it.
     */
    private void checkAuthCode(){
        String authcode = et_sms_authcode.getText().toString().trim();
        if(isAuth()){
            requestSMSVerify(authcode);
        }
    }

    /**
     * 检查短信的验证码
     */
    private void requestSMSVerify(String authcode){
        String phone = memberCardInfo.getPhone();
        String smsCheckPostParms = mLoginHelper.getHttpPostJSONOfSMSCodeCheck(authcode, captchaId, phone);
        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
        showLoading();
        httpPostOrPutHelper.httpPOST("https://m.shop.example/jingfeng/api/v1/smscaptcha/verify", smsCheckPostParms, new HttpPostOrPutCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                if (isSuccess) {
                    smsCheckSuccess();
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
                ToastHelper.showToastShort(mActivity, getString(R.string.input_checkcode_fail));
            }
        });
    }

    private void smsCheckSuccess(){
        order(mSelectedId, dTotalCredit);
    }

    /**
     * Runs only when the login helper reports a logged-in member. It builds one order for the
     * given cart item ids, paid by a single crmcredit payment whose value is the price turned into
     * a string by concatenation, so 1500.0 becomes "1500.0". On success it shows a toast and
     * finishes the activity.
     */
    public void order(List<Integer> cartItemIds, double price) {
        if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
            try {

                GiftOrderRequestInfo giftOrderRequestInfo = new GiftOrderRequestInfo();
                try {
                    // Wrapped separately so a null addressInfo leaves the address id unset instead
                    // of stopping the order.
                    giftOrderRequestInfo.setAddressId(addressInfo.getId());
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(selectMethod == METHOD_YOUJI)
                    giftOrderRequestInfo.setPickMethod("express");
                else
                    giftOrderRequestInfo.setPickMethod("selfpickup");
                giftOrderRequestInfo.setCartItemIds(cartItemIds);
                giftOrderRequestInfo.setClientSource("app");
                giftOrderRequestInfo.setDescription("");
                giftOrderRequestInfo.setMallId(LibraryMallHelper.getMallId(mActivity));
                // The member id is sent as a string, made by concatenating getUserID with an empty
                // string.
                giftOrderRequestInfo.setMemberId(""+mLoginHelper.getUserID());

                List<GiftOrderPaymentRequest> giftOrderPaymentRequests = new ArrayList();
                GiftOrderPaymentRequest giftOrderPaymentRequest = new GiftOrderPaymentRequest();
                giftOrderPaymentRequest.setPaymentValue(""+price);
                giftOrderPaymentRequest.setPaymentType("crmcredit");
                giftOrderPaymentRequests.add(giftOrderPaymentRequest);
                giftOrderRequestInfo.setOrderPayments(giftOrderPaymentRequests);

                // The whole request object, including the payment list, is serialised to JSON as
                // the POST body.
                String param = new Gson().toJson(giftOrderRequestInfo);
                HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
                showLoading();
                httpPostOrPutHelper.httpPOST(String.format("https://m.shop.example/jingfeng/api/v1/cshop/orders", new JiFenShangChengHelper(mActivity).getCartId()), param, new HttpPostOrPutCallback<String>() {
                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        hideLoading();
                        boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                        if(isSuccess){
                            ToastHelper.showToastShort(mActivity,mActivity.getString(R.string.fragment_cshop_gouwuche_duihuanchengggong));
                            mActivity.finish();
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
    }

    /**
     * Walks the cart list and looks only at items whose id is in mSelectedId. allYoujiNO stays
     * true unless some selected item has pick method "express"; each selected item with another
     * pick method adds a "*  name" line to names. Example: selected items A (express) and B
     * (other) give allYoujiNO false and names "*  B\n".
     */
    private void checkYouji(){
        String names = "";
        boolean allYoujiNO = true;
        if (null != mInfoList && mInfoList.size() > 0) {
            for (GiftCartItemInfo giftCartItemInfo : mInfoList) {
                if (null != giftCartItemInfo) {
                    try {
                        int id = giftCartItemInfo.getId();
                        // The int id is boxed to Integer, so contains compares it against the
                        // list's Integer entries by equals.
                        if (null != mSelectedId && mSelectedId.contains(id)) {
                            if (giftCartItemInfo.getGift().getPickMethod().equals("express")) {
                                allYoujiNO = false;
                            } else {
                                names = names + "*  " + giftCartItemInfo.getGift().getName() + "\n";
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        // When no selected item allows "express", including an empty selection, the screen is
        // forced back to METHOD_ZITING and a one-button notice is shown whose callbacks do
        // nothing.
        if(allYoujiNO){
            selectZiti();
            SweetDialogHelper.showNormalDialog(mActivity, null, getString(R.string.fragment_shouhuofangshi_zhinengziti), false, "", getString(R.string.ok), new SweetDialogHelper.SweetDialogClickCallback() {
                @Override
                public void onClickConfirm() {

                }

                @Override
                public void onClickCancel() {

                }
            },false);
        }
        else if(names==null || names.equals("")){
            ll_zhichi_ziti.setVisibility(View.GONE);
            ll_zhichi_youji.setVisibility(View.VISIBLE);
            ll_buzhichi_youji.setVisibility(View.GONE);
            tv_bunengyouji.setText("");
        }
        else{
            // A mixed selection: the ll_buzhichi_youji panel shows, and its text lists the items
            // without "express".
            ll_zhichi_ziti.setVisibility(View.GONE);
            ll_zhichi_youji.setVisibility(View.GONE);
            ll_buzhichi_youji.setVisibility(View.VISIBLE);
            tv_bunengyouji.setText(names);
        }
    }
    /**
     * ToolBarManager is a shared instance, so init must bind it to this view before the title and
     * back button are set. The back button finishes the whole activity.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_shouhuofangshi_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page that onResume opened, using the same mPageName key.
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
}
