package com.bradetec.kingmo.map.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.map.appmsg.AppMsg;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.NaviPointBean;
import com.bradetec.kingmo.map.bean.ParkingMineInfo;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.helper.L;
import com.bradetec.kingmo.map.helper.MapActivityHelper;
import com.bradetec.library.utils.FastClickUtil;
import java.util.List;

public class MapFragment extends BaseFragment implements View.OnClickListener{
	private Activity mActivity;
	private int mSurfaceWidth, mSurfaceHeight;
	private float mScale = 1 / mDefaultScaleMiniumCount, mScalePre = mScale,mCenterPointX = 0,mCenterPointY = 0,mCenterPointSVGX = 0,mCenterPointSVGY = 0;
	private float mZoomPointX = 0,mZoomPointY = 0;
	private Boolean bThreadFlag = true,bIsFirstLoading = true;
	private int mOffsetX = 0, mOffsetY = 0,  mOffsetXPre = 0, mOffsetYPre = 0;
	private NaviPointBean mNaviPointBean;
	private String ID_START,ID_END,ID_END_OTHER,mClickObjectID = null,mShopSelectedAddress;
	private long mParkingNullSelectId,mParkingNotNullSelectId,mParkingMineID,mParkingMineIDTemp,mShopSelectedId;
	private int FLOOR_START,FLOOR_END;
	private int mMapInfo_Floorid = 1;
	private int MAP_TYPE = 1;
	private int MAP_PARKING_TYPE = 21;
	private String mParkingMineNameTemp;
	private LocationBean mLocationBean = null,mLocationBeanTemp=null;
	private List<CoordinateBean> mListCoord = null;
	private MapThread mMapThread;
	private LocationThread mLocThread;	
	
	private View mNavTipView = null,mNavigtorMutifloorView = null,mParkingViewNavigtorActive = null,mParkingViewNavigtorExit = null,  mParkingViewNavigtor = null, mParkingViewSelect = null,
	mParkingViewNull = null;
	private Dialog mLoadingDialog = null;
	private ParkingMineInfo mParkingMineInfo;
	private int mIntLocationCount;
	private Boolean bLocationFlag,bIsFirstLocationError,bIsFirstChildLocationError,
	bIsFirstNavigationError,bIsFirstNavigationActive,bMineShowLine,bIsFirstSelectMine,mFlagHeartBeat;
	private SVGModelInfo mSelectShopModel;
	private Handler mHandler;

