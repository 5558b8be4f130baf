package com.bradetec.kingmo.map.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.KongCheWeiSpaceInfo;
import com.bradetec.kingmo.bean.KongCheWeiSpaceResponse;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.map.MapConfig;
import com.bradetec.kingmo.map.appmsg.AppMsg;
import com.bradetec.kingmo.map.bean.APIResultInfo;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.NaviMutiInfo;
import com.bradetec.kingmo.map.bean.NaviMutiItem;
import com.bradetec.kingmo.map.bean.ParkingMineInfo;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.helper.L;
import com.bradetec.kingmo.map.helper.MapActivityHelper;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.map.helper.WifiConnect;
import com.bradetec.library.utils.FastClickUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自定义地图组件(获取坐标、定位起点终点)
 * 
 */
public class MapFragment extends BaseFragment implements View.OnClickListener {

	private Activity mActivity;

	/**
	 * 商铺信息的对象
	 */
	private SVGModelInfo mSelectShopModel;

	/**
	 * 是否显示自己的位置
	 */
	private boolean isShowSelf = false;

	/**
	 * 是否正在导航中
	 */
	private boolean isDaoHang = false;

	/**
	 * 地图比例scale
	 */
	private float mScale = 1 / mDefaultScaleMiniumCount;

	/**
	 * 缩放前地图比例scale
	 */
	private float mScalePre = mScale;

	/**
	 * 是否正在导航中
	 */
	private Boolean bIsNaving = false;

	/**
	 * 是否在标示停车位点
	 */
	private Boolean bIsParkingPoint = false;

	/**
	 * 是否重绘canvas
	 */
	private Boolean bRedraw = true;

	/**
	 * 是否第一次导航异常
	 */
	private Boolean bIsFirstNavigationError;

	/**
	 * 是否第一次重新选择我的车位
	 */
	private Boolean bIsFirstSelectMine;

	/**
	 * 我的车位信息
	 */
	private ParkingMineInfo mParkingMineInfo;

	/**
	 * 停车场地图 我的车位id
	 */
	private long mParkingMineID;
	/**
	 * 停车场地图 选定空停车 id
	 */
	private long mParkingNullSelectId;
	/**
	 * 停车场地图 选定非空停车 id
	 */
	private long mParkingNotNullSelectId;
	/**
	 * 查询空车位的区域和楼层
	 */
	private String mParkingEmptyArea, mParkingEmptyFloorId;
	/**
	 * 停车场地图 空车位id列表
	 */
	private List<Long> mListParkingNull;
	/**
	 * 停车场地图 临时车位
	 */
	private long mParkingMineIDTemp;

	private Boolean isChild = false;

	/**
	 * 定位信息，包含楼层等信息
	 */
	private LocationBean mLocationBeanTemp = null;
	/**
	 * 导航路线坐标
	 */
	private List<CoordinateBean> mListCoord = null;

	/**
	 * 导航时底部的多楼层view和停车场退出导航时的view
	 */

	private View mNavigtorMutifloorView = null;
	private View mParkingViewNavigtorExit = null;

	/**
	 * 当前地图楼层名
	 */
	private String mMapInfo_FloorName = "1F";

	/**
	 * 地图类型
	 */
	private int MAP_TYPE = 1;


	/**
	 * 停车场地图状态类型
	 */
	private int MAP_PARKING_TYPE = 21;

	/**
	 * 当前导航的 起点和终点的地点ID
	 */
	private String ID_START, ID_END;

	/**
	 * WiFi连接工具
	 */
	private WifiConnect mWifiConnect;

	/**
	 * 多楼层导航当前下标
	 */
	private int naviMutiIndex;

	/**
	 * 导航的时候 设置底部的显示的 提示label 离终点多远
	 */
	private TextView parking_navigation_mitter;

	/**
	 * 消息处理
	 */
	private Handler mHandler;



