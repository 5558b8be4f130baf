/*
 * Converts one JSON page of coupons into display maps for a list view, starting a fresh list on
 * the default page and appending on later pages. formatResponseJSON parses with Gson into
 * APIResultInfo and builds one map per ListItemCoupon. Each field is copied under its own try, so
 * one bad field drops only that key, and a price-or-credit label and a count tip are derived. It
 * then builds a ListViewCouponAdapter2 over the list or notifies the existing adapter, and sets
 * the pull view's more-data state and the no-data view using the connection-error flag given
 * beforehand.
 */
package com.bradetec.kingmo.formater;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.adapter.ListViewCouponAdapter2;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ListItemCoupon;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 格式化或处理JSON数据，主要是卡券JSON
 */
public class FormatJSONDataCoupon implements IFormatJSONData {
    /**
     * Replaced by a new list whenever the default page is loaded, so a list held from before that
     * load no longer receives items; the returned list is the current one.
     */
    List<Map<String, Object>> mListItems;
    PullToRefreshListView2 mPullListView;
    ListView mListView;
    BaseAdapter mAdapter;
    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    Context context;
    /**
     * Read only by the end-of-data and no-data views; call setServerConnectionError before each
     * formatResponseJSON call.
     */
    Boolean mServerConnectionError = false;

    public FormatJSONDataCoupon(List<Map<String, Object>> listItems,
                                PullToRefreshListView2 pullListView, ListView listView,
                                BaseAdapter adapter, QuickReturnHeaderHelperOfPTRListView qRHhelper,
                                Context context) {
        mListItems = listItems;
        mPullListView = pullListView;
        mListView = listView;
        mAdapter = adapter;
        mQRHhelper = qRHhelper;
        this.context = context;
    }

    @Override
    public void setListItems(List<Map<String, Object>> mListItems) {
        this.mListItems = mListItems;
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
    public void setServerConnectionError(Boolean mServerConnectionError) {
        this.mServerConnectionError = mServerConnectionError;
    }

    @Override
    public List<Map<String, Object>> formatResponseJSON(
            int loadingPageNum, int defaultPageNum, String res) {
        try {
            // A default-page load (for example 1 and 1) starts over with a new list and a null
            // adapter, so the adapter is rebuilt and set on the list view instead of being
            // notified about a list it was not built with.
            if (null == mListItems || loadingPageNum == defaultPageNum) {

                mListItems = new ArrayList<Map<String, Object>>();
                mAdapter = null;
            }
            String mHost = null;
            String mContextPath = null;
            String mSchema = null;
            List<ListItemCoupon> mActivity;
            // If parsing throws (Gson returns null for empty input, so getItems then fails), the
            // catch yields an empty item list and leaves schema, host and context path null.
            APIResultInfo<List<ListItemCoupon>> apiResult = new APIResultInfo<List<ListItemCoupon>>();
            try {
                Gson gson = new Gson();
                apiResult = gson
                        .fromJson(res,
                                new TypeToken<APIResultInfo<List<ListItemCoupon>>>() {
                                }.getType());
                mActivity = apiResult.getItems();
                mHost = apiResult.getHost();
                mContextPath = apiResult.getContextPath();
                mSchema = apiResult.getSchema();
            } catch (Exception e) {
                mActivity = new ArrayList<ListItemCoupon>();
            }
            // No items on a page past the default marks the end of data; no items on the default
            // page leaves the pull view as it is and falls through to the no-data view.
            if ((null != mActivity) && (mActivity.size() > 0)) {
                mPullListView.setHasMoreData(true);
                for (int i = 0; i < mActivity.size(); i++) {
                    Map<String, Object> itemMap = new HashMap<String, Object>();
                    ListItemCoupon listItemCoupon = mActivity.get(i);
                    // An exception here drops only the Image key; the row is still added with
                    // whatever other keys succeed.
                    try {
                        String sActivityUrl = listItemCoupon.getIcon();
                        // Resolves the icon against the response's schema, host and context path;
                        // 180 is passed through to formatURL unchanged.
                        sActivityUrl = JSONTools.formatURL(sActivityUrl, mSchema, mHost, mContextPath, 180);
                        itemMap.put("Image", sActivityUrl);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        itemMap.put("couponTitle", listItemCoupon.getName());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        itemMap.put("couponDec", listItemCoupon.getUseCondition());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        String price = listItemCoupon.getPrice();
                        String integral = listItemCoupon.getUseCredit();
                        double priceCount = 0;
                        double integralCount = 0;
                        // Each value is parsed on its own. A missing or unreadable value counts
                        // as 0 and does not affect the other.
                        try {
                            priceCount = Double.parseDouble(price);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            integralCount = Double.parseDouble(integral);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Price "12.5" with credit "200" gives "12.5\n200.0积分" and the exchanged
                        // tip, because the credit branch runs second and overwrites the sold tip.
                        // Price alone gives the raw price text and the sold tip. Both at or below
                        // zero, or unparseable, give 免费 and the downloaded tip.
                        if ((integralCount > 0 || priceCount > 0)) {
                            String message = "";
                            if (priceCount > 0) {
                                new DecimalFormat("0.00");
                                // Appends the price text as received, not the parsed number, so
                                // "5" stays "5" rather than "5.0".
                                message += (price);
                                if (integralCount > 0) {
                                    // The newline separates price from credit only when both are
                                    // shown.
                                    message += ("\n");
                                }
                                //售价字段
                                itemMap.put("changeCountTip", "已售" + listItemCoupon.getGetCount() + "张");
                            }
                            if (integralCount > 0) {
                                // Credit is printed from the parsed double, so "200" appears as
                                // 200.0.
                                message += (integralCount + "积分");
                                //积分字段
                                itemMap.put("changeCountTip", "已兑换" + listItemCoupon.getGetCount() + "张");
                            }
                            itemMap.put("IntegralOrPrice", message);
                        } else {
                            itemMap.put("IntegralOrPrice", "免费");
                            //免费了的字段
                            itemMap.put("changeCountTip", "已下载" + listItemCoupon.getGetCount() + "张");
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        // Throws when getCouponType() returns null, which the catch turns into a
                        // missing couponName key.
                        itemMap.put("couponName", listItemCoupon.getCouponType().getName());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    try {
                        itemMap.put("couponId", listItemCoupon.getId());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        itemMap.put("getCount", listItemCoupon.getGetCount());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        itemMap.put("value", listItemCoupon.getValue());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    mListItems.add(itemMap);
                }
            } else {
                if (loadingPageNum > defaultPageNum) {
                    // 提示已加载完全部数据
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                }
            }
            if (null != mListItems && mListItems.size() > 0) {
                // The adapter is built on the first non-empty result for a fresh list, and is only
                // notified after that.
                if (null == mAdapter) {
                    mAdapter = new ListViewCouponAdapter2(context, mListItems);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // Hides the no-data view whenever any rows exist, including rows kept from earlier
                // pages when the current page brought none.
                mQRHhelper.hideNoDataView();
            } else {
                // 当前分类先显示空白
                mQRHhelper.showNoDataView(mServerConnectionError);
            }
        } catch (Exception e2) {
            // Anything thrown outside the per-field tries is printed and swallowed, and the list
            // is returned in whatever state it reached.
            e2.printStackTrace();
        }
        return mListItems;
    }

}
