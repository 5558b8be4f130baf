/*
 * Runs a hotel room booking form. Its stay length, room type id and arrival date come from a
 * nested "bundle" inside the fragment arguments. The phone field is prefilled from the logged-in
 * user, and the text labels select the Ms/Mr radio buttons. A debounced post button checks the
 * required fields in a fixed order and stops at the first empty one with a toast. When all are
 * filled it builds a HotelBookRequest and sends it through ApiPostOrPutHelper. An error code of 0
 * broadcasts "broadcast_hotel_book_success", shows a toast and closes the activity.
 */
package com.bradetec.kingmo.fragment.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.HotelBookRequest;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.DateUtils;
import com.bradetec.library.utils.FastClickUtil;

import org.apache.commons.lang3.StringUtils;

public class HotelBookFragment extends Fragment {
    private View mView;
    private LayoutInflater mLayoutInflater;
    private EditText et_name, et_phone, et_room_count, et_adult_count, et_children_count,
            et_surname, et_firstname, et_remark;
    private RadioButton rb_ms, rb_mr;
    private TextView tv_ms, tv_mr;
    private Button btn_post;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private LoginHelper mLoginHelper;
    /**
     * Number of nights; 0 is treated as missing, and the value is later sent as a string in the
     * request.
     */
    private int mStayDays;
    private String mRoomTypeId,mReachDate;

