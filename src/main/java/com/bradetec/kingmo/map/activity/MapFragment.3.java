package com.bradetec.kingmo.map.activity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.common.BitmapUtilHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.map.bean.APIResultInfo;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.MapBuilding;
import com.bradetec.kingmo.map.bean.MapFloor;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.callback.ReloadCallback;
import com.bradetec.kingmo.map.svg.SVGHelper;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.weibo.helper.ToastHelper;
import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * This is the amount each zoom button adds to or subtracts from mScale. It is static, so every
	 * instance shares it.
	 */
	public static float mScaleStep = 1.f;

	private Activity mActivity;
	private MapFloor mSelectFloor;
	private MapFloor mShouyeFloor;
	private int mSurfaceHeight;
	private int mSurfaceWidth;
	private int maptype = 1;

	private View mView;
	private MallInfo mallInfo;
	private List<MapBuilding> mapBuildingList;
	private MapView mapView;
	private boolean onlyParkingFloor;
	private PopupWindow popupWindow;
	private PopupWindow popupWindowBuilding;
	
	private boolean isDaoHang = false;	// 是否显示导航的信息
	private boolean isTishiDown = false;

	private float mScale = 1.f / mDefaultScaleMiniumCount;
	private float mScalePre = mScale;
	private float mZoomPointX = 0;
	private float mZoomPointY = 0;

	private LocationBean mLocationBean = null;

	private View mNavTipView = null;

	private RelativeLayout mMainView = null;

	private Dialog mLoadingDialog = null;
	private int mMapInfo_Floorid = 1;

	private float mClickShopX;
	private float mClickShopY;

	private List<Shop> mShopList;

	private Handler mHandler;

	/**
	 * Reloads the map after a map download through SVGHelper. floorid and position come from the
	 * Activity's launching intent and default to 0. If reading either one throws, only that extra
	 * is skipped and the reload goes on.
	 */
	public class reloadCallback implements ReloadCallback {
		@Override
		public void reload() {
			Intent intent = new Intent();
			try {
				intent.putExtra("floorid", mActivity.getIntent().getIntExtra("floorid",0));
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				intent.putExtra("position", mActivity.getIntent().getIntExtra("position",0));
			}catch (Exception e){
				e.printStackTrace();
			}
			intent.putExtra("maptype", MAP_TYPE);
			intent.putExtra("parkingtype", MAP_PARKING_TYPE);
			intent.putExtra("canchangeposition", false);
			intent.putExtra("idend", ID_END);
			getParamaters(intent);
			showMapVIew();
			onResume();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mallInfo = MallHelper.getMall(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.main, container, false);
		mMainView = (RelativeLayout) mView.findViewById(R.id.main);
		mMainView.setBackgroundResource(R.drawable.background);

		setToolBar();
		requestShopList();
		showMapVIew();

		return mView;
	}

	/**
	 * With no network, only an info dialog is shown. With isDown false, the user is asked to
	 * update and confirming starts the SVG reload. With isDown true, a failure toast is shown.
	 */
	private void downMap(boolean isDown) {
		Boolean isnetwork = CommonUtil.isNetworkAvailable(mActivity);
		if(!isnetwork) {
			SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText(null)
					.setContentText("您当前未连接网络，无法下载地图")
					.showCancelButton(false)
					.setCancelText("取消")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					})
					.setConfirmText("知道了")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					});
			sa.show();
		} else {
			if (!isDown) {
				isTishiDown = true;
				SweetDialogHelper.showNormalDialog(mActivity, "提示", "需要更新地图版本", false, "", "更新", new SweetDialogHelper.SweetDialogClickCallback() {
					@Override
					public void onClickCancel() {

					}

					@Override
					public void onClickConfirm() {
						new SVGHelper().reloadSVG(mActivity, mLoadingDialog, new reloadCallback());
					}
				}, false);
			} else {
				ToastHelper.showToastShort(mActivity, "下载失败");
			}
		}
	}

	private void showBuildingWindow(SVGModelInfo svgModelInfo) {

		// Only entries with stype "17" get a building popup. location must read "name-id". If the
		// id part is missing or not numeric, the catch below swallows the error and no popup
		// appears.
		if (svgModelInfo != null &&
				svgModelInfo.getLocation() != null &&
				svgModelInfo.getStype() != null &&
				svgModelInfo.getStype().equals("17")) {
			try {
				View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_map_building_item, null);
				TextView shop_title = (TextView) view.findViewById(R.id.shop_title);
				TextView shop_des = (TextView) view.findViewById(R.id.shop_dec);

				// location has the form "<building name>-<building id>"
				String[] strs = svgModelInfo.getLocation().split("-");

				shop_title.setText(strs[0]);
				shop_des.setText("点击进入");
				final int buildingId = Integer.valueOf(strs[1]);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// A dismiss failure is logged and does not stop the building switch
							// below.
							popupWindowBuilding.dismiss();
						}catch (Exception e){
							e.printStackTrace();
						}
						selectBuilding(buildingId);
						mNavTipView.setVisibility(View.GONE);
					}
				});

				int width = 0, height = 0;
				// Width is 90dp in both orientations. Any other requested orientation leaves width
				// at 0.
				int orientation = mActivity.getRequestedOrientation();
				if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					width = UnitUtil.dip2px(mActivity, 90);
				} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					width = UnitUtil.dip2px(mActivity, 90);
				}
				height = UnitUtil.dip2px(mActivity, 60);
				popupWindowBuilding = new PopupWindow(view, width, height);
				popupWindowBuilding.setFocusable(false);
				popupWindowBuilding.setOutsideTouchable(true);
				popupWindowBuilding.setBackgroundDrawable(mActivity.getResources().getDrawable(R.mipmap.ic_map_pop_bg));

				if (mClickShopX != 0 && mClickShopX != 0) {
					if (mClickShopX > 0 && mClickShopY > 0) {
						if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
							// Gravity.CENTER makes the offsets relative to the screen centre, so
							// half the screen size is subtracted. A tap at (800, 600) on a
							// 1080x1920 screen gives (260, -360). Portrait also adds 26dp
							// downward.
							popupWindowBuilding.showAtLocation(mapView, Gravity.CENTER, (int) mClickShopX - (int) new ScreenUtils(mActivity).getScreenWidth() / 2, (int) mClickShopY - (int) new ScreenUtils(mActivity).getScreenHeight() / 2 + UnitUtil.dip2px(mActivity, 26));
						} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							popupWindowBuilding.showAtLocation(mapView, Gravity.CENTER, (int) mClickShopX - (int) new ScreenUtils(mActivity).getScreenWidth() / 2, (int) mClickShopY - (int) new ScreenUtils(mActivity).getScreenHeight() / 2);
						}
					}
					// -1 passes the non-zero test but fails the positive one. A later call
					// therefore shows nothing until a new positive tap position is stored.
					mClickShopX = -1;
					mClickShopY = -1;
				} else {
					// A zero position means no tap was recorded, so the popup is centred on the
					// map.
					popupWindowBuilding.showAtLocation(mapView, Gravity.CENTER, 0, 0);
					mClickShopX = -1;
					mClickShopY = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showShopWindow(SVGModelInfo svgModelInfo) {
		try {
			if (svgModelInfo != null && svgModelInfo.getShop_name() != null && svgModelInfo.getSid() != null) {

				// A sid of "" or "0" is treated as no shop, and no window is shown.
				if (!svgModelInfo.getSid().equals("") && !svgModelInfo.getSid().equals("0")) {
					String name = "";
					String desc = "";
					String icon = "";
					int iconResource = 0;
					Bitmap iconBitmap = null;
					int shopId = 0;

					if (svgModelInfo != null && svgModelInfo.getShop_name() != null && svgModelInfo.getSid() != null) {
						if (!svgModelInfo.getSid().equals("") && !svgModelInfo.getSid().equals("0")) {
							name = svgModelInfo.getShop_name();
							icon = svgModelInfo.getShop_icon();
							desc = svgModelInfo.getLocation();
							try {
								// A non-numeric sid leaves shopId at 0. That skips the shop-list
								// lookup and makes the popup tap do nothing.
								shopId = Integer.valueOf(svgModelInfo.getSid());
							} catch (NumberFormatException e) {

							}

							// prefer the data from the loaded shop list
							if (shopId > 0 && mShopList != null && mShopList.size() > 0) {
								for (Shop shop : mShopList) {
									if (shop != null && shopId == shop.getId()) {
										if (shop.getName() != null) {
											name = shop.getName();
										}
										if (shop.getIcon() != null) {
											icon = shop.getIcon();
										}
										if (shop.getShopLocation() != null) {
											desc = shop.getShopLocation();
										}
									}
								}
							}
						}

					}
					if (name != null && !name.equals("")) {
						try {
							View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_map_shop_item, null);
							ImageView shop_pic = (ImageView) view.findViewById(R.id.shop_pic);
							TextView shop_title = (TextView) view.findViewById(R.id.shop_title);
							TextView shop_des = (TextView) view.findViewById(R.id.shop_dec);

							shop_title.setText(name);
							if (icon != null && !icon.equals("")) {
								BitmapUtilHelper.getBitmapUtils(mActivity).display(shop_pic, icon);
							} else if (iconResource != 0) {
								shop_pic.setImageBitmap(iconBitmap);
							}
							if (desc != null && !desc.equals("")) {
								shop_des.setText(desc);
							}

							final int finalShopId = shopId;
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (finalShopId > 0) {
										BrowserJSInterface browserJSInterface = new BrowserJSInterface(mActivity);
										browserJSInterface.openShopInfo(finalShopId + "");
									}
								}
							});

							// The integer division runs before the multiply. A 1080px screen gives
							// 10*50 = 540 and a 1079px screen gives 500. In landscape, a 1920px
							// screen gives 19*28 = 532.
							int width = (int) new ScreenUtils(mActivity).getScreenWidth() / 100 * 50, height = 0;

							int orientation = mActivity.getRequestedOrientation();
							if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
								width = (int) new ScreenUtils(mActivity).getScreenWidth() / 100 * 50;
							} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
								width = (int) new ScreenUtils(mActivity).getScreenWidth() / 100 * 28;
							}
							height = UnitUtil.dip2px(mActivity, 80);
							popupWindow = new PopupWindow(view, width, height);
							popupWindow.setFocusable(false);
							popupWindow.setOutsideTouchable(true);
							popupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.mipmap.ic_map_pop_bg));


							if (mClickShopX != 0 && mClickShopX != 0) {
								if (mClickShopX > 0 && mClickShopY > 0) {
									if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
										popupWindow.showAtLocation(mapView, Gravity.CENTER, (int) mClickShopX - (int) new ScreenUtils(mActivity).getScreenWidth() / 2, (int) mClickShopY - (int) new ScreenUtils(mActivity).getScreenHeight() / 2 + UnitUtil.dip2px(mActivity, 26));
									} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
										popupWindow.showAtLocation(mapView, Gravity.CENTER, (int) mClickShopX - (int) new ScreenUtils(mActivity).getScreenWidth() / 2, (int) mClickShopY - (int) new ScreenUtils(mActivity).getScreenHeight() / 2);
									}
								}
								mClickShopX = -1;
								mClickShopY = -1;
							} else {
								popupWindow.showAtLocation(mapView, Gravity.CENTER, 0, 0);
								mClickShopX = -1;
								mClickShopY = -1;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkShopWindowShowing() {
		if (popupWindow != null && popupWindow.isShowing()) {
			return true;
		}
		return false;
	}

	private void hideShopWindow() {
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Rapid repeat clicks are dropped before any action runs.
		if (FastClickUtil.isFastClick()) {
			return;
		}

		int id = view.getId();

		// Checked once, and the result is used by both zoom buttons.
		Boolean canScale = checkCanScaleInTouchOrClick();

		Bundle bundle = null;
		switch (id) {
			case R.id.etSearch:
				bundle = new Bundle();
				bundle.putInt("mMapInfo_Floorid", mMapInfo_Floorid);
				bundle.putInt("maptype", maptype);
				ActivityStartHelper
						.goActivityWhickNestSomefragment(mActivity, MapShopSouFragment.class, null,
								"bundle", bundle);
				break;
			case R.id.map_floor_container:
			case R.id.map_floor:
				popSelectFloor();
				break;
			case R.id.map_back:
				mActivity.finish();
				break;
			case R.id.map_location_button:
				scrollToLocationPoint();
				break;
			case R.id.map_child_location_button:
				scrollToChildLocationPoint();
				break;
			case R.id.map_child_navigation:
				isDaoHang = true;
				getLocation(true);
				clearClickPoint();
				showShopViews();
				break;
			case R.id.map_scale_jian:	// 缩，地图缩放比例变小
				if (canScale) {
					// The previous scale is saved before stepping, so mScalePre and mScale
					// together describe this one step.
					mScalePre = mScale;
					mScale -= mScaleStep;
					// Zoom is centred on the location point only when both its previous
					// coordinates are non-zero. Otherwise it uses the surface centre, with integer
					// halves (1081/2 = 540).
					if (mLocationBean == null
							|| mLocationBean.getmLocationLeftPre() == 0
							|| mLocationBean.getmLocationTopPre() == 0) {
						mZoomPointX = mSurfaceWidth / 2;
						mZoomPointY = mSurfaceHeight / 2;
					} else {
						mZoomPointX = mLocationBean.getmLocationLeftPre();
						mZoomPointY = mLocationBean.getmLocationTopPre();
					}
					mHandler.sendEmptyMessage(6);
					// Runs right after the message is posted to mHandler, not after the handler
					// has processed it.
					checkCurrentScale();
				}

				break;
			case R.id.map_scale_jia:
				if (canScale) {
					mScalePre = mScale;
					mScale += mScaleStep;
					if (mLocationBean == null
							|| mLocationBean.getmLocationLeftPre() == 0
							|| mLocationBean.getmLocationTopPre() == 0) {
						mZoomPointX = mSurfaceWidth / 2;
						mZoomPointY = mSurfaceHeight / 2;
					} else {
						mZoomPointX = mLocationBean.getmLocationLeftPre();
						mZoomPointY = mLocationBean.getmLocationTopPre();
					}
					mHandler.sendEmptyMessage(6);
					checkCurrentScale();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 请求商店信息
	 * 用来确定 用户选择了那个商店
	 */
	private void requestShopList() {
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		String mUrl =  String.format("https://m.mall.example/mall/api/v1/shop/list?type=%1$s&floorid=%2$s", "", "");
		// The formatted address always contains a query, so the "&" branch is taken. A page size
		// of 1000 fetches the whole list as page 0.
		if (mUrl.contains("?")) {
			mUrl += "&page=0&pagesize=1000";
		} else {
			mUrl += "?page=0&pagesize=1000";
		}
		// Both the cache and the HTTP result go through formatShop, and each one replaces
		// mShopList. On failure, mShopList keeps its previous value.
		httpGetCacheHelper.loadFromHttpFirst(mUrl, new HttpGetCacheCallback<String>() {
			@Override
			public void onCacheSuccess(String responseInfo) {
				formatShop(responseInfo);
			}

			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				formatShop(responseInfo.result);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {

			}
		});
	}

	private void formatShop(String mJSON) {
		Gson gson = new Gson();
		APIResultInfo<List<Shop>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<Shop>>>(){}.getType());
		mShopList = apiInfo.getItems();
	}

	/**
	 * 请求楼层信息
	 */
	private void requestFloors() {
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		String mUrl = String.format("https://m.mall.example/mall/api/v1/system/floor/%1$s", LibraryMallHelper.getMallId(mActivity));
		httpGetCacheHelper.loadFromHttpFirst(mUrl, new HttpGetCacheCallback<String>() {
			@Override
			public void onCacheSuccess(String responseInfo) {
				formatFloors(responseInfo);
			}

			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				formatFloors(responseInfo.result);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {

			}
		});
	}

	private void formatFloors(String mJSON) {
		// Any parse or filtering exception leaves the current building and floor state untouched.
		try {
			Gson gson = new Gson();
			APIResultInfo<List<MapBuilding>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<MapBuilding>>>() {
			}.getType());
			List<MapBuilding> list = apiInfo.getItems();
			if (list != null) {
				List<MapBuilding> filterList = new ArrayList<MapBuilding>();
				// Buildings with no parking floors are dropped. If no building has one, the
				// unfiltered list is used instead.
				if (onlyParkingFloor) {
					// keep only the floors that have parking
					for (MapBuilding item : list) {
						if (item != null && item.getFloor() != null) {
							// The copy carries only the id, name and filtered floors. Any other
							// MapBuilding fields are not kept.
							MapBuilding model = new MapBuilding();
							List<MapFloor> newFloors = new ArrayList<>();
							for (MapFloor floorItem : item.getFloor()) {
								if (floorItem != null && floorItem.isHaveParking()) {
									newFloors.add(floorItem);
								}
							}
							if (newFloors != null && newFloors.size() > 0) {
								model.setBuildingId(item.getBuildingId());
								model.setBuildingName(item.getBuildingName());
								model.setFloor(newFloors);
								filterList.add(model);
							}
						}
					}

					if (filterList != null && filterList.size() > 0) {
						list = filterList;
					}
				} else {
					// floors without parking first, then those with parking
					for (MapBuilding item : list) {
						if (item != null && item.getFloor() != null) {
							MapBuilding model = new MapBuilding();
							List<MapFloor> newFloors = new ArrayList<>();
							for (MapFloor floorItem : item.getFloor()) {
								if (floorItem != null && !floorItem.isHaveParking()) {
									newFloors.add(floorItem);
								}
							}
							for (MapFloor floorItem : item.getFloor()) {
								if (floorItem != null && floorItem.isHaveParking()) {
									newFloors.add(floorItem);
								}
							}
							if (newFloors != null && newFloors.size() > 0) {
								model.setBuildingId(item.getBuildingId());
								model.setBuildingName(item.getBuildingName());
								model.setFloor(newFloors);
								filterList.add(model);
							}
						}
					}

					if (filterList != null && filterList.size() > 0) {
						list = filterList;
					}
				}
				initBuildingAndFloor(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when a shouye floor is set and its id equals mMapInfo_Floorid.
	 */
	private boolean checkIsShouye() {
		if (mShouyeFloor != null && mShouyeFloor.getFloorId() == mMapInfo_Floorid) {
			return true;
		}
		return false;
	}

	/**
	 * The break leaves only the floor loop. If several buildings contain floorId, each one is
	 * selected in turn, and the last one ends up in mSelectFloor and selected.
	 */
	private void showBuildingFloorName(int floorId) {
		if (mapBuildingList != null && mapBuildingList.size() > 0) {
			for (MapBuilding buildingItem : mapBuildingList) {
				if (buildingItem != null) {
					List<MapFloor> mapFloorList = buildingItem.getFloor();
					if (mapFloorList != null && mapFloorList.size() > 0) {
						for (MapFloor floorItem : mapFloorList) {
							if (floorItem != null && floorItem.getFloorId() == floorId) {
								mSelectFloor = floorItem;
								selectBuilding(mapBuildingList, buildingItem);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * There is no break, so every building with a matching id is selected in list order.
	 */
	private void selectBuilding(int buildingId) {
		if (mapBuildingList != null && mapBuildingList.size() > 0) {
			for (MapBuilding buildingItem : mapBuildingList) {
				if (buildingItem != null) {
					if (buildingItem.getBuildingId() == buildingId) {
						selectBuilding(mapBuildingList, buildingItem);
					}
				}
			}
		}
	}
}
