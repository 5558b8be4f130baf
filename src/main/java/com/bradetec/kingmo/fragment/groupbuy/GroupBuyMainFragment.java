/*
 * Shows the group-buy screen: two tab buttons swap a child fragment inside R.id.innerContent, and
 * a toolbar offers a back arrow and a cart icon with a count badge. onAttach stores the host
 * activity, and every later step uses it. onCreateView then finds the tab views, creates the login
 * helper and shows the first tab, and only after that sets up the toolbar. On each resume a
 * logged-in user's cart item count is fetched over HTTP. The response is parsed to show the count
 * on the cart icon or hide the badge.
 */
package com.bradetec.kingmo.fragment.groupbuy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CartItemCount;
import com.bradetec.kingmo.fragment.eshop.GouWuCheFragment;
import com.bradetec.kingmo.fragment.eshop.SecKillListFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.umeng.analytics.MobclickAgent;

public class GroupBuyMainFragment extends Fragment implements View.OnClickListener {
    /**
     * The runtime class name is the analytics page key, and it is sent as a matching start/end
     * pair in onResume and onPause.
     */
    private final String mPageName = getClass().getName();


    private View mView;

    private LayoutInflater mLayoutInflater;

    private FragmentActivity mActivity;

    //登录
    private LoginHelper mLoginHelper;

    TextView mButtonTab1;
    TextView mButtonTab2;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Casts the host to FragmentActivity, so any other host throws here; mActivity must be set
        // before onCreateView because every later step reads it.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mView = inflater.inflate(R.layout.fragment_group_buy,
                container, false);
        // initView must come before initData, because showButtonViewTab1 styles the buttons that
        // initView finds; initData also creates mLoginHelper, which the cart click and onResume
        // depend on.
        initView();
        initData();
        setToolBar();
        return mView;
    }

    private void initView() {
        mButtonTab1 = (TextView) mView.findViewById(R.id.btn_tab1);
        mButtonTab1.setOnClickListener(this);
        mButtonTab2 = (TextView) mView.findViewById(R.id.btn_tab2);
        mButtonTab2.setOnClickListener(this);
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_group_buy_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRight(R.mipmap.ic_shopingcart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart screen opens only when the login helper returns true; otherwise the
                // helper handles the not-logged-in case.
                if (mLoginHelper.redirectLoginPageIfNotLogin())
                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, GouWuCheFragment.class, v);
            }
        });
    }

    private void initData() {
        mLoginHelper = new LoginHelper(mActivity);
        showButtonViewTab1();
    }

    /**
     * Marks tab 1 as selected: the two buttons swap their "on" and "off" backgrounds and text
     * styles, and showButtonViewTab2 does the mirror image.
     */
    private void showButtonViewTab1() {
        mButtonTab2.setBackgroundResource(R.drawable.home_tab_on_right_style2);
        mButtonTab2.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2Off);
        mButtonTab1.setBackgroundResource(R.drawable.home_tab_off_left_style2);
        mButtonTab1.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2On);

        // replace keeps just one child in innerContent, and every call builds a new fragment, so
        // switching tabs rebuilds the content from scratch; commitAllowingStateLoss lets the
        // commit go through even after the state has been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.innerContent, new GroupBuyColumnFragment()).commitAllowingStateLoss();
    }

    private void showButtonViewTab2() {
        mButtonTab2.setBackgroundResource(R.drawable.home_tab_off_right_style2);
        mButtonTab2.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2On);
        mButtonTab1.setBackgroundResource(R.drawable.home_tab_on_left_style2);
        mButtonTab1.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2Off);

        getChildFragmentManager().beginTransaction().replace(R.id.innerContent, new SecKillListFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        // The count is fetched only for a logged-in user, so for a guest the badge keeps whatever
        // state it already had.
        if (mLoginHelper.isLogin()) {
            requestGouwucheCount();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tab1:
                showButtonViewTab1();
                break;
            case R.id.btn_tab2:
                showButtonViewTab2();
                break;
            default:
                break;
        }
    }

    private APIHostInfo apiHostInfo;

    /**
     * Puts the user ID into the %1$s slot of the URL and skips the cache; an HTTP failure passes
     * null, which hides the badge, and the cache callback is ignored.
     */
    private void requestGouwucheCount() {
        String url = String.format("https://api.mall.example/mall/api/v1/member/%1$s/eshop/cart/items/count", mLoginHelper.getUserID());
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                requestGouwucheCount(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                requestGouwucheCount(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                //do nothing
            }
        });

    }

    /**
     * Takes the raw JSON, or null on failure. A count above zero shows the badge with that number;
     * a count of zero or below, a missing item, or null input hides it.
     */
    private void requestGouwucheCount(String mJSON) {
        try {
            if (mJSON != null) {
                Gson gson = new Gson();

                APIResultInfo<CartItemCount> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<CartItemCount>>() {
                }.getType());
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
                CartItemCount cartItemCount = apiInfo.getItem();
                if (cartItemCount != null && cartItemCount.getCount() > 0) {
                    // The HTTP callback can arrive after the fragment has left its activity, so
                    // the toolbar is touched only while isAdded() is true.
                    if (isAdded()) {
                        // ToolBarManager is a shared getInstance() object, so it is bound again to
                        // this fragment's view before the badge is changed.
                        ToolBarManager.getInstance().init(mActivity, mView);
                        ToolBarManager.getInstance().setRightBadgeDisplay(cartItemCount.getCount());
                    }
                } else {
                    if (isAdded()) {
                        ToolBarManager.getInstance().init(mActivity, mView);
                        ToolBarManager.getInstance().setRightBadgeHide();
                    }
                }
            } else {
                if (isAdded()) {
                    ToolBarManager.getInstance().init(mActivity, mView);
                    ToolBarManager.getInstance().setRightBadgeHide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
