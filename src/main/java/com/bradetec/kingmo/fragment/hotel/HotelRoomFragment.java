/*
 * Shows the hotel's room types fetched from the API and lets the user pick a check-in date and
 * time. onAttach stores the host activity, which onCreateView then hands to the helpers, so the
 * fragment must be attached before its view is built. onCreateView inflates the layout, looks up
 * the views, starts the room-type request, sets up the toolbar and registers a receiver. When the
 * request returns a non-empty list, an adapter is built with a reference to this fragment and set
 * on the list. A "broadcast_hotel_book_success" broadcast closes the host activity.
 */
package com.bradetec.kingmo.fragment.hotel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.HotelRoomTypeAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.HotelRoomType;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.dialogs.DatetimePickerDialog;
import com.bradetec.library.utils.DateUtils;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;

public class HotelRoomFragment extends Fragment {
	
	private View mView;
	private LayoutInflater mLayoutInflater;
	private FragmentActivity mActivity;
	private ApiGetHelper mApiGetHelper;
	private LoginHelper mLoginHelper;

	private ListView lv_rooms;

	private LinearLayout  ll_ruzhushijian;
	private TextView  tv_ruzhushijian;
	/**
	 * Public, like mCheckInTime, so code that holds this fragment, such as the adapter it is
	 * passed to, can read the entered day count.
	 */
	public EditText et_days;
	
	/**
	 * Stays null until the date dialog is confirmed; it then holds the picked time converted by
	 * DateUtils.changePattern from the minute-precision pattern to one with seconds.
	 */
	public String mCheckInTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_hotel_rooms, container, false);
		mLayoutInflater = inflater;
		// initData must run before requestDataList, because the request goes through
		// mApiGetHelper, which initData creates.
		initData();
		initView();
		// The list is filled only later, inside the request's callback.
		requestDataList();
		setToolBar();
		// Registered on every view creation, replacing any earlier registration, and removed in onDestroy.
		registerReceiver();
		return mView;
	}

	private void requestDataList() {
		
		mApiGetHelper.getHotelRoomType(new ApiGetResultCallback() {
			@Override
			public void onResult(Object object) {
				// A null result leaves the list view without an adapter.
				if(object != null){
					
					@SuppressWarnings("unchecked")
					APIResultInfo<List<HotelRoomType>> apiResult =(APIResultInfo<List<HotelRoomType>>) object;

                    List<HotelRoomType> list =apiResult.getItems();
                    
                    resolveData(list);
				}
			}
		});
		
	}
	
	private void resolveData(List<HotelRoomType> roomTypeList) {
		// A null or empty list leaves the list view unchanged, and no empty-state view is shown.
		if(roomTypeList!=null&&roomTypeList.size()>0){
			// Passing the fragment itself gives the adapter access to et_days and mCheckInTime.
			HotelRoomTypeAdapter hotelRoomTypeAdapter =new HotelRoomTypeAdapter(mActivity, roomTypeList,HotelRoomFragment.this);
			lv_rooms.setAdapter(hotelRoomTypeAdapter);
		}
	}

	private void initView() {
		
		ClickListener clickListener =new ClickListener();
		
		lv_rooms =(ListView) mView.findViewById(R.id.lv_rooms);

		ll_ruzhushijian = (LinearLayout) mView.findViewById(R.id.ll_ruzhushijian);
		tv_ruzhushijian =(TextView) mView.findViewById(R.id.tv_ruzhushijian);

		et_days =(EditText) mView.findViewById(R.id.et_days);

		// Only the check-in row gets the listener, and the switch in ClickListener handles only
		// that id.
		ll_ruzhushijian.setOnClickListener(clickListener);
	}

	private void initData() {
		mApiGetHelper = new ApiGetHelper(mActivity);
		mLoginHelper = new LoginHelper(mActivity);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		mActivity = (FragmentActivity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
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
	
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Taps that FastClickUtil reports as too close together are ignored, so repeated taps
			// don't open several dialogs.
			if (!FastClickUtil.isFastClick()) {
				switch (v.getId()) {
					case R.id.ll_ruzhushijian:
						final DatetimePickerDialog.Builder dtDialog = new DatetimePickerDialog.Builder(mActivity);
						dtDialog.setTitle(R.string.string_select_daodianshijian)
							.setTime( tv_ruzhushijian.getText().toString() )
							.setNegativeButton(R.string.string_btn_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setPositiveButton(R.string.string_btn_set, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The row shows the picker's minute-precision text, while
									// mCheckInTime keeps the converted form that includes seconds.
									tv_ruzhushijian.setText(dtDialog.getTime());
									mCheckInTime = DateUtils.changePattern("yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss", dtDialog.getTime());
								}
							}
						);
						dtDialog.create().show();
					break;
				}
			}
		}
	}
	
	// //////////////////////////////////////////////broadcast
	private FlagReceiver receiver1;

	private void registerReceiver() {
		// Removing an existing receiver first keeps the fragment to a single registered receiver.
		if (receiver1 != null) {
			unregisterReceiver();
		}
		receiver1 = new FlagReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_hotel_book_success");
		mActivity.registerReceiver(receiver1, filter);
	}

	private void unregisterReceiver() {
		mActivity.unregisterReceiver(receiver1);
	}

	public class FlagReceiver extends BroadcastReceiver {
		private static final String TAG = "FlagReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// The only effect of a successful booking is that the host activity is finished, which
			// closes this screen.
			if (intent.getAction().equals("broadcast_hotel_book_success")) {
				mActivity.finish();
			}
		}
	}

}
