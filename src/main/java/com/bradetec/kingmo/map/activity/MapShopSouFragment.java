/*
 * Runs a search screen that pages through shops matching a typed keyword and shows them in a
 * pull-to-refresh list; it also offers a row of facility icons that jump straight back to the map.
 * A keyboard search or a pull-down goes through refreshPull, which resets paging and calls
 * requestData and requestList; the HTTP callback feeds getListItems, which parses the page into
 * the shared mListShop and shows the list again. Pulling up raises iPage and requests the next
 * page, and a failed page is rolled back so the next pull retries it. Picking a shop or an icon
 * broadcasts to the map side and finishes the host activity.
 */
package com.bradetec.kingmo.map.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.shanghu.MapShopAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopMapLocationInfo;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.map.helper.ActivityStartHelper;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.library.utils.EditTextUtils;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that is also the click listener for the eight icon views, which are routed by view id
 * in onClick.
 */
public class MapShopSouFragment extends Fragment implements View.OnClickListener{
	/**
	 * Host activity cast in onAttach, so the host must be a FragmentActivity; it is used to send
	 * broadcasts, run HTTP requests and finish the screen.
	 */
	private FragmentActivity mActivity;
	private View mView;
	/**
	 * 当前页码
	 */
	private int iPage = 0;
	/**
	 * 每页显示记录数
	 */
	private final int iPageSize = 20;
	/**
	 * 默认页数
	 */
	private final int iPageDefault = 0;
	/**
	 * 日志标签
	 */
	private final String TAG = "MapShopSouFragment";
	/**
	 * 商铺List
	 */
	private List<Shop> mListShop = null;
	/**
	 * 上次搜索时使用的关键字
	 */
	private String mKeyWordPreSearch = "";
	/**
	 * 搜索请求所用地址
	 */
	private String mRequstUrl;
	/**
	 * Holds the view built by mQRHhelper, which is added here in initView.
	 */
	private LinearLayout mViewContainer;
	/**
	 * QRH
	 */
	QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	/**
	 * 搜索结果显示列表
	 */
	ListView mListView;
	/**
	 * 下拉跟新列表
	 */
	PullToRefreshListView2 mPullListView;
	/**
	 * 清空搜索框按钮
	 */
	private ImageView ivDeleteText;
	/**
	 * 输入搜索关键字的输入框
	 */
	private EditText etSearch;
	/**
	 * 返回按钮
	 */
	private TextView btnSearch;
	/**
	 * mapAdress adapter
	 */
	private BaseAdapter mAdapter;
	/**
	 * v4 context
	 */
	Context context;
	/**
	 * loading dialog
	 */
	private Dialog mLoadingDialog;
	/**
	 * 预加载搜索结果时是否显示无数据
	 */
	private Boolean isNodataVisiblePreSearch;
	/**
	 * 搜索服务请求是否显示连接错误
	 */
	private boolean mServerConnectionError;
	
	/**
	 *  点击的 icon 类型
	 */
	private RelativeLayout zhidianti_icon,bathroom_icon,louti_icon,passageway_icon,
						shoudianti_icon,shoumoney_icon,kefu_icon,atm_icon;
	private LinearLayout ll_search_type_top;
	/**
	 * Row of facility icons; search and refreshPull hide it, and the clear button shows it again.
	 */
	private LinearLayout icon_ll;
	/**
	 * 地图类型 maptype
	 */
	private int maptype;
	/**
	 * 楼层id
	 */
	private int mMapInfo_Floorid;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		// A host that is not a FragmentActivity throws ClassCastException here.
		mActivity = (FragmentActivity)activity;
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
		context = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both getParamater and initView read fields or views set up here, so inflation must come
		// first.
		mView = inflater.inflate(R.layout.fragment_map_sousuo, container, false);

