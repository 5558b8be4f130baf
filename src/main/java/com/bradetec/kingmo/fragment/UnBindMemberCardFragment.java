/*
 * Shows a member card screen with one row that opens a bind card page and one row whose label and
 * action depend on the card application status fetched from the server. onAttach creates the
 * ApiGetHelper before onCreateView, which builds the rows, asks for the status and registers two
 * broadcast receivers that onDestroy unregisters. The status callback stores the result in the
 * status field, which the bind row's click handler reads later. A "broadcast_applyed_membercard"
 * broadcast fetches the status again, and "broadcast_close_this" finishes the host activity.
 */
package com.bradetec.kingmo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.membercard.ApplyCardStatus;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;

public class UnBindMemberCardFragment extends Fragment {

    private View mView;
    private FragmentActivity mActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * Two instances of the same receiver class are each registered for one action, and onReceive
     * tells them apart by the action string.
     */
    private FlagReceiver receiver1,receiver2;
    private ApiGetHelper mApiGetHelper;

    private LinearLayout ll_to_bind;    //点击去绑定卡
    private LinearLayout ll_to_apply;   //点击去申请会员卡
    /**
     * Stays null until the status request returns a result. The apply row treats null as not
     * applied, and the bind row treats it as not under audit.
     */
    private Integer status;
    private static final int STATUS_NOT_APPLY = -1;
    private static final int STATUS_AUDITING = 1;
    private TextView tv_to_apply;   //右侧文字

    public UnBindMemberCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_wodehuiyuanka, container, false);
        mLayoutInflater = inflater;

        initView();
        setToolBar();

        // The registration here is matched by unregisterReceiver in onDestroy, so both receivers
        // stay active for the fragment's lifetime.
        registerReceiver();

        return mView;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    private void initView() {
        initViewUnbind();
        initUnbindData();
    }



    /**
     * #初始化控件
     */
    private void initViewUnbind() {
        ClickListenerUnbind clickListener = new ClickListenerUnbind();

        ll_to_bind = (LinearLayout) mView.findViewById(R.id.ll_to_bind);
        ll_to_apply = (LinearLayout) mView.findViewById(R.id.ll_to_apply);
        tv_to_apply = (TextView) mView.findViewById(R.id.tv_to_apply);

        // Only the bind row gets a listener here; the apply row gets none until the status
        // callback in initUnbindData runs.
        ll_to_bind.setOnClickListener(clickListener);
    }

    /**
     * #初始化界面数据
     */
    private void initUnbindData() {
        // The callback replaces the apply row's label and listener each time it runs, so a repeat
        // call triggered by a broadcast updates the row in place.
        mApiGetHelper.getApplyMemberCardStatus(new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                // A null result leaves status, the label and the listener as they were.
                if(object != null){
                    APIResultInfo<ApplyCardStatus> apiResult = (APIResultInfo<ApplyCardStatus>) object;
                    final ApplyCardStatus applyCardStatus = apiResult.getItem();

                    status = applyCardStatus.getStatus();
                    final String progess = applyCardStatus.getProgress();

                    // The int constant is boxed for equals, so the comparison is by value. For
                    // example, status 1 shows the progress label and a toast, while -1 or null
                    // shows the apply label and opens the apply page.
                    if(status != null && !status.equals(STATUS_NOT_APPLY)){
                        tv_to_apply.setText(R.string.string_chakanbankajindu);
                        ll_to_apply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The toast shows the progress text captured when this callback
                                // ran, not a newly fetched value.
                                ToastHelper.showToastShort(mActivity,progess);
                            }
                        });
                    }else{
                        tv_to_apply.setText(R.string.string_shenqinghuiyuanka);
                        // A new ClickListenerUnbind is used here; its switch sends the ll_to_apply
                        // id to the apply page branch.
                        ll_to_apply.setOnClickListener(new ClickListenerUnbind());
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        mApiGetHelper = new ApiGetHelper(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    /**
     * #ToolBar的设置
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_mymembercard));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }


    /**
     * #广播
     */
    private void registerReceiver() {
        receiver1 = new FlagReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("broadcast_applyed_membercard");
        // The receivers are registered on the activity, not the fragment, so they must be
        // unregistered on the same activity.
        mActivity.registerReceiver(receiver1, filter1);

        receiver2 = new FlagReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("broadcast_close_this");
        mActivity.registerReceiver(receiver2, filter2);

    }

    private void unregisterReceiver() {
        // Both receivers are unregistered on the activity they were registered on in onCreateView.
        mActivity.unregisterReceiver(receiver1);
        mActivity.unregisterReceiver(receiver2);
    }

    public class FlagReceiver extends BroadcastReceiver {
        private static final String TAG = "FlagReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast_applyed_membercard")) {
                // This calls the status request again so the apply row shows the new state.
                initUnbindData();
            } else if (action.equals("broadcast_close_this")) {
                mActivity.finish();
            }
        }
    }


    /**
     * #Click
     */
    class ClickListenerUnbind implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The whole click is ignored when FastClickUtil.isFastClick() returns true.
            if (!FastClickUtil.isFastClick()) {
                TemplatePagesHelper mTemplatePagesHelper = null;
                String url = "";

                switch (v.getId()) {
                    case R.id.ll_to_bind:       //绑卡
                        // With status 1 the bind row only shows a notice dialog; any other value,
                        // including null, opens the bind card page.
                        if(status != null && status.equals(STATUS_AUDITING)){
                            new SweetAlertDialog(mActivity)
                                    .setTitleText(mActivity.getString(R.string.string_notice))
                                    .setContentText(mActivity.getString(R.string.string_notice_applyed))
                                    .show();
                        }else{
                            mTemplatePagesHelper = new TemplatePagesHelper(mActivity);
                            url = mTemplatePagesHelper.getLocalpathOrUrl_Card_BindCard();
                            // The title, the bind card path or URL, and two true flags are passed
                            // to the page that hosts the browser fragment.
                            ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.string_bind_card), url,true,true);
                        }
                        break;
                    case R.id.ll_to_apply:      //申请会员卡
                        mTemplatePagesHelper = new TemplatePagesHelper(mActivity);
                        url = mTemplatePagesHelper.getLocalpathOrUrl_ApplyMemberCardNote();
                        // The same helper method opens the apply note page under the card terms
                        // title string.
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, mActivity.getString(R.string.string_huiyuanzhifukazhangcheng), url,true,true);
                        break;
                    default:
                        break;
                }
            }
        }
    }



}