	/**
	 * 解析导航json，进行多楼层导航
	 *
	 * @param sJson
	 */
	private void naviMutiFloor(final String sJson) {
		Gson gson = new Gson();
		try {
			NaviMutiInfo naviMutiInfo = gson.fromJson(sJson, NaviMutiInfo.class);
			if (naviMutiInfo == null) {
				return;
			}
			List<NaviMutiItem> items = naviMutiInfo.getPointList();
			if (items != null && items.size() > 0) {
				// naviMutiIndex must be a valid index into items. The arrow handlers move it by
				// one, and the exit handlers reset it to 0.
				NaviMutiItem item = items.get(naviMutiIndex);
				if (isChild) {
					isShowSelf = true;
				}
				// A single segment means start and end are on the same floor. It uses the
				// same-floor view and exit mode 26 instead of the floor arrows.
				if (items.size() == 1) {// 只有一段路线，在本层导航
					naviSameFloor(item, naviMutiInfo);
					// 设置导航的退出模式
					MAP_PARKING_TYPE = 26;
					mParkingViewNavigtorExit.setVisibility(View.VISIBLE);
					Button btn_action = (Button) mParkingViewNavigtorExit.findViewById(R.id.btn_action);
					btn_action.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 退出导航
							isDaoHang = false;// 是否正在导航中
							// Exit clears the route, the endpoint ids and the segment index, so
							// the next navigation starts again at segment 0 in shop mode 21.
							bIsNaving = false;//// 是否正在导航中
							mListCoord = null;// 导航路线坐标

							ID_END = null;// 终点id
							ID_START = null;// 起点

							bRedraw = true; // 重绘

							naviMutiIndex = 0; // 当前多楼层导航的点

							// 恢复导航类型
							MAP_PARKING_TYPE = 21;
							showShopViews();
						}
					});
				} else if (item != null) {// 多楼层导航
					if (item.getFloor() != null) {
						// The floor must be numeric text to be parsed here.
						int floor = Integer.valueOf(item.getFloor());// 需要切换的楼层
						MapDataInfo map = new MapDataHelper().getMapInfoByFloor(floor);
						// 画出这一层的导航条线
						mListCoord = item.getRouteCoordinates();
						// The route and navigating flag are set before the map is switched, so
						// they are already in place when changeShowMap runs.
						bIsNaving = true;
						changeShowMap(map);
						// 设置多楼层导航模式
						MAP_PARKING_TYPE = 25;
						mNavigtorMutifloorView.setVisibility(View.VISIBLE);
						// 设置多楼层 左箭头、右箭头和提示
						ImageView iv_mutifloor_left = (ImageView) mNavigtorMutifloorView
								.findViewById(R.id.iv_mutifloor_left);
						ImageView iv_mutifloor_right = (ImageView) mNavigtorMutifloorView
								.findViewById(R.id.iv_mutifloor_right);
						final TextView tv_mutifloor_tip = (TextView) mNavigtorMutifloorView
								.findViewById(R.id.tv_mutifloor_tip);

						if (item.getDescription() != null) {
							tv_mutifloor_tip.setText(item.getDescription());
						}
						// This check must come before the last-segment check below. On the last
						// segment, the next arrow is then replaced by the exit arrow and its
						// handler.
						if (naviMutiIndex < items.size()) {
							iv_mutifloor_right
									.setImageResource(R.drawable.assets_widget_route_next);
							iv_mutifloor_right
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 把导航的节点改变，进行下一层的导航
											naviMutiIndex++;
											// 重新运算
											naviMutiFloor(sJson);
										}
									});
						}
						// 最后一层点击退出
						if (naviMutiIndex == items.size() - 1) {
							iv_mutifloor_right
									.setImageResource(R.drawable.assets_widget_route_exit);
							iv_mutifloor_right
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 退出导航
											isDaoHang = false;
											bIsNaving = false;
											mListCoord = null;// 坐标清零
											ID_END = null;// id
											ID_START = null;

											bRedraw = true; // 重绘
											naviMutiIndex = 0;
											// 恢复导航类型
											MAP_PARKING_TYPE = 21;
											showShopViews();
										}
									});
						}

						// On the first segment, the left arrow exits navigation. On later
						// segments, it goes back one floor.
						if (naviMutiIndex == 0) {// 第一层点击退出
							iv_mutifloor_left
									.setImageResource(R.drawable.assets_widget_route_exit);
							iv_mutifloor_left
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 退出导航
											isDaoHang = false;
											bIsNaving = false;

											mListCoord = null;// 坐标清零
											ID_END = null;// id
											ID_START = null;

											bRedraw = true; // 重绘
											naviMutiIndex = 0;
											// 恢复导航类型
											MAP_PARKING_TYPE = 21;
											showShopViews();
										}
									});
						}
						if (naviMutiIndex > 0) {
							iv_mutifloor_left
									.setImageResource(R.drawable.assets_widget_route_prev);
							iv_mutifloor_left
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 把导航的节点改变，进行上一层的导航
											naviMutiIndex--;
											// 重新运算
											naviMutiFloor(sJson);
										}
									});
						}
					}
				}
			}
		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 导航当前楼层
	 */
	private void naviSameFloor(final NaviMutiItem item, NaviMutiInfo naviMutiInfo) {
		// A null item or info leaves the current route and label unchanged.
		if (item == null || naviMutiInfo == null) {
			return;
		}
		try {
			long distance = item.getCurrentDistance();
			int miter = 0;
			// 设置到终点的距离
			if (parking_navigation_mitter != null) {
				// The distance is divided by 1000 and rounded to whole metres for the label and
				// the arrival dialog, so 12400 shows "12" and 12600 shows "13". miter stays 0 when
				// the label view is null.
				miter = Math.round(distance / 1000.0F);
				parking_navigation_mitter.setText("提示:距离约" + miter + "米");
				parking_navigation_mitter.setVisibility(View.VISIBLE);
			}

			mListCoord = item.getRouteCoordinates();
			bIsNaving = true; // 当前地图导航中
			bRedraw = true; // 重绘
			L.i("MapActivity", "bIsNaving:" + bIsNaving);

			String arriveFlag = naviMutiInfo.getCurrentReach();
			// 1表示当前到达终点了
			checkArriveFlag(arriveFlag, miter);
		} catch (Exception e) {
			e.printStackTrace();
			// Message 16 is sent only while bIsFirstNavigationError is true.
			if (bIsFirstNavigationError) {
				mHandler
						.sendEmptyMessage(16);
			}
		}
	}

	/**
	 * 获取停车场空 停车位
	 */
	private void getParkingKong() {
		// A non-null list means the empty-space request has already been made, so later calls
		// return without sending another. The list is created before the request starts, so a
		// second call while the first is still pending also returns.
		if (mListParkingNull == null) {
			mListParkingNull = new ArrayList<Long>();
		} else {
			return;
		}

		// Connect and socket timeouts are both 3000 ms, with no retry, so a failed request reports
		// within a few seconds. Cached GET replies expire after 60000 ms, which is one minute.
		HttpUtils http = new HttpUtils(3000);
		http.configRequestRetryCount(0);
		http.configSoTimeout(3000);
		http.configDefaultHttpCacheExpiry(1000 * 60 * 1L);
		String url = String.format(
				"https://m.mall.example/mall/api/v1/parking/empty?area=%1$s&floor=%2$s",
				mParkingEmptyArea, mParkingEmptyFloorId);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String sJson = responseInfo.result;
						L.i("MapActivity", "request result:"
								+ sJson);
						// 解析获取内容
						int totalCount = 0;
						try {
							Gson gson = new Gson();
							APIResultInfo<KongCheWeiSpaceResponse> apiResultInfo = gson
									.fromJson(
											sJson,
											new TypeToken<APIResultInfo<KongCheWeiSpaceResponse>>() {
											}.getType());
							KongCheWeiSpaceResponse kongCheWeiSpaceResponse = apiResultInfo
									.getItem();
							totalCount = kongCheWeiSpaceResponse.getTotalCount();
							// 空的当前楼层的停车位判断
							List<KongCheWeiSpaceInfo> list = kongCheWeiSpaceResponse
									.getSpaces();
							for (int i = 0; i < list.size(); i++) {
								KongCheWeiSpaceInfo pObj = list.get(i);
								Long idSpace = pObj.getId();
								// 存储当前空停车场的id ， 用于判断是否是空车位
								mListParkingNull.add(idSpace);
							}

							// Message 21 is sent once the reply parses. If the parsed totalCount
							// is 0, message 19 is sent after it as well.
							bIsParkingPoint = true;
							mHandler.sendEmptyMessage(21);

						} catch (Exception e) {
							e.printStackTrace();
							// Any parse failure, such as a missing item or space list, counts as
							// zero spaces and leads to message 19.
							totalCount = 0;
						}

						if (totalCount > 0) {
							bIsParkingPoint = true;
						} else {
							// 获取不到空车位
							mHandler.sendEmptyMessage(19);
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 获取不到空车位
						mHandler.sendEmptyMessage(19);
					}
				});
		// send is asynchronous, so this log line can appear before the reply arrives.
		L.i("MapActivity", "request url:" + url);
	}

	/**
	 * 得到已记录的我的车位
	 */
	private void getParkingMine() {
		mParkingMineInfo = new MapActivityHelper()
				.getParkingMine(mActivity);
		// When no spot is saved, the previous id is kept, but parking points are still flagged for
		// drawing.
		if (mParkingMineInfo != null) {
			mParkingMineID = mParkingMineInfo.getParking_id();
		}
		bIsParkingPoint = true;
	}

	/**
	 * 得到已记录的临时车位
	 */
	private void getParkingMineTemp() {
		mParkingMineInfo = new MapActivityHelper()
				.getParkingMineTemp(mActivity);
		if (mParkingMineInfo != null) {
			mParkingMineIDTemp = mParkingMineInfo.getParking_id();
		}
		bIsParkingPoint = true;
	}

	/**
	 * 
	 * 显示提示信息 请再选择一个起点
	 */
	private void showAlertSelectStartPoint() {
		AppMsg appMsg = AppMsg.makeText(mActivity,
				"提示：请再选择一个起点。", AppMsg.STYLE_INFO);
		appMsg.setAnimation(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		appMsg.setDuration(2500);
		// Pending messages are cancelled first, so only this hint is visible.
		AppMsg.cancelAll();
		appMsg.show();
	}

	/**
	 * 
	 * 显示提示信息 正在获取导航路线
	 */
	private void showAlertToCloseEvator() {
		AppMsg appMsg = AppMsg.makeText(mActivity,
				"提示：正在获取导航路线。", AppMsg.STYLE_INFO);
		appMsg.setAnimation(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		appMsg.setDuration(3000);
		AppMsg.cancelAll();
		appMsg.show();
	}

	/**
	 * 
	 * 显示提示信息 您已有记录车位
	 */
	private void showAlertAlreadyHasMineParking() {
		// The dialog appears only when a saved spot exists with an id above 0 and the first-select
		// flag is true.
		if (bIsFirstSelectMine == true && mParkingMineInfo != null
				&& mParkingMineID > 0) {
			// 停车时间显示
			SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日HH点mm分");
			long tm = mParkingMineInfo.getParking_time();
			// Parking times below 10^12 are taken as seconds and scaled to milliseconds. For
			// example, 1500000000 becomes 1500000000000, while a value already in milliseconds is
			// left unchanged.
			if (tm<1000000000000L){
				tm = tm*1000L;
			}
			SweetAlertDialog sa = new SweetAlertDialog(mActivity,
					SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("记我车位提示")
					.setContentText("您已在"
							+ sf.format(new Date(tm))+ "记录车位，车位号" +
							mParkingMineInfo.getParking_string() + "，"+
							"是否要重新记录您的车位?").showCancelButton(true)
					.setConfirmText("修改车位")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							// Taps that arrive too quickly after the previous one are ignored and
							// leave the dialog open.
							if (FastClickUtil.isFastClick()) {
								return;
							}
							sDialog.dismiss();
							// Mode 11 lets the user pick a new spot in place of the saved one.
							MAP_PARKING_TYPE = 11;// 重选一个停车位置
							showParkingViews();
						}
					}).setCancelText("取消").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							if (FastClickUtil.isFastClick()) {
								return;
							}
							sDialog.dismiss();
						}
					}).setCustomImage(R.drawable.map_location_error)
					.setCloseTime(6);

			sa.show();
		}
	}

	private void startThreadFreshNetwork() {
	}

	/**
	 * 判断WiFi是否已连上商场热点
	 */
	private Boolean checkWiFiIsConnectedToSmall() {
		mWifiConnect = new WifiConnect(mActivity);
		String ssid = mWifiConnect.getSSID();
		// Both the bare network name and the name wrapped in double quotes count as a match. A
		// null SSID counts as not connected and shows the no-location alert.
		if (ssid != null
				&& (ssid.equals(MapConfig.WIFI_SSID) || ssid
						.equals("\"" + MapConfig.WIFI_SSID + "\""))) {
			return true;
		} else {
			// 提示获取定位失败
			showAlertNoLocation();
			return false;
		}
	}

	/**
	 * 查看路线时，起点不在当前楼层，上楼提示
	 */
	private void showAlertStartNotThisFloor() {
		if (mLocationBeanTemp != null) {
			final String userLocationFloor = mLocationBeanTemp.getFloor();
			mLocationBeanTemp.getFloor_int();
			SweetAlertDialog sa = new SweetAlertDialog(mActivity,
					SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("查看路线提示")
					.setContentText(
							"您当前在" + userLocationFloor + "层，"
									+ "您可乘坐电梯到" + mSelectShopModel.getFloor()
									+ "层后，再查看到“"
									+ mSelectShopModel.getShop_name() + "”"
									+ "的路线。").showCancelButton(true)
					.setConfirmText("查看" + userLocationFloor + "电梯路线")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();

							// clearClickPoint and setNaviStartAndEnd run before message 1 is sent.
							// ID_END is read only after setNaviStartAndEnd, and the activity
							// finishes after the floor switch is requested.
							clearClickPoint();
							setNaviStartAndEnd();
							mHandler.sendEmptyMessage(1);

							new MapActivityHelper().goFloorAndSetEnd(
									mActivity, mLocationBeanTemp.getFloor_int(),
									MAP_TYPE, ID_END, true);
							mActivity.finish();
						}
					}).setCancelText("取消")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}
					).setCustomImage(R.drawable.map_location_error).setCloseTime(6);

			sa.show();
		}
	}

	/**
	 * 查看路线时，但是路线却导不出来
	 */
	private void showAlertCantShowNaviLine() {
		// Both location coordinates must be above 0. Otherwise the no-location alert is shown
		// instead.
		if (mLocationBeanTemp != null && mLocationBeanTemp.getmLocationLeft() > 0
				&& mLocationBeanTemp.getmLocationTop() > 0) {
			final String userLocationFloor = mLocationBeanTemp.getFloor();
			mLocationBeanTemp.getFloor_int();
			SweetAlertDialog sa = new SweetAlertDialog(mActivity,
					SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("查看路线提示")
					.setContentText(
							"您当前在" + userLocationFloor + "层，"
									+ "您可乘坐电梯到" + mMapInfo_FloorName
									+ "层后，再查看到指定停车位的路线。").showCancelButton(true)
					.setConfirmText("查看" + userLocationFloor + "电梯路线")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							clearClickPoint();
							setNaviStartAndEnd();
							mHandler.sendEmptyMessage(1);
							// A selected empty space takes priority. Otherwise the selected
							// occupied space is used as the end, and it is "0" when neither is
							// set.
							if (mParkingNullSelectId != 0) {
								ID_END = mParkingNullSelectId + "";
							} else {
								ID_END = mParkingNotNullSelectId + "";
							}
							new MapActivityHelper().goFloorAndSetEnd(
									mActivity, mLocationBeanTemp.getFloor_int(),
									10010, ID_END, true);
							mActivity.finish();
						}
					}).setCancelText("取消")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}
					).setCustomImage(R.drawable.map_location_error).setCloseTime(6);

			sa.show();
		} else {
			// 显示获取不到定位信息
			showAlertNoLocation();
		}

	}

	/**
	 * 检测是否到达终点 1表示已到达 0表示没到
	 * 
	 * @param arriveFlag
	 */
	private void checkArriveFlag(String arriveFlag, int miter) {
		try {
			// Only the exact string "1" counts as arrival. Types 14, 16 and 24 switch to 11, 10
			// and 21 and show the arrival dialog. Any other type, including 26, stays in
			// navigation.
			if (arriveFlag != null && arriveFlag.equals("1")) {
				// 到达终点，自动退出导航
				if (MAP_PARKING_TYPE == 14) {
					MAP_PARKING_TYPE = 11;
					showParkingViews();
					showAlertArrive(miter);
				} else if (MAP_PARKING_TYPE == 16) {
					MAP_PARKING_TYPE = 10;
					showParkingViews();
					showAlertArrive(miter);
				} else if (MAP_PARKING_TYPE == 24) {
					MAP_PARKING_TYPE = 21;
					showShopViews();
					showAlertArrive(miter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 显示提示信息： 已到达终点附近，已退出导航状态。
	 * 
	 */
	private void showAlertArrive(int miter) {
		SweetAlertDialog sa = new SweetAlertDialog(mActivity,
				SweetAlertDialog.NORMAL_TYPE)
				.setTitleText("导航结束")
				.setContentText(
						"您已到达终点附近（约" + miter + "米）" + "，已自动退出导航模式。")
				.showCancelButton(false).setConfirmText("确定")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).setCustomImage(R.drawable.map_location_error).setCloseTime(4);

		sa.show();
		// The scale is reset to 1 before scrolling, so the location point is centred at the
		// default zoom. The endpoint and route are cleared afterwards.
		mScalePre = 1f;// 还原比例
		mScale = 1f;
		scrollToLocationPoint();
		ID_END = null;// id
		mListCoord = null;
	}

	/**
	 * 
	 * 显示提示信息： 获取定位失败
	 * 
	 */
	private void showAlertNoLocation() {
		SweetAlertDialog sa = new SweetAlertDialog(mActivity,
				SweetAlertDialog.NORMAL_TYPE)
				.setTitleText(null)
				.setContentText("获取定位失败")
				.showCancelButton(false)
				.setConfirmText("知道了")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).setCancelText("取消")
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				})
				.setCustomImage(R.drawable.map_location_error).setCloseTime(4);

		sa.show();
	}

}
