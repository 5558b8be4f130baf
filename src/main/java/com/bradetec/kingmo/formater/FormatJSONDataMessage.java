/*
 * Turns one page of a message JSON response into rows holding whole NewsInfo objects and shows
 * them in a pull-to-refresh list. Clicking a row marks that message as read on the server.
 * formatResponseJSON parses the page, appends one map per message under "info", updates the
 * more-data state, and on the first non-empty result creates a NewsAdapter whose click callback
 * calls postMessageStatus. postMessageStatus sends a PUT for the clicked message; on success it
 * sets that row's status to 1 and refreshes the adapter. Both methods share mListItems and
 * mAdapter, so the clicked position must index the same list the success callback later updates.
 */
package com.bradetec.kingmo.formater;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.adapter.NewsAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.NewsInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FormatJSONDataMessage implements IFormatJSONData {
	private final String TAG = "FormatJSONDataMessage";

	/**
	 * Built from the constructor's context; it supplies the user id placed in the PUT path.
	 */
	LoginHelper mLoginHelper;
	
	Boolean mServerConnectionError = false;
	/**
	 * Holds the most recently parsed page and is set back to null at the start of each call.
	 */
	private List<NewsInfo> list;

	List<Map<String, Object>> mListItems;
	PullToRefreshListView2 mPullListView;
	ListView mListView;
	BaseAdapter mAdapter;
	
	QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	
	Context context;

	public FormatJSONDataMessage(List<Map<String, Object>> mListItems,
			PullToRefreshListView2 mPullListView,
			ListView mListView,
			BaseAdapter mAdapter,
			QuickReturnHeaderHelperOfPTRListView mQRHhelper,
			Context context) {
		this.mListItems = mListItems;
		this.mPullListView = mPullListView;
		this.mListView = mListView;
		this.mAdapter = mAdapter;
		this.mQRHhelper = mQRHhelper;
		this.context = context;
		mLoginHelper = new LoginHelper(context);
	}

	public void setListItems(List<Map<String, Object>> listItems){
		this.mListItems = listItems;
	}
	
	public void setAdapter(BaseAdapter adapter){
		this.mAdapter = adapter;
	}
	
	public BaseAdapter getAdapter(){
		return this.mAdapter;
	}
	
	public void setServerConnectionError(Boolean serverConnectionError){
		this.mServerConnectionError = serverConnectionError;
	}
	
	@Override
	public List<Map<String, Object>> formatResponseJSON(int iPage,
			int iPageDefault, String mJSON) {
		try {
			if (mListItems == null ) {
				mListItems = new ArrayList<Map<String, Object>>();
			}
			list = null;
			APIResultInfo<NewsInfo> ResultInfo = new APIResultInfo<NewsInfo>();
			
			try {
				Gson gson = new Gson();
				APIResultInfo<List<NewsInfo>> tmpInfo = null;
				tmpInfo = gson.fromJson(
						mJSON,
						new TypeToken<APIResultInfo<List<NewsInfo>>>() {
						}.getType());
				list = tmpInfo.getItems();
				
			} catch (Exception e) {
				// Any parse failure, including a null Gson result, is handled as an empty page.
				list = new ArrayList<NewsInfo>();
			}
			if (list != null && list.size() > 0) {
				mPullListView.setHasMoreData(true);
				Map<String, Object> map;
				for (int i = 0; i < list.size(); i++) {
					map = new HashMap<String, Object>();
					NewsInfo info = list.get(i);
					// The bean itself is stored in the map, so setting its status later changes
					// what this row holds.
					map.put("info", info);
					
					if (map != null && map.size() > 0) {
						mListItems.add(map);
					}
					
				}
			} else {
				// An empty first page leaves the more-data state as it was; only an empty later
				// page turns it off.
				if (iPage > iPageDefault) {
					mPullListView.setHasMoreData(false, mServerConnectionError);
				}
			}
			if (mListItems != null && mListItems.size() > 0) {
				if (mAdapter == null) {
					// Created once, on the first call that leaves rows. The callback wraps the
					// clicked item in a one-element list before passing it to postMessageStatus.
					NewsAdapter adapter = new NewsAdapter(context, mListItems, new NewsAdapter.ClickMessageBack() {
						
						@Override
						public void click(int postition) {
							List<NewsInfo> clikList = new ArrayList<NewsInfo>(); 
							// position refers to all loaded items, not only the last page
							clikList.add((NewsInfo) mListItems.get(postition).get("info"));
							postMessageStatus(clikList, postition);
						}
					});
					mAdapter = adapter;
					mListView.setAdapter(adapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mQRHhelper.hideNoDataView();
			} else {
				mQRHhelper.showNoDataView(mServerConnectionError);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mListItems;
	}
	/**
	 * 异步将消息置为已读
	 */
	private void postMessageStatus(List<NewsInfo> list, final int position) {
		// Only ids with status 0 go into newsIds, but the request is built whenever the list is
		// non-empty, so clicking an already-read message sends an empty array.
		if (list != null) {
			try {
				JSONArray idArrays = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					NewsInfo news = list.get(i);
					int id = news.getId();
					if (news.getStatus()==0) {
						idArrays.put(id);
					}
				}
				if (list.size()>0) {
					
					// Body example for one unread message with id 42: {"newsIds":[42],"status":1}.
					JSONObject obj = new JSONObject();
					obj.put("newsIds", idArrays);
					obj.put("status", 1);
					String paramString = obj.toString();
					RequestParams params = new RequestParams();
					params.setHeader("Content-Type","application/json;charset=UTF-8");
					// 3000 goes to the HttpUtils constructor and the retry count is set to 0, so
					// each click makes a single attempt.
					HttpUtils http = new HttpUtils(3000);
					http.configRequestRetryCount(0);
					try {
						params.setBodyEntity(new StringEntity(paramString,
								"UTF-8"));
						http.send(HttpRequest.HttpMethod.PUT,
								"https://m.mall.example/jingfeng/api/v1/member/" + mLoginHelper.getUserID() + "/news",
								params,new RequestCallBack<String>() {

									@Override
									public void onFailure(
											HttpException exception, String msg) {
										// On failure the row keeps its status, so a later click on
										// it sends the request again.
										L.i(TAG, ""+exception.getExceptionCode());
										exception.printStackTrace();
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> result) {
										((NewsInfo)mListItems.get(position).get("info")).setStatus(1);
										// position is the clicked row in mListItems; its bean has
										// just been set to status 1, and the adapter redraws to
										// show it.
										mAdapter.notifyDataSetChanged();
										L.i(TAG, ""+result.statusCode);
										L.i(TAG, ""+result.result);
									}
								});
					} catch (Exception e) {
						// Errors building the body entity or starting the send are printed and
						// dropped, and the click then changes nothing.
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
