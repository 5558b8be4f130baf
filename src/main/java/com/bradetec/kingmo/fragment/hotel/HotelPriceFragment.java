/*
 * Shows room prices for a stay described by arguments passed in a nested "bundle", and lets the
 * user go on to booking. onCreateView reads the parameters, creates the API helper, binds the
 * views, requests the price list and registers a broadcast receiver, in that order. A price
 * response with rows fills the list and hides the cover view; a null or empty response shows the
 * cover instead. The commit button opens the booking page only when the list has rows. The
 * "broadcast_hotel_book_success" broadcast closes the activity, and the receiver is released in
 * onDestroy.
 */
package com.bradetec.kingmo.fragment.hotel;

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
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.HotelRoomPriceAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.HotelRoomPrice;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HotelPriceFragment extends Fragment {

    private FragmentActivity mActivity;
    private View mView;
    private LayoutInflater mLayoutInflater;
    private ApiGetHelper mApiGetHelper;
    private ListView lv_price;
    private View btn_commit;
    /**
     * Zero means the stay length was not supplied; getParamater treats it as missing input.
     */
    private int mStayDays;
    private String mRoomTypeId;
    private String mRoomTypeName;
    private String mReachDate;
    private View v_cover;
    private FlagReceiver receiver1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_hotel_price, container, false);
        mLayoutInflater = inflater;
        // requestDataList needs both mApiGetHelper from initData and lv_price and v_cover from
        // initView, so these three calls must keep this order.
        getParamater();
        initData();
        initView();
        requestDataList();
        setToolBar();
        registerReceiver();
        return mView;
    }

    private void getParamater() {
        try {
            Bundle bundle0 = getArguments();
            if (null != bundle0) {
                // The parameters sit in an inner Bundle stored under the key "bundle" in the
                // fragment arguments.
                Bundle bundle = bundle0.getBundle("bundle");
                if (null != bundle) {
                    mStayDays = bundle.getInt("stayDays");
                    mRoomTypeId = bundle.getString("typeId");
                    mRoomTypeName = bundle.getString("typeName");
                    mReachDate = bundle.getString("reachDate");
                }
            }
            // Any missing parameter closes the activity; finish() only schedules closing, so
            // onCreateView still continues and issues the price request.
            if (mStayDays == 0 || StringUtils.isEmpty(mRoomTypeId) || StringUtils.isEmpty(mReachDate) || StringUtils.isEmpty(mRoomTypeName)) {
                mActivity.finish();
            }
        } catch (Exception e) {
            // Any exception while reading arguments is printed and swallowed, leaving the fields
            // at their defaults.
            e.printStackTrace();
        }
    }

    private void requestDataList() {
        mApiGetHelper.getHotelPrice(mStayDays, mRoomTypeId, mReachDate, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (null != object) {
                    APIResultInfo<List<HotelRoomPrice>> apiResult = (APIResultInfo<List<HotelRoomPrice>>) object;
                    List<HotelRoomPrice> list = apiResult.getItems();
                    resolveData(list);
                } else {
                    // A null result, such as a failed request, shows the cover view over the list.
                    v_cover.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void resolveData(List<HotelRoomPrice> priceList) {
        // Example: an empty list shows the cover, while three prices build an adapter with the
        // room type name and hide the cover.
        if (priceList != null && priceList.size() > 0) {
            HotelRoomPriceAdapter hotelRoomPriceAdapter = new HotelRoomPriceAdapter(mActivity, priceList, mRoomTypeName);
            lv_price.setAdapter(hotelRoomPriceAdapter);
            v_cover.setVisibility(View.GONE);
        } else {
            v_cover.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        ClickListener clickListener = new ClickListener();
        lv_price = (ListView) mView.findViewById(R.id.lv_price);
        btn_commit = mView.findViewById(R.id.btn_commit);
        v_cover = mView.findViewById(R.id.v_cover);
        btn_commit.setOnClickListener(clickListener);
    }

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!FastClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.btn_commit:
                        // The count is non-zero only after resolveData has set an adapter with
                        // rows, so booking cannot start before prices have loaded.
                        if (lv_price.getCount() > 0) {
                            ActivityStartHelper.goHotelBookFragment(mActivity, mStayDays, mRoomTypeId, mReachDate, v);
                        }
                        break;
                }
            }
        }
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
     * 自定义广播接收标志
     */
    public class FlagReceiver extends BroadcastReceiver {
        private static final String TAG = "FlagReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so the check matches every delivery this
            // receiver gets from that registration.
            if (intent.getAction().equals("broadcast_hotel_book_success")) {
                mActivity.finish();
            }
        }
    }

    private void registerReceiver() {
        // Returning early keeps a second onCreateView from creating and registering another
        // receiver.
        if (null != receiver1) {
            return;
        }
        receiver1 = new FlagReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_hotel_book_success");
        // Registered once, on the first onCreateView, and released in onDestroy. Unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        mActivity.registerReceiver(receiver1, filter);
    }

    private void unregisterReceiver() {
        // Unregisters through the same activity that registered the receiver.
        mActivity.unregisterReceiver(receiver1);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }
}
