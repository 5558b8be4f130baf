/*
 * Shows a KTV shop's room-booking page: a shop header, a strip of 15 dates, the session types for
 * the chosen date and the rooms for the chosen session. onCreateView reads the Shop from the
 * arguments, sets up the toolbar and views, and then fills the header and selects the first date.
 * That selection requests session types, and the session result selects its first entry and
 * requests the rooms, so data flows date → session → rooms. The current date and session live in
 * ktvDateInfo and ktvSessionTypeData, and each async callback re-checks them so that responses for
 * an older selection are dropped. Tapping a room opens BookKtvRoomFragment, and tapping the phone
 * row asks for CALL_PHONE before dialling.
 */
package com.bradetec.kingmo.fragment.ktv;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.ktv.KtvBoxDataAdapter;
import com.bradetec.kingmo.adapter.ktv.KtvDataAdapter;
import com.bradetec.kingmo.adapter.ktv.KtvSessionAdapter;
import com.bradetec.kingmo.adapter.shanghu.ShopGoOnclickListener;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.KtvBoxData;
import com.bradetec.kingmo.bean.KtvDateInfo;
import com.bradetec.kingmo.bean.KtvSessionTypeData;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopMapLocationInfo;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.LinearLayoutListView.MyLinearLayoutForListView;
import com.bradetec.weibo.helper.ToastHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class KtvRoomFragment extends Fragment implements View.OnClickListener {
    private ApiGetHelper mApiGetHelper;
    private View mView;
    private LayoutInflater mLayoutInflater;
    private Shop mShop;
    private FragmentActivity mActivity;
    private ImageView mShop_icon;
    private TextView mShop_name;
    private RelativeLayout mLl_position;
    private TextView mShop_address;
    private RelativeLayout mLl_phone;
    private TextView mShop_tel;
    private MyLinearLayoutForListView mKtv_date;
    private MyLinearLayoutForListView mBox_type;
    private MyLinearLayoutForListView mRoom_date;
    private KtvDataAdapter ktvDataAdapter;
    /**
     * Starts at 0 to match the first date that initData selects, so tapping the already-selected
     * date sends no request.
     */
    private int currentDateIndex = 0;
    private KtvDateInfo ktvDateInfo;
    /**
     * Reset to 0 in resolveData each time a new session list arrives, matching the adapter's
     * initial selection.
     */
    private int currentSessionIndex = 0;
    private KtvSessionTypeData ktvSessionTypeData;
    /**
     * First entry of the shop's numbers list, set in getParames; stays null when that list is null
     * or empty.
     */
    private ShopMapLocationInfo mShopNumber;

    public KtvRoomFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        mActivity = (FragmentActivity) context;
        mApiGetHelper = new ApiGetHelper(mActivity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_ktv_rooms, container, false);
        mLayoutInflater = inflater;
        // Order matters: getParames must set mShop before initData reads it, and initView must
        // bind the views before initData fills them.
        getParames();
        setToolBar();
        initView();
        initData();
        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Reads the Shop stored as "ktvInfo" inside a nested "bundle" extra. When there are no
     * arguments at all, mShop stays null and the activity is not finished. Any exception is
     * printed and swallowed.
     */
    private void getParames() {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    mShop = (Shop) bundle.getSerializable("ktvInfo");
                }
                if (mShop == null) {
                    // finish() does not stop onCreateView, so initData still runs; its try/catch
                    // absorbs the resulting null dereference of mShop.
                    mActivity.finish();
                } else {
                    if (mShop.getShopNumbers() != null && mShop.getShopNumbers().size() > 0)
                        mShopNumber = mShop.getShopNumbers().get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestDataList() {
        // The date is captured before the async call so the callback can compare it with the date
        // selected when the response arrives.
        final String dateStr = ktvDateInfo.getDateStr();
        mApiGetHelper.getKtvSessionType(dateStr, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                // Drops null responses and responses for a date the user has since moved away
                // from, so a slow earlier response cannot replace the sessions of the current
                // date.
                if (object != null && dateStr.equals(ktvDateInfo.getDateStr())) {

                    APIResultInfo<List<KtvSessionTypeData>> apiResult = (APIResultInfo<List<KtvSessionTypeData>>) object;
                    resolveData(apiResult);
                }
            }
        });
    }

    /**
     * 处理场次信息
     */
    private void resolveData(APIResultInfo<List<KtvSessionTypeData>> apiResult) {
        // Rebuilds the session strip from the response, selects and stores its first item, and
        // immediately requests that session's rooms. An empty or null list clears both the session
        // strip and the room strip.
        final List<KtvSessionTypeData> data = apiResult.getItems();
        if (data != null && data.size() > 0) {
            mBox_type.removeAllViews();
            final KtvSessionAdapter ktvRoomTypeAdapter = new KtvSessionAdapter(mActivity, data);
            mBox_type.setAdapter(ktvRoomTypeAdapter);
            ktvRoomTypeAdapter.selectPosition(0);
            ktvSessionTypeData = data.get(0);
            currentSessionIndex = 0;
            mBox_type.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
                @Override
                public void onItemClicked(View v, Object obj, int position) {
                    // Re-tapping the selected session is ignored; any other session becomes
                    // current and its rooms are requested.
                    if (currentSessionIndex != position) {
                        currentSessionIndex = position;
                        ktvSessionTypeData = (KtvSessionTypeData) obj;
                        ktvRoomTypeAdapter.selectPosition(position);
                        requestBoxData(String.valueOf(ktvSessionTypeData.getId()));
                    }
                }
            });
            // Initial room request for session 0; without it the room list stays empty until the
            // user taps a session.
            requestBoxData(String.valueOf(ktvSessionTypeData.getId()));
        } else {
            mBox_type.removeAllViews();
            mRoom_date.removeAllViews();
        }
    }

    private void requestBoxData(final String sessionId) {
        // Clears the room list at once, so rooms from the previous date or session are not shown
        // while the request is pending.
        mRoom_date.removeAllViews();
        final String dateStr = ktvDateInfo.getDateStr();
        mApiGetHelper.getKtvBoxLIst(sessionId, dateStr, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                // Both the session id and the date must still match the current selection.
                // Example: tapping session 3 and then session 5 sends two requests; the reply for
                // "3" fails the comparison with the current id 5 and is discarded.
                if (object != null && sessionId.equals(String.valueOf(ktvSessionTypeData.getId()))
                        && dateStr.equals(ktvDateInfo.getDateStr())) {
                    APIResultInfo<KtvBoxData> apiResult = (APIResultInfo<KtvBoxData>) object;
                    dealBoxData(apiResult);
                }
            }
        });

    }

    private void dealBoxData(APIResultInfo<KtvBoxData> apiResult) {
       KtvBoxData ktvBoxData = apiResult.getItem();
        // Snapshots the session and date this room list was built for, so a booking tap sends
        // those values and not whatever the fields hold later.
        final KtvSessionTypeData boxSessionType = ktvSessionTypeData;
        final KtvDateInfo boxDateInfo = ktvDateInfo;
        if (ktvBoxData != null) {
           final List<KtvBoxData.BoxsBean> boxsBeanList = ktvBoxData.getBoxs();
            if (boxsBeanList != null && boxsBeanList.size() > 0) {
                KtvBoxDataAdapter ktvBoxDataAdapter = new KtvBoxDataAdapter(mActivity, boxsBeanList, new KtvBoxDataAdapter.OnOrderCallBack() {
                    @Override
                    public void onRoder(KtvBoxData.BoxsBean boxsBean) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("boxsData", boxsBean);
                        bundle.putSerializable("sessionType", boxSessionType);
                        bundle.putSerializable("dateInfo", boxDateInfo);
                        // Room, session and date go under these three keys inside an outer
                        // "bundle" extra for BookKtvRoomFragment.
                        ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, BookKtvRoomFragment.class,null, "bundle", bundle);
                    }
                });
                mRoom_date.removeAllViews();
                mRoom_date.setAdapter(ktvBoxDataAdapter);
            }else {
                // The room strip was already cleared in requestBoxData, so in both empty cases the
                // user sees only this toast.
                ToastHelper.showToastShort(mActivity,"暂无包厢信息");
            }
        }else {
            ToastHelper.showToastShort(mActivity,"暂无包厢信息");
        }
    }

    private void initView() {
        mShop_icon = (ImageView) mView.findViewById(R.id.shop_icon);
        mShop_name = (TextView) mView.findViewById(R.id.shop_name);
        mLl_position = (RelativeLayout) mView.findViewById(R.id.ll_position);
        mShop_address = (TextView)mView.findViewById(R.id.shop_address);
        mLl_phone = (RelativeLayout)mView.findViewById(R.id.ll_phone);
        mShop_tel = (TextView)mView.findViewById(R.id.shop_tel);
        mKtv_date = (MyLinearLayoutForListView)mView.findViewById(R.id.ktv_date);
        mBox_type = (MyLinearLayoutForListView) mView.findViewById(R.id.box_type);
        mRoom_date = (MyLinearLayoutForListView) mView.findViewById(R.id.room_date);
        // Only the phone row uses this fragment's onClick; the address row gets its own listener
        // in initData, and only when a location is present.
        mLl_phone.setOnClickListener(this);
    }

    /**
     * Fills the shop header and then builds the date strip. Everything runs inside one try, so any
     * exception, such as a null mShop, also skips the date strip and the first request.
     */
    private void initData() {
        try {
            if (mShop.getShopTele() != null) {
                mShop_tel.setText(mShop.getShopTele());
            } else {
                mShop_tel.setText(R.string.string_telephone);
            }
            if (mShop.getIcon() != null) {
                BitmapShowHelper.showInListView(mActivity, mShop_icon, mShop.getIcon());
            }
            mShop_name.setText(mShop.getName());
            // A location of "[]" shows a placeholder and sets no navigation listener. Any other
            // text keeps what lies between the last '[' and the following ']'. Example: "abc[Main
            // St 1]xyz" becomes "Main St 1]xyz" after the first replace and "Main St 1" after the
            // second.
            if (mShop.getShopLocation() != null && ! mShop.getShopLocation().equals("")) {
                if ( mShop.getShopLocation().equals("[]")) {
                    mShop_address.setText(R.string.string_go_there);
                } else {
                    mShop_address.setText(mShop.getShopLocation().replaceAll("^.*\\[", "").replaceAll("].*", ""));
                    mLl_position.setOnClickListener(new ShopGoOnclickListener(mActivity,mShop));
                }
            }
        // Fifteen consecutive days starting today; the first one is selected to match
        // currentDateIndex = 0.
        List<KtvDateInfo> list = getDateInfos();
        ktvDataAdapter = new KtvDataAdapter(mActivity, list);
        mKtv_date.setAdapter(ktvDataAdapter);
        ktvDataAdapter.selectPosition(0);
        mKtv_date.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object obj, int position) {
                if (currentDateIndex != position) {
                    currentDateIndex = position;
                    ktvDateInfo = (KtvDateInfo) obj;
                    ktvDataAdapter.selectPosition(position);
                    requestDataList();
                }
            }
        });
        // ktvDateInfo must be set before requestDataList, which reads its date string.
        ktvDateInfo = list.get(0);
            requestDataList();
    } catch (
    Exception e)

    {
        e.printStackTrace();
    }
}
    /**
     * The back arrow finishes the whole host activity rather than popping this fragment.
     */
    private void setToolBar() {
        //toolbar
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_baoxiangyuding));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }


    /**
     * 获得15天的日期数据
     */
    public List<KtvDateInfo> getDateInfos() {
        // Builds 15 days starting today in GMT+8. Each day gets an "MM-dd" label, a "yyyy-MM-dd"
        // date used in the requests, and a Chinese weekday name.
        List<KtvDateInfo> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat timeDf = new SimpleDateFormat("MM-dd");
        SimpleDateFormat dateDf = new SimpleDateFormat("yyyy-MM-dd");
        // Both formatters use the calendar's GMT+8 zone, so the label and date agree with the
        // calendar's day instead of the device's default zone near midnight.
        timeDf.setTimeZone(c.getTimeZone());
        dateDf.setTimeZone(c.getTimeZone());
        for (int i = 0; i < 15; i++) {
            KtvDateInfo ktvDateInfo = new KtvDateInfo();
            String timeStr = timeDf.format(c.getTime());
            ktvDateInfo.setTimeStr(timeStr);
            String dateStr = dateDf.format(c.getTime());
            ktvDateInfo.setDateStr(dateStr);
            // Calendar.DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday, which the chain below
            // maps to weekday names.
            String mWay = String.valueOf(c.get(c.DAY_OF_WEEK));
            if ("1".equals(mWay)) {
                mWay = "周日";
            } else if ("2".equals(mWay)) {
                mWay = "周一";
            } else if ("3".equals(mWay)) {
                mWay = "周二";
            } else if ("4".equals(mWay)) {
                mWay = "周三";
            } else if ("5".equals(mWay)) {
                mWay = "周四";
            } else if ("6".equals(mWay)) {
                mWay = "周五";
            } else if ("7".equals(mWay)) {
                mWay = "周六";
            }
            ktvDateInfo.setWeekStr(mWay);
            list.add(ktvDateInfo);
            // Adding DATE rolls over months and years, so 12-31 is followed by 01-01 of the next
            // year.
            c.add(Calendar.DATE, 1);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_phone:
                // A null or empty phone number shows a toast instead of the dialog.
                if (mShop != null && StringUtils.isNotEmpty(mShop.getShopTele())) {
                    final String phoneno = mShop.getShopTele();
                    SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("拨打电话提示")
                            .setContentText("是否拨打：" + phoneno + "?")
                            .showCancelButton(true)
                            .setCancelText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }).setConfirmText("拨打").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    // The CALL_PHONE permission is requested only after the user
                                    // confirms. If it is granted, ACTION_CALL dials directly; if
                                    // it is denied, a toast is shown.
                                    Acp.getInstance(mActivity).request(new AcpOptions.Builder()
                                                    .setPermissions(Manifest.permission.CALL_PHONE)
                                                    .build(),
                                            new AcpListener() {
                                                @Override
                                                public void onGranted() {
                                                    // startActivity can still throw SecurityException
                                                    // for ACTION_CALL; it is printed and the call is
                                                    // skipped.
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneno));
                                                        mActivity.startActivity(intent);

                                                    } catch (SecurityException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onDenied(List<String> permissions) {
                                                    ToastHelper.showToastShort(mActivity, "权限获取失败");
                                                }
                                            });
                                }
                            });
                    sa.show();
                } else {
                    ToastHelper.showToastShort(mActivity, R.string.string_no_shop_phone);
                }
                break;
        }
    }
}
