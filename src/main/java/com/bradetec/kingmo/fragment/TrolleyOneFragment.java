/*
 * Shows an empty page whose only behaviour is a toolbar with a title and a back button that
 * finishes the host activity. onAttach stores the host as a FragmentActivity, and onCreateView
 * inflates the layout and then runs the data, view and toolbar setup in that order. The data and
 * view steps have empty bodies.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.manager.ToolBarManager;

public class TrolleyOneFragment extends Fragment {

    private View mView;
    private FragmentActivity mActivity;
    private LayoutInflater mLayoutInflater;


    public TrolleyOneFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FragmentActivity, and setToolBar
        // depends on this field being set before onCreateView.
        mActivity = (FragmentActivity)activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_trolley_one, container, false);
        mLayoutInflater = inflater;

        initData();
        initView();
        // The toolbar is set up last because ToolBarManager.init needs the inflated mView.
        setToolBar();

        return mView;
    }



    private void initData() {
    }

    private void initView() {

    }


    /**
     * #ToolBar的设置
     */
    private void setToolBar(){
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_trolley_title));
        // A null label is passed here, so only the icon and the finish action are set.
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }



}
