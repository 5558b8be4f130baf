/*
 * Turns one page of a goods JSON response into row maps and shows them in a pull-to-refresh list.
 * The caller passes in the shared row list, the list views, the adapter and the no-data helper.
 * formatResponseJSON parses the page with Gson, appends one map per item, updates the more-data
 * state, then creates the adapter on the first non-empty result or refreshes it after that. Rows
 * are only appended here and never cleared, so replacing the data on a refresh goes through
 * setListItems. The connection-error flag is read during formatResponseJSON, so
 * setServerConnectionError must be called before it to take effect.
 */
package com.bradetec.kingmo.formater;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.adapter.ListViewGoodsAdapter2;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatJSONDataGood implements IFormatJSONData {
	
	/**
	 * Stays false until setServerConnectionError changes it, and is handed to setHasMoreData and
	 * showNoDataView during formatResponseJSON.
	 */
	Boolean mServerConnectionError = false;
	
	List<Map<String, Object>> mListItems;
	PullToRefreshListView2 mPullListView;
	ListView mListView;
	BaseAdapter mAdapter;
	
	QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	
	Context context;

	public FormatJSONDataGood(
			List<Map<String, Object>> mListItems,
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
			// A null list is replaced by a new one, and that new list is what the method returns.
			if (mListItems == null) {
				mListItems = new ArrayList<Map<String, Object>>();
			}
			
			List<Goods> listActivity = null;
			APIResultInfo<Goods> ResultInfo = new APIResultInfo<Goods>();
			
			String mHost = null;
			String mContextPath = null;
			String mSchema = null;
			
			try {
				Gson gson = new Gson();
				APIResultInfo<List<Goods>> tmpInfo = null;
				tmpInfo = gson.fromJson(
						mJSON,
						new TypeToken<APIResultInfo<List<Goods>>>() {
						}.getType());
				listActivity = tmpInfo.getItems();
				mHost = tmpInfo.getHost();
				mContextPath = tmpInfo.getContextPath();
				mSchema = tmpInfo.getSchema();
				
			} catch (Exception e) {
				// Any failure while parsing or reading the result, including a null Gson result,
				// is handled as an empty page.
				listActivity = new ArrayList<Goods>();
			}
			if (listActivity != null && listActivity.size() > 0) {
				mPullListView.setHasMoreData(true);
				Map<String, Object> map;
				for (int i = 0; i < listActivity.size(); i++) {
					map = new HashMap<String, Object>();
					Goods goods = listActivity.get(i);
					try {
						// Each item has its own try, so a bad entry (null, or a failing icon
						// rewrite) leaves its map empty or partly filled and the loop moves on to
						// the next item.
						String imageUrl = JSONTools.formatURL(goods.getIcon(),
								mSchema, mHost, mContextPath, 180);
						goods.setIcon(imageUrl);
						
						map.put("Image", goods.getIcon());
						map.put("Id", "" + goods.getId());
						map.put("Title", goods.getName());
						
						// Price ends up as the discount price when the item is discounted and that
						// price is set, otherwise as the plain price if it is set. The null put
						// here survives only when neither applies. Example: a description is
						// present, the item is not discounted and its price is 9.9, so Price ends
						// as 9.9.
						if (goods.getPriceDescription() != null) {
							map.put("priceDescription",goods.getPriceDescription());
							map.put("Price", null);
						}
						if ((goods.isDiscount()) && goods.getDiscountPrice() != null) {
							map.put("Price", goods.getDiscountPrice());
						} else {
							if (goods.getPrice() != null) {
								map.put("Price", goods.getPrice());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Only maps with at least one key are kept, so an item that failed before its
					// first put adds no row.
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
			L.i("listItems", mListItems.toString() + mListItems.size() + "AAA");
			if (mListItems != null && mListItems.size() > 0) {
				// The adapter is made once, from the first call that leaves rows, and bound to the
				// list view; later calls only call notifyDataSetChanged on it.
				if (mAdapter == null) {
					ListViewGoodsAdapter2 adapter = new ListViewGoodsAdapter2(context, mListItems);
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
