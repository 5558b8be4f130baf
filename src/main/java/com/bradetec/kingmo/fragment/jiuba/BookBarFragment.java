/*
 * Shows a bar booking screen with today's and tomorrow's dates and sends a booking request for
 * whichever day is tapped. onCreateView inflates the layout, finds the views, requests the booking
 * config and sets up the toolbar. When the config response arrives, it fills the date labels and
 * attaches the button listener. A tap reads the chosen day from the stored config and posts a
 * BarBookRequest built from the logged-in user. Success is reported with a toast.
 */
package com.bradetec.kingmo.fragment.jiuba;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.BarBookConfig;
import com.bradetec.kingmo.bean.BarBookRequest;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;

import org.apache.commons.lang3.StringUtils;

public class BookBarFragment extends Fragment {
    private FragmentActivity mActivity;
    private LoginHelper mLoginHelper;
    private ApiGetHelper mApiGetHelper;
    /**
     * Set only by the config response in initData; stays null until a response with a non-null
     * item arrives.
     */
    private BarBookConfig mBarBookConfig;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private View mView;
    private LayoutInflater mLayoutInflater;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(
                R.layout.fragment_bar_book, container, false);
        mLayoutInflater = inflater;
        // initView must run before initData, because resolveData in the config callback writes
        // into the views found there; mActivity, which initData and setToolBar use, is already set
        // by onAttach.
        initView();
        initData();
        setToolBar();
        return mView;
    }

    private TextView tv_today;
    private TextView tv_tomorrow;
    private Button btn_book_today;
    private Button btn_book_tomorrow;

    private void initView() {
        tv_today = (TextView) mView.findViewById(R.id.tv_today);
        tv_tomorrow = (TextView) mView.findViewById(R.id.tv_tomorrow);
        btn_book_today = (Button) mView.findViewById(R.id.btn_book_today);
        btn_book_tomorrow = (Button) mView.findViewById(R.id.btn_book_tomorrow);

    }


    private void initData() {
        mLoginHelper = new LoginHelper(mActivity);
        mApiGetHelper = new ApiGetHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        // A null response or a null item leaves the labels empty and the buttons without
        // listeners.
        mApiGetHelper.getBarBookConfig(new ApiGetResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    APIResultInfo<BarBookConfig> apiResult = (APIResultInfo<BarBookConfig>) object;
                    mBarBookConfig = apiResult.getItem();
                    if (mBarBookConfig != null) {
                        resolveData();
                    }
                }
            }
        });
    }


    private void resolveData() {
        tv_today.setText(mBarBookConfig.getToday());
        tv_tomorrow.setText(mBarBookConfig.getTomorrow());
        // Listeners are attached only here, after mBarBookConfig is known to be non-null, so
        // onClick can read it without a null check; taps before the config arrives do nothing.
        ClickListener clickListener = new ClickListener();
        btn_book_today.setOnClickListener(clickListener);
        btn_book_tomorrow.setOnClickListener(clickListener);
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Taps that FastClickUtil reports as fast are dropped before any request is built.
            if (FastClickUtil.isFastClick()) {
                return;
            }
            // Each button books its own day, using the same date string that resolveData put in
            // that day's label.
            switch (view.getId()) {
                case R.id.btn_book_today:
                    String today = mBarBookConfig.getToday();
                    int todayNum = mBarBookConfig.getTodayNum();
                    commitData(today, todayNum);
                    break;
                case R.id.btn_book_tomorrow:
                    String tomorrow = mBarBookConfig.getTomorrow();
                    int tomorrowNum = mBarBookConfig.getTomorrowNum();
                    commitData(tomorrow, tomorrowNum);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; onAttach runs before onCreateView,
        // so everything built there sees a non-null mActivity.
        this.mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 设置标题和左侧按钮
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(
                mActivity.getString(R.string.fragment_title_zaixianquhao));
        // The back arrow finishes the whole host activity.
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
    }

    private void commitData(String date, int num) {
        // Member id and mobile are filled only when a logged-in user is stored; with no user the
        // request carries only the booking date.
        UserInfoSimple userInfo = mLoginHelper.getUserInfo();
        BarBookRequest request = new BarBookRequest();
        request.setBookingDate(date);
        if (userInfo != null) {
            request.setMemberId(userInfo.getId());
            String phone = userInfo.getPhone();
            if (StringUtils.isNotEmpty(phone)) {
                // Long.valueOf needs an all-digit phone string; any other text throws
                // NumberFormatException here.
                request.setMob(Long.valueOf(phone));
            }
        }
        mApiPostOrPutHelper.bookBar(request,
                new ApiPostOrPutResultCallback() {
                    @Override
                    public void onResult(int code) {
                        // Only code 0 shows the success toast; any other code gets no feedback
                        // from this callback.
                        if (code == 0) {
                            ToastHelper.showToastShort(mActivity,
                                    R.string.string_line_success);
                        }
                    }
                });
    }
}
