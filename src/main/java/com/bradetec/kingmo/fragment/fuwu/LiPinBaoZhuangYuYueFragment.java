/*
 * Runs a gift-packing booking form: on view creation it fetches the "gift_pack" item types and
 * builds one input row per type, then the user fills the rows, picks an arrival time and attaches
 * a photo, and the submit button posts everything as a list of ServiceBookItem. Each item's
 * service name picks how it is shown and sent: "arrive_time" becomes a date-picker row whose value
 * lives in mArriveTime, "upload_object_image" reveals the photo block whose uploaded URL is kept
 * as the tag of iv_add_pic, and every other name becomes an EditText tagged with its
 * ServiceItemType. A broadcast with image_key "deposit.package.picture" reopens the photo dialog.
 * onAttach must run before onCreateView, because initData builds its helpers from mActivity.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.fuwu.ServiceBookItem;
import com.bradetec.kingmo.bean.fuwu.ServiceItemType;
import com.bradetec.kingmo.helper.CallHelper;
import com.bradetec.kingmo.helper.FuWuHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MapOidHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.dialogs.DatetimePickerDialog;
import com.bradetec.library.utils.FastClickUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 礼品包装
 */
public class LiPinBaoZhuangYuYueFragment extends Fragment {

    /**
     * Host activity, set in onAttach; every helper, toast and dialog is built from it.
     */
    private FragmentActivity mActivity;

    private View mView;
    /**
     * Kept so the fetch callback in initData can inflate form rows after onCreateView has
     * returned.
     */
    private LayoutInflater mLayoutInflater;
    private LinearLayout ll_service_line, fuwu_phone;
    private LinearLayout ll_service_location, fuwu_address;
    private TextView tv_service_line;
    private TextView tv_service_location;
    private TextView tv_notice;
    private TextView tv_daodianshijian;
    private Button btn_post;

    //上传照片
    private ImageView iv_add_pic;

    /**
     * Created in onAttach; it both runs the photo dialog and receives activity results through
     * onActivityResult.
     */
    private ImageUploadHelper mImageUploadHelper;

    private LoginHelper mLoginHelper;
    private ApiGetHelper mApiGetHelper;
    private ApiPostOrPutHelper mApiPostOrPutHelper;

    /**
     * Item types from the last fetch; postData walks this list to decide which values to send and
     * in what order.
     */
    private List<ServiceItemType> mDataList;

