/*
 * Hosts three order categories (goods, coupons and food plaza) behind three tab buttons, and swaps
 * the matching list fragment into the innerContent container. onCreateView inflates the layout,
 * reads the starting tab from the arguments and sets up the toolbar. It then wires the buttons and
 * shows the starting tab. Each tab method restyles all three buttons and replaces the inner
 * fragment with a new instance through the child FragmentManager. Tapping any tab, including the
 * current one, therefore builds a fresh list.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.umeng.analytics.MobclickAgent;

public class MineOrdersFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity from onAttach; it is used for the toolbar, the pre-M text appearance calls and
     * finishing on back.
     */
    private FragmentActivity mActivity;
    private View mView;
    TextView mButtonTab1;
    TextView mButtonTab2;
    TextView mButtonTab3;
    /**
     * Starting tab key. It starts empty, and getString with a default keeps it non-null, so the
     * equals checks in setFragment cannot hit null.
     */
    private String type="";
    private final String mPageName = getClass().getName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_mine_orders, container, false);

        // Order matters: getParamater fills type before setFragment reads it, and setToolBar needs
        // mView already inflated.
        getParamater();
        setToolBar();
        setFragment();

        return mView;
    }

    /**
     * 获取参数
     */
    private void getParamater() {

        try {

            Bundle mBundle = null;
            if (getArguments() != null) {
                // The tab key sits one level down, in a Bundle stored under "bundle" in the
                // arguments; without that Bundle, type keeps its initial value and the first tab
                // is shown.
                mBundle = getArguments().getBundle("bundle");
                if (mBundle!=null)
                    type=mBundle.getString("type", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFragment() {

        mButtonTab1=(TextView)mView.findViewById(R.id.btn_tab1);
        mButtonTab1.setOnClickListener(this);
        mButtonTab2=(TextView)mView.findViewById(R.id.btn_tab2);
        mButtonTab2.setOnClickListener(this);
        mButtonTab3=(TextView)mView.findViewById(R.id.btn_tab3);
        mButtonTab3.setOnClickListener(this);

        // Mapping: empty or goods opens tab 1, coupon opens tab 2 and foodplaza opens tab 3. Any
        // other value wires the buttons but replaces nothing until a tab is tapped.
        if (type.equals("")||type.equals("goods")) {//商品直接启动第一个界面
            showButtonViewTab1();
        }
        else if (type.equals("coupon"))//优惠券启动第二个界面
        {
            showButtonViewTab2();
        }
        else if (type.equals("foodplaza"))//餐厅订单启动第三个界面
        {
            showButtonViewTab3();
        }


    }

    /**
     * 显示第一个界面
     */
    private void showButtonViewTab1() {
        // Each tab method sets the background of all three buttons, so the selected button and its
        // neighbours get drawables matching the new state whatever was shown before.
        mButtonTab2.setBackgroundResource( R.drawable.home_tab_on_right_style2);
        // setTextAppearance(int) exists only from API 23, and older devices need the Context
        // overload, so each tab method branches on SDK_INT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mButtonTab1.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2On);
            mButtonTab2.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2Off);
            mButtonTab3.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2Off);
        } else {
            mButtonTab1.setTextAppearance( R.style.HomeTabButtonStyle2On);
            mButtonTab2.setTextAppearance( R.style.HomeTabButtonStyle2Off);
            mButtonTab3.setTextAppearance( R.style.HomeTabButtonStyle2Off);
        }
       mButtonTab1.setBackgroundResource( R.drawable.home_tab_off_left_style2);
        mButtonTab3.setBackgroundResource( R.drawable.home_tab_on_right_style2);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new inner fragment each time; replace removes whatever the container held, so only one
        // category list is attached at once.
        MineOrdersEshopFragment innerFragment = new MineOrdersEshopFragment();
        ft.replace(R.id.innerContent, innerFragment);
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // at the cost of losing the swap if that saved state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示第二个界面
     */
    private void showButtonViewTab2() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mButtonTab1.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2Off);
            mButtonTab2.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2On);
            mButtonTab3.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2Off);
        } else {
            mButtonTab1.setTextAppearance( R.style.HomeTabButtonStyle2Off);
            mButtonTab2.setTextAppearance( R.style.HomeTabButtonStyle2On);
            mButtonTab3.setTextAppearance( R.style.HomeTabButtonStyle2Off);
        }
        mButtonTab2.setBackgroundResource( R.drawable.home_tab_off_right_style2);
        mButtonTab3.setBackgroundResource( R.drawable.home_tab_on_right_style2);

        mButtonTab1.setBackgroundResource(R.drawable.home_tab_on_left_style2);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MineOrdersCouponFragment innerFragment = new MineOrdersCouponFragment();
        ft.replace(R.id.innerContent, innerFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示第三个界面
     */
    private void showButtonViewTab3() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mButtonTab1.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2Off);
            mButtonTab2.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2Off);
            mButtonTab3.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2On);
        } else {
            mButtonTab1.setTextAppearance( R.style.HomeTabButtonStyle2Off);
            mButtonTab2.setTextAppearance(R.style.HomeTabButtonStyle2Off);
            mButtonTab3.setTextAppearance( R.style.HomeTabButtonStyle2On);
        }
        mButtonTab3.setBackgroundResource( R.drawable.home_tab_off_right_style2);
        mButtonTab2.setBackgroundResource( R.drawable.home_tab_on_left_style2);
        mButtonTab1.setBackgroundResource( R.drawable.home_tab_on_left_style2);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Tab 3 nests MineOrdersFoodFragment, whose own pager of food-plaza pages then loads
        // inside this container.
        MineOrdersFoodFragment innerFragment = new MineOrdersFoodFragment();
        ft.replace(R.id.innerContent, innerFragment);
        ft.commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        // Button ids map one to one to the tab methods; a tap on the current tab still rebuilds
        // its list.
        switch (v.getId()) {
            case R.id.btn_tab1:
                showButtonViewTab1();
                break;
            case R.id.btn_tab2:
                showButtonViewTab2();
                break;
            case R.id.btn_tab3:
                showButtonViewTab3();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 设置ToolBar
     */
    private void setToolBar() {
        // ToolBarManager is a shared instance bound here to this fragment's view, so this must run
        // after inflation and before the title and left button are set.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_mine_orders_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow closes the whole host activity, not just this fragment.
                mActivity.finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(mPageName);
    }
}
