/*
 * Turns a JSON page of gift exchanges into rows of name, exchange mode, time and gift icon, and
 * binds them to a list view. formatResponseJSON parses the payload with Gson and appends one row
 * per entry to mListItems. It creates a ListViewGiftHistoryAdapter on the first non-empty result
 * and later only notifies it. With no rows, the no-data view always carries a message whose click
 * opens BrowserActivity on a credits page.
 */
package com.bradetec.kingmo.formater;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.adapter.ListViewGiftHistoryAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.GiftHistory;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatJSONDataGiftHistory implements IFormatJSONData {

	Context context;

	/**
	 * Rows keyed "name", "mode", "time" and "icon". The list is created only when null, so rows
	 * from earlier calls are kept until setListItems replaces it.
	 */
	List<Map<String, Object>> mListItems;

	PullToRefreshListView2 mPullListView;

	ListView mListView;

	BaseAdapter mAdapter;
	/**
	 * Passed to the no-data view and to the pull list when a later page comes back empty.
	 */
	Boolean mServerConnectionError = false;

	QuickReturnHeaderHelperOfPTRListView mQRHhelper;

	public FormatJSONDataGiftHistory(List<Map<String, Object>> listItems,
			PullToRefreshListView2 pullListView, ListView listView,
			BaseAdapter adapter,
			QuickReturnHeaderHelperOfPTRListView qRHhelper, Context context) {
		this.mListItems = listItems;
		this.mPullListView = pullListView;
		this.mListView = listView;
		this.mAdapter = adapter;
		this.mQRHhelper = qRHhelper;
		this.context = context;
	}

	@Override
	public void setListItems(List<Map<String, Object>> listItems) {
		this.mListItems = listItems;
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
	}

	@Override
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setServerConnectionError(Boolean serverConnectionError) {
		mServerConnectionError = serverConnectionError;
	}

	@Override
	public List<Map<String, Object>> formatResponseJSON(int iPage,
			int iDEFAULT_PAGE, String mJSON) {
		try {
			if (mListItems == null) {
				mListItems = new ArrayList<Map<String, Object>>();
			}

			String mHost = null;
			String mContextPath = null;
			String mSchema = null;

			APIResultInfo<List<GiftHistory>> mAPIResultInfo = new APIResultInfo<List<GiftHistory>>();
			List<GiftHistory> list;
			try {
				Gson g = new Gson();
				mAPIResultInfo = g.fromJson(mJSON,
						new TypeToken<APIResultInfo<List<GiftHistory>>>() {
						}.getType());
				list = mAPIResultInfo.getItems();
				mHost = mAPIResultInfo.getHost();
				mContextPath = mAPIResultInfo.getContextPath();
				mSchema = mAPIResultInfo.getSchema();
			} catch (Exception e) {
				// A parse failure is handled like an empty page.
				list = new ArrayList<GiftHistory>();
			}
			if (list != null && list.size() > 0) {
				// Set to true whenever the page has entries; an empty page after the default one
				// sets it to false instead.
				mPullListView.setHasMoreData(true);
				for (int i = 0; i < list.size(); i++) {
					// There is no per-item try here. An item with no gift gets no icon; any other
					// throw on an item jumps to the outer catch: rows added so far are kept, but
					// the adapter and no-data updates are skipped.
					Map<String, Object> map = new HashMap<String, Object>();
					GiftHistory history = list.get(i);
					map.put("name", history.getName());
					map.put("mode", history.getExchageMode());
					// The stored time is the value returned by DDUtils.getDateMins for the entry's
					// get time.
					map.put("time", DDUtils.getDateMins(history.getGetTime()));
					// The icon URL comes from the gift, not the entry, and is built with size 180.
					String imageUrl = history.getGift() == null ? null : JSONTools.formatURL(history.getGift()
							.getIcon(), mSchema, mHost, mContextPath, 180);
					map.put("icon", imageUrl);
					mListItems.add(map);
				}

			} else {
				// An empty default page leaves the flag unchanged and only shows the no-data view.
				if (iPage > iDEFAULT_PAGE) {
					mPullListView.setHasMoreData(false, mServerConnectionError);
				}
			}

			L.i("listItems", mListItems.toString() + mListItems.size() + "AAA");

			// The adapter wraps mListItems, so rows appended on later pages show after
			// notifyDataSetChanged.
			if (mListItems != null && mListItems.size() > 0) {
				if (mAdapter == null) {
					mAdapter = new ListViewGiftHistoryAdapter(context,
							mListItems);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}

				mQRHhelper.hideNoDataView();
			} else {

				// mServerConnectionError is passed along with the message and the click handler
				// for the link text.
				mQRHhelper.showNoDataView(mServerConnectionError,"您还没有用积分兑换过礼品哦！\n可通过签到等方式赚积分，详细规则>>",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Launches the in-app browser with a page URL, a localized title
								// and canchangetitle set to true.
								Intent intent = new Intent(context,
										BrowserActivity.class);
								intent.putExtra("url", "https://m.mall.example/credits/make.html");
								intent.putExtra("title",
										context.getString(R.string.point_how_to_get_credit));
								intent.putExtra("canchangetitle", true);
								context.startActivity(intent);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mListItems;
	}
}