    //布局的容器
    private LinearLayout list_content;
    private TextView image_text;
    //固定列表数据的view
    private List<EditText> editList;
    /**
     * Assigned only when the fetched list holds an "arrive_time" item, so clicks on the time row
     * reach this listener only in that case.
     */
    private LinearLayout ll_daodianshijian;
    private LinearLayout mLl_photo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_lipinbaozhuangyuyue, container, false);
        mLayoutInflater = inflater;

        // initData's callback fills list_content, image_text and mLl_photo, which initView
        // assigns, so the callback's body needs initView to have run first.
        initData();
        initView();

        setToolBar();
        // Registered for each view creation and removed in onDestroy.
        registerReceiver();

        return mView;
    }

    /**
     * Binds the fixed views, hides the phone and address rows when MapOidHelper has no value for
     * them, and shows the notice only when there is a description. All four clickable views share
     * one ClickListener.
     */
    private void initView() {
        ClickListener clickListener = new ClickListener();
        image_text = (TextView) mView.findViewById(R.id.image_text);
        list_content = (LinearLayout) mView.findViewById(R.id.list_content);

        ll_service_line = (LinearLayout) mView.findViewById(R.id.ll_service_line);
        ll_service_location = (LinearLayout) mView.findViewById(R.id.ll_service_location);
        btn_post = (Button) mView.findViewById(R.id.btn_post);

        tv_service_line = (TextView) mView.findViewById(R.id.tv_service_line);
        //电话
        fuwu_phone = (LinearLayout) mView.findViewById(R.id.fuwu_phone);
        fuwu_address = (LinearLayout) mView.findViewById(R.id.fuwu_address);
        String tel = MapOidHelper.getPhoneLPBZ();
        // With an empty number the whole phone row is hidden, so the dial action cannot be
        // triggered with an empty string.
        if (StringUtils.isNotEmpty(tel)) {
            tv_service_line.setText(tel);
        } else {
            fuwu_phone.setVisibility(View.GONE);
        }
        tv_service_location = (TextView) mView.findViewById(R.id.tv_service_location);
        //位置
        String address = MapOidHelper.getAddressLPBZ();
        if (StringUtils.isNotEmpty(address)) {
            tv_service_location.setText(address);
        } else {
            fuwu_address.setVisibility(View.GONE);
        }

        //说明
        tv_notice = (TextView) mView.findViewById(R.id.tv_notice);
        String description = FuWuHelper.getLpbzDescription();
        if (StringUtils.isNotEmpty(description)) {
            tv_notice.setVisibility(View.VISIBLE);
            tv_notice.setText(description);
        } else {
            tv_notice.setVisibility(View.GONE);
        }
        iv_add_pic = (ImageView) mView.findViewById(R.id.iv_add_pic);
        mLl_photo = (LinearLayout) mView.findViewById(R.id.ll_photo);
        ll_service_line.setOnClickListener(clickListener);
        ll_service_location.setOnClickListener(clickListener);
        iv_add_pic.setOnClickListener(clickListener);
        btn_post.setOnClickListener(clickListener);
    }

    /**
     * Builds the login and API helpers, then requests the item types for "gift_pack" and turns
     * each returned type into form rows in list order.
     */
    private void initData() {
        mLoginHelper = new LoginHelper(mActivity);
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        mApiGetHelper = new ApiGetHelper(mActivity);

        mApiGetHelper.getServiceItemTypeList("gift_pack", new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                // A null result or an empty item list leaves the form without dynamic rows;
                // postData then shows the post-failure toast.
                if (object != null) {
                    APIResultInfo<List<ServiceItemType>> apiResult = (APIResultInfo<List<ServiceItemType>>) object;
                    mDataList = apiResult.getItems();
                    if (mDataList != null && mDataList.size() > 0) {
                        for (ServiceItemType type : mDataList) {
                            View view = null;
                            // editList is created on the first loop pass, so whenever mDataList is
                            // non-empty editList is non-null too, which the inner loop in postData
                            // depends on.
                            if (editList == null) {
                                editList = new ArrayList<>();
                            }

                            // Time item: inflates the time row. Only one tv_daodianshijian field
                            // exists, so a second time item would replace the first one's
                            // reference.
                            if (type.getServiceName().equals(ITEM_TIME)) {
                                view = mLayoutInflater.inflate(R.layout.fuwu_list_time_view, null);
                                TextView fuwu_time_text = (TextView) view.findViewById(R.id.fuwu_time_text);
                                tv_daodianshijian = (TextView) view.findViewById(R.id.tv_daodianshijian);
                                ll_daodianshijian = (LinearLayout) view.findViewById(R.id.ll_daodianshijian);
                                ll_daodianshijian.setOnClickListener(new ClickListener());
                                try {
                                    fuwu_time_text.setText(type.getTypeName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                list_content.addView(view);
                                continue;
                            } else if (type.getServiceName().equals(ITEM_IMAGE)) {
                                image_text.setText(type.getTypeName());
                                mLl_photo.setVisibility(View.VISIBLE);
                                continue;
                            } else {
                                view = mLayoutInflater.inflate(R.layout.fuwu_list_edit_view, null);
                                TextView fuwu_title = (TextView) view.findViewById(R.id.fuwu_title);
                                EditText fuwu_content = (EditText) view.findViewById(R.id.fuwu_content);
                                // The tag links each EditText back to its type, so postData can
                                // name the empty field in its toast and match values to service
                                // names.
                                fuwu_content.setTag(type);
                                try {
                                    fuwu_title.setText(type.getTypeName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Hint is string_fuwu_hint with the type name put in; postData
                                    // shows the same text as a toast when the field is left empty.
                                    fuwu_content.setHint(String.format(mActivity.getResources().getString(R.string.string_fuwu_hint), type.getTypeName()));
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
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is cast to FragmentActivity, so the fragment can only be attached to one.
        mActivity = (FragmentActivity) context;
        mImageUploadHelper = new ImageUploadHelper(mActivity, null, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on to mImageUploadHelper with its request and result codes.
        mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);
    }

    private void setToolBar() {
        // The toolbar is set up inside this fragment's own view; its left chevron finishes the
        // whole host activity.
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_lipinbaozhuangyuyue));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
    }

    //计算2个时间相隔几天
    public int dateInterval(long date1, long date2) {
        // Gives the number of calendar days from date2 to date1, positive when date1 is later;
        // hours and minutes are ignored because only YEAR and DAY_OF_YEAR are read.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(date1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(date2);

        int y1 = calendar1.get(calendar1.YEAR);
        int y2 = calendar2.get(calendar2.YEAR);

        int d1 = calendar1.get(calendar1.DAY_OF_YEAR);
        int d2 = calendar2.get(calendar2.DAY_OF_YEAR);

        int day = 0;

        // Across a year boundary the day-of-year difference alone is wrong, so numerical adds the
        // year lengths. Example: date2 on day 365, date1 on day 2 of the next year gives 2 − 365 =
        // −363, then +365 gives 2.
        if (y1 - y2 > 0) {
            day = numerical(day, d1, d2, y1, y2, calendar2);
        } else {
            // Same year: plain day-of-year difference, e.g. day 100 to day 103 gives 3.
            day = d1 - d2;
        }
        return day;
    }

    /**
     * Starts from d1 − d2 and advances the given calendar one year per step, adding each year's
     * length. It changes that calendar's YEAR, so callers must not reuse it afterwards.
     */
    public int numerical(int day, int d1, int d2, int y1, int y2, Calendar calendar) {
        day = d1 - d2;
        int betweenYears = y1 - y2;
        List<Integer> d366 = new ArrayList<>();
        int i;
        // When the start year is a leap year, the extra day is counted here. Example: from day 366
        // of a leap year to day 2 of the next year, −364 + 1 = −363, then +365 = 2.
        if (calendar.getActualMaximum(calendar.DAY_OF_YEAR) == 366) {
            System.out.println(calendar.getActualMaximum(calendar.DAY_OF_YEAR));
            day++;
        }
        // Years of 365 days are added at once; 366-day years are collected in d366 and added after
        // the loop.
        for (i = 0; i < betweenYears; i++) {
            calendar.set(calendar.YEAR, calendar.get(calendar.YEAR) + 1);
            int actualMaximum = calendar.getActualMaximum(calendar.DAY_OF_YEAR);
            if (actualMaximum != 366) {
                day += actualMaximum;
            } else {
                d366.add(actualMaximum);
            }
            // On the last step, a 366-day end year takes one day off. Example: from day 365 to day
            // 2 of a leap year, −363 − 1 + 366 = 2.
            if (i == betweenYears - 1) {
                if (betweenYears >= 1) {
                    if (actualMaximum == 366) {
                        day--;
                    }
                }
            }

        }
        for (i = 0; i < d366.size(); i++) {
            if (d366.size() >= 1) {
                day += d366.get(i);
            }
        }
        return day;

    }

    /**
     * Expects the "yyyy-MM-dd HH:mm" pattern of the date-picker text and returns epoch
     * milliseconds.
     */
    public long getDateTime(String strDate) {
        return getDateByFormat(strDate, "yyyy-MM-dd HH:mm").getTime();
    }

    /**
     * Parses with the device's default locale and time zone; on any parse failure the exception is
     * swallowed and null is returned.
     */
    public Date getDateByFormat(String strDate, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date resultDate = null;

        try {
            resultDate = sdf.parse(strDate);
        } catch (Exception e) {
        }
        return resultDate;
    }

    //提交按钮
    private void postData() {
        // Checks run in order and the first failure stops with a toast: login, then each EditText
        // non-empty, then an arrival time, then an uploaded photo.
        if (mLoginHelper.isLogin()) {
            Boolean allFilled = true;
            //提交
            if (editList != null) {
                // Only the first empty field is reported, using the type name from its tag.
                for (EditText editText : editList) {
                    if (editText.getText().toString().equals("")) {
                        allFilled = false;
                        ServiceItemType itemType = (ServiceItemType) editText.getTag();
                        ToastHelper.showToastShort(mActivity, String.format(mActivity.getResources().getString(R.string.string_fuwu_hint), itemType.getTypeName()));
                        break;
                    }
                }
            }
            if (allFilled) {
                // mArriveTime is set only by the date picker after the 0–3 day check passes, so a
                // time that was rejected can never be submitted.
                if (mArriveTime == null || mArriveTime.equals("")) {
                    ToastHelper.showToastShort(mActivity, R.string.string_daodianshijian_wrong);
                } else {

                    // The photo check reads only the tag, which holds the uploaded URL, not
                    // whether a bitmap is shown.
                    if (iv_add_pic.getTag() == null) {
                        ToastHelper.showToastShort(mActivity, "请上传照片");
                        return;
                    }
                    int memberId = mLoginHelper.getUserID();
                    List<ServiceBookItem> serviceList = new ArrayList<>();
                    if (mDataList != null && mDataList.size() > 0) {
                        for (ServiceItemType type : mDataList) {
                            if (type != null) {
                                String serviceName = type.getServiceName();
                                // Adds the value of the first EditText whose tagged service name
                                // matches this type; types with no EditText add nothing here.
                                for (EditText editText : editList) {
                                    ServiceItemType editTextTag = (ServiceItemType) editText.getTag();
                                    if (editTextTag.getServiceName().equals(serviceName)) {
                                        ServiceBookItem item = new ServiceBookItem(type.getTypeId(), type.getTypeName(), serviceName, editText.getText().toString(), type.getFieldType());
                                        serviceList.add(item);
                                        break;
                                    }
                                }
                                // Time and image items are added from mArriveTime and the photo
                                // URL rather than from an EditText.
                                if (ITEM_TIME.equals(serviceName)) {
                                    ServiceBookItem item = new ServiceBookItem(type.getTypeId(), type.getTypeName(), serviceName, mArriveTime, type.getFieldType());
                                    serviceList.add(item);
                                } else if (ITEM_IMAGE.equals(serviceName)) {
                                    //礼品包装上传照片
                                    if (iv_add_pic.getTag() != null) {
                                        String imgUrl = iv_add_pic.getTag().toString();
                                        ServiceBookItem item = new ServiceBookItem(type.getTypeId(), type.getTypeName(), serviceName, imgUrl, type.getFieldType());
                                        serviceList.add(item);
                                    }

                                }
                            }
                        }

                        // The list keeps mDataList's order. Only a result of 0 is treated as
                        // success, which toasts and closes the activity; any other result leaves
                        // the form as it is.
                        mApiPostOrPutHelper.bookMemberService("gift_pack", memberId, serviceList, new ApiPostOrPutResultCallback() {
                            @Override
                            public void onResult(int httpRst) {
                                if (httpRst == 0) {
                                    ToastHelper.showToastShort(mActivity, R.string.string_post_success);
                                    mActivity.finish();
                                }
                            }
                        });

                    } else {
                        // Reached when no item types were loaded, even though the checks above
                        // passed.
                        ToastHelper.showToastShort(mActivity, R.string.string_post_fail);
                    }
                }
            }
        } else {
            ToastHelper.showToastShort(mActivity, R.string.string_not_login);
        }
    }

    //选择图片接口
    private void setPicture() {
        // A null URL from the upload callback leaves the tag and image unchanged, so a failed
        // upload does not count as a photo.
        mImageUploadHelper.showPhotoDialog(new ImageUploadHelper.UploadEndCallback() {
            @Override
            public void uploadEnd(String imgURL, Bitmap bitmap) {
                if (imgURL != null) {
                    iv_add_pic.setTag(imgURL);
                    iv_add_pic.setImageBitmap(bitmap);
                }
            }
        }, 600);
    }

    //广播接收Activity传过来的值
    private void registerReceiver() {
        // Listens for "broadcast_set_picture" on the host activity; the receiver field is replaced
        // on each call.
        receiver = new FlagReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_set_picture");
        mActivity.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        // Must be paired with registerReceiver, because it unregisters the object currently held
        // in receiver.
        mActivity.unregisterReceiver(receiver);
    }

    private FlagReceiver receiver;

    /**
     * Reopens the photo dialog when a broadcast carries the key this fragment also passes to
     * ImageHelper.showBigImage.
     */
    public class FlagReceiver extends BroadcastReceiver {
        private static final String TAG = "FlagReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_set_picture")) {
                String key = intent.getStringExtra("image_key");
                // The extra is read without a null check, so a broadcast sent without "image_key"
                // reaches key.equals with a null key.
                if (key.equals(IMG_PACKAGE_OBJECT)) {
                    //上传照片
                    setPicture();
                }
            }
        }
    }

    /**
     * Arrival time in "yyyy-MM-dd HH:mm" form; null until a valid time is picked.
     */
    private String mArriveTime;
    //到店时间请求字段
    public static final String ITEM_TIME = "arrive_time";
    //备注请求字段
    public static final String ITEM_REMARK = "remark";
    public static final String ITEM_NUM = "num";
    public static final String ITEM_IMAGE = "upload_object_image";
    /**
     * Key passed to ImageHelper.showBigImage and matched against the "image_key" extra in
     * FlagReceiver.
     */
    public static final String IMG_PACKAGE_OBJECT = "deposit.package.picture";//上传照片

    /**
     * Shared handler for the submit button, the phone and address rows, the photo and the time
     * row, dispatched by view id.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A click that FastClickUtil reports as too fast is dropped, which keeps a double tap
            // from posting twice.
            if(!FastClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.btn_post:
                        //提交
                        postData();
                        break;
                    case R.id.ll_daodianshijian:
                        DatetimePickerDialog.Builder dtDialog = new DatetimePickerDialog.Builder(mActivity);
                        // The picker opens at the time currently shown, so a chosen time is reused
                        // as the start on the next open.
                        dtDialog
                                .setTitle(R.string.string_select_jicunshijian)
                                .setTime(tv_daodianshijian.getText().toString())
                                // 取消确定
                                .setNegativeButton(R.string.string_btn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                })
                                .setPositiveButton(R.string.string_btn_set, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Example: today at 10:00 and a pick three calendar days
                                        // later at any hour gives 3 and is accepted; four days
                                        // later, or any earlier date, gives a toast and keeps the
                                        // old value.
                                        long endTimeMillis = getDateTime(dtDialog.getTime());
                                        long startTimeMillis = new Date().getTime();
                                        int day = dateInterval(endTimeMillis, startTimeMillis);
                                        if (day < 0 || day > 3) {
                                            ToastHelper.showToastShort(mActivity, "抱歉,只能提前3天预约");
                                        } else {
                                            // The label and mArriveTime are updated together, so
                                            // the shown time always matches what will be
                                            // submitted.
                                            tv_daodianshijian.setText(dtDialog.getTime());
                                            mArriveTime = dtDialog.getTime();
                                        }
                                    }
                                });

                        dtDialog.create().show();
                        break;
                    case R.id.ll_service_line:
                        //联系礼品包装客服电话
                        CallHelper.dialPhoneNumber(mActivity, tv_service_line.getText().toString());

                        break;

                    case R.id.ll_service_location:
                        //地址
                        BrowserJSInterface browserJSInterface = new BrowserJSInterface(mActivity);
                        // Group and shop ids from MapOidHelper are passed to the map page, with
                        // false as the third argument.
                        String groupOid = MapOidHelper.getFidLPBZ();
                        String shopOid = MapOidHelper.getOidLPBZ();

                        browserJSInterface.gotoBradetecMap(groupOid, shopOid, false);//MobCb在地图上查看
                        break;
                    case R.id.iv_add_pic:
                        //打开照相
                        if (iv_add_pic.getTag() == null) {
                            // With no URL in the tag the photo dialog opens; once a photo is
                            // uploaded the same tap shows it full size instead, so replacing it
                            // goes through the broadcast.
                            setPicture();
                        } else {
                            String imgUrl = iv_add_pic.getTag().toString();
                            //大图显示
                            ImageHelper.showBigImage(mActivity, imgUrl, IMG_PACKAGE_OBJECT);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
