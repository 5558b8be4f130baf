/*
 * Turns one page of MyIntegral entries from a JSON response into rows for a pull-to-refresh list,
 * skipping entries whose credit is 0. formatResponseJSON parses the page with Gson, appends maps
 * holding each kept entry under "info", updates the more-data state, then creates a
 * ListViewMyIntegralAdapter on the first call with rows or refreshes it after that. menu is 1
 * unless setMenu changes it. It is passed only to that adapter's constructor, so it must be set
 * before the first non-empty call to have any effect here.
 */
package com.bradetec.kingmo.formater;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.adapter.ListViewMyIntegralAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MyIntegral;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatJSONDataMineIntegral implements IFormatJSONData {

	Boolean mServerConnectionError = false;

	List<Map<String, Object>> mListItems;
	PullToRefreshListView2 mPullListView;
	ListView mListView;
	BaseAdapter mAdapter;

	QuickReturnHeaderHelperOfPTRListView mQRHhelper;

	Context context;
	private int menu;

	public FormatJSONDataMineIntegral(List<Map<String, Object>> mListItems,
			PullToRefreshListView2 mPullListView, ListView mListView,
			BaseAdapter mAdapter, QuickReturnHeaderHelperOfPTRListView mQRHhelper,
			Context context) {
		this.mListItems = mListItems;
		this.mPullListView = mPullListView;
		this.mListView = mListView;
		this.mAdapter = mAdapter;
		this.mQRHhelper = mQRHhelper;
		this.context = context;
		menu = 1;
	}

	public void setMenu(int Menu) {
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

			List<MyIntegral> listActivity = null;
			APIResultInfo<MyIntegral> ResultInfo = new APIResultInfo<MyIntegral>();

			String mHost = null;
			String mContextPath = null;
			String mSchema = null;

			try {
				Gson gson = new Gson();
				APIResultInfo<List<MyIntegral>> tmpInfo = null;
				tmpInfo = gson.fromJson(mJSON,
						new TypeToken<APIResultInfo<List<MyIntegral>>>() {
						}.getType());
				listActivity = tmpInfo.getItems();
				mHost = tmpInfo.getHost();
				mContextPath = tmpInfo.getContextPath();
				mSchema = tmpInfo.getSchema();

			} catch (Exception e) {
				// Any parse failure, including a null Gson result, is handled as an empty page.
				listActivity = new ArrayList<MyIntegral>();
			}
			if (listActivity != null && listActivity.size() > 0) {
				mPullListView.setHasMoreData(true);
				Map<String, Object> map;
				for (int i = 0; i < listActivity.size(); i++) {
					map = new HashMap<String, Object>();
					MyIntegral goods = listActivity.get(i);

					// entries without credit change are skipped
					if (goods != null && goods.getCredit()!=0) {
						map.put("info", goods);
					}

					// A skipped entry leaves an empty map, which this check drops. For example,
					// credits 5, 0 and -3 add two rows.
					if (map != null && map.size() > 0) {
						mListItems.add(map);
					}

				}
			} else {
				// Any empty or unparsable page, including the first, turns more-data off, since
				// there is no page-number check. A page whose entries all have credit 0 still
				// counts as non-empty and keeps more-data on.
				mPullListView.setHasMoreData(false, mServerConnectionError);
			}
			L.i("listItems", mListItems.toString() + mListItems.size() + "AAA");
			if (mListItems != null && mListItems.size() > 0) {
				// Created once, from the first call that leaves rows; later calls only call
				// notifyDataSetChanged.
				if (mAdapter == null) {
					ListViewMyIntegralAdapter adapter = new ListViewMyIntegralAdapter(context, mListItems, menu);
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