	/**
	 * 显示停车相关的view
	 */
	private void showParkingViews() {
		// Picks the panel from MAP_PARKING_TYPE. Each call sets panel visibility and rebinds the
		// buttons. setOnClickListener replaces the earlier listener, so repeated calls never stack
		// handlers. State 15 is checked here before MAP_TYPE, so it always takes this shop branch.
		if (MAP_PARKING_TYPE == 15) {// 店铺搜索

			mNavTipView.setVisibility(View.VISIBLE);
			mParkingViewNavigtorActive.setVisibility(View.GONE);
			mParkingViewNavigtorExit.setVisibility(View.GONE);
			mNavigtorMutifloorView.setVisibility(View.GONE);
			mParkingViewNull.setVisibility(View.GONE);
			mParkingViewSelect.setVisibility(View.GONE);
			try {
				// If the id does not parse, the exception is caught and mShopSelectedId keeps its
				// earlier value.
				mShopSelectedId = Long.valueOf(mSelectShopModel.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Button btn_action1 = (Button) mNavTipView
					.findViewById(R.id.btn_action1);
			Button btn_action2 = (Button) mNavTipView
					.findViewById(R.id.btn_action2);
			// Captured once per call, so both listeners act on the shop that was selected when the
			// panel was built.
			final String id2 = mSelectShopModel.getId();

			// 有定位点优先使用定位点
			if (mLocationBean != null
					&& mLocationBean.getmLocationLeft() > 0
					&& mLocationBean.getmLocationTop() > 0) {
			// A valid located point (both coordinates above zero) becomes the start. The start
			// button is hidden and ID_START is cleared so the location wins over a stale chosen
			// start.
			btn_action1.setVisibility(View.INVISIBLE);
			ID_START = null;
			} else {
				btn_action1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (FastClickUtil.isFastClick()) {// 防多次点击
							return;
						}
						// Clears the alternate end so only the shop id taken here sets the route.
						ID_END_OTHER = null;
						ID_START = id2;
						FLOOR_START = mMapInfo_Floorid;
						setNaviStartAndEnd();
						// The selection has been used as the start, so it is dropped and is not
						// saved in onSaveInstanceState.
						mShopSelectedId = 0;
						mShopSelectedAddress = null;
						mHandler.sendEmptyMessage(1);
						clearClickPoint();
					}
				});
			}
			btn_action2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (FastClickUtil.isFastClick()) {// 防多次点击
						return;
					}
					ID_END_OTHER = null;
					ID_END = id2;
					FLOOR_END = mMapInfo_Floorid;
					mShopSelectedId = 0;
					mShopSelectedAddress = null;
					// 无导航起点 使用定位点作为导航起点
					if (ID_START == null && mLocationBean != null
							&& mLocationBean.getmLocationLeft() > 0
							&& mLocationBean.getmLocationTop() > 0) {
						// The state is set before showShopViews so the redraw sees navigation
						// mode.
						MAP_PARKING_TYPE = 15;
						FLOOR_START = mLocationBean.getFloor_int();
						showShopViews();
						startNavigationLineFromLocation(Long.parseLong(ID_END), false);
						
					} else if (ID_START == null
							&& (mLocationBean == null
									|| mLocationBean.getmLocationLeft() == 0 || mLocationBean
									.getmLocationTop() == 0)) {

						// 缓存中有点将缓存点设置为起点 使用缓存数据计算导航线
						if (mLocationBeanTemp!= null
								&&mLocationBeanTemp.getmLocationLeft() != 0
								&&mLocationBeanTemp.getmLocationTop() != 0) {
							FLOOR_START = mLocationBeanTemp.getFloor_int();
							setNaviStartAndEnd(mLocationBeanTemp);
						} else {
							// 无定位点 提示设置起点
							if (ID_START == null) {
								showAlertSelectStartPoint();
							}
						}
					} else {
						// 此类情况为 有定位点或导航起点
						setNaviStartAndEnd();
					}
					// Runs in every branch, even when only the start-point prompt was shown.
					clearClickPoint();
					// 优先使用定位点作为起点 无定位点则取上一次选中点为起点或提示起点
					mHandler.sendEmptyMessage(1);
				}
			});
		} else {
			// Parking panels are only shown for map types 2 and 10010. Other types change nothing
			// here.
			if (MAP_TYPE == 2 || MAP_TYPE == 10010) {
				if (MAP_PARKING_TYPE == 10) {// 空车位
					getParkingKong();
					// Neither end of a route is set, so any half-built route is cleared.
					if (ID_START == null && ID_END == null) {
						mHandler.sendEmptyMessage(18);
						clearNaviStartAndEnd();
					}
					mParkingViewNavigtorActive.setVisibility(View.GONE);
					mParkingViewNavigtorExit.setVisibility(View.GONE);
					mParkingViewNull.setVisibility(View.GONE);
					mNavTipView.setVisibility(View.GONE);

					Button btn_action = (Button) mParkingViewNull
							.findViewById(R.id.btn_action);
					btn_action.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}

							// A zero or negative id means no spot is selected, so the user gets a
							// hint instead of a route.
							if (mParkingNullSelectId <= 0&& mParkingNotNullSelectId <= 0) {
								AppMsg appMsg = AppMsg.makeText(mActivity, "提示:绿色车位是空车位，可选择车位进行路线导航。", AppMsg.STYLE_INFO);
								appMsg.setAnimation(android.R.anim.slide_in_left,
										android.R.anim.slide_out_right);
								appMsg.setDuration(2500);

								// Dismisses any message already showing, so only this hint is
								// visible.
								AppMsg.cancelAll();
								appMsg.show();
							} else if (mLocationBean != null&& mLocationBean.getmLocationLeftPre() != 0&& mLocationBean.getmLocationTopPre() != 0) {
								MAP_PARKING_TYPE = 15;
								showParkingViews();
								// An empty spot is preferred when both an empty and an occupied
								// spot are selected.
								if (mParkingNullSelectId > 0) {
									startNavigationLineFromLocation(mParkingNullSelectId, false);
								} else {
									startNavigationLineFromLocation(mParkingNotNullSelectId, false);
								}

							} else {
								showAlertCantShowNaviLine();
							}
						}
					});
				} else if (MAP_PARKING_TYPE == 15) {
					checkWiFiIsConnectedToSmall();
					mParkingViewNavigtorActive.setVisibility(View.VISIBLE);
					mParkingViewNavigtorExit.setVisibility(View.GONE);
					mParkingViewNull.setVisibility(View.GONE);
					Button btn_action1 = (Button) mParkingViewNavigtorActive
							.findViewById(R.id.btn_action1);
					Button btn_action2 = (Button) mParkingViewNavigtorActive
							.findViewById(R.id.btn_action2);
					
					btn_action1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							// Returns to spot browsing. The selections are reset after the redraw,
							// and the state 10 listener reads them only when clicked.
							MAP_PARKING_TYPE = 10;
							showParkingViews();
							mParkingNullSelectId = 0;
							mParkingNotNullSelectId = 0;
							mListCoord = null;
						}
					});
					btn_action2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							// State 16 draws the route with true, and its exit button redraws it
							// with false and returns to state 10.
							MAP_PARKING_TYPE = 16;
							showParkingViews();
							if (mParkingNullSelectId > 0) {
								startNavigationLineFromLocation(mParkingNullSelectId, true);
							} else {
								startNavigationLineFromLocation(mParkingNotNullSelectId, true);
							}

						}
					});
				} else if (MAP_PARKING_TYPE == 16) {
					mParkingViewNavigtorActive.setVisibility(View.GONE);
					mParkingViewNavigtorExit.setVisibility(View.VISIBLE);
					mParkingViewNull.setVisibility(View.GONE);
					Button btn_action1 = (Button) mParkingViewNavigtorExit
							.findViewById(R.id.btn_action);
					btn_action1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							MAP_PARKING_TYPE = 10;
							showParkingViews();
							if (mParkingNullSelectId > 0) {
								startNavigationLineFromLocation(mParkingNullSelectId, false);
							} else {
								startNavigationLineFromLocation(mParkingNotNullSelectId, false);
							}
						}
					});

				} else if (MAP_PARKING_TYPE == 11) {// 停车
					// Entering spot selection turns location on and asks for a fix before the
					// panel is shown.
					bLocationFlag = true;
					getLocation(false);
					checkWiFiIsConnectedToSmall();
					mParkingViewNavigtor.setVisibility(View.GONE);
					mParkingViewNavigtorActive.setVisibility(View.GONE);
					mParkingViewNavigtorExit.setVisibility(View.GONE);
					mParkingViewSelect.setVisibility(View.VISIBLE);

					Button btn_action = (Button) mParkingViewSelect
							.findViewById(R.id.btn_action);
					btn_action.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							// Both the id and the name are needed to commit. Otherwise message 14
							// is sent again.
							if (mParkingMineIDTemp != 0
									&& mParkingMineNameTemp != null) {
								setParkingMine(mParkingMineIDTemp,mParkingMineNameTemp);
								MAP_PARKING_TYPE = 12;
								showParkingViews();
								// The temporary choice is cleared in memory and through the helper
								// after committing, so it is not committed twice.
								mParkingMineIDTemp = 0;
								mParkingMineNameTemp = null;
								MapActivityHelper tempHelper =  new MapActivityHelper(); 
								tempHelper.clearParkingMineTemp(mActivity);
								mHandler.sendEmptyMessage(17);				
							} else {
								mHandler.sendEmptyMessage(14);
							}

						}
					});
					getParkingMine();
					// Seeds the temporary choice from the saved spot, so confirming without a new
					// tap keeps the current spot.
					if (mParkingMineInfo!= null && mParkingMineID > 0) {
						mParkingMineIDTemp = mParkingMineInfo.getParking_id();
						mParkingMineNameTemp = mParkingMineInfo.getParking_string();
						MapActivityHelper tempHelper =  new MapActivityHelper(); 
						tempHelper.setParkingMineTemp(mActivity, mParkingMineInfo);
					}
					clearNaviStartAndEnd();
					mHandler.sendEmptyMessage(14);
					if (bIsFirstSelectMine) {
						bIsFirstSelectMine = false;
					}
				} else if (MAP_PARKING_TYPE == 12) {// 停车相关
																	
					getParkingMine();

					mParkingViewSelect.setVisibility(View.GONE);
					mParkingViewNavigtorActive.setVisibility(View.GONE);
					mParkingViewNavigtorExit.setVisibility(View.GONE);
					mParkingViewNavigtor.setVisibility(View.VISIBLE);

					Button btn_action1 = (Button) mParkingViewNavigtor
							.findViewById(R.id.btn_action1);
					Button btn_action2 = (Button) mParkingViewNavigtor
							.findViewById(R.id.btn_action2);
					// With bMineShowLine false the route button is hidden, and state 13 cannot be
					// reached from here.
					if (!bMineShowLine) {
						btn_action2.setVisibility(View.GONE);
						if (mParkingMineInfo == null || mParkingMineID <= 0) {
							checkWiFiIsConnectedToSmall();
						}

					}

					btn_action1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}

							MAP_PARKING_TYPE = 11;
							showParkingViews();

						}
					});

					btn_action2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							// The route to my spot is drawn from the previous location fix.
							// Without one an alert is shown and the state stays 12.
							if (mLocationBean != null
									&& mLocationBean.getmLocationLeftPre() != 0
									&& mLocationBean.getmLocationTopPre() != 0) {
								MAP_PARKING_TYPE = 13;
								showParkingViews();
								startNavigationLineFromLocation(mParkingMineID,false);
							} else {
								showAlertCantShowNaviLine();
							}
						}
					});
					if (bIsFirstSelectMine) {
						bIsFirstSelectMine = false;
					}
				} else if (MAP_PARKING_TYPE == 13) {
					checkWiFiIsConnectedToSmall();

					mParkingViewSelect.setVisibility(View.GONE);
					mParkingViewNavigtorActive.setVisibility(View.VISIBLE);
					mParkingViewNavigtorExit.setVisibility(View.GONE);
					mParkingViewNavigtor.setVisibility(View.GONE);

					Button btn_action1 = (Button) mParkingViewNavigtorActive
							.findViewById(R.id.btn_action1);
					Button btn_action2 = (Button) mParkingViewNavigtorActive
							.findViewById(R.id.btn_action2);
					
					btn_action1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							// Leaving navigation drops mParkingMineID after the state 12 redraw.
							MAP_PARKING_TYPE = 12;
							showParkingViews();
							mParkingMineID = 0;
							mListCoord = null;
						}
					});
					btn_action2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							// State 14 draws the route with true. Its exit button returns to 12
							// and redraws with false.
							MAP_PARKING_TYPE = 14;
							showParkingViews();
							startNavigationLineFromLocation(mParkingMineID, true);

						}
					});
					getParkingMine();
				} else if (MAP_PARKING_TYPE == 14) {
					bIsFirstNavigationActive = true;

					mParkingViewSelect.setVisibility(View.GONE);
					mParkingViewNavigtorActive.setVisibility(View.GONE);
					mParkingViewNavigtorExit.setVisibility(View.VISIBLE);
					mParkingViewNavigtor.setVisibility(View.GONE);
					Button btn_action1 = (Button) mParkingViewNavigtorExit
							.findViewById(R.id.btn_action);
					btn_action1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							MAP_PARKING_TYPE = 12;
							showParkingViews();
							bIsFirstNavigationActive = false;
							startNavigationLineFromLocation(mParkingMineID,false);
						}
					});
					getParkingMine();
					// Adds the keep-screen-on flag to the activity window each time state 14 is
					// entered.
					mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Cleared first so thread loops checking the flag can end before the threads are stopped.
		bThreadFlag = false;
		L.i("MapActivity", "onDestroy:" + bThreadFlag);
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		
		// Any exception from stopping a thread is caught, so unregisterReceiver below still runs.
		try {
			if (mMapThread != null) {
				mMapThread.stop();
			}
			if (mLocThread != null) {
				mLocThread.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterReceiver();

	}

	public void onPause() {
		super.onPause();
		// Pausing clears both flags so the thread loops and the heartbeat stop while the fragment
		// is not visible.
		bThreadFlag = false;
		mFlagHeartBeat = false;
		L.i("MapActivity", "onPause:" + bThreadFlag);
	}

	public void onResume() {
		super.onResume();
		getLocalMacAddress();
		// The flags are set before startThreadFreshNetwork, so the new thread starts with them
		// true.
		bThreadFlag = true;
		mFlagHeartBeat = true;
		startThreadFreshNetwork();
		L.i("MapActivity", "onResume:" + bThreadFlag);
	}

	/**
	 * Saves the view transform, selections, route ends and state codes so they can be restored
	 * after the fragment is recreated.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat("mScale", mScale);
		outState.putFloat("mScalePre", mScalePre);
		outState.putFloat("mCenterPointX", mCenterPointX);
		outState.putFloat("mCenterPointY", mCenterPointY);
		outState.putFloat("mCenterPointSVGX", mCenterPointSVGX);
		outState.putFloat("mCenterPointSVGY", mCenterPointSVGY);
		outState.putFloat("mZoomPointX", mZoomPointX);// 缩放点X
		outState.putFloat("mZoomPointY", mZoomPointY);// 缩放点Y

		outState.putInt("mOffsetX", mOffsetX);
		outState.putInt("mOffsetY", mOffsetY);
		outState.putInt("mOffsetYPre", mOffsetYPre);
		outState.putInt("mOffsetXPre", mOffsetXPre);


		outState.putLong("mParkingMineID", mParkingMineID);//我的停车ID
		outState.putLong("mParkingMineIDTemp", mParkingMineIDTemp);//我选中停车ID
		outState.putLong("mParkingNullSelectId", mParkingNullSelectId);//我选中空车位ID
		outState.putLong("mParkingNotNullSelectId",mParkingNotNullSelectId);//我选中非空车位ID
		outState.putLong("mShopSelectedId", mShopSelectedId);//我选中店铺ID

		outState.putString("mShopSelectedAddress", mShopSelectedAddress);//我选中地址
		outState.putInt("mSurfaceHeight", mSurfaceHeight);
		outState.putInt("mSurfaceWidth", mSurfaceWidth);

		// MAP_PARKING_TYPE and MAP_TYPE are saved together because showParkingViews branches on
		// both.
		outState.putInt("MAP_PARKING_TYPE", MAP_PARKING_TYPE);
		outState.putInt("MAP_TYPE", MAP_TYPE);
		outState.putString("mClickObjectID", mClickObjectID);// 点击对象ID
		outState.putSerializable("mNaviPointBean", mNaviPointBean);
		outState.putSerializable("MAP_TYPE", mParkingMineInfo);// 我的停车详情
		outState.putString("mParkingMineNameTemp", mParkingMineNameTemp);// 我选中停车名称

		outState.putBoolean("bIsFirstLoading", bIsFirstLoading);

		outState.putString("ID_END", ID_END);// 导航终点
		outState.putString("ID_START", ID_START);// 导航起点

		outState.putBoolean("bIsFirstLocationError", bIsFirstLocationError);// 用于判断是否第一次错误
		outState.putBoolean("bIsFirstChildLocationError",bIsFirstChildLocationError);// 用于判断是否第一次错误
		outState.putBoolean("bIsFirstNavigationError",bIsFirstNavigationError);// 用于判断是否第一次错误
		outState.putInt("mIntLocationCount", mIntLocationCount);
		super.onSaveInstanceState(outState);
		L.i("MapActivity", "onSaveInstanceState:" + bThreadFlag);
	}

}
