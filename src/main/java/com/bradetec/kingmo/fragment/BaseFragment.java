/*
 * Stores the host in mActivity on attach, but only when the context is a FragmentActivity;
 * otherwise mActivity stays null. mView is declared for subclasses and is not assigned here.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 基础Fragment
 */
public class BaseFragment extends Fragment {

    protected FragmentActivity mActivity;
    protected View mView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
    }
}