		getParamater();
		initView();
		return mView;
	}

	/**
	 * 读取传入的参数
	 */
	private void getParamater() {
		try {
			if (getArguments() != null) {
				// The values sit in a nested bundle under the key "bundle"; if either key is
				// missing, Bundle.getInt leaves the field at 0.
				Bundle bundle = getArguments().getBundle("bundle");
				if (bundle != null) {
					mMapInfo_Floorid = bundle.getInt("mMapInfo_Floorid");
					maptype =bundle.getInt("maptype");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mViewContainer = (LinearLayout) mView.findViewById(R.id.ll_container);
		// The helper owns the pull-to-refresh list and the quick-return header, and it must create
		// its view before getListView and getPullListView are called.
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(context, R.layout.fragment_sousuo_top, 0, false,false);
		View view = mQRHhelper.createView();
		mViewContainer.addView(view);
		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		// Pull-down starts the search again from the first page; pull-up loads the next page for
		// the current text.
		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullDownToRefresh() {
				refreshPull();
			}
			@Override
			public void onPullUpToRefresh() {
				refreshPush();
			}
		});

		mLoadingDialog = LoadingDialog.createLoadingDialog(context);
		
		isNodataVisiblePreSearch = false;

		initSearchArea();
	}

	@Override
	public void onClick(View v) {
		// Each icon maps to a fixed code string that is passed on unchanged to sendCheckIcon;
		// clicks from any other id do nothing.
		switch (v.getId()) {
		case R.id.bathroom_icon:
			sendCheckIcon("1");
			break;
		case R.id.zhidianti_icon:
			sendCheckIcon("2");
			break;
		case R.id.shoudianti_icon:
			sendCheckIcon("3");
			break;
		case R.id.louti_icon:
			sendCheckIcon("6");
			break;
		case R.id.atm_icon:
			sendCheckIcon("8");
			break;
		case R.id.kefu_icon:
			sendCheckIcon("11");
			break;
		case R.id.passageway_icon:
			sendCheckIcon("15");
			break;
		case R.id.shoumoney_icon:
			sendCheckIcon("16");
			break;
		default:
			break;
		}
	}
	/**
	 * Sends a "map_icon_refresh" broadcast carrying the icon code, the map type and floor read by
	 * getParamater, and selectid 0, then closes the search screen.
	 */
	private void sendCheckIcon(String isIcon){
		Intent intent = new Intent("map_icon_refresh");
		intent.putExtra("isCheckIcon", isIcon);
		intent.putExtra("maptype", maptype);
		intent.putExtra("selectid", 0);
		intent.putExtra("floorid", Integer.valueOf(mMapInfo_Floorid));
		mActivity.sendBroadcast(intent);
		mActivity.finish();
	}
	
	/**
	 * 搜索框中的光标移至末尾位置
	 */
	private void setSelectionOfEditText() {
		// Moving the caret only works when the text is Spannable, which an EditText's Editable
		// normally is.
		CharSequence text = etSearch.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	
	
	/**
	 * 初始化搜索框区域
	 */
	private void initSearchArea(){
		// 清空搜索按钮
		ivDeleteText = (ImageView) mView.findViewById(R.id.ivDeleteText);
		etSearch = (EditText)mView.findViewById(R.id.etSearch);
		btnSearch = (TextView)mView.findViewById(R.id.btnSearch);
		EditTextUtils.focusAndShowSoftInput(etSearch);
		
		zhidianti_icon = (RelativeLayout)mView.findViewById(R.id.zhidianti_icon);
		bathroom_icon = (RelativeLayout)mView.findViewById(R.id.bathroom_icon);
		louti_icon = (RelativeLayout)mView.findViewById(R.id.louti_icon);
		passageway_icon = (RelativeLayout)mView.findViewById(R.id.passageway_icon);
		shoudianti_icon = (RelativeLayout)mView.findViewById(R.id.shoudianti_icon);
		shoumoney_icon = (RelativeLayout)mView.findViewById(R.id.shoumoney_icon);
		atm_icon = (RelativeLayout)mView.findViewById(R.id.atm_icon);
		kefu_icon = (RelativeLayout)mView.findViewById(R.id.kefu_icon);
		icon_ll = (LinearLayout)mView.findViewById(R.id.icon_ll);
		//点击事件
		zhidianti_icon.setOnClickListener(this);
		bathroom_icon.setOnClickListener(this);
		louti_icon.setOnClickListener(this);
		passageway_icon.setOnClickListener(this);
		shoudianti_icon.setOnClickListener(this);
		shoumoney_icon.setOnClickListener(this);
		kefu_icon.setOnClickListener(this);
		atm_icon.setOnClickListener(this);
		// 输入搜索关键字的输入框获取到焦点
		etSearch.setFocusable(true);
		etSearch.requestFocus();
		// 清空搜索按钮点击事件处理
		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// FastClickUtil filters repeated taps, so a second tap in quick succession is
				// ignored.
				if (!FastClickUtil.isFastClick()) {
					etSearch.setText("");
					icon_ll.setVisibility(View.VISIBLE);
				}
			}
		});
		// 返回按钮点击事件处理
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!FastClickUtil.isFastClick()) {
					back();
				}
			}
		});
		// 根据搜索的关键字显示/隐藏清空按钮
		etSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while there is text to clear.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		// 点击软键盘上的搜索按钮
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An enter key press may arrive with a null event on some keyboards, hence the
				// null check; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				else {
					return false;
				}
			}
		});
	}

	/**
	 * 搜索一个地址
	 */
	private void search() {
		L.d("search");
		// Guarded by FastClickUtil, so double submits are dropped. An empty box shows the field's
		// hint as a toast instead of searching.
		if (!FastClickUtil.isFastClick()) {
			String textSearch = null;
			if (etSearch != null && etSearch.getText() != null) {
				textSearch = etSearch.getText().toString();
			}
			if (textSearch != null && !textSearch.equals("")) {
				mKeyWordPreSearch = textSearch;
				refreshPull();
				icon_ll.setVisibility(View.GONE);
			} else {
				ToastHelper.showToastShort(context, etSearch.getHint().toString());
			}
			// 隐藏搜索结果区域
			hideResultArea();
		}
	}
	
	/**
	 * 下拉刷新
	 */
	private void refreshPull() {
		String textSearch = null;
		if (etSearch != null && etSearch.getText() != null) {
			textSearch = etSearch.getText().toString();
		}
		// Same empty-text check as search, because a pull-down can arrive without a keyboard
		// action.
		if (textSearch != null && !textSearch.equals("")) {
			mKeyWordPreSearch = textSearch;
			
			// 初始化一些设置
			resetRequest();
			// 请求数据
			requestData();
			icon_ll.setVisibility(View.GONE);
		} else {
			ToastHelper.showToastShort(context, etSearch.getHint().toString());
		}
		
	}
	
	/**
	 * 上拉加载
	 */
	private void refreshPush() {
		// No text check here: the next page is requested for whatever the box holds now, and
		// getListItems undoes this increment if the request fails.
		iPage++;
		requestData();
	}
	
	/**
	 * 初始化一些设置
	 */
	private void resetRequest() {
		mAdapter = null;
		mListShop = null;
		iPage = iPageDefault;
	}
	
	/**
	 * 请求地址搜索服务
	 */
	private void requestData() {
		// For example, text "a b" on page 2 gives "...&page=2&pagesize=20&keyword=a+b", since
		// URLEncoder turns a space into '+'.
		String key = etSearch.getText().toString();
		mRequstUrl = String.format("https://mall.example/mall/api/v1/shop/list?type=%1$s&floorid=%2$s", "", "");
		mRequstUrl += "&page="+iPage;
		mRequstUrl += "&pagesize="+iPageSize;

		try {
			key = URLEncoder.encode(key, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRequstUrl += "&keyword="+key;
		
		requestList(mRequstUrl);
	}
	
	/**
	 * 请求搜索服务
	 * @param url - 请求地址
	 */
	private void requestList(String url) {
		// The dialog is dismissed in both the success and failure callbacks; onCacheSuccess is
		// left empty because loadFromHttpOnly is used.
		mLoadingDialog.show();
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {

			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				mLoadingDialog.dismiss();
				
				// A reply that the server reports as an error is passed on as null, so it is
				// handled like a failed page but without the connection-error flag.
				mServerConnectionError = false;
				Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, false);
				if (isSuccess) {
					getListItems(responseInfo.result);
				} else {
					getListItems(null);
				}
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				mLoadingDialog.dismiss();
				
				mServerConnectionError = true;
				getListItems(null);
			}

			@Override
			public void onCacheSuccess(String responseInfo) {
			}
		});
		Log.i(TAG,"request url:" + url);
	}
	
	/**
	 * 搜索地址数据
	 * @param mJSON - 服务返回JSON格式商家数据
	 */
	private void getListItems(String mJSON) {
		formatJSON_Shop(mJSON);
		// Rolling the page back keeps the counter on the last page that loaded: at iPage 1, a
		// failed request returns it to 0, so the next pull-up asks for page 1 again.
		// formatJSON_Shop runs first, so it still sees the raised page and does not reset the
		// list.
		if (mJSON == null && iPage > iPageDefault) {
			iPage--;
		}
		showResultArea();
	}
	
	/**
	 * 将JSON格式的商家数据转换成List格式
	 * @param mJSON - JSON格式商家数据
	 */
	private void formatJSON_Shop(String mJSON) {
		// Page 0 always starts a new list; later pages append to the existing one.
		if (mListShop == null || iPage == iPageDefault ) {
			mListShop = new ArrayList<Shop>();
		}
		
		APIResultInfo<List<Shop>> apiInfo = new APIResultInfo<List<Shop>>();
		List<Shop> list;
		
		try{
			Gson gson = new Gson();
			// A null body from an error path or any bad JSON lands in the catch and is treated as
			// an empty page from a failed request, so nothing is appended.
			apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<Shop>>>() {}.getType());
			list = apiInfo.getItems();
		} catch (Exception e1) {
			list = new ArrayList<Shop>();
			mServerConnectionError = true;
		}

		
		// A non-empty page leaves pull-up enabled. An empty or failed page disables it and passes
		// the error flag, so the footer can show a failure instead of an end of data.
		if (list != null && list.size() > 0) {

			mListShop.addAll(list);
			
			mPullListView.setHasMoreData(true);
		} else {
			
			mPullListView.setHasMoreData(false, mServerConnectionError);
		}

		
		if (mListShop != null && mListShop.size() > 0) {
			// The adapter is built once per search on the first non-empty page; later pages only
			// notify it that the shared list has grown.
			if (mAdapter == null) {
				mAdapter = new MapShopAdapter(mActivity, mListShop, true, apiInfo.getApiHostInfo(), new MapShopAdapter.GoMapCallBack() {

					@Override
					public void goMap(Shop shop) {
						try {
							// Only the first map location of a shop is used; a shop with none does
							// nothing when tapped.
							List<ShopMapLocationInfo> locationInfos = shop.getShopNumbers();
							if (locationInfos!=null && locationInfos.size()>0) {
								ShopMapLocationInfo shopMapLocationInfo = locationInfos.get(0);
								
								//map floorid
								String floorId = shopMapLocationInfo.getFloorId();
								// map结点sid
								String mapSid = shopMapLocationInfo.getObjectId();

								Intent r_intent = new Intent("map_refresh");
								mActivity.sendBroadcast(r_intent);

								Intent i = new Intent(context,
										MapActivity.class);
								i.putExtra("maptype", MapDataHelper.MAP_TYPE_SHOP); // 地图类型
								// A non-numeric object id or floor id throws here, and the catch
								// below shows a toast instead of opening the map.
								i.putExtra("selectid", Long.valueOf(mapSid));
								i.putExtra("floorid", Integer.valueOf(floorId));
								ActivityStartHelper.startActivity(context, i,
										null);
								// MapActivity is started with the shop's floor and node before the
								// search screen closes, after the "map_refresh" broadcast has gone
								// out.
								mActivity.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastHelper.showToastShort(context,
									context.getString(R.string.fragment_map_location_address_fail));
						}
					}
				});
				
				mListView.setAdapter(mAdapter);
				
			} else {
				mAdapter.notifyDataSetChanged();
			}
			
			// The no-data view is shown only when the whole list is empty, with the
			// connection-error flag choosing which message appears.
			mQRHhelper.hideNoDataView();
		} else {
			mQRHhelper.showNoDataView(mServerConnectionError);
		}
	}
	
	/**
	 * 根据回车，显示搜索结果列表、无数据/连接错误提示、顶部与底部栏
	 */
	private void showResultArea() {
		// If the flag is set and nothing is loaded, the empty view is shown without the error
		// message.
		if (isNodataVisiblePreSearch && (mListShop == null || mListShop.size()<=0 )) {
			mQRHhelper.showNoDataView(false);
		}
		
		mQRHhelper.getPullListView().setVisibility(View.VISIBLE);
		ll_search_type_top = (LinearLayout) mView.findViewById(R.id.ll_search_type_top);
		// The header height is recomputed after the list becomes visible, so the quick-return
		// header lines up with the rows.
		mQRHhelper.recomputDummyHeaderHeight();
	}
	
	/**
	 * 根据回车，隐藏搜索结果列表、无数据/连接错误提示、顶部与底部栏
	 */
	private void hideResultArea() {
		// Uses INVISIBLE rather than GONE, so the list keeps its place in the layout while the
		// request runs.
		mQRHhelper.getPullListView().setVisibility(View.INVISIBLE);
	}

	
	/**
	 * 返回逻辑
	 * 
	 * 1. 若没有上次搜索的关键字，或搜索框内文字与上次搜索的关键字相同，退出搜索页面。
	 * 2. 否则隐藏软键盘，搜索框内变为上次搜索的字符串，并显示搜索结果区域。
	 * 
	 */
	public void back() {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		String textNow = etSearch.getText().toString();
		
		// Leaving happens when nothing has been searched yet or the text matches the last search;
		// otherwise the last searched keyword is put back and its results are shown.
		if ( mKeyWordPreSearch.equals("") || textNow.equals(mKeyWordPreSearch)){
			mActivity.finish();
		} else {
			// The keyboard is hidden before the text is restored, and the caret is then moved to
			// the end of the restored keyword.
			imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
			etSearch.setText(mKeyWordPreSearch);
			setSelectionOfEditText();
			showResultArea();
		}
	}
	
	/******************************** 友盟统计
	 * @see com.umeng.analytics.MobclickAgent
	 */
	private final String mPageName = getClass().getName();
	
	@Override
	public void onPause() {
		super.onPause();
		// Page end and start are keyed by the class name, so each onResume pairs with the
		// following onPause for the same page.
		MobclickAgent.onPageEnd(mPageName);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}
	/******************************** 友盟统计 end */

}
