/*
 * Builds a booking form for the dress_modify service. It fetches the service item types, shows a
 * checkbox grid for each type whose value type is "enum", records ticked items in mServiceList and
 * lets the user pick an arrival time. initData starts the request, and resolveData builds the
 * grids when the result arrives. The grids read and write mServiceList, and the time picker writes
 * mArriveTime. postData checks login, selection and time, then sends the ticked items plus an
 * arrival-time entry per matching type through ApiPostOrPutHelper, closing the activity on
 * success.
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

/**
 * 服饰修改预约
 */

public class FuShiXiuGaiYuYueFragment extends Fragment {
    private View mView;
    private FragmentActivity mActivity;
    private LayoutInflater mLayoutInflater;

    private ApiGetHelper mApiGetHelper;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private LoginHelper mLoginHelper;

    /**
     * Stays null until the request returns a non-null result; postData needs it to find the
     * arrival-time type.
     */
    private List<ServiceItemType> mDataList;//返回的服务项目数据
    /**
     * Items the user has ticked. The arrival-time entry is appended only to a copy of this list
     * built at submit time.
     */
    private List<ServiceBookItem> mServiceList;
    /**
     * Service name that marks the type whose submitted entry carries the chosen arrival time.
     */
    public static final String ITEM_TIME = "arrive_time";
    /**
     * Set only when the picker's positive button is pressed; postData rejects null or empty
     * values.
     */
    private String mArriveTime;

