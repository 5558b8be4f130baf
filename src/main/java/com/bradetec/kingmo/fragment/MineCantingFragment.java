/*
 * Hosts three tab buttons above an inner container and swaps in a child fragment for whichever tab
 * is clicked, starting with the first tab. Each tab method restyles all three buttons, giving the
 * chosen one the HomeTabButtonStyle2On text appearance and the other two Off. It then replaces the
 * inner fragment with a new instance. The toolbar shows the orders title and a back arrow that
 * finishes the host activity. Page start and end are reported to the analytics agent on resume and
 * pause.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.mycating.MineCatingDingZuoFragment;
import com.bradetec.kingmo.fragment.mycating.MineCatingOrderListFragment;
import com.bradetec.kingmo.fragment.mycating.MinePaiHaoFragment;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.umeng.analytics.MobclickAgent;

public class MineCantingFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private FragmentActivity mActivity;

    private final String mPageName = this.getClass().getName();

    TextView mButtonTab1;
    TextView mButtonTab2;
    TextView mButtonTab3;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because the tab and toolbar methods need an activity for text appearance, strings
        // and finish.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mine_canting, container,
                false);
        // Both steps look up views in mView, so they can run only after inflation.
        setToolBar();
        setFragment();
        return mView;
    }

    private void setFragment() {
        mButtonTab1 = (TextView) mView.findViewById(R.id.btn_tab1);
        mButtonTab1.setOnClickListener(this);
        mButtonTab2 = (TextView) mView.findViewById(R.id.btn_tab2);
        mButtonTab2.setOnClickListener(this);
        mButtonTab3 = (TextView) mView.findViewById(R.id.btn_tab3);
        mButtonTab3.setOnClickListener(this);

        // Selects the first tab and places its fragment without a click, so the container is
        // filled as soon as the view is created.
        showButtonViewTab1();

    }

    private void showButtonViewTab1() {
        mButtonTab2
                .setBackgroundResource(R.drawable.home_tab_on_right_style2);
        mButtonTab2.setTextAppearance(mActivity,
                R.style.HomeTabButtonStyle2Off);

        mButtonTab1
                .setBackgroundResource(R.drawable.home_tab_off_left_style2);
        mButtonTab1.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2On);

        mButtonTab3
                .setBackgroundResource(R.drawable.home_tab_on_right_style2);
        mButtonTab3.setTextAppearance(mActivity,
                R.style.HomeTabButtonStyle2Off);

        // The child fragment manager is used, so the inner fragment belongs to this fragment.
        // commitAllowingStateLoss avoids a throw after state is saved, but the switch may then be
        // lost on restore.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.innerContent, new MinePaiHaoFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Works like the first tab but gives the second button the selected look. Each call builds a
     * new inner fragment, so clicking the current tab again reloads it.
     */
    private void showButtonViewTab2() {

        mButtonTab2
                .setBackgroundResource(R.drawable.home_tab_off_right_style2);
        mButtonTab2.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2On);

        mButtonTab3
                .setBackgroundResource(R.drawable.home_tab_on_right_style2);
        mButtonTab3.setTextAppearance(mActivity,
                R.style.HomeTabButtonStyle2Off);

        mButtonTab1
                .setBackgroundResource(R.drawable.home_tab_on_left_style2);
        mButtonTab1.setTextAppearance(mActivity,
                R.style.HomeTabButtonStyle2Off);

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.innerContent, new MineCatingDingZuoFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Selects the third tab and shows the order list fragment; the other two buttons get the Off
     * text appearance.
     */
    private void showButtonViewTab3() {

        mButtonTab3
                .setBackgroundResource(R.drawable.home_tab_off_right_style2);
        mButtonTab3.setTextAppearance(mActivity, R.style.HomeTabButtonStyle2On);

        mButtonTab2
                .setBackgroundResource(R.drawable.home_tab_on_left_style2);
        mButtonTab2.setTextAppearance(mActivity,
                R.style.HomeTabButtonStyle2Off);

        mButtonTab1
                .setBackgroundResource(R.drawable.home_tab_on_left_style2);
        mButtonTab1.setTextAppearance(mActivity,
                R.style.HomeTabButtonStyle2Off);

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.innerContent, new MineCatingOrderListFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Only the three tab ids are handled; a click from any other view reaches default and does
        // nothing.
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

    private void setToolBar() {

        // init binds the shared toolbar manager to this fragment's view, so it must come before
        // setTitle and setLeft.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(
                mActivity.getString(R.string.fragment_mine_orders_title));

        ToolBarManager.getInstance().setLeft(
                R.mipmap.ic_chevron_left, null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes the whole host activity rather than just popping this fragment.
                        mActivity.finish();
                    }
                });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same class-name key, so each visible
        // period is reported as one page view.
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
}
