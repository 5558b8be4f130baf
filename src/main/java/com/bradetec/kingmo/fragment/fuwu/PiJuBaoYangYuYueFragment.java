/*
 * Loads the "objects_upkeep" service item types, builds one titled checkbox grid per enum-type
 * entry, lets the user pick an arrival time in a date-time dialog, and submits the selection as a
 * member booking. The fetch callback stores the types in mDataList and calls resolveData, which
 * adds the rows to ll_container. Checkbox listeners add to and remove from mServiceList, and the
 * dialog fills mArriveTime. postData reads all three: it copies the selection, appends the arrival
 * time as its own item, and posts the list.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.fuwu.ServiceBookItem;
import com.bradetec.kingmo.bean.fuwu.ServiceItem;
import com.bradetec.kingmo.bean.fuwu.ServiceItemType;
import com.bradetec.kingmo.helper.FuWuHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.dialogs.DatetimePickerDialog;
import com.bradetec.library.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PiJuBaoYangYuYueFragment extends Fragment {

    /**
     * Service name that marks the type whose booked value is the arrival time rather than a
     * checked item; postData matches each type's service name against it.
     */
    public static final String ITEM_TIME = "book_time";

    private FragmentActivity mActivity;
    private View mView;
    private ApiGetHelper mApiGetHelper;
    /**
     * Set only by the fetch callback and left null when the result is null; both resolveData and
     * postData read it.
     */
    private List<ServiceItemType> mDataList;
    private LayoutInflater mLayoutInflater;
    private Button btn_post;
    private LinearLayout ll_container;
    private LinearLayout ll_daodianshijian;
    private TextView tv_daodianshijian;
    private TextView tv_notice;
    /**
     * Stays null until the picker's set button is pressed; postData refuses to submit while it is
     * null or empty.
     */
    private String mArriveTime;
    /**
     * Shared selection state: checkbox listeners change it, and postData only copies it, so the
     * time item is never stored here.
     */
    private List<ServiceBookItem> mServiceList;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private LoginHelper mLoginHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.fragment_pijubaoyangyuyue, container, false);

        // Kept because resolveData and each grid adapter inflate rows later, after this method has
        // returned.
        mLayoutInflater = inflater;

        // initView must run first because resolveData adds rows to ll_container, which is looked
        // up here.
        initView();
        initData();

        setToolBar();

        return mView;
    }

    private void initView() {
        ClickListener mClickListener = new ClickListener();

        ll_container = (LinearLayout) mView.findViewById(R.id.ll_container);

        ll_daodianshijian = (LinearLayout) mView.findViewById(R.id.ll_daodianshijian);
        tv_daodianshijian = (TextView) mView.findViewById(R.id.tv_daodianshijian);

        // 预约注意事项说明，有内容时才显示
        tv_notice = (TextView) mView.findViewById(R.id.tv_notice);
        String description = FuWuHelper.getPjbyDescription();
        if (StringUtils.isNotEmpty(description)) {
            tv_notice.setVisibility(View.VISIBLE);
            tv_notice.setText(description);
        } else {
            tv_notice.setVisibility(View.GONE);
        }

        btn_post = (Button) mView.findViewById(R.id.btn_post);
        ll_daodianshijian.setOnClickListener(mClickListener);
        btn_post.setOnClickListener(mClickListener);
    }

    private void initData() {
        // mActivity is assigned in onAttach, which the framework calls before onCreateView, so
        // these helpers get a non-null activity.
        mApiGetHelper = new ApiGetHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        mLoginHelper = new LoginHelper(mActivity);
        mServiceList = new ArrayList<>();
        // A non-null result is cast to the typed APIResultInfo. A null result leaves mDataList
        // unchanged, and resolveData then adds nothing.
        mApiGetHelper.getServiceItemTypeList("objects_upkeep", new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    APIResultInfo<List<ServiceItemType>> apiResult = (APIResultInfo<List<ServiceItemType>>) object;
                    mDataList = apiResult.getItems();
                }
                resolveData();
            }
        });
    }

    /**
     * 解析服务数据
     */
    private void resolveData() {
        if (mDataList != null && mDataList.size() > 0) {
            for (final ServiceItemType type : mDataList) {
                // Only types whose value type is "enum" get a row. Other types, such as the
                // arrival-time one, are read only at submit.
                if (type != null && "enum".equals(type.getValueType())) {
                    View view = mLayoutInflater.inflate(R.layout.layout_xiugaifushi_item, null);
                    final List<ServiceItem> itemList = type.getItems();
                    // An enum type with a null or empty item list still has its inflated row added
                    // below, with the layout's default title and no adapter.
                    if (itemList != null && itemList.size() > 0) {
                        TextView tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
                        tv_type_name.setText(type.getTypeName());
                        GridView gv_items = (GridView) view.findViewById(R.id.gv_items);
                        // One flag per item, kept outside the row views, so a row rebuilt by
                        // getView shows the state it had before.
                        final boolean[] checkedItems = new boolean[itemList.size()];
                        BaseAdapter baseAdapter = new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return itemList.size();
                            }

                            @Override
                            public Object getItem(int position) {
                                return itemList.get(position);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                final ServiceItem item = itemList.get(position);
                                final int pos = position;
                                // A fresh row is inflated on every call and convertView is
                                // ignored, so the checked state can only come from checkedItems.
                                View v = mLayoutInflater.inflate(R.layout.checkbox_item_deji, null);
                                if (item != null) {
                                    final CheckBox chkBox = (CheckBox) v.findViewById(R.id.chkBox);
                                    // The state is restored before the listener is attached, so
                                    // redrawing a checked row does not add a second entry to
                                    // mServiceList.
                                    chkBox.setChecked(checkedItems[pos]);
                                    chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            checkedItems[pos] = isChecked;
                                            // A new item is built on each change from the type's
                                            // fields plus this item's name.
                                            ServiceBookItem mServiceItem = new ServiceBookItem(type.getTypeId(), type.getTypeName(), type.getServiceName(),
                                                    item.getItemName(), type.getFieldType());
                                            if (isChecked) {
                                                mServiceList.add(mServiceItem);
                                            } else {
                                                // List.remove(Object) drops the first entry that
                                                // ServiceBookItem's equals treats as matching this
                                                // newly built object.
                                                mServiceList.remove(mServiceItem);
                                            }
                                        }
                                    });
                                    TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
                                    tv_text.setText(item.getItemName());
                                    // Clicking anywhere on the row toggles the checkbox, which
                                    // fires the listener above, so row clicks and box clicks
                                    // update state the same way.
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            chkBox.setChecked(!chkBox.isChecked());
                                        }
                                    });
                                }
                                return v;
                            }
                        };
                        gv_items.setAdapter(baseAdapter);
                    }
                    // The row is added to the container whether or not it got a grid.
                    ll_container.addView(view);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a FragmentActivity makes this cast throw ClassCastException.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //设置标题栏
    private void setToolBar() {
        // The shared manager is bound to this fragment's view before the title and left button are
        // set on it.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_pijubaoyangyuyue));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the whole host activity, not just this fragment.
                mActivity.finish();
            }
        });
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The switch runs only when isFastClick returns false, so a rapid repeat tap, such as
            // a double tap on submit, is dropped.
            if (!FastClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.ll_daodianshijian:
                        DatetimePickerDialog.Builder dtDialog = new DatetimePickerDialog.Builder(mActivity);
                        // The dialog starts from the label's current text, so reopening it shows
                        // the last chosen time.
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
                                        // The label and mArriveTime both take the dialog's time,
                                        // but postData checks only mArriveTime.
                                        tv_daodianshijian.setText(dtDialog.getTime());
                                        mArriveTime = dtDialog.getTime();
                                    }
                                });
                        dtDialog.create().show();
                        break;
                    case R.id.btn_post:
                        postData();
                        break;
                }
            }
        }
    }

    /**
     * 提交保养预约
     */
    private void postData() {
        // Checks run in order: logged in, at least one item checked, arrival time set. The first
        // check that fails shows its toast and nothing is sent.
        if (!mLoginHelper.isLogin()) {
            ToastHelper.showToastShort(mActivity, R.string.string_not_login);
        } else if (mServiceList.size() == 0) {
            ToastHelper.showToastShort(mActivity, R.string.string_baoyangxiangmu_wrong);
        } else if (mArriveTime == null || mArriveTime.equals("")) {
            ToastHelper.showToastShort(mActivity, R.string.string_daodianshijian_wrong);
        } else {
            // Read only after the login check has passed.
            final int memberId = mLoginHelper.getUserID();
            if (mDataList != null && mDataList.size() > 0) {
                // A copy is used so that appending the time item leaves mServiceList untouched,
                // and a resubmit does not pile up time items. For example, 2 checked items plus
                // one type named book_time give a 3-item post.
                final List<ServiceBookItem> postList = new ArrayList<>(mServiceList);
                for (final ServiceItemType type : mDataList) {
                    if (type != null) {
                        String serviceName = type.getServiceName();
                        // Each type whose service name equals ITEM_TIME adds one time item. If no
                        // type has that name, no time is sent, even though one was required above.
                        if (ITEM_TIME.equals(serviceName)) {
                            ServiceBookItem mArriveTimeItem = new ServiceBookItem(type.getTypeId(), type.getTypeName(), serviceName,
                                    mArriveTime, type.getFieldType());
                            postList.add(mArriveTimeItem);
                        }
                    }
                }
                mApiPostOrPutHelper.bookMemberService("objects_upkeep", memberId, postList,
                        new ApiPostOrPutResultCallback() {
                            @Override
                            public void onResult(int errorCode) {
                                // Only errorCode 0 is handled here. Any other code leaves the form
                                // open with its selection kept.
                                if (errorCode == 0) {
                                    ToastHelper.showToastShort(mActivity, R.string.string_post_success);
                                    mActivity.finish();
                                }
                            }
                        });
            } else {
                // With no loaded types, nothing is posted and only the failure toast is shown.
                ToastHelper.showToastShort(mActivity, R.string.string_post_fail);
            }
        }
    }
}
