/*
 * Shows an animated image under a toolbar whose back button closes the host activity, and ties a
 * ListenServiceDravemexHelper to the fragment's visible period. onAttach keeps the host activity,
 * which onCreateView then uses to set up the toolbar, start the animation and create the helper.
 * Each onResume and onPause pairs a MobclickAgent page start or end with a "1" or "0" written
 * under "ListenActivity" in ACache, and forwards the call to the helper. The helper is created in
 * onCreateView, which runs before the first onResume, so it is set by the time the pause and
 * resume calls reach it.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.helper.ListenServiceDravemexHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class TingYiTingFragment extends BaseFragment {


    private FragmentActivity mActivity;
    private View mView;
    /**
     * The runtime class name is the page key, so the onPageStart and onPageEnd calls below always
     * pass the same string and pair up.
     */
    private final String mPageName = this.getClass().getName();

    ImageView mImage;

    Dialog mLoadingDialog;

    ListenServiceDravemexHelper listenServiceDravemexHelper;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mActivity = (FragmentActivity) activity;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tingyiting, container, false);
        // Both calls read mView, so they must follow the inflate; mActivity was already set in
        // onAttach.
        setToolBar();
        initView();
        return mView;
    }

    private void initView() {
        mImage = (ImageView)mView.findViewById(R.id.FTV_SwipyGoImg);
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.anim_tingyiting);
        LinearInterpolator lin = new LinearInterpolator();
        // A LinearInterpolator keeps the animation's rate constant, instead of whatever
        // interpolator the resource sets.
        anim.setInterpolator(lin);
        mImage.startAnimation(anim);

        listenServiceDravemexHelper = new ListenServiceDravemexHelper(mActivity);
    }


    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.home_menu_listen));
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
        //友盟统计
        MobclickAgent.onPageEnd(mPageName);

        //全局写入Flag
        ACache aCache = ACache.get(mActivity);
        // While the fragment is paused the flag reads "0"; onResume sets it back to "1".
        aCache.put("ListenActivity", "0");


        listenServiceDravemexHelper.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(mPageName);

        //全局写入Flag
        ACache aCache = ACache.get(mActivity);
        aCache.put("ListenActivity", "1");


        // The helper receives the arguments 0 and 3000 on every resume.
        listenServiceDravemexHelper.onResume(0,3000);

    }


}
