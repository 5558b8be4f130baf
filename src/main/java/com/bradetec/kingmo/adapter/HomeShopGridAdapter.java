/*
 * Feeds a grid of shop icons capped at two rows of three. getCount pads the shop list up to a
 * whole row, and getView binds each cell by position. Padding cells are left as empty images with
 * no click action. A bound cell loads the shop icon from a URL built with the shared APIHostInfo,
 * and a tap opens a nested browser page for that shop's id.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.OrderShopBean;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.ScreenUtils;

import java.util.List;

public class HomeShopGridAdapter extends BaseAdapter {

    Context context;
    LayoutInflater mLayoutInflater;
    List<OrderShopBean> list;
    APIHostInfo apiHostInfo;
    /**
     * COLUMN_COUNT and ROW_COUNT together give the six-cell cap that getCount returns for six or
     * more shops.
     */
    final int COLUMN_COUNT = 3; // Number of columns
    final int ROW_COUNT = 2; // Number of Rows

    public HomeShopGridAdapter(Context context, List<OrderShopBean> list, APIHostInfo apiHostInfo) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.apiHostInfo = apiHostInfo;
    }

    @Override
    public int getCount() {
        // A list under six is rounded up to a full row, so 0 to 3 shops give 3 cells and 4 or 5
        // give 6. For example, 4 shops fail i=0 (4 > 3) and pass i=1 (4 <= 6), giving 6. Six or
        // more shops give 6, so shops past the sixth are not shown.
        if (list.size() < 6) {
            // Round up to fill complete rows
            for (int i = 0; i < ROW_COUNT; i++) {
                if (list.size() <= (i + 1) * COLUMN_COUNT) {
                    return (i + 1) * COLUMN_COUNT;
                }
            }
        } else {
            return 6;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fragment_home_info_shopitem_griditem, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_home_shop_inner_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clearing the image and listener first matters because convertView may be a recycled
        // cell; without it a padding cell would keep the previous shop's icon and open that shop.
        holder.icon.setImageDrawable(null);
        convertView.setOnClickListener(null);
        // Positions at or past list.size() are padding cells added by getCount and stay blank.
        if (position < list.size()) {
            final OrderShopBean shopBean = list.get(position);
            if (shopBean != null) {
                String icon = JSONTools.formatURL(shopBean.getIcon(), apiHostInfo.getSchema(),
                        apiHostInfo.getHost(), apiHostInfo.getContextPath());

                BitmapShowHelper.show(context, holder.icon, icon);
                // The icon is a third of the screen wide with a 3:2 width-to-height ratio; on a
                // 1080 px-wide screen that is 360 x 240.
                holder.icon.setLayoutParams(new LinearLayout.LayoutParams((int) (new ScreenUtils(context).getScreenWidth() / 3f), (int) (new ScreenUtils(context).getScreenWidth() / 3f / 3f * 2)));

                // The listener captures the bean bound now and is replaced on every bind, so a tap
                // opens the shop this cell currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityStartHelper.goActivityWhickNestBrowserfragment(HomeShopGridAdapter.this.context, "商户详情", "https://m.shop-mall.example/shop/#/info/" + shopBean.getId(), true,true);
                    }
                });

            }
        }

        return convertView;
    }

    /**
     * Keeps the icon view in the cell's tag so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView icon;
    }

}
