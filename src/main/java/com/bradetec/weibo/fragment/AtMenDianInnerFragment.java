/*
 * Lists managers (merchants) fetched from the server and filtered by a search box, for choosing
 * one to mention. onCreateView builds the layout in code and sends the first query with an empty
 * keyword. Each text change sends a new query, and mRequestSeq lets only the newest response
 * replace mManagerList, which the adapter reads. Tapping a row adds a manager-type AtItemModel to
 * PublishDataHelper, broadcasts BROADCAST_SET_AT_ITEM and finishes the host activity. onAttach
 * must run before onCreateView, because mActivity is set there.
 */
package com.bradetec.weibo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.library.utils.UnitUtil;
import com.bradetec.weibo.ConfigCommon;
import com.bradetec.weibo.R;
import com.bradetec.weibo.bean.APIResultInfo;
import com.bradetec.weibo.bean.AtItemModel;
import com.bradetec.weibo.bean.ManagerInfoSimple;
import com.bradetec.weibo.helper.MsgHelper;
import com.bradetec.weibo.helper.api.ApiGetHelper;
import com.bradetec.weibo.helper.api.ApiGetResultCallback;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.weibo.helper.data.PublishDataHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择@对象：门店（商家）列表，可按关键字搜索。点击后把该商家加入 PublishDataHelper
 * 的@列表，广播通知编辑页，并关闭选择页。
 */
public class AtMenDianInnerFragment extends Fragment {

    /**
     * Set in onAttach by casting the context, so the host must be a FragmentActivity or the cast
     * throws ClassCastException.
     */
    private FragmentActivity mActivity;
    private ApiGetHelper mApiGetHelper;
    /**
     * Backing list shared by the adapter and the query callback. It is refilled in place (clear,
     * then addAll), so the adapter always reads the same list object.
     */
    private List<ManagerInfoSimple> mManagerList = new ArrayList<ManagerInfoSimple>();
    private ManagerAdapter mAdapter;
    /**
     * Incremented for every query, and a response whose captured number differs from it is dropped
     * as stale. Example: typing "a" sends query 1 and "ab" sends query 2; if query 1 answers last,
     * 1 != 2 and that answer is ignored.
     */
    private int mRequestSeq;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built each time the view is created, after onAttach has set mActivity.
        mApiGetHelper = new ApiGetHelper(mActivity);

        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.backgroundColor);

        // 10dp converted to pixels for the current screen density, used both as the search box's
        // inner padding and as its outer margin.
        int padding = UnitUtil.dip2px(mActivity, 10);
        EditText etKeyword = new EditText(mActivity);
        etKeyword.setSingleLine(true);
        etKeyword.setHint("搜索门店");
        etKeyword.setTextColor(getResources().getColor(R.color.textColor));
        etKeyword.setHintTextColor(getResources().getColor(R.color.textColorHint));
        etKeyword.setBackgroundResource(R.color.white);
        etKeyword.setPadding(padding, padding, padding, padding);
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including deletions, sends a query with no delay, so fast typing
                // sends one request per keystroke and relies on mRequestSeq to keep only the last.
                getManagerInfos(s.toString());
            }
        });
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        etParams.setMargins(padding, padding, padding, padding);
        root.addView(etKeyword, etParams);

        ListView listView = new ListView(mActivity);
        mAdapter = new ManagerAdapter();
        listView.setAdapter(mAdapter);
        // A height of 0 with weight 1 makes the list fill the vertical space the search box
        // leaves.
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // An empty keyword encodes to an empty string and is sent as is for the initial list.
        getManagerInfos("");
        return root;
    }

    /**
     * 按关键字查询商家，空关键字取全部
     */
    private void getManagerInfos(String keyword) {
        // Stored in a final local so the callback can compare it with the latest number when the
        // reply arrives.
        final int seq = ++mRequestSeq;
        String encoded = "";
        // If ConfigCommon.ENCODING is unsupported, encoded stays empty and the query runs without
        // a filter.
        try {
            encoded = URLEncoder.encode(keyword, ConfigCommon.ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mApiGetHelper.getManagerInfos(encoded, new ApiGetResultCallback<List<ManagerInfoSimple>>() {
            @Override
            public void onResult(APIResultInfo<List<ManagerInfoSimple>> apiResult, boolean hasServerError) {
                // The reply is dropped if a newer query was sent, the server failed, the result is
                // null or the fragment is no longer added, so a late reply cannot touch a detached
                // view.
                if (seq != mRequestSeq || hasServerError || apiResult == null || !isAdded()) {
                    return;
                }
                // A successful reply with null items still clears the list, showing an empty
                // result rather than the old rows.
                mManagerList.clear();
                if (apiResult.getItems() != null) {
                    mManagerList.addAll(apiResult.getItems());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * @的名称用商家昵称，没有昵称时用所属商铺名
     */
    private String getAtName(ManagerInfoSimple info) {
        // Starts from the name MsgHelper gives for this manager and falls back to the shop name
        // when that is null or empty. The result is never null; at worst it is an empty string.
        String name = new MsgHelper(mActivity).getUserName(info);
        if ((name == null || name.equals("")) && info.getShopInfo() != null) {
            name = info.getShopInfo().getName();
        }
        return name == null ? "" : name;
    }

    /**
     * Item ids are just positions, so they change whenever the list is refreshed.
     */
    private class ManagerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mManagerList.size();
        }

        @Override
        public Object getItem(int position) {
            return mManagerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is passed in, and caches its three child
            // views in a ViewHolder kept as the view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.people_info_list_item, null);
                viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.nickname);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ManagerInfoSimple info = mManagerList.get(position);
            // The default icon is set explicitly when the address is empty; otherwise a recycled
            // row would keep the previous row's image.
            String icon = new MsgHelper(mActivity).getIcon(info);
            if (!icon.equals("")) {
                BitmapUtilHelper.getBitmapUtils(mActivity).display(viewHolder.ivIcon, icon);
            } else {
                viewHolder.ivIcon.setImageResource(R.mipmap.user_icon_default);
            }
            // The badge shows only for a non-empty vDescription and is hidden otherwise, so a
            // recycled row never carries a stale badge.
            if (info.getvDescription() != null && !info.getvDescription().equals("")) {
                viewHolder.imgV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgV.setVisibility(View.GONE);
            }
            viewHolder.tvName.setText(getAtName(info));

            // A new listener is set on every bind, so the captured info always matches the row's
            // current data.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A manager without an id is not added, and the screen stays open.
                    if (info.getId() == null) {
                        return;
                    }
                    // The item is stored in PublishDataHelper before the broadcast, so a receiver
                    // that reads the helper finds it; then the picker activity closes.
                    PublishDataHelper.addAtItem(new AtItemModel(ConfigCommon.AT_TYPE_MANAGER,
                            info.getId(), getAtName(info)));
                    mActivity.sendBroadcast(new Intent(ConfigCommon.BROADCAST_SET_AT_ITEM));
                    mActivity.finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Static, so holders keep no reference to the fragment. Its fields are filled once per
     * inflated row.
     */
    static class ViewHolder {
        ImageView ivIcon;
        ImageView imgV;
        TextView tvName;
    }
}
