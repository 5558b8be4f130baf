/*
 * Backs a grid of flash-sale goods with one entry per cell, so positions map straight onto list
 * indices. The constructor computes one image height, a third of the screen width less 20 dp, and
 * a single shared LayoutParams for every image. getView fills a recycled cell's icon, name,
 * current price and struck regular price, and a tap opens the goods detail screen for that goods
 * id. Cells whose entry or goods is null are made INVISIBLE so their grid space is kept.
 */
package com.bradetec.kingmo.adapter.eshop;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.EshopGoodSeckill;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.List;

public class GoodSecKillGridAdapter extends BaseAdapter {

    private Context context; // 上下文对象
    private List<EshopGoodSeckill> listItems;
    private LayoutInflater listInflater;
    APIHostInfo apiHostInfo;

    private int screenWidth;
    int heightImage = 100;

    EshopSecKill eshopSecKill;

    LinearLayout.LayoutParams lpImage;

    public GoodSecKillGridAdapter(Context context, EshopSecKill eshopSecKill, List<EshopGoodSeckill> listItems,
                                  APIHostInfo apiHostInfo) {
        this.context = context;
        this.listItems = listItems;
        this.apiHostInfo = apiHostInfo;
        listInflater = LayoutInflater.from(context);

        ScreenUtils scUtils = new ScreenUtils(context);
        screenWidth = (int) scUtils.getScreenWidth();
        // On a 1080 px screen with 3 px per dp, 20 dp is 60 px, so each image is (1080 - 60) / 3 =
        // 340 px high.
        heightImage = (int) ((screenWidth - UnitUtil.dip2px(context, 20)) / 3f);
        lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                heightImage);

        this.eshopSecKill = eshopSecKill;
    }

    public int getCount() {
        // One cell per entry, null entries included; listItems must not be null.
        return listItems.size();
    }

    public Object getItem(int position) {
        return listItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Logs every position at debug level each time a cell is bound.
        Log.d("GoodSecKillGridAdapter", "getView:" + position);

        ViewHolder viewHolder;
        // A new cell caches its four views in a ViewHolder kept as the tag, so recycled cells
        // reuse them without lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = listInflater.inflate(
                    R.layout.fragment_goods_seckill_item_single, null);
            viewHolder.iv_icon = (ImageView) convertView
                    .findViewById(R.id.iv_icon);
            viewHolder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.tv_price = (TextView) convertView
                    .findViewById(R.id.tv_price);
            viewHolder.tv_price2 = (TextView) convertView
                    .findViewById(R.id.tv_price2);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // An entry is shown only when both it and its goods are non-null; the image comes from the
        // entry, the name from the goods.
        EshopGoodSeckill goodsSeckill = listItems.get(position) ;
        if (goodsSeckill != null && goodsSeckill.getGoods() != null) {
            final Goods goods = goodsSeckill.getGoods();

            try {
                String url = goodsSeckill.getImage();
                // With a null image URL the icon is cleared.
                if(url!=null) {
                    url = JSONTools.formatURL(url, apiHostInfo.getSchema(),
                            apiHostInfo.getHost(), apiHostInfo.getContextPath(),
                            360);
                    BitmapShowHelper.show(context, viewHolder.iv_icon, url);
                    // The shared LayoutParams gives every icon full width and the same fixed
                    // height.
                    viewHolder.iv_icon.setLayoutParams(lpImage);
                } else {
                    viewHolder.iv_icon.setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String title = goods.getName();
                // A null name leaves the text from whatever entry the recycled cell showed before.
                if (title != null) {
                    viewHolder.tv_name.setText(title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The discount price is shown when isDiscount holds and it is non-null, otherwise
                // the regular price, each prefixed with the money_unit string; with neither, the
                // old text stays.
                if (goodsSeckill.isDiscount()
                        && goodsSeckill.getDiscountPrice() != null) {

                    String priceStr = context.getString(R.string.money_unit)
                            + goodsSeckill.getDiscountPrice();
                    viewHolder.tv_price.setText(priceStr);

                } else if (goodsSeckill.getPrice() != null) {
                    String priceStr = context.getString(R.string.money_unit)
                            + goodsSeckill.getPrice();
                    viewHolder.tv_price.setText(priceStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (goodsSeckill.isDiscount()
                        && goodsSeckill.getDiscountPrice() != null
                        && goodsSeckill.getPrice() != null) {

                    String priceStr2 = context.getString(R.string.money_unit)
                            + goodsSeckill.getPrice();
                    viewHolder.tv_price2.setText(priceStr2);
                    // Strike-through is added to the view's other paint flags, only when a
                    // discount applies.
                    viewHolder.tv_price2
                            .setPaintFlags(viewHolder.tv_price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // Clearing the text keeps a recycled cell from showing an earlier entry's
                    // struck price.
                    viewHolder.tv_price2.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps for which FastClickUtil.isFastClick() returns true are dropped, and
                    // no screen is started.
                    if (!FastClickUtil.isFastClick()) {
                        int id = goods.getId();
						// An accepted tap starts the goods detail screen.
						new TemplatePagesHelper(context).goActivityGoodsInfo(context, id, null);
                    }
                }
            });

            // Reset to VISIBLE because a recycled cell may have been hidden for a null entry
            // before.
            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {

        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_price2;
    }
}
