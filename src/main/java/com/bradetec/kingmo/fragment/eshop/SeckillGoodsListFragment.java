/*
 * Shows one flash-sale event, looked up by the id in the arguments, inside a pull-to-refresh list.
 * The list's HomeAdapter hosts a separately inflated content view with a header image, a title
 * strip used by the countdown timer, and a nested list of the event's SKUs. The event is requested
 * HTTP-first, and both the cache callback and the HTTP callback feed formatShopJSON, so parsing
 * can run more than once. The countdown starts one second after a parse and is stopped in
 * onDestroy.
 */
package com.bradetec.kingmo.fragment.eshop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.adapter.eshop.SeckillGoodListadapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.EshopKillTimerHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.MyListView;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

public class SeckillGoodsListFragment extends BaseFragment implements View.OnClickListener {

  private View mView;
  private LayoutInflater mLayoutInflater;

  /**
   * Title strip handed to EshopKillTimerHelper when the countdown starts.
   */
  private android.widget.LinearLayout ll_col_item_title;
  private android.widget.ImageView head_image;

  /**
   * 内含ListView的滚动信息
   */
  private MyListView myListView;

  /**
   * 标题
   */
  private String title;


  /**
   * 刷新控件
   */
  private PullToRefreshListView2 mPullListView;
  private ListView mListView;
  private QuickReturnHeaderHelperOfPTRListView mQRHhelper;

  /**
   * Content inflated on its own and given to HomeAdapter, so it scrolls as the pull list's
   * content.
   */
  private View innerView;
  /**
   * Host info from the latest parsed response, passed on to the SKU adapter.
   */
  private APIHostInfo apiHostInfo;
  private EshopKillTimerHelper eshopKillTimerHelper;

  private int screenWidth;
  private int seckillId;

  /**
   * Divisor for the header height: the image is screenWidth / 4 tall, e.g. 1080 px wide gives 270
   * px.
   */
  private final static int head_height = 4;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivity = (FragmentActivity) context;
    eshopKillTimerHelper = new EshopKillTimerHelper(mActivity);
    ScreenUtils screenUtils = new ScreenUtils(mActivity);
    screenWidth = (int) screenUtils.getScreenWidth();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_toolbar, container, false);
    mLayoutInflater = inflater;
    // Arguments come first so the toolbar gets the title; initView must precede initPullView
    // because HomeAdapter wraps innerView; the request goes last because parsing writes into those
    // views.
    getParamater();
    setToolBar();
    initView();
    initPullView();
    requestShopInfo();
    return mView;
  }

  /**
   * 获取Fragment传过来的参数
   */
  private void getParamater() {
    try {
      //必须接收
      if (getArguments() != null) {
        Bundle bundle = getArguments().getBundle("bundle");
        if (bundle != null) {
          seckillId = bundle.getInt("id", 0);
          title = bundle.getString("title");
        }
        // A missing or non-positive id finishes the host, but only when an arguments bundle
        // exists; setup still continues in onCreateView.
        if (seckillId <= 0) {
          mActivity.finish();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 设置导航工具条
   */
  private void setToolBar() {

    ToolBarManager.getInstance().init(mActivity, mView);
    ToolBarManager.getInstance().setTitle(title);
    ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mActivity.finish();
      }
    });

  }

  /**
   * 初始化View
   */
  private void initView() {
    innerView = mLayoutInflater.inflate(R.layout.fragment_seckill_goods_list, null, false);
    head_image = (ImageView) innerView.findViewById(R.id.head_image);
    ll_col_item_title = (LinearLayout) innerView.findViewById(R.id.ll_col_item_title);
    myListView = (MyListView) innerView.findViewById(R.id.gift_listview);
  }

  private void initPullView() {
    mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);

    View view = mQRHhelper.createView();

    RelativeLayout homeViewContentContainer = (RelativeLayout) mView.findViewById(R.id.rl_fragment_content);
    homeViewContentContainer.addView(view);

    mQRHhelper.hideNoDataView();

    mListView = mQRHhelper.getListView();
    mPullListView = mQRHhelper.getPullListView();

    // Only pull-down refresh is enabled, yet its callback is empty, so pulling triggers no reload.
    mPullListView.setPullLoadEnabled(false);
    mPullListView.setScrollLoadEnabled(false);
    mPullListView.setPullRefreshEnabled(true);

    mQRHhelper.setCallback(new ListViewPTRCallback() {
      @Override
      public void onPullDownToRefresh() {

      }

      @Override
      public void onPullUpToRefresh() {

      }
    });
    HomeAdapter homeAdapter = new HomeAdapter(mActivity, innerView);
    mListView.setAdapter(homeAdapter);
  }

  private void requestShopInfo() {
    HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
    String url = String.format("https://m.mall.example/shop/api/v1/eshop/seckills/%1$s", seckillId + "");
    // A failed request is ignored, leaving the content empty unless the cache callback already
    // filled it.
    httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {
      @Override
      public void onCacheSuccess(String responseInfo) {

        formatShopJSON(responseInfo);
      }

      @Override
      public void onHttpSuccess(ResponseInfo<String> responseInfo) {
        formatShopJSON(responseInfo.result);
      }

      @Override
      public void onHttpFailure(HttpException error, String msg) {

      }
    });
  }

  /**
   * Any parse or view error is caught and printed, so a bad response simply leaves the views
   * unchanged.
   */
  private void formatShopJSON(String mJSON) {
    try {
      Gson gson = new Gson();
      APIResultInfo<EshopSecKill> result = new APIResultInfo<EshopSecKill>();
      result = gson.fromJson(mJSON, new TypeToken<APIResultInfo<EshopSecKill>>() {
      }.getType());
      apiHostInfo = result.getApiHostInfo();
      EshopSecKill eshopSecKill = result.getItem();
      if (eshopSecKill != null) {
        if (eshopSecKill.getSubjectIcon() != null) {
          // The header is resized and loaded only when the event has a subject icon.
          LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / head_height);
          head_image.setLayoutParams(rl);
          BitmapShowHelper.showInListView(mActivity, head_image, eshopSecKill.getSubjectIcon());
        }
        if (eshopSecKill.getGoodsSkus() != null) {
          SeckillGoodListadapter seckillGoodListadapter = new SeckillGoodListadapter(mActivity, eshopSecKill, eshopSecKill.getGoodsSkus(), apiHostInfo);
          myListView.setAdapter(seckillGoodListadapter);
        }
        // Starts the countdown after a one-second delay; the isStart check stops a second parse,
        // from cache and then HTTP, from starting a second timer.
        Handler handler = new Handler() {
          @Override
          public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
              if (!eshopKillTimerHelper.isStart()) {
                eshopKillTimerHelper.startTimer(eshopSecKill, ll_col_item_title, null);
              }
            }
          }
        };
        handler.sendEmptyMessageDelayed(1, 1000 * 1);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  public void onClick(View v) {

  }

  @Override
  public void onDestroy() {
    // Stops the countdown so it no longer updates the title strip after the fragment is destroyed.
    if (eshopKillTimerHelper != null) {
      eshopKillTimerHelper.stopTimer();
    }
    super.onDestroy();
  }
}
