/*
 * Turns a JSON page of gifts into rows of image, id, title and price and binds them to a list
 * view. formatResponseJSON parses the payload with Gson and appends one row per gift to
 * mListItems. It creates a ListViewGiftAdapter2 on the first non-empty result and later only
 * notifies it. When no rows exist, the no-data view depends on menu: for 2 it adds a message whose
 * click opens BrowserActivity on a credits page.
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
import com.bradetec.kingmo.adapter.ListViewGiftAdapter2;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Gift;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatJSONDataGift implements IFormatJSONData {

	Context context;

	List<Map<String, Object>> mListItems;

	PullToRefreshListView2 mPullListView;

	ListView mListView;

	BaseAdapter mAdapter;
	Boolean mServerConnectionError = false;
	/**
	 * Picks the no-data view: 2 adds the message and link, while 1 or any other value shows the
	 * plain view.
	 */
	int menu=1;

	QuickReturnHeaderHelperOfPTRListView mQRHhelper;

	public FormatJSONDataGift(List<Map<String, Object>> listItems,
			PullToRefreshListView2 pullListView, ListView listView,
			BaseAdapter adapter, QuickReturnHeaderHelperOfPTRListView qRHhelper,
			Context context) {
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

	public void setMenu(int menu) {
		this.menu = menu;
	}

	@Override
	public List<Map<String, Object>> formatResponseJSON(int iPage,
			int iDEFAULT_PAGE, String mJSON) {
		try {
			// Only a null list is replaced. Rows from earlier calls, including earlier
			// default-page loads, stay until setListItems swaps the list.
			if (mListItems == null) {
				mListItems = new ArrayList<Map<String, Object>>();
			}

			String mHost = null;
			String mContextPath = null;
			String mSchema = null;

			APIResultInfo<List<Gift>> mAPIResultInfo = new APIResultInfo<List<Gift>>();
			List<Gift> list;
			try {
				Gson g = new Gson();
				mAPIResultInfo = g.fromJson(mJSON,
						new TypeToken<APIResultInfo<List<Gift>>>() {
						}.getType());
				list = mAPIResultInfo.getItems();
				mHost = mAPIResultInfo.getHost();
				mContextPath = mAPIResultInfo.getContextPath();
				mSchema = mAPIResultInfo.getSchema();
			} catch (Exception e) {
				// A parse failure is handled like an empty page.
				list = new ArrayList<Gift>();
			}
			if (list != null && list.size() > 0) {
				mPullListView.setHasMoreData(true);
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					Gift info = list.get(i);
					try {
						// All four keys share one try, so if formatting the icon throws, the map
						// stays empty and the gift is skipped. The icon on the gift object is
						// replaced by the full URL with size 180.
						String imageUrl = JSONTools.formatURL(info.getIcon(),
								mSchema, mHost, mContextPath, 180);
						info.setIcon(imageUrl);
						map.put("Image", info.getIcon());
						// Id and price are stored as strings by concatenation, so an id of 7
						// becomes "7".
						map.put("Id", "" + info.getId());
						map.put("Title", info.getName());
						map.put("Price", "" + info.getUseCredit());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (map != null && map.size() > 0) {
						mListItems.add(map);
					}
				}

			} else {
				// Paging ends only on an empty page after the default one.
				if (iPage > iDEFAULT_PAGE) {
					mPullListView.setHasMoreData(false, mServerConnectionError);
				}
			}

			L.i("listItems", mListItems.toString() + mListItems.size() + "AAA");

			if (mListItems != null && mListItems.size() > 0) {
				if (mAdapter == null) {
					mAdapter = new ListViewGiftAdapter2(context, mListItems);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}

				mQRHhelper.hideNoDataView();
			} else {
				if(menu==1) {
					mQRHhelper.showNoDataView(mServerConnectionError);
				}else if(menu==2){
					mQRHhelper.showNoDataView(mServerConnectionError,"对不起，您的积分太少，暂无可兑换的礼品！\n可通过签到等方式赚积分，详细规则>>",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the in-app browser with a page URL, a localized title
									// and canchangetitle set to true.
									Intent intent = new Intent(context,
											BrowserActivity.class);
									intent.putExtra("url","https://m.mall.example/credits/make.html");
									intent.putExtra("title", context
											.getString(R.string.point_how_to_get_credit));
									intent.putExtra("canchangetitle", true);
									context.startActivity(intent);
								}
							});
				}else {
					mQRHhelper.showNoDataView(mServerConnectionError);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mListItems;
	}
}
