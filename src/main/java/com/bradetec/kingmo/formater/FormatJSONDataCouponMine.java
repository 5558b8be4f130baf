/*
 * Turns a JSON page of the user's coupons into list rows and binds them to a list view.
 * formatResponseJSON parses the payload with Gson and sorts the coupons by end date. It rewrites
 * each coupon icon as a full URL and keeps only the coupons that match the tab chosen through
 * setMenu. Kept coupons are appended to mListItems, the same list the adapter shows. The first
 * non-empty result therefore creates and binds a ListViewUserCouponAdapter, and later results only
 * notify it.
 */
package com.bradetec.kingmo.formater;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.adapter.ListViewUserCouponAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.UserCoupon;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatJSONDataCouponMine implements IFormatJSONData {

    Context context;

    /**
     * Rows for the adapter, each a map holding one coupon under the key "userCoupon". The list is
     * created only when null, so rows from earlier calls stay until setListItems replaces it.
     */
    List<Map<String, Object>> mListItems;

    PullToRefreshListView2 mPullListView;

    ListView mListView;

    BaseAdapter mAdapter;
    /**
     * Handed to the pull list and the no-data view when nothing is shown, alongside the
     * empty-result signal.
     */
    Boolean mServerConnectionError = false;

    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    /**
     * Chooses the filter in formatResponseJSON: 1, 2 or 3. Left at 0 or set to any other value, no
     * coupon passes the filter and no row is added.
     */
    private int menu;

    public FormatJSONDataCouponMine(List<Map<String, Object>> listItems,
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

    public void setMenu(int menu) {
        this.menu = menu;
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

    /**
     * iPage and iDEFAULT_PAGE are not read here. The running row list is returned even when a step
     * below throws.
     */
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

            APIResultInfo<List<UserCoupon>> mAPIResultInfo = new APIResultInfo<List<UserCoupon>>();
            List<UserCoupon> list;
            try {
                Gson g = new Gson();
                mAPIResultInfo = g.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<UserCoupon>>>() {
                        }.getType());
                list = mAPIResultInfo.getItems();
                mHost = mAPIResultInfo.getHost();
                mContextPath = mAPIResultInfo.getContextPath();
                mSchema = mAPIResultInfo.getSchema();
            } catch (Exception e) {
                // A parse failure leaves an empty list, which takes the no-more-data branch below.
                list = new ArrayList<UserCoupon>();
            }
            // Compares o2 to o1, so the order is descending by end date: a coupon ending later
            // sorts ahead of one ending sooner. A null item list skips sorting and falls to the
            // else branch.
            if (list != null) Collections.sort(list, new Comparator<UserCoupon>() {
                /*
                 * int compare(Object o1, Object o2) 返回一个基本类型的整型，
                 * 返回负数表示：o1 小于o2，
                 * 返回0 表示：o1和o2相等，
                 * 返回正数表示：o1大于o2。
                 */
                public int compare(UserCoupon o1, UserCoupon o2) {
                    return DDUtils.stringToDate(o2.getCoupon().getEndDate()).compareTo(DDUtils.stringToDate(o1.getCoupon().getEndDate()));
                }
            });

            if (list != null && list.size() > 0) {
                // Set to true whenever the page has any coupon, even if the filter below then
                // keeps none of them.
                mPullListView.setHasMoreData(true);
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    UserCoupon userCoupon = list.get(i);
                    try {
                        // The icon is rewritten on the coupon object itself, with size 180. If
                        // formatting throws, the stored icon stays as it was and the coupon still
                        // goes through the filter.
                        String imageUrl = JSONTools.formatURL(userCoupon.getCoupon().getIcon(),
                                mSchema, mHost, mContextPath, 180);

                        userCoupon.getCoupon().setIcon(imageUrl);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //将正在消费中的选出*******************************************************
                    if(menu==1){
                        // Tab 1: coupons not used, not expired and with status 0.
                        if(!userCoupon.getIsUsed()&&!userCoupon.getIsExpired()&&userCoupon.getStatus()==0) {
                            map.put("userCoupon", userCoupon);
                        }
                    }else if(menu==2){
                        //将已失效和已退款的选出**********************************************************
                        if(userCoupon.getIsUsed()||userCoupon.getIsExpired()||userCoupon.getStatus()!=0){
                            map.put("userCoupon", userCoupon);
                        }
                    }else if(menu==3){
                        //将已过期的选出**********************************************************
                        if(userCoupon.getIsExpired()){
                            map.put("userCoupon", userCoupon);
                        }
                    }
                    // A coupon that fails its tab's test leaves the map empty and adds no row.
                    if (map != null && map.size() > 0) {
                        mListItems.add(map);
                    }
                }

            } else {
                // Called for an empty or missing page whatever iPage is.
                mPullListView.setHasMoreData(false,
                        mServerConnectionError);
            }

            L.i("listItems", mListItems.toString() + mListItems.size() + "AAA");


            if (mListItems != null && mListItems.size() > 0) {
                // The adapter wraps mListItems itself, so appended rows show after
                // notifyDataSetChanged without passing the list again.
                if (mAdapter == null) {
                    mAdapter = new ListViewUserCouponAdapter(
                            context, mListItems);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                mQRHhelper.hideNoDataView();
            } else {
                // Also reached when coupons arrived but every one was filtered out and no earlier
                // rows exist.
                mQRHhelper.showNoDataView(mServerConnectionError);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListItems;
    }
}
