/*
 * Turns a JSON page of shops into display rows and binds them to a list view. formatResponseJSON
 * parses the payload with Gson. It maps each shop to a row of image URL, name, location, ids,
 * first food type and a word label, and appends the rows to mListItems. Loading the default page
 * starts a new list and drops the adapter. The next non-empty result then creates and binds a
 * fresh ListViewShopAdapter2 on that list, while later pages append and notify.
 */
package com.bradetec.kingmo.formater;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.adapter.ListViewShopAdapter2;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatJSONDataFood implements IFormatJSONData {

    Context context;

    /**
     * Row list shown by the adapter. It is replaced by a new list on the default page, so after a
     * refresh only the returned list holds the current rows.
     */
    List<Map<String, Object>> mListItems;

    PullToRefreshListView2 mPullListView;

    ListView mListView;

    BaseAdapter mAdapter;
    /**
     * Handed to the pull list and the no-data view when a page comes back empty.
     */
    Boolean mServerConnectionError = false;

    QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    public FormatJSONDataFood(List<Map<String, Object>> listItems,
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

    @Override
    public List<Map<String, Object>> formatResponseJSON(int iPage,
                                                        int iDEFAULT_PAGE, String mJSON) {
        try {
            // A first call and a refresh to the default page both start over. Clearing mAdapter
            // forces a new adapter, because the old one still wraps the old list.
            if (mListItems == null || iPage == iDEFAULT_PAGE) {
                mListItems = new ArrayList<Map<String, Object>>();
                mAdapter = null;
            }

            String mHost = null;
            String mContextPath = null;
            String mSchema = null;

            APIResultInfo<List<Shop>> mAPIResultInfo = new APIResultInfo<List<Shop>>();
            List<Shop> listActivity;
            try {
                Gson g = new Gson();
                mAPIResultInfo = g.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<Shop>>>() {
                        }.getType());
                listActivity = mAPIResultInfo.getItems();
                mHost = mAPIResultInfo.getHost();
                mContextPath = mAPIResultInfo.getContextPath();
                mSchema = mAPIResultInfo.getSchema();
            } catch (Exception e) {
                // A parse failure is handled like an empty page.
                listActivity = new ArrayList<Shop>();
            }
            if (listActivity != null && listActivity.size() > 0) {
                for (int i = 0; i < listActivity.size(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    Shop listItemCoupon = listActivity.get(i);

                    // Each field is filled in its own try, so one missing value drops only its
                    // key. For example, a shop with no shop type gets no "Typeid". One with an
                    // empty food-type list gets no "FoodTypes", since get(0) throws.
                    try {
                        String imageUrl = JSONTools.formatURL(listItemCoupon.getIcon(),
                                mSchema, mHost, mContextPath, 180);
                        // The image URL is built with size 180 from the shop icon.
                        map.put("Image", imageUrl);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        map.put("Name", listItemCoupon.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        map.put("Location", listItemCoupon.getShopLocation());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        map.put("Id", listItemCoupon.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        map.put("Typeid", listItemCoupon.getShopType().getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        map.put("FoodTypes", listItemCoupon.getFoodTypes().get(0).getName() );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Shops that can line up get the label 订 added: a word "A" becomes "A,订",
                        // and a null or empty word becomes just "订". A null getCanLineup counts as
                        // false.
                        String word = listItemCoupon.getWord();
                        if (listItemCoupon.getCanLineup() != null && listItemCoupon.getCanLineup()){
                            if (word != null && !word.equals("")){
                                word += ",订";
                            } else {
                                word = "订";
                            }
                        }
                        map.put("Word", word);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Added even if every put failed, so each shop yields one row, which may be an
                    // empty map.
                    mListItems.add(map);
                }

            } else {
                // An empty page ends paging only after the default page; an empty default page
                // just shows the no-data view. This method never sets the more-data flag to true.
                if (iPage > iDEFAULT_PAGE) {
                    mPullListView.setHasMoreData(false,
                            mServerConnectionError);
                }

            }

            if (mListItems != null && mListItems.size() > 0) {
                // The adapter is built for each fresh list, with false as its third argument.
                // Later pages only notify it.
                if (mAdapter == null) {
                    mAdapter = new ListViewShopAdapter2(
                            context, mListItems, false);
                    mListView.setAdapter(mAdapter);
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
}
