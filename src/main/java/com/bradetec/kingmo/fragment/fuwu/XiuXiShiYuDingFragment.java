/*
 * Runs a booking form for the "teahouse" service: the user picks an arrival time and a stay length
 * from dialogs, types a head count and an optional remark, then submits. When the view is built,
 * initData starts an asynchronous fetch of the "teahouse" service item types into mDataList.
 * commitData validates the form, then walks that list and pairs each item whose service name
 * matches one of the ITEM_ constants with the matching form value, and posts the resulting
 * ServiceBookItem list. The arrival time and stay length are held in mArriveTime and mStayTime,
 * which only the dialog callbacks set. onAttach must run before onCreateView, because the helpers,
 * dialogs and toolbar all use mActivity.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.bean.fuwu.ServiceBookItem;
import com.bradetec.kingmo.bean.fuwu.ServiceItemType;
import com.bradetec.kingmo.bean.fuwu.TimeItem;
import com.bradetec.kingmo.helper.FuWuHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.dialogs.DatetimePickerDialog;
import com.bradetec.kingmo.view.dialogs.TimeInputDialog;
import com.bradetec.kingmo.view.dialogs.TimeSelecterDialog;
import com.bradetec.library.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment that holds the form state between dialog callbacks and the submit button, and posts it
 * once all checks pass.
 */
public class XiuXiShiYuDingFragment extends Fragment {

    private View mView;

    private LinearLayout ll_daodianshijian;
    private LinearLayout ll_xiuxishichang;

    private TextView tv_daodianshijian;
    private TextView tv_xiuxishichang;
    private TextView tv_notice;

    private EditText et_xiuxirenshu;
    private EditText et_beizhu;

    private Button btn_commit;
    /**
     * Stay length in minutes. It stays 0 until a preset is chosen or a positive custom value is
     * typed, and commitData refuses to post while it is 0 or less.
     */
    private int mStayTime;
    /**
     * Arrival time text from the date-time picker. It stays null until the picker's positive
     * button is pressed, and commitData treats null as "not chosen".
     */
    private String mArriveTime;

    private FragmentActivity mActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * Filled by the fetch callback in initData. It stays null if that request has not returned or
     * gave a null result, in which case commitData shows the post-failure toast and sends nothing.
     */
    private List<ServiceItemType> mDataList;

    private LoginHelper mLoginHelper;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private ApiGetHelper mApiGetHelper;

