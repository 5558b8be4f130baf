/*
 * Shows shops in a grid, each cell with the shop name and a square icon sized from the screen
 * width less margins. Every call inflates a fresh cell, resolves the icon path against the API
 * host and hands the URL to the image loader.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.SelfCreditShop;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.ScreenUtils;

import java.util.List;

public class SelfCreditShopLGridAdapter extends BaseAdapter {

    Context context;
    List<SelfCreditShop> list;
    APIHostInfo apiHostInfo;

    public SelfCreditShopLGridAdapter(Context context, List<SelfCreditShop> list,
            APIHostInfo mAPIHostInfo) {
        super();
        this.context = context;
        this.list = list;
        this.apiHostInfo = mAPIHostInfo;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Item lookups are not supported: getItem gives null and every id is 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each position gets a newly inflated cell.
        View view = View.inflate(context, R.layout.activity_self_credit_getshop_item,
                null);
        // 获取控件
        ImageView iv_home_icon = (ImageView) view.findViewById(R.id.iv_shop_icon);
        TextView tv_home_name = (TextView) view.findViewById(R.id.tv_shop_name);

        // 获取当前对象
        SelfCreditShop shop = list.get(position);
        // A null entry leaves the cell as the layout inflates it, with no name or icon.
        if (shop != null) {
            tv_home_name.setText(shop.getMshopName());
            // 获取图片
            String iconURL = JSONTools.formatURL(shop.getShopIcon(), apiHostInfo.getSchema(),
                    apiHostInfo.getHost(), apiHostInfo.getContextPath());
            // 设置图片为正方形
            // 此处选屏幕宽度三等分减去横向边距 == 图片边长
            int width = (int) ((new ScreenUtils(context).getScreenWidth() - context
                    .getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 4) / 3);
            // For a 1080 px screen and a 32 px margin the side is (1080 - 4 × 32) / 3 = 317.33,
            // truncated by the int cast to 317 px, used for both width and height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            iv_home_icon.setLayoutParams(params);
            // FIT_XY stretches the icon to fill the square whatever its aspect ratio.
            iv_home_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            BitmapShowHelper.show(context, iv_home_icon, iconURL);
        }

        return view;
    }

}
