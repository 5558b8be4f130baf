package com.bradetec.kingmo.map.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.map.MapConfig;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.NaviPointBean;
import com.bradetec.kingmo.map.bean.ParkingMineInfo;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.helper.L;
import com.bradetec.kingmo.map.helper.MapActivityHelper;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.map.svg.SVG;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.HttpUtilsSimple;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 地图View - MapFragment
 */

public class MapFragment extends BaseFragment
		implements View.OnClickListener {
	private Activity mActivity;

	private int mSurfaceWidth;
	private int mSurfaceHeight;

	// 是否显示我的位置
	private boolean isShowSelf = false;
	private boolean isDaoHang = false;

	// 放大缩小倍数 初始缩放值
	private float mScale = 1.0f / mDefaultScaleMiniumCount;
	private float mScalePre = mScale;
	// 特殊点放大缩小倍数
	private float mScaleDefault = mScale;

	// 是否是儿童手表
	private Boolean isChild = false;

	private Handler mHandler;

	// 偏移量,移动用
	private int mOffsetX = 0;
	private int mOffsetY = 0;

	private int mOffsetXPre = 0;
	private int mOffsetYPre = 0;

	private float mZoomPointX = 0;
	private float mZoomPointY = 0;

	private float mClickPointX = 0;
	private float mClickPointY = 0;

	private LocationBean mLocationBean = null;
	private LocationBean mChildLocationBean = null;

	private LocationBean mLocationBeanTemp = null;
	private LocationBean mChildLocationBeanTemp = null;

	private List<CoordinateBean> mListCoord = null;

	private int mMapInfo_Floorid = 1;
	private String mMapInfo_FloorName = "1F";

	private int MAP_TYPE = 1;
	private int MAP_PARKING_TYPE = 21;

	private NaviPointBean mNaviPointBean;
	private String ID_START;
	private String ID_END;
	/**
	 * This field is static, so the loaded map is shared by every instance of this fragment.
	 */
	private static SVG svg = null;
	private long mParkingMineID;
	private ParkingMineInfo mParkingMineInfo;

	private int FLOOR_START;
	private int FLOOR_END;

	private Boolean bLocationFlag;

	// 第一次定位误差出现标记
	private Boolean bIsFirstLocationError;
	// 第一次导航误差出现标记
	private Boolean bIsFirstNavigationError;

	private BroadcastReceiver mBroadcastReceiver;

	private Boolean mFlagHeartBeat;
	private String phoneMac;
	private String mMAC;

	// 定位所在楼层切换提示框
	private void showAlertChangeFloor() {
		// Only NumberFormatException is caught; mLocationBeanTemp must be non-null when this is
		// called.
		try {
			int floorId = mLocationBeanTemp.getFloor_int();
			MapDataHelper mapDataHelper = new MapDataHelper(mActivity);
			MapDataInfo map = mapDataHelper.getMapInfoByFloor(floorId);

			SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText(null)
					.setContentText("是否切换到定位所在" + map.getFloor_string()
							+ "层的地图？")
					.showCancelButton(true)
					.setCancelText("取消")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					})
					.setConfirmText("切换")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						// The current screen is finished after opening the target floor, so the
						// user does not return to the old floor.
						public void onClick(final SweetAlertDialog sDialog) {
							sDialog.dismiss();
							if (isChild) {
								new MapActivityHelper().goFloor(mActivity, mLocationBeanTemp.getFloor_int(),
										true, phoneMac);

							} else {
								new MapActivityHelper().goFloor(mActivity, mLocationBeanTemp.getFloor_int(),
										MAP_TYPE);
							}
							mActivity.finish();
						}
					})
					.setCustomImage(R.drawable.map_location_error)
					.setCloseTime(6);
			sa.show();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 儿童位置提示框
	private void showAlertChangeFloorForChild() {
		try {
			int floorId = mChildLocationBeanTemp.getFloor_int();
			MapDataHelper mapDataHelper = new MapDataHelper(mActivity);
			MapDataInfo map = mapDataHelper.getMapInfoByFloor(floorId);

			SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText(null)
					.setContentText("是否切换到儿童手表所在" + map.getFloor_string()
							+ "层的地图？")
					.showCancelButton(true)
					.setCancelText("取消")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					})
					.setConfirmText("切换")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(final SweetAlertDialog sDialog) {
							sDialog.dismiss();
							new MapActivityHelper().goFloor(mActivity, mChildLocationBeanTemp.getFloor_int(),
									false, phoneMac);
							mActivity.finish();
						}
					})
					.setCustomImage(R.drawable.map_location_error)
					.setCloseTime(6);
			sa.show();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A zero coordinate means the position is not on the shown floor. In that case the temp bean,
	 * if present, offers a floor switch; otherwise the no-location alert is shown.
	 */
	private void scrollToLocationPoint() {
		isShowSelf = true;
		if (mLocationBean != null
				&& (mLocationBean.getmLocationLeftPre() != 0
				&& mLocationBean.getmLocationTopPre() != 0)) {
			scrollToPoint(mLocationBean.getmLocationLeftPre(), mLocationBean.getmLocationTopPre());
		} else if (mLocationBeanTemp != null) {
			showAlertChangeFloor();
		} else {
			showAlertNoLocation();
		}
	}

	/**
	 * Unlike scrollToLocationPoint, this clears isShowSelf.
	 */
	private void scrollToChildLocationPoint() {
		isShowSelf = false;
		if (mChildLocationBean != null
				&& (mChildLocationBean.getmLocationLeftPre() != 0
				&& mChildLocationBean.getmLocationTopPre() != 0)) {
			scrollToPoint(mChildLocationBean.getmLocationLeftPre(), mChildLocationBean.getmLocationTopPre());
		} else if (mChildLocationBeanTemp != null) {
			showAlertChangeFloorForChild();
		} else {
			showAlertNoLocation();
		}
	}

	/**
	 * Centres the map on a map point. A zero in either coordinate is taken as "no point" and
	 * leaves scale and offsets untouched.
	 */
	private void scrollToPoint(float toX, float toY) {
		// 滚动地图到具体点
		if (toX != 0 && toY != 0) {
			mScalePre = mScale;

			mScale = mScaleDefault;

			// This sum always reduces to toX itself (likewise py to toY), so the target scale does
			// not move the point before centring.
			float px = mScale * toX + (1 - mScale) * toX;
			float py = mScale * toY + (1 - mScale) * toY;

			float x = mSurfaceWidth / 2.0f - px;
			float y = mSurfaceHeight / 2.0f - py;

			// The previous offsets and scale are saved before they are overwritten, so both the
			// old and new values stay available.
			mOffsetXPre = mOffsetX;
			mOffsetYPre = mOffsetY;

			// Offsets are kept in unscaled map units. For example, with width 1080, toX 700 and
			// scale 0.5: x = 540 - 700 = -160, so mOffsetX = -320.
			mOffsetX = (int) (x / mScale);
			mOffsetY = (int) (y / mScale);
		}

	}

	/**
	 * For parking types 13 and 14 the route always ends at the saved parking spot and ID_START is
	 * cleared. Endpoints change only once svg is loaded.
	 */
	private void startNavigationLineFromLocation(long endid, Boolean canScroll) {
		getParkingMine();
		if (svg != null) {
			if (MAP_PARKING_TYPE == 13 || MAP_PARKING_TYPE == 14) {
				ID_START = null;
				ID_END = mParkingMineID + "";
			} else {
				ID_END = endid + "";
			}
		}
		bLocationFlag = true;

		// Without scrolling, the scale is reset to 1 and the map is centred on the location.
		// Otherwise the offsets are zeroed and zooming pivots on the current location, so
		// mLocationBean must be non-null.
		if (!canScroll) {
			mScalePre = 1.0f;
			mScale = 1.0f;
			mHandler.sendEmptyMessage(6);
			scrollToLocationPoint();
		} else {

			mOffsetX = 0;
			mOffsetXPre = 0;

			mOffsetY = 0;
			mOffsetYPre = 0;

			mScalePre = mScaleDefault;
			mScale = mScaleDefault;

			mZoomPointX = mLocationBean.getmLocationLeftPre();
			mZoomPointY = mLocationBean.getmLocationTopPre();

			mHandler.sendEmptyMessage(6);
		}

		getLocation(true);
		clearClickPoint();
	}

	/**
	 * Reuses the single parking object. It stamps the displayed floor and the current time in
	 * milliseconds, saves it, then reloads it through getParkingMine.
	 */
	private void setParkingMine(long mineID,
			String parkingName) {
		if (mParkingMineInfo == null) {
			mParkingMineInfo = new ParkingMineInfo();
		}
		mParkingMineInfo.setFloor_int(mMapInfo_Floorid);
		mParkingMineInfo.setFloor_string(mMapInfo_FloorName);
		mParkingMineInfo.setParking_id(mineID);
		mParkingMineInfo.setParking_string(parkingName);
		mParkingMineInfo.setParking_time(new Date().getTime());

		new MapActivityHelper().setParkingMine(mActivity, mParkingMineInfo);

		getParkingMine();
	}

	// 临时停车点
	private void setParkingMineTemp(long mineID,
			String parkingName) {
		L.i("MapActivity", "mParkingMineTemp:" + mineID + "," + parkingName);
		if (mParkingMineInfo == null) {
			mParkingMineInfo = new ParkingMineInfo();
		}
		mParkingMineInfo.setFloor_int(mMapInfo_Floorid);
		mParkingMineInfo.setFloor_string(mMapInfo_FloorName);
		mParkingMineInfo.setParking_id(mineID);
		mParkingMineInfo.setParking_string(parkingName);
		mParkingMineInfo.setParking_time(new Date().getTime());

		new MapActivityHelper().setParkingMineTemp(mActivity, mParkingMineInfo);
		L.i("MapActivity", "mParkingMineTemp,setParkingMineTemp");
		getParkingMineTemp();

	}

	private String getLocalMacAddress() {
		// The MAC is fetched once and cached. An empty string counts as not yet loaded.
		if (mMAC == null || mMAC.equals("")) {
			mMAC = MapConfig.getMAC(mActivity);
		}
		return mMAC;
	}

	/**
	 * In child mode both ends come from the temp beans, so both must be non-null here.
	 * locationBean is read only on the ID_END branch.
	 */
	private void setNaviStartAndEnd(LocationBean locationBean) {
		if (isChild) {
			mNaviPointBean = new NaviPointBean(mLocationBeanTemp.getmLocationLeft(),
					mLocationBeanTemp.getmLocationTop(), mChildLocationBeanTemp.getmLocationLeft(),
					mChildLocationBeanTemp.getmLocationTop(), ID_START, ID_END, FLOOR_START,
					mChildLocationBeanTemp.getFloor_int());

		} else if(ID_END!=null){
			mNaviPointBean = new NaviPointBean(locationBean.getmLocationLeft(), locationBean.getmLocationTop(),
					ID_START, ID_END, FLOOR_START,
					FLOOR_END);
		}else{
			mNaviPointBean = new NaviPointBean(ID_START, ID_END, FLOOR_START,
					FLOOR_END);
			return;
		}

		mHandler.sendEmptyMessage(4);
		mHandler.sendEmptyMessage(3);
		bIsFirstNavigationError = true;
	}

	/**
	 * Builds the route from the current state. The handler messages at the end are sent only when
	 * an endpoint exists. With no ID_END, only a bare point bean is stored.
	 */
	private void setNaviStartAndEnd() {

		if (isChild && isDaoHang) {
			// A position counts as missing when both left and top are zero or negative. Navigation
			// mode is turned off before returning.
			if (mLocationBeanTemp == null
					|| Math.max(mLocationBeanTemp.getmLocationLeft(), mLocationBeanTemp.getmLocationTop()) <= 0) {
				mHandler.sendEmptyMessage(15);
				isDaoHang = false;
				return;
			} else if (mChildLocationBeanTemp == null
					|| Math.max(mChildLocationBeanTemp.getmLocationLeft(), mChildLocationBeanTemp.getmLocationTop()) <= 0) {
				mHandler.sendEmptyMessage(20);
				isDaoHang = false;
				return;
			} else {
				mNaviPointBean = new NaviPointBean(mLocationBeanTemp.getmLocationLeft(),
						mLocationBeanTemp.getmLocationTop(), mChildLocationBeanTemp.getmLocationLeft(),
						mChildLocationBeanTemp.getmLocationTop(), ID_START, ID_END, mLocationBeanTemp.getFloor_int(),
						mChildLocationBeanTemp.getFloor_int());
			}

		} else if(ID_END!=null){
			if (ID_START == null) {
				if (mLocationBean == null
						|| Math.max(mLocationBean.getmLocationLeft(), mLocationBean.getmLocationTop()) <= 0) {
					// Only map type 2 falls back to a random start point when there is no own
					// position. Other types keep ID_START as it is, which may be null.
					if (MAP_TYPE == 2) {
						if (bIsFirstLocationError) {
							mHandler.sendEmptyMessage(15);
						}
						mHandler.sendEmptyMessage(13);
						List<SVGModelInfo> list = svg
								.getListSvg();
						Random random = new Random();
						// The index runs from 0 to size - 2, so the last element is never picked
						// as the start.
						int randonIndex = random.nextInt(list.size() - 1);
						ID_START = list.get(randonIndex).getId();
					}
					mNaviPointBean = new NaviPointBean(ID_START, ID_END, FLOOR_START,
							FLOOR_END);
				} else {
					mNaviPointBean = new NaviPointBean(mLocationBean.getmLocationLeft(),
							mLocationBean.getmLocationTop(),
							ID_START, ID_END, FLOOR_START, FLOOR_END);
				}
			} else {
				mNaviPointBean = new NaviPointBean(ID_START, ID_END, FLOOR_START,
						FLOOR_END);
			}
		}else {
			mNaviPointBean = new NaviPointBean(ID_START, ID_END, FLOOR_START,
					FLOOR_END);
			return;
		}

		mHandler.sendEmptyMessage(4);
		mHandler.sendEmptyMessage(3);
		bIsFirstNavigationError = true;
	}

	private void clearNaviStartAndEnd() {
		mNaviPointBean = null;
		mListCoord = null;
	}

	private void clearClickPoint() {
		mClickPointX = 0;
		mClickPointY = 0;
	}

	/**
	 * Parking types 16, 14 and 24 disable scaling by touch or click.
	 */
	private Boolean checkCanScaleInTouchOrClick() {
		Boolean canScale = true;
		if (MAP_PARKING_TYPE == 16 || MAP_PARKING_TYPE == 14 || MAP_PARKING_TYPE == 24) {
			canScale = false;
		}
		return canScale;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean y;
		switch (item.getItemId()) {
			case R.id.action_settings:
				y = true;
				startActivity(new Intent(mActivity, MapPreferenceActivity.class));
				break;
			default:
				y = super.onOptionsItemSelected(item);
				break;
		}
		return y;
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("map_refresh");
		intentFilter.addAction("map_icon_refresh");
		mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * This must follow a matching registerReceiver call; Android throws if the receiver is not
	 * registered.
	 */
	private void unregisterReceiver() {
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * The thread runs until mFlagHeartBeat is false. On Wi-Fi it polls every 50 ms; otherwise it
	 * rechecks every 10 s. Request failures and interrupts are ignored.
	 */
	private class heartBeatThread extends Thread {
		String beatUrl = "https://m.mallmap.example/mapServer/map.html";

		public heartBeatThread(String beatUrl) {
			// The URL given here replaces the field's initial value.
			this.beatUrl = beatUrl;
		}

		public void run() {
			while (mFlagHeartBeat) {

				if (CommonUtil.isNetworkTypeWifi(mActivity)) {
					L.i("MapActivity", "beat YES");
					try {
						String ret = HttpUtilsSimple.executeHttpGet(beatUrl);
						L.i("MapActivity", "beat" + beatUrl);
						L.i("MapActivity", "beat"+ret);
					} catch (Exception e) {
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				} else {
					L.i("MapActivity", "beat NO");
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
					}
				}

			}
		}

	}
}
