/*
 * Builds a lost-item registration form whose input rows come from the server. initData fetches the
 * "lost_objects_regist" item types, and its callback inflates one title-and-EditText row for each
 * item except valid_length. Each EditText is tagged with its ServiceItemType and collected in
 * editList. postData requires a logged-in user and every row to be filled. It then walks
 * mDataList, pairs each item with the EditText whose tag has the same service name, adds a fixed
 * "30" for valid_length, and posts the list. Rows appear only after the asynchronous fetch
 * returns, so until then editList is null and there is nothing to check.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.content.Context;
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
import com.bradetec.kingmo.bean.fuwu.ServiceBookItem;
import com.bradetec.kingmo.bean.fuwu.ServiceItemType;
import com.bradetec.kingmo.helper.FuWuHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment that builds its form from the fetched item types and posts the entered values back
 * under the same service.
 */
public class YiShiWuPinDengJiFragment extends Fragment {
    private View mView;
    private TextView tv_notice;
    private Button btn_post;
    private LinearLayout list_content;


    /**
     * Service names that appear in the fetched item types. ITEM_MOB gets the user's phone
     * prefilled, and ITEM_VALID gets no input row.
     */
    public final static String ITEM_NAME = "lost_person";
    public final static String ITEM_MOB = "lost_person_mob";
    public final static String ITEM_OBJECT_INFO = "lost_objects_description";
    public final static String ITEM_VALID = "valid_length";

    private FragmentActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private List<ServiceItemType> mDataList;

    /**
     * One EditText per displayed item, in fetch order. It stays null until the callback sees a
     * non-null item.
     */
    private List<EditText> editList;

    private LoginHelper mLoginHelper;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private ApiGetHelper mApiGetHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_yishiwupindengji, container, false);
        mLayoutInflater = inflater;
        initData();
        initView();
        setToolBar();

        return mView;
    }

    private void initView() {

        tv_notice = (TextView) mView.findViewById(R.id.tv_notice);
        String description = FuWuHelper.getYswpdjDescription();
        if (StringUtils.isNotEmpty(description)) {
            tv_notice.setVisibility(View.VISIBLE);
            tv_notice.setText(description);
        }else {
            tv_notice.setVisibility(View.GONE);
        }

        btn_post = (Button) mView.findViewById(R.id.btn_post);
        list_content = (LinearLayout) mView.findViewById(R.id.list_content);
        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postData();
            }
        });

    }

    private void postData(){
        // The login check comes first, so a guest gets the not-logged-in toast even when the
        // fields are empty.
        if (mLoginHelper.isLogin()) {
            // every input field must be filled in before posting
            if (editList != null) {
                for (EditText editText : editList){
                    // The first empty field stops the post. Its tag supplies the type name that is
                    // formatted into the hint string for the toast.
                    if (editText.getText().toString().equals("")){
                        ServiceItemType serviceItemType = (ServiceItemType) editText.getTag();
                        ToastHelper.showToastShort(mActivity, String.format(mActivity.getResources().getString(R.string.string_fuwu_hint), serviceItemType.getTypeName()));
                        return;
                    }
                }
            }

            int memberId = mLoginHelper.getUserID();
            List<ServiceBookItem> serviceList = new ArrayList<ServiceBookItem>();
            if (mDataList != null && mDataList.size() > 0) {
                for (ServiceItemType serviceItemType : mDataList) {
                    if (serviceItemType != null) {
                        String serviceName = serviceItemType.getServiceName();
                        // The break after the first matching field means each item contributes at
                        // most one entered value.
                        for (EditText editText : editList) {
                            ServiceItemType tag = (ServiceItemType) editText.getTag();
                            if(tag.getServiceName().equals(serviceName)){
                                serviceList.add(new ServiceBookItem(serviceItemType.getTypeId(),
                                        serviceItemType.getTypeName(),
                                        serviceName,
                                        editText.getText().toString(),
                                        serviceItemType.getFieldType()));
                                break;
                            }
                        }
                        // The validity item has no row, so the inner loop finds no match for it;
                        // instead it is always sent with the fixed value "30".
                        if(ITEM_VALID.equals(serviceName)){
                            serviceList.add(new ServiceBookItem(serviceItemType.getTypeId(),
                                    serviceItemType.getTypeName(),
                                    serviceName,
                                    "30",
                                    serviceItemType.getFieldType()));
                        }
                    }
                }
                // An errorCode of 0 shows the success toast and closes the activity; other codes
                // leave the form open with no message from this callback.
                mApiPostOrPutHelper.bookMemberService("lost_objects_regist", memberId, serviceList, new ApiPostOrPutResultCallback() {
                    @Override
                    public void onResult(int errorCode) {
                        if (errorCode == 0) {
                            ToastHelper.showToastShort(mActivity, R.string.string_lost_regist_success);
                            mActivity.finish();
                        }
                    }
                });
            } else {
                // Shown when the item types never loaded or came back empty, so nothing is posted.
                ToastHelper.showToastShort(mActivity, R.string.string_post_fail);
            }
        }else {
            ToastHelper.showToastShort(mActivity, R.string.string_not_login);
        }

    }

    private void initData() {
        mLoginHelper = new LoginHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        mApiGetHelper = new ApiGetHelper(mActivity);
        mApiGetHelper.getServiceItemTypeList("lost_objects_regist", new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    APIResultInfo<List<ServiceItemType>> apiResult = (APIResultInfo<List<ServiceItemType>>) object;
                    mDataList = apiResult.getItems();

                    if (mDataList != null && mDataList.size() > 0) {

                        for (ServiceItemType serviceItemType : mDataList) {
                            if (serviceItemType != null) {

                                // The list is created on the first non-null item, so an empty or
                                // all-null result leaves editList null.
                                if (editList == null) {
                                    editList = new ArrayList<EditText>();
                                }
                                // the validity length is not entered by the user, so it gets no input field
                                if(!serviceItemType.getServiceName().equals(ITEM_VALID)){
                                    // The row is inflated without a parent and then added to
                                    // list_content below, in the same order as mDataList.
                                    View view = mLayoutInflater.inflate(R.layout.fuwu_list_edit_view, null);

                                    TextView fuwu_title = (TextView) view.findViewById(R.id.fuwu_title);
                                    EditText fuwu_content = (EditText) view.findViewById(R.id.fuwu_content);
                                    // The tag links the field back to its item. postData reads it
                                    // both for the empty-field toast and for matching values to
                                    // items.
                                    fuwu_content.setTag(serviceItemType);

                                    // Failures while setting the title or hint are printed and
                                    // swallowed, so the row is still added to editList and the
                                    // layout.
                                    try {
                                        fuwu_title.setText(serviceItemType.getTypeName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        fuwu_content.setHint(String.format(mActivity.getResources().getString(R.string.string_fuwu_hint), serviceItemType.getTypeName()));
                                        // For the mobile field, the logged-in user's phone is
                                        // prefilled and the cursor is placed after its last
                                        // character; the selection is skipped when the phone is
                                        // null.
                                        if (ITEM_MOB.equals(serviceItemType.getServiceName()) && mLoginHelper.getUserInfo() != null) {
                                            fuwu_content.setText(mLoginHelper.getUserInfo().getPhone());
                                            if (mLoginHelper.getUserInfo().getPhone() != null) {
                                                fuwu_content.setSelection(mLoginHelper.getUserInfo().getPhone().length());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    editList.add(fuwu_content);
                                    list_content.addView(view);

                                }


                            }
                        }
                    }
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
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_yishiwupindengji));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }
}
