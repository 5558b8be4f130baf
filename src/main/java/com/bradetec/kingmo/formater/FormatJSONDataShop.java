/*
 * Turns a JSON page of shops into display rows and binds them to a pull-to-refresh list.
 * formatResponseJSON parses the text with Gson, flattens each shop into a map of five fields and
 * appends it to mListItems. It then creates or refreshes the adapter and switches the no-data view
 * on or off. The list, the adapter and the error flag are kept between calls, so pages add up
 * until the first page number comes back. Call setServerConnectionError before formatResponseJSON
 * so an empty result can report it.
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

/**
 * 通过Json格式化为Ｌｉｓｔ对象
 */
public class FormatJSONDataShop implements IFormatJSONData {
    /**
     * Rows gathered across pages; each map holds the keys Image, Name, Location, Id and Typeid
     * written by formatResponseJSON.
     */
    List<Map<String, Object>> mListItems;
    Context context;

    public void setListItems(List<Map<String, Object>> listItems) {
        this.mListItems = listItems;
    }

    PullToRefreshListView2 mPullListView;
    ListView mListView;
    BaseAdapter mAdapter;
    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    /**
     * Only passed on to the pull list and the no-data view when a page brings no shops; it does
     * not change the parsing.
     */
    Boolean mServerConnectionError = false;

    /**
     * The adapter may be null, in which case the first page that yields rows creates one over
     * mListItems.
     */
    public FormatJSONDataShop(List<Map<String, Object>> listItems,
                              PullToRefreshListView2 pullListView, ListView listView,
                              BaseAdapter adapter,
                              QuickReturnHeaderHelperOfPTRListView qRHhelper, Context context) {
        super();
        this.mListItems = listItems;
        this.mPullListView = pullListView;
        this.mListView = listView;
        this.mAdapter = adapter;
        this.mQRHhelper = qRHhelper;
        this.context = context;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.mAdapter = adapter;
    }

    public BaseAdapter getAdapter() {
        return this.mAdapter;
    }

    public void setServerConnectionError(Boolean paramString) {
        this.mServerConnectionError = paramString;
    }

    /**
     * 格式化JSON,并且填充界面数据
     *
     * @param iPage    页码
     * @param iPageDefault 默认页码起始值
     * @param mJSON    JSON数据
     * @return 返回最终的列表
     */
    public List<Map<String, Object>> formatResponseJSON(int iPage, int iPageDefault, String mJSON) {
        // Any exception thrown while updating the views is printed, and the list as it stands is
        // still returned.
        try {
            //清空数据
            if (this.mListItems == null || iPage == iPageDefault) {
                //清空数据
                this.mListItems = new ArrayList<Map<String, Object>>();
                // Dropping the adapter makes the later block build a new one over the new list,
                // since the old adapter was created with the old list.
                mAdapter = null;
            }
            // 取得信息
            String mHost = null;
            String mContextPath = null;
            String mSchema = null;
            //商店列表
            List<Shop> listActivity = null;
            // If parsing or any getter below throws, the catch replaces the result with an empty
            // list, so bad JSON is handled like a page with no shops.
            APIResultInfo<List<Shop>> APIResultInfo = new APIResultInfo<List<Shop>>();
            try {
                Gson gson = new Gson();
                //mJSON ：json数据，new TypeToken<APIResultInfo<List<com.bradetec.kingmo.bean.Shop>>>() {}：类型
                APIResultInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<com.bradetec.kingmo.bean.Shop>>>() {
                }.getType());

                //商店列表
                listActivity = APIResultInfo.getItems();

                //主机Path
                mHost = APIResultInfo.getHost();
                //模块Path
                mContextPath = APIResultInfo.getContextPath();
                //协议
                mSchema = APIResultInfo.getSchema();
            } catch (Exception ex) {
                listActivity = new ArrayList<Shop>();
            }
            //View 界面填充
            if (listActivity != null && listActivity.size() > 0) {
                // 设置是否允许下拉加载更多数据
                mPullListView.setHasMoreData(true);
                // Each field is set in its own try, so one failing value leaves out only that key
                // and the row is still added. For example, a null shop type at the Typeid step
                // means that row has no Typeid.
                for (int i = 0; i < listActivity.size(); i++) {
                    //循环处理
                    Map<String, Object> mapping = new HashMap<String, Object>();
                    Shop item = listActivity.get(i);
                    //商店的图片
                    try {
                        mapping.put("Image", JSONTools.formatURL(item.getIcon(), mSchema, mHost, mContextPath, 180));
                    } catch (Exception vEx) {
                        vEx.printStackTrace();
                    }
                    try {
                        mapping.put("Name", item.getName());
                    } catch (Exception vEx) {
                        vEx.printStackTrace();
                    }
                    try {
                        mapping.put("Location", item.getShopLocation());
                    } catch (Exception vEx) {
                        vEx.printStackTrace();
                    }
                    try {
                        mapping.put("Id", item.getId());
                    } catch (Exception vEx) {
                        vEx.printStackTrace();
                    }
                    try {
                        mapping.put("Typeid", item.getShopType().getId());
                    } catch (Exception vEx) {
                        vEx.printStackTrace();
                    }

                    this.mListItems.add(mapping);
                }
            }
            else {
                // No shops on this page, or a parse failure, turns off loading more.
                mPullListView.setHasMoreData(false, mServerConnectionError);
            }

            // The decision uses the whole list, not just this page. After a reset, an empty first
            // page leaves zero rows and shows the no-data view. An empty third page after two full
            // ones keeps the rows and only refreshes the adapter.
            if (this.mListItems != null && this.mListItems.size() > 0) {
                if (mAdapter == null) {
                    mAdapter = new ListViewShopAdapter2(context, this.mListItems, true);
                    this.mListView.setAdapter(mAdapter);
                }
                else {
                    mAdapter.notifyDataSetChanged();
                }
                this.mQRHhelper.hideNoDataView();
            }
            else {
                this.mQRHhelper.showNoDataView(mServerConnectionError);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // After a reset this is a new list object, so callers should keep the returned reference.
        return this.mListItems;
    }
}