    private LinearLayout ll_daodianshijian;
    private TextView tv_daodianshijian;
    private LinearLayout ll_container;
    private Button btn_post;
    private TextView tv_notice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fushixiugaiyuyue, container, false);
        mLayoutInflater = inflater;
        // initView must come before initData, because resolveData adds rows to ll_container, which
        // is found in initView.
        initView();
        initData();
        setToolBar();
        return mView;
    }



    private void initView() {
        ClickListener clickListener = new ClickListener();

        ll_container = (LinearLayout)mView.findViewById(R.id.ll_container);

        ll_daodianshijian =(LinearLayout)mView.findViewById(R.id.ll_daodianshijian);
        tv_daodianshijian = (TextView)mView.findViewById(R.id.tv_daodianshijian);
        tv_notice = (TextView)mView.findViewById(R.id.tv_notice);
        String description = FuWuHelper.getFsxgDescription();
        // With no description the notice view is hidden rather than left blank.
        if(StringUtils.isNotEmpty(description)){
            tv_notice.setVisibility(View.VISIBLE);
            tv_notice.setText(description);
        }else {
            tv_notice.setVisibility(View.GONE);
        }

        btn_post = (Button)mView.findViewById(R.id.btn_post);
        ll_daodianshijian.setOnClickListener(clickListener);
        btn_post.setOnClickListener(clickListener);

    }

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        mLoginHelper = new LoginHelper(mActivity);
        // Created before the request starts, so the grids and postData find a list even if no data
        // ever arrives.
        mServiceList = new ArrayList<>();
        mApiGetHelper.getServiceItemTypeList("dress_modify", new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                // A null result leaves mDataList null; resolveData still runs and then adds
                // nothing.
                if(object!=null){
                    APIResultInfo<List<ServiceItemType>> apiResult = (APIResultInfo<List<ServiceItemType>>)object;
                    mDataList =  apiResult.getItems();
                }
                resolveData();
            }
        });
    }

    private void resolveData(){
        if(mDataList!=null&&mDataList.size()>0){
            for( ServiceItemType type : mDataList){
                // Only types whose value type is "enum" get a row here; other types are skipped,
                // and postData scans the list again for the arrival-time type.
                if(type!=null&& "enum".equals(type.getValueType())){
                    View view = mLayoutInflater.inflate(R.layout.layout_xiugaifushi_item,null);
                    final List<ServiceItem> itemList = type.getItems();
                    // A type with no items still has its row added below, but with no title set
                    // and no grid adapter.
                    if(itemList!=null&&itemList.size()>0){
                        TextView tv_type_name = (TextView)view.findViewById(R.id.tv_type_name);
                        tv_type_name.setText(type.getTypeName());
                        GridView gv_items = (GridView)view.findViewById(R.id.gv_items);
                        // Final copy so the adapter and the checkbox listeners can capture this
                        // loop's type.
                        final ServiceItemType finalType = type;
                        gv_items.setAdapter(new BaseAdapter() {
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
                            public View getView(final int position, View convertView, ViewGroup parent) {
                                final ServiceItem item = itemList.get(position);
                                // A new view is inflated on every call with no convertView reuse,
                                // so the checkbox never carries an old listener, and its state
                                // must be rebuilt from mServiceList.
                                View v =mLayoutInflater.inflate(R.layout.checkbox_item_deji,null);
                                if(item!=null){
                                    final CheckBox chkBox = (CheckBox)v.findViewById(R.id.chkBox);
                                    // The checked state is set before the listener is attached, so
                                    // restoring it does not add or remove entries. contains
                                    // compares with equals, so this freshly built item is found
                                    // only if ServiceBookItem's equals matches on these fields.
                                    chkBox.setChecked(mServiceList.contains(new ServiceBookItem(finalType.getTypeId(),finalType.getTypeName(),finalType.getServiceName(),
                                            item.getItemName(),finalType.getFieldType())));
                                    chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            ServiceBookItem serviceBookItem = new ServiceBookItem(finalType.getTypeId(),finalType.getTypeName(),finalType.getServiceName(),
                                                    item.getItemName(),finalType.getFieldType());
                                            // Ticking adds one entry and unticking removes one
                                            // equal entry, so mServiceList mirrors the ticked
                                            // boxes as long as every change passes through this
                                            // listener.
                                            if(isChecked){
                                                mServiceList.add(serviceBookItem);
                                            }else {
                                                mServiceList.remove(serviceBookItem);
                                            }
                                        }
                                    });
                                    TextView tv_text = (TextView)v.findViewById(R.id.tv_text);
                                    tv_text.setText(item.getItemName());
                                    // Tapping anywhere on the cell flips the checkbox, which fires
                                    // the listener above and so updates mServiceList.
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            chkBox.setChecked(!chkBox.isChecked());
                                        }
                                    });
                                }
                                return v;
                            }
                        });
                    }
                    // The row is added even when the type has no items.
                    ll_container.addView(view);
                }
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_fushixiugaiyuyue));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    class ClickListener implements View.OnClickListener{
        public void onClick(View v) {
            if (!FastClickUtil.isFastClick()) {
                switch (v.getId()) { // 判断是那个控件发生了点击
                    case R.id.ll_daodianshijian:
                        final DatetimePickerDialog.Builder dtDialog = new DatetimePickerDialog.Builder(mActivity);
                        // The picker opens at the time currently shown; Cancel leaves both the
                        // text and mArriveTime unchanged.
                        dtDialog.setTitle(R.string.string_select_daodianshijian)
                                .setTime(tv_daodianshijian.getText().toString())
                                .setNegativeButton(R.string.string_btn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setPositiveButton(R.string.string_btn_set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tv_daodianshijian.setText(dtDialog.getTime());
                                mArriveTime = dtDialog.getTime();
                            }
                        });
                        dtDialog.create().show();
                        break;
                    case R.id.btn_post:
                        postData();
                        break;
                    default:break;
                }
            }

        }
    }


    private void postData(){
        // Checks run in order and stop at the first failure: login, then at least one ticked item,
        // then a non-empty arrival time, each with its own toast.
        if(!mLoginHelper.isLogin()){
            ToastHelper.showToastShort(mActivity,R.string.string_not_login);
        }else if(mServiceList.size()==0){
            ToastHelper.showToastShort(mActivity,R.string.string_xiugaixiangmu_wrong);
        }else if(mArriveTime==null||mArriveTime.equals("")){
            ToastHelper.showToastShort(mActivity,R.string.string_daodianshijian_wrong);
        }else {
            int memberId = mLoginHelper.getUserID();
            if(mDataList!=null&&mDataList.size()>0){
                // Because only the copy grows, a second submit after a failed post does not carry
                // time entries from the earlier attempt. For example, two ticked items plus one
                // type whose service name is arrive_time give a postList of three entries.
                List<ServiceBookItem> postList = new ArrayList<>(mServiceList);
                for( ServiceItemType type : mDataList){
                    if(type!=null){
                        String serviceName = type.getServiceName();
                        // Every type with this service name gets an entry with the chosen time as
                        // its item name; if none match, only the ticked items are sent.
                        if(ITEM_TIME.equals(serviceName)){
                            postList.add(new ServiceBookItem(type.getTypeId(),type.getTypeName(),serviceName,
                                    mArriveTime, type.getFieldType()));
                        }
                    }
                }
                mApiPostOrPutHelper.bookMemberService("dress_modify", memberId, postList, new ApiPostOrPutResultCallback() {
                    @Override
                    public void onResult(int errorCode) {
                        // Only error code 0 shows success and closes the page; other codes get no
                        // handling here.
                        if(errorCode==0){
                            ToastHelper.showToastShort(mActivity,R.string.string_post_success);
                            mActivity.finish();
                        }
                    }
                });
            }else{
                // Reached when the type list never loaded or came back empty, so no arrival-time
                // type can be found to build the request.
                ToastHelper.showToastShort(mActivity,R.string.string_post_fail);
            }
        }
    }
}
