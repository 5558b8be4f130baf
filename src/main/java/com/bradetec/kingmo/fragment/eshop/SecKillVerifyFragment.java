/*
 * Runs the verification step of a flash-sale purchase, with `captchaId` and `code` as the shared
 * state between the captcha request and the order post. `captchaId` is made once in `onAttach`.
 * `getCode` fetches a captcha string for it and draws that string locally as an image. The
 * quantity buttons keep a count between 1 and `limitNum`. `submit` checks the typed text against
 * the last fetched code, then posts the count, captcha, `captchaId` and member id as JSON to the
 * URL passed in the arguments. A response carrying a token opens the status screen, while a
 * server-reported error fetches a new captcha.
 */
package com.bradetec.kingmo.fragment.eshop;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.FragmentNestDialogAutoSizeActivity;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.EshopSecKillResponse;
import com.bradetec.kingmo.bean.EshopSeckillPostRequest;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.MD5;
import com.bradetec.library.utils.VerifyCodeHelper;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

/**
 * 描述：秒杀
 */
public class SecKillVerifyFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Host activity captured in onAttach; every toast, the loading dialog and each finish() call go
   * through it, so it must be set before onCreateView runs.
   */
  Activity mActivity;

  View mView;

  View ll_close;

  TextView tv_xiangou;//限购X件
  TextView tv_count_2;//1
  ImageView iv_jian, iv_jia;//-，+
  ImageView iv_code;
  EditText et_code;
  Button btn_ok;//提交

  LoginHelper mLoginHelper;
  /**
   * Created once per attach and reused for every captcha refresh and for the submit, so the server
   * can pair the typed code with the image it issued.
   */
  String captchaId = "";
  /**
   * Text of the most recently fetched captcha; submit compares the user's input against it with an
   * exact, case-sensitive equals.
   */
  String code = "";

  private int skuId = 0;
  private int goodId = 0;
  /**
   * Upper bound for the quantity; with the default of 1, both the plus and minus buttons leave the
   * count at 1.
   */
  private int limitNum = 1;
  /**
   * POST target for the order, taken from the arguments; it stays empty if no arguments bundle
   * arrives, and getString yields null if the key is missing.
   */
  private String seckillUrl = "";

  Dialog mLoadingDialog;

  private final String mPageName = getClass().getName();

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = activity;
    mLoginHelper = new LoginHelper(mActivity);
    mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    // Hash of a random UUID, the current time and the class name, so each attach gets a different
    // id.
    captchaId = MD5.getMD5(UUID.randomUUID().toString() + System.currentTimeMillis() + getClass().getName());
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_seckill_verify, container, false);
    // Arguments are read first because initView formats limitNum into the limit text, and getCode
    // needs et_code and iv_code, which initView looks up.
    getParamater();
    initView();
    getCode();
    return mView;
  }

  private void showLoading() {
    // Showing or dismissing can throw once the window is gone; the exception is only printed.
    try {
      if (mLoadingDialog != null) {
        mLoadingDialog.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void hideLoading() {
    try {
      if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
        mLoadingDialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取Fragment传过来的参数
   */
  private void getParamater() {
    try {
      //必须接收
      if (getArguments() != null) {
        // Values are expected nested under the "bundle" key; any missing key keeps the field's
        // default.
        Bundle bundle = getArguments().getBundle("bundle");
        if (bundle != null) {
          skuId = bundle.getInt("skuId", 0);
          goodId = bundle.getInt("goodId", 0);
          limitNum = bundle.getInt("limitNum", 1);//1
          seckillUrl = bundle.getString("seckillUrl");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * 初始化View
   */
  private void initView() {
    tv_xiangou = (TextView) mView.findViewById(R.id.tv_xiangou);
    tv_xiangou.setText(String.format(getString(R.string.fragment_seckill_xiangou), limitNum));
    tv_count_2 = (TextView) mView.findViewById(R.id.tv_count_2);
    iv_jian = (ImageView) mView.findViewById(R.id.iv_jian);
    iv_jian.setOnClickListener(this);
    iv_jia = (ImageView) mView.findViewById(R.id.iv_jia);
    iv_jia.setOnClickListener(this);
    iv_code = (ImageView) mView.findViewById(R.id.iv_code);
    iv_code.setOnClickListener(this);
    et_code = (EditText) mView.findViewById(R.id.et_code);
    btn_ok = (Button) mView.findViewById(R.id.btn_ok);
    btn_ok.setOnClickListener(this);
    ll_close = mView.findViewById(R.id.ll_close);
    ll_close.setOnClickListener(this);
  }

  private void getCode() {
    //清空editText
    et_code.setText("");
    // Fetched with loadFromHttpOnly, so the cache callback stays empty and each call produces a
    // fresh code for the same captchaId.
    String url = String.format("https://m.mall.example/shop/api/v1/captcha/numbers?captchaId=%1$s", captchaId);
    HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
    httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
      @Override
      public void onCacheSuccess(String responseInfo) {

      }

      @Override
      public void onHttpSuccess(ResponseInfo<String> responseInfo) {
        // Stored before drawing, so the next submit is checked against the newest captcha.
        code = responseInfo.result;
        iv_code.setImageBitmap(VerifyCodeHelper.getInstance().createBitmap(code));
      }

      @Override
      public void onHttpFailure(HttpException error, String msg) {
        // On failure the previous code and image stay in effect.
        ToastHelper.showToastShort(mActivity, R.string.string_api_failure);
      }
    });
  }

  @Override
  public void onClick(View v) {
    // During a fast click the whole switch is skipped, so no button reacts.
    if (!FastClickUtil.isFastClick()) {
      switch (v.getId()) {
        case R.id.iv_jian:
          try {
            // Empty text counts as 1, and the result is clamped to [1, limitNum]; with limitNum 3
            // and a shown 1, the count becomes 0 and is raised back to 1.
            String countString = tv_count_2.getText().toString();
            if (countString == null || countString.equals("")) {
              countString = "1";
            }
            Integer count = Integer.valueOf(countString);
            count--;
            if (count <= 0) {
              count = 1;
            }
            // This upper clamp runs after the lower one, so if limitNum were 0 the count would end
            // at 0.
            if (count >= limitNum) {
              count = limitNum;
            }
            tv_count_2.setText(count + "");
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
          break;
        case R.id.iv_jia:
          try {
            String countString = tv_count_2.getText().toString();
            if (countString == null || countString.equals("")) {
              countString = "1";
            }
            Integer count = Integer.valueOf(countString);
            // With limitNum 3, a shown 2 becomes 3, and a shown 3 becomes 4 and is cut back to 3.
            count++;
            if (count <= 0) {
              count = 1;
            }
            if (count >= limitNum) {
              count = limitNum;
            }
            tv_count_2.setText(count + "");
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }

          break;
        case R.id.ll_close:
          mActivity.finish();
          break;
        case R.id.btn_ok:
          submit();
          break;
        case R.id.iv_code:
          getCode();
          break;
      }
    }
  }

  private void submit() {
    String codeInput = et_code.getText().toString();
    if (codeInput == null || codeInput.equals("")) {
      ToastHelper.showToastShort(mActivity, getString(R.string.fragment_seckill_qignshuruyanzhengma));
    } else {
      // A wrong code only shows a toast; the captcha is not refreshed, so the user can retry
      // against the same image.
      if (!codeInput.equals(code)) {
        ToastHelper.showToastShort(mActivity, getString(R.string.fragment_seckill_qignshuruzhengqueyanzhengma));
      } else {
        et_code.clearFocus();
        EshopSeckillPostRequest eshopSeckillPostRequest = new EshopSeckillPostRequest();
        int count = 1;
        try {
          String countString = tv_count_2.getText().toString();
          if (countString == null || countString.equals("")) {
            countString = "1";
          }
          // Non-numeric text leaves the count at its initial 1.
          count = Integer.valueOf(countString);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        eshopSeckillPostRequest.setCount(count);
        eshopSeckillPostRequest.setCaptcha(codeInput);
        eshopSeckillPostRequest.setCaptchaId(captchaId);
        eshopSeckillPostRequest.setClientSource("app");
        eshopSeckillPostRequest.setMemberId(mLoginHelper.getUserID());
        Gson gs = new Gson();
        String params = gs.toJson(eshopSeckillPostRequest);
        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
        String url = seckillUrl;
        // The loading dialog opens before the request, and both callbacks hide it before doing
        // anything else.
        showLoading();
        httpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback<String>() {

          @Override
          public void onHttpSuccess(ResponseInfo<String> responseInfo) {
            hideLoading();
            // On a server-reported error a new captcha is fetched, so the next attempt needs a
            // fresh code.
            boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
            if (isSuccess) {
              postResponseJson(responseInfo.result);
            } else {
              getCode();
            }
          }

          @Override
          public void onHttpFailure(HttpException error, String msg) {
            hideLoading();
            // A transport failure is routed through the null path, which shows the generic failure
            // toast; the captcha is kept.
            postResponseJson(null);
          }
        });
      }
    }

  }

  /**
   * Parses the body as APIResultInfo<EshopSecKillResponse>; a missing item or token counts as
   * failure. Otherwise the token is handed to BrowserJSInterface, SecKillStatusFragment is opened
   * in the dialog-sized activity with no arguments, and this activity is finished.
   */
  private void postResponseJson(String json) {
    if (json == null || json.equals("")) {
      ToastHelper.showToastShort(mActivity, getString(R.string.fragment_seckill_fail));
    } else {
      Gson gs = new Gson();
      APIResultInfo<EshopSecKillResponse> apiResultInfo = gs.fromJson(json, new TypeToken<APIResultInfo<EshopSecKillResponse>>() {
      }.getType());
      EshopSecKillResponse eshopSecKillResponse = apiResultInfo.getItem();
      if (eshopSecKillResponse == null || eshopSecKillResponse.getToken() == null) {
        ToastHelper.showToastShort(mActivity, getString(R.string.fragment_seckill_fail));
      } else {
        new BrowserJSInterface(mActivity).setSeckillToken(eshopSecKillResponse.getToken());
        ActivityStartHelper.goActivityWhickNestSomefragment(FragmentNestDialogAutoSizeActivity.class, mActivity, SecKillStatusFragment.class, null);
        mActivity.finish();
      }
    }

  }

  @Override
  public void onPause() {
    super.onPause();
    // Analytics page tracking only runs when LifeCycleManager approves this lifecycle event for
    // the class.
    if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onPause")) {
      MobclickAgent.onPageEnd(mPageName);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onResume")) {
      MobclickAgent.onPageStart(mPageName);
    }
  }
}
