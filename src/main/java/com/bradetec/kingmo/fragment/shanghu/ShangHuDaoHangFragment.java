/*
 * Hosts ShangHuFragment in an inner container and sets up the toolbar around it. When the view is
 * created, the layout is inflated, the toolbar is configured and the child fragment is placed, in
 * that order. The pause and resume hooks report page start and end to Umeng.
 */
package com.bradetec.kingmo.fragment.shanghu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.umeng.analytics.MobclickAgent;

public class ShangHuDaoHangFragment extends BaseFragment {
    private FragmentActivity mActivity;
    private View mView;
    private final String mPageName = this.getClass().getName();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_shanghudaohang, container, false);

        setToolBar();
        // Runs after inflation because the transaction targets R.id.innerContent inside mView.
        setFragment();

        return mView;
    }


    private void setFragment() {

        // The child fragment manager ties ShangHuFragment to this fragment's lifecycle.
        // commitAllowingStateLoss does not throw if state was already saved, but the change can be
        // lost on restore.
        getChildFragmentManager()
                .beginTransaction().replace(R.id.innerContent, new ShangHuFragment())
                .commitAllowingStateLoss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * init binds the shared ToolBarManager to this view before the icons, title and shadow are
     * set. Back finishes the host activity.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setLeft(R.mipmap.back, "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRight(R.mipmap.search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityStartHelper.goActivitySearch(mActivity, 1, null);
            }
        });
        ToolBarManager.getInstance().setTitle(getString(R.string.shanghu));
        ToolBarManager.getInstance().hideShadow();
    }




    /**
     * onPageEnd here pairs with onPageStart in onResume under the same class-name page id.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

}