    /**
     * Service names compared against ServiceItemType.getServiceName() in commitData to decide
     * which form value goes into each booking item.
     */
    public final static String ITEM_NUM = "num";
    public final static String ITEM_TIME = "arrive_time";
    public final static String ITEM_LENGTH = "use_length";
    public final static String ITEM_PHONE = "phone";
    public final static String ITEM_REMARK = "remark";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_xiuxishiyuding, container, false);
        mLayoutInflater = inflater;
        // initData must come after onAttach, since it builds its helpers from mActivity; its
        // callback only sets mDataList and touches no views, so it can run before initView.
        initData();
        initView();
        setToolBar();

        return mView;
    }

    private void initView() {

        ClickListener clickListener = new ClickListener();
        ll_daodianshijian = (LinearLayout) mView.findViewById(R.id.ll_daodianshijian);
        ll_xiuxishichang = (LinearLayout) mView.findViewById(R.id.ll_xiuxishichang);
        tv_daodianshijian = (TextView) mView.findViewById(R.id.tv_daodianshijian);
        tv_xiuxishichang = (TextView) mView.findViewById(R.id.tv_xiuxishichang);
        tv_notice = (TextView) mView.findViewById(R.id.tv_notice);
        // The notice line is shown only when the helper returns a non-empty description; otherwise
        // it is removed from the layout with GONE.
        String description = FuWuHelper.getXxsDescription();
        if (StringUtils.isNotEmpty(description)) {
            tv_notice.setVisibility(View.VISIBLE);
            tv_notice.setText(description);
        }else {
            tv_notice.setVisibility(View.GONE);
        }
        et_xiuxirenshu = (EditText) mView.findViewById(R.id.et_xiuxirenshu);
        et_beizhu = (EditText) mView.findViewById(R.id.et_beizhu);
        btn_commit = (Button) mView.findViewById(R.id.btn_commit);

        ll_daodianshijian.setOnClickListener(clickListener);
        ll_xiuxishichang.setOnClickListener(clickListener);
        btn_commit.setOnClickListener(clickListener);
    }

    private void initData() {
        mLoginHelper = new LoginHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        mApiGetHelper = new ApiGetHelper(mActivity);
        // The result arrives as an untyped Object and is cast to the list wrapper; a null result
        // leaves mDataList unchanged.
        mApiGetHelper.getServiceItemTypeList("teahouse", new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    APIResultInfo<List<ServiceItemType>> apiResult = (APIResultInfo<List<ServiceItemType>>) object;
                    mDataList = apiResult.getItems();

                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws a ClassCastException.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setToolBar() {
        // The toolbar is bound inside this fragment's view, and its left button closes the whole
        // host activity.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_xiuxishiyuding));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps that FastClickUtil judges too rapid are ignored, so a double tap cannot open
            // two dialogs or submit twice.
            if (!FastClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.ll_daodianshijian:
                        final DatetimePickerDialog.Builder dtDialog = new DatetimePickerDialog.Builder(mActivity);
                        // The picker is preloaded with the label's current text so that reopening
                        // it shows the last choice. Set copies getTime() into both the label and
                        // mArriveTime; Cancel changes nothing.
                        dtDialog.setTitle(R.string.string_select_daodianshijian)
                                .setTime(tv_daodianshijian.getText().toString())
                                .setNegativeButton(R.string.string_btn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setPositiveButton(R.string.string_btn_set, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        tv_daodianshijian.setText(dtDialog.getTime());
                                        mArriveTime = dtDialog.getTime();
                                    }
                                });
                        dtDialog.create().show();
                        break;

                    case R.id.btn_commit:
                        commitData();
                        break;

                    case R.id.ll_xiuxishichang:
                        final TimeSelecterDialog.Builder tsDialog = new TimeSelecterDialog.Builder(mActivity);
                        tsDialog.setTitle(R.string.string_select_xiuxishichang)
                                .setItemClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TimeItem timeItem = tsDialog.getMinute();
                                        // a non-positive minute value means the user wants to enter a custom length
                                        if (timeItem.getMinute() > 0) {
                                            tv_xiuxishichang.setText(timeItem.getRemark());
                                            // mStayTime is only set here for a preset with a
                                            // positive minute count; the label shows the preset's
                                            // remark text instead of a formatted number.
                                            mStayTime = timeItem.getMinute();
                                        } else {
                                            showTimeInputDialog();
                                        }
                                    }
                                });
                        tsDialog.create().show();
                        break;
                }
            }
        }
    }

    private void commitData() {
        // Checks run in a fixed order: head count, arrival time, stay length, logged-in user,
        // loaded item types. The first check that fails shows its toast and stops the post.
        String numStr = et_xiuxirenshu.getText().toString();

        if (!numStr.equals("")) {
            // The head count is parsed and later sent back as String.valueOf(customNumber), so an
            // entry of "05" is posted as "5".
            Integer customNumber = Integer.valueOf(numStr);
            if (mArriveTime == null) {
                ToastHelper.showToastShort(mActivity, R.string.string_daodianshijian_wrong);
            } else if (mStayTime <= 0) {
                ToastHelper.showToastShort(mActivity, R.string.string_xiuxishichang_wrong);
            } else {
                UserInfoSimple userInfoSimple = mLoginHelper.getUserInfo();
                if (userInfoSimple != null) {
                    String phone = userInfoSimple.getPhone();
                    // The member id and phone come from the stored login state; the phone is sent
                    // as the value of the ITEM_PHONE item.
                    int memberId = mLoginHelper.getUserID();
                    List<ServiceBookItem> serviceList = new ArrayList<ServiceBookItem>();
                    if (mDataList != null && mDataList.size() > 0) {
                        // Items whose service name matches none of the constants are skipped, and
                        // null items are ignored. If two items share a name, each produces its own
                        // entry.
                        for (ServiceItemType serviceItemType : mDataList) {
                            if (serviceItemType != null) {
                                String serviceName = serviceItemType.getServiceName();
                                if(ITEM_NUM.equals(serviceName)){
                                    serviceList.add(new ServiceBookItem(serviceItemType.getTypeId(),
                                            serviceItemType.getTypeName(),
                                            serviceName,
                                            String.valueOf(customNumber),
                                            serviceItemType.getFieldType()));
                                }else if(ITEM_TIME.equals(serviceName)){
                                    serviceList.add(new ServiceBookItem(serviceItemType.getTypeId(),
                                            serviceItemType.getTypeName(),
                                            serviceName,
                                            mArriveTime,
                                            serviceItemType.getFieldType()));
                                }else if(ITEM_LENGTH.equals(serviceName)){
                                    serviceList.add(new ServiceBookItem(serviceItemType.getTypeId(),
                                            serviceItemType.getTypeName(),
                                            serviceName,
                                            String.valueOf(mStayTime),
                                            serviceItemType.getFieldType()));
                                }else if(ITEM_PHONE.equals(serviceName)){
                                    serviceList.add(new ServiceBookItem(serviceItemType.getTypeId(),
                                            serviceItemType.getTypeName(),
                                            serviceName,
                                            phone,
                                            serviceItemType.getFieldType()));
                                }else if(ITEM_REMARK.equals(serviceName)){
                                    // The remark is added only when the box is non-empty.
                                    String beizhu = et_beizhu.getText().toString();
                                    if (!beizhu.equals("")){
                                        // Unlike the other entries, this one uses a fixed type id,
                                        // type name and field type rather than the fetched item's
                                        // fields.
                                        serviceList.add(new ServiceBookItem(38,"备注",ITEM_REMARK, beizhu, "fill"));
                                    }
                                }
                            }
                        }
                        // The post happens only when at least one item type was loaded. An
                        // errorCode of 0 shows the success toast and closes the activity; any
                        // other code leaves the form open with nothing shown here.
                        mApiPostOrPutHelper.bookMemberService("teahouse", memberId, serviceList, new ApiPostOrPutResultCallback() {
                            @Override
                            public void onResult(int errorCode) {
                                if (errorCode == 0) {
                                    ToastHelper.showToastShort(mActivity, R.string.string_post_success);
                                    mActivity.finish();
                                }
                            }
                        });
                    } else {
                        // Reached when mDataList is null or empty, so no request is sent.
                        ToastHelper.showToastShort(mActivity, R.string.string_post_fail);
                    }

                } else {
                    // Reached when the login helper has no stored user info, so there is no phone
                    // number to send.
                    ToastHelper.showToastShort(mActivity, R.string.string_phone_wrong);
                }
            }


        } else {
            ToastHelper.showToastShort(mActivity, R.string.string_xiuxirenshu_wrong);
        }
    }

    /**
     * Opened when the selected preset has a non-positive minute count. Set accepts only a value
     * above 0: for example, 45 sets the label to the minute-unit string formatted with 45 and sets
     * mStayTime to 45. A value of 0 or less shows a toast and leaves mStayTime as it was.
     */
    private void showTimeInputDialog() {
        final TimeInputDialog.Builder tiDialog = new TimeInputDialog.Builder(mActivity);
        tiDialog.setTitle(R.string.string_input_xiuxishichang)
                .setNegativeButton(R.string.string_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.string_btn_set, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int m = tiDialog.getTime();
                        if(m > 0){
                            String ms = String.format(getString(R.string.string_time_unit_minute), m);
                            tv_xiuxishichang.setText(ms);
                            mStayTime = m;
                        }else{
                            ToastHelper.showToastShort(mActivity, R.string.string_stay_time_wrong);
                        }
                    }
                });
        tiDialog.create().show();
    }
}