    private FragmentActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_hotel_book, container, false);
        mLayoutInflater = inflater;

        // getParamater reads the arguments first. initData must run before initView, because
        // initView calls mLoginHelper.getUserInfo() to prefill the phone.
        getParamater();
        initData();
        initView();
        setToolBar();
        return mView;
    }

    private void getParamater() {
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // The values sit in a Bundle stored under the key "bundle" inside the arguments,
                // not directly in the arguments.
                Bundle bundle = arguments.getBundle("bundle");
                if (bundle != null) {
                    mStayDays = bundle.getInt("stayDays");
                    mRoomTypeId = bundle.getString("typeId");
                    mReachDate = bundle.getString("reachDate");
                }
            }

            // A zero stay or an empty type id or arrival date asks the activity to finish, but
            // this method still returns and the view is built and returned as usual.
            if (mStayDays == 0 || StringUtils.isEmpty(mRoomTypeId) || StringUtils.isEmpty(mReachDate)) {
                mActivity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ClickListener clickListener = new ClickListener();

        et_name = (EditText) mView.findViewById(R.id.et_name);
        et_phone = (EditText) mView.findViewById(R.id.et_phone);
        // The phone is prefilled only when both the user info and its phone are non-null; the user
        // can still edit it before posting.
        UserInfoSimple userInfo = mLoginHelper.getUserInfo();
        if (userInfo != null) {
            String phone = userInfo.getPhone();
            if (phone != null) {
                et_phone.setText(phone);
            }
        }
        et_room_count = (EditText) mView.findViewById(R.id.et_room_count);
        et_adult_count = (EditText) mView.findViewById(R.id.et_adult_count);
        et_children_count = (EditText) mView.findViewById(R.id.et_children_count);
        et_surname = (EditText) mView.findViewById(R.id.et_surname);
        et_firstname = (EditText) mView.findViewById(R.id.et_firstname);
        et_remark = (EditText) mView.findViewById(R.id.et_remark);
        rb_ms = (RadioButton) mView.findViewById(R.id.rb_ms);
        rb_mr = (RadioButton) mView.findViewById(R.id.rb_mr);
        tv_ms = (TextView) mView.findViewById(R.id.tv_ms);
        tv_mr = (TextView) mView.findViewById(R.id.tv_mr);
        btn_post = (Button) mView.findViewById(R.id.btn_post);

        // The text labels are clickable and check their radio button, so tapping the word selects
        // the title; the button clicks also go through the same listener.
        tv_ms.setOnClickListener(clickListener);
        tv_mr.setOnClickListener(clickListener);
        btn_post.setOnClickListener(clickListener);
    }

    private void initData() {
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        mLoginHelper = new LoginHelper(mActivity);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_jiudianfangjianyuding));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * Everything is done only for a logged-in user. The checks run in this order: name, phone,
     * room count, adult count, child count, surname, first name. The first empty field shows its
     * own toast and aborts, and the counts are checked only for emptiness before being sent as
     * text.
     */
    private void commitData() {
        if (mLoginHelper.isLogin()) {
            Integer memberId = mLoginHelper.getUserID();

            String reserveName = et_name.getText().toString();
            if (StringUtils.isEmpty(reserveName)) {
                ToastHelper.showToastShort(mActivity, R.string.string_reserve_name_wrong);
                return;
            }
            String phone = et_phone.getText().toString();
            if (StringUtils.isEmpty(phone)) {
                ToastHelper.showToastShort(mActivity, R.string.string_lianxidianhua_wrong);
                return;
            }
            String roomCount = et_room_count.getText().toString();
            if (StringUtils.isEmpty(roomCount)) {
                ToastHelper.showToastShort(mActivity, R.string.string_fangjiangeshu_wrong);
                return;
            }
            String adultCount = et_adult_count.getText().toString();
            if (StringUtils.isEmpty(adultCount)) {
                ToastHelper.showToastShort(mActivity, R.string.string_adult_count_wrong);
                return;
            }
            String childCount = et_children_count.getText().toString();
            if (StringUtils.isEmpty(childCount)) {
                ToastHelper.showToastShort(mActivity, R.string.string_children_count_wrong);
                return;
            }
            String surname = et_surname.getText().toString();
            if (StringUtils.isEmpty(surname)) {
                ToastHelper.showToastShort(mActivity, R.string.string_surname_wrong);
                return;
            }
            String firstname = et_firstname.getText().toString();
            if (StringUtils.isEmpty(firstname)) {
                ToastHelper.showToastShort(mActivity, R.string.string_firstname_wrong);
                return;
            }
            // The title defaults to "Mr" and becomes "Ms" only when rb_ms is checked.
            String nameTitle = "Mr";
            if (rb_ms.isChecked()) {
                nameTitle = "Ms";
            }
            // The remark is optional, so it may be sent as an empty string.
            String remark = et_remark.getText().toString();

            // The "T" separator is replaced by a space and the result is written back to
            // mReachDate, so a second submit finds no "T" and gets the same result. For an arrival
            // at 18:30, startTime is that day's date followed by the fixed "T12:00:00", and
            // arrTime is "18:30". changePattern takes the source pattern, then the target pattern,
            // then the value.
            mReachDate = mReachDate.replace("T"," ");
            String startTime = DateUtils.changePattern("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", mReachDate) + "T12:00:00";
            String arrTime = DateUtils.changePattern("yyyy-MM-dd HH:mm:ss", "HH:mm", mReachDate);

            HotelBookRequest request = new HotelBookRequest();
            request.setMemberId(memberId);
            request.setReserveName(reserveName);
            request.setPhone(phone);
            request.setNumRooms(roomCount);
            request.setRoomTypeId(mRoomTypeId);
            request.setAdultCount(adultCount);
            request.setChildCount(childCount);
            request.setStartTime(startTime);
            request.setNumberOfTimeUnits(String.valueOf(mStayDays));
            request.setArrtime(arrTime);
            request.setNameFirst(firstname);
            request.setNameSur(surname);
            request.setNameTitle(nameTitle);
            request.setRemark(remark);

            // Only an error code of 0 is acted on here; any other code leaves the form open so it
            // can be submitted again.
            mApiPostOrPutHelper.bookHotelRoom(request, new ApiPostOrPutResultCallback() {
                @Override
                public void onResult(int errorCode) {
                    if (errorCode == 0) {
                        // Sends the success broadcast with this fixed action string before
                        // finishing, so other screens that listen for it can react.
                        Intent intent = new Intent("broadcast_hotel_book_success");
                        mActivity.sendBroadcast(intent);
                        ToastHelper.showToastShort(mActivity, R.string.string_book_success);
                        mActivity.finish();
                    }
                }
            });
        } else {
            ToastHelper.showToastShort(mActivity, R.string.string_not_login);
        }
    }

    /**
     * Inner class, so it reads the fragment's views and calls commitData directly; a single
     * instance handles the post button and both title labels.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks that FastClickUtil reports as too quick are dropped, which keeps a double tap
            // on post from sending two bookings.
            if (!FastClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.btn_post:
                        commitData();
                        break;
                    case R.id.tv_ms:
                        rb_ms.setChecked(true);

                        break;
                    case R.id.tv_mr:
                        rb_mr.setChecked(true);
                        break;
                }
            }
        }
    }
}
