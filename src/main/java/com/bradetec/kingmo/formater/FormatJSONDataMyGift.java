/*
 * Turns one page of GiftList entries from a JSON response into rows for a pull-to-refresh list,
 * keeping either unused or used gifts depending on menu. formatResponseJSON parses the page with
 * Gson and rewrites each gift's icon with JSONTools.formatURL, using the schema, host and context
 * path from the response. It then filters by the used flag, appends maps under "GiftList", and
 * creates a GiftAdapter on the first call with rows or refreshes it after that. The constructor
 * does not set menu, so it starts at 0 and used gifts are listed until setMenu(1) is called.
 */
package com.bradetec.kingmo.formater;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.adapter.GiftAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.GiftList;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatJSONDataMyGift implements IFormatJSONData {

	Boolean mServerConnectionError = false;

	List<Map<String, Object>> mListItems;
	PullToRefreshListView2 mPullListView;
	ListView mListView;
	BaseAdapter mAdapter;

	QuickReturnHeaderHelperOfPTRListView mQRHhelper;

	Context context;
	private int menu;

	public FormatJSONDataMyGift(List<Map<String, Object>> mListItems,
			PullToRefreshListView2 mPullListView, ListView mListView,
			BaseAdapter mAdapter, QuickReturnHeaderHelperOfPTRListView mQRHhelper,
			Context context) {
		this.mListItems = mListItems;
		this.mPullListView = mPullListView;
		this.mListView = mListView;
		this.mAdapter = mAdapter;
		this.mQRHhelper = mQRHhelper;
		this.context = context;
	}
	
	public void setMenu(int Menu){
		this.menu = Menu;
	}

	public void setListItems(List<Map<String, Object>> listItems) {
		this.mListItems = listItems;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
	}

	public BaseAdapter getAdapter() {
		return this.mAdapter;
	}

	public void setServerConnectionError(Boolean serverConnectionError) {
		this.mServerConnectionError = serverConnectionError;
	}

	@Override
	public List<Map<String, Object>> formatResponseJSON(int iPage,
			int iPageDefault, String mJSON) {
		try {
			if (mListItems == null) {
				mListItems = new ArrayList<Map<String, Object>>();
			}

			List<GiftList> listActivity = null;
			APIResultInfo<GiftList> ResultInfo = new APIResultInfo<GiftList>();

			String mHost = null;
			String mContextPath = null;
			String mSchema = null;

			try {
				Gson gson = new Gson();
				APIResultInfo<List<GiftList>> tmpInfo = null;
				tmpInfo = gson.fromJson(mJSON,
						new TypeToken<APIResultInfo<List<GiftList>>>() {
						}.getType());
				listActivity = tmpInfo.getItems();
				mHost = tmpInfo.getHost();
				mContextPath = tmpInfo.getContextPath();
				mSchema = tmpInfo.getSchema();

			} catch (Exception e) {
				// Any parse failure, including a null Gson result, is handled as an empty page,
				// which turns more-data off.
				listActivity = new ArrayList<GiftList>();
			}
			if (listActivity != null && listActivity.size() > 0) {
				mPullListView.setHasMoreData(true);
				Map<String, Object> map;
				for (int i = 0; i < listActivity.size(); i++) {
					map = new HashMap<String, Object>();
					GiftList goods = listActivity.get(i);
					// The icon rewrite has its own try, so a gift whose nested gift object is
					// missing is still filtered and may still be listed.
					try {
						String imageUrl = JSONTools.formatURL(goods.getGift()
								.getIcon(), mSchema, mHost, mContextPath,
								180);
						goods.getGift().setIcon(imageUrl);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// menu 1 lists unused gifts, otherwise used ones
					if (menu==1) {
						// A null entry throws here, outside the inner try, and the outer catch
						// then ends the whole call before the adapter or no-data view is touched.
						if (!goods.isUsed()) {
							map.put("GiftList", goods);
						}
					}else{
						if (goods.isUsed()) {
							map.put("GiftList", goods);
						}
					}

					// Gifts of the other kind leave an empty map and are dropped. For example,
					// menu 1 with gifts unused, used, unused adds two rows.
					if (map != null && map.size() > 0) {
						mListItems.add(map);
					}

				}
			} else {
				// Any empty page, including the first, turns more-data off. A page whose gifts are
				// all filtered out still counts as non-empty.
				mPullListView.setHasMoreData(false, mServerConnectionError);
			}
			L.i("listItems", mListItems.toString() + mListItems.size() + "AAA");
			if (mListItems != null && mListItems.size() > 0) {
				// Created once, from the first call that leaves rows; later calls only call
				// notifyDataSetChanged.
				if (mAdapter == null) {
					GiftAdapter adapter = new GiftAdapter(context, mListItems);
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
			// Errors are printed and swallowed, and the list is returned as far as it got filled.
			e.printStackTrace();
		}

		return mListItems;
	}

}
