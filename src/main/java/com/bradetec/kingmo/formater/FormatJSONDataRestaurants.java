/*
 * Appends one page of Restaurant objects parsed from a JSON response to a list shown in a
 * pull-to-refresh view, storing the beans directly rather than as row maps. formatResponseJSON
 * clears the list on the default page, parses with Gson, adds every item, updates the more-data
 * state, then creates a ListViewRestaurantsAdapter on the first call with rows or notifies it
 * afterwards. The returned list is the field itself, the same list the adapter is built from.
 */
package com.bradetec.kingmo.formater;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.adapter.ListViewRestaurantsAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Restaurant;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.List;

public class FormatJSONDataRestaurants implements IFormatJSONData2<Restaurant> {
	
	Boolean mServerConnectionError = false;
	
	/**
	 * Created on the first call if it is null; otherwise cleared only when iPage equals
	 * iPageDefault.
	 */
	List<Restaurant> mListItems;
	PullToRefreshListView2 mPullListView;
	ListView mListView;
	BaseAdapter mAdapter;
	
	QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	
	Context context;

	public FormatJSONDataRestaurants(
			List<Restaurant> mListItems,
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

	public void setListItems(List<Restaurant> listItems){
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
	public List<Restaurant> formatResponseJSON(int iPage,
			int iPageDefault, String mJSON) {
		try {
			// The default page clears the list, so a refresh replaces the rows while later pages
			// append to the current list.
			if (mListItems == null) {
				mListItems = new ArrayList<Restaurant>();
			} else if (iPage == iPageDefault) {
				mListItems.clear();
			}
			List<Restaurant> listActivity = null;
			APIResultInfo<Restaurant> ResultInfo = new APIResultInfo<Restaurant>();

			String mHost = null;
			String mContextPath = null;
			String mSchema = null;
			
			try {
				Gson gson = new Gson();
				APIResultInfo<List<Restaurant>> tmpInfo = null;
				tmpInfo = gson.fromJson(
						mJSON,
						new TypeToken<APIResultInfo<List<Restaurant>>>() {
						}.getType());
				listActivity = tmpInfo.getItems();
				mHost = tmpInfo.getHost();
				mContextPath = tmpInfo.getContextPath();
				mSchema = tmpInfo.getSchema();
				
			} catch (Exception e) {
				// A failed or null parse counts as an empty page. On the default page this leaves
				// the list cleared, and the no-data view is shown.
				listActivity = new ArrayList<Restaurant>();
			}
			// A non-empty page turns loading of further pages back on.
			if (listActivity!=null && listActivity.size()>0) {
				mPullListView.setHasMoreData(true, mServerConnectionError);
				// Items are added as returned, with no filtering, so null entries in the response
				// become null entries in the list.
				for (int i=0; i<listActivity.size(); i++) {
					Restaurant listItem = listActivity.get(i);
					mListItems.add(listItem);
				}
			}else {
				// An empty default page leaves the more-data state as it was; an empty later page
				// turns it off.
				if (iPage > iPageDefault) {
					mPullListView.setHasMoreData(false, mServerConnectionError);
				}
			}
			if (mListItems!=null && mListItems.size()>0) {
				// Created once, from the first call that leaves rows. Later calls, including a
				// refresh that cleared and refilled the same list, only call notifyDataSetChanged.
				if (mAdapter==null) {
					ListViewRestaurantsAdapter adapter = new ListViewRestaurantsAdapter(context, mListItems, false);
					mAdapter = adapter;
					mListView.setAdapter(adapter);
				}else {
					mAdapter.notifyDataSetChanged();
				}
				mQRHhelper.hideNoDataView();
			}else {
				mQRHhelper.showNoDataView(mServerConnectionError);
			}
		} catch (Exception ex) {
			// Errors are printed and swallowed, and the list is returned as far as it got filled.
			ex.printStackTrace();
		}
		
		return mListItems;
	}

}
