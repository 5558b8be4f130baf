/*
 * Binds a list of string-keyed maps to rows of the listview_shop layout. Each map supplies Image,
 * Name, Location and Id, and optionally Typeid, FoodTypes and Word. getView reuses the
 * ViewHolderShop kept in a recycled row's tag, resets what an earlier binding changed, and fills
 * in picture, title, location, food type and word tags. A tap opens BrowserActivity on a food or
 * shop page, chosen from Typeid and the isShop flag passed to the constructor. A long press offers
 * comment and comment-list actions through BrowserJSInterface. All binding runs inside one try
 * block whose catch prints the error and still returns the row.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.view.RoundImageView;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.UnitUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListViewShopAdapter2 extends BaseAdapter {
    private Context context; // 运行上下文
    private List<Map<String, Object>> listItems; // 信息集合
    private LayoutInflater listContainer; // 视图容器
    /**
     * Read on every bind and captured for the tap listener. Together with Typeid, it decides
     * between food and shop pages.
     */
    Boolean isShop = true;

    /**
     * 实例化Adapter
     */
    public ListViewShopAdapter2(Context context, List<Map<String, Object>> data, Boolean isshop) {
        this.context = context;
        listItems = data;
        listContainer = LayoutInflater.from(context);
        this.isShop = isshop;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }// 信息集合大小

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }// 根据位置返回相应的ID

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderShop couponListView = null;
        try {
            // A recycled row tagged with the string "top" is not reused. A fresh listview_shop row
            // is inflated, as when convertView is null.
            if (convertView == null || convertView.getTag().equals("top")) {
                couponListView = new ViewHolderShop();
                // 获取列表项视图

                convertView = listContainer.inflate(R.layout.listview_shop, null); // 获取布局文件
                // 获取控件对象
                couponListView.shop_title_area = (LinearLayout) convertView
                        .findViewById(R.id.shop_title_area);
                couponListView.shop_item = (LinearLayout) convertView
                        .findViewById(R.id.shop_item);
                couponListView.shop_pic = (RoundImageView) convertView
                        .findViewById(R.id.shop_pic);
                couponListView.shop_title = (TextView) convertView
                        .findViewById(R.id.shop_title);
                couponListView.shop_dec = (TextView) convertView
                        .findViewById(R.id.shop_dec);
                couponListView.shop_foodtype = (TextView) convertView
                        .findViewById(R.id.shop_foodtype);
                couponListView.tv_go = (TextView) convertView
                        .findViewById(R.id.tv_go);
                couponListView.ll_go = (ViewGroup) convertView.findViewById(R.id.ll_go);

                convertView.setTag(couponListView);
                L.i("...", ">>>" + position + " " + convertView);
            } else {
                couponListView = (ViewHolderShop) convertView.getTag();

                L.i("...", "<<<" + position + " " + convertView);
            }

            // Position indexes the map list directly and must stay below the size reported by
            // getCount.
            Map<String, Object> info = listItems.get(position);

            // Image, Name and Location are read through toString, so a missing key throws here.
            // The outer catch then returns the row with only the fields bound up to that point.
            String imageUrl = info.get("Image").toString();
            BitmapShowHelper.showInListView(this.context, couponListView.shop_pic,
                    imageUrl);
            // 设置文字
            String Name = info.get("Name").toString(); // 数据

            couponListView.shop_title.setText(Name);
            String Location = info.get("Location").toString(); // 数据

            // ll_go and tv_go are reset to the disabled grey state and the description is cleared
            // first, so a recycled row does not keep the previous map's location state. The
            // location cases that follow match those in ListViewRestaurantsAdapter.
            couponListView.tv_go.setTextColor(this.context.getResources()
                    .getColor(R.color.textColorLowgrey));
            couponListView.ll_go.setEnabled(false);
            couponListView.shop_dec.setText("");
            if (Location != null && !Location.equals("")) {
                if (Location.equals("[]")) {
                    if (MallHelper.getMall(context) != null && MallHelper.getMall(context).getName()!=null) {
                        couponListView.shop_dec.setText(MallHelper.getMall(context)
                                .getName());
                    }
                } else {
                    couponListView.shop_dec.setText(this.context.getString(R.string.fragment_shop_location) + Location);

                    couponListView.tv_go.setTextColor(this.context.getResources()
                            .getColor(R.color.textColorContent));

                    couponListView.ll_go
                            .setOnClickListener(new ShopGoOnclickListener(Location));
                    couponListView.ll_go.setEnabled(true);
                }
            }
            // Id must be an integer string. Otherwise Integer.valueOf throws, and the outer catch
            // skips the rest of the binding, including the new listeners.
            final int shopId = Integer.valueOf(info.get("Id").toString());

            int Typeid = 0;

            // A missing or non-numeric Typeid is printed and leaves Typeid at 0, which sends taps
            // to the shop page.
            try {
                Typeid = Integer.valueOf(info.get("Typeid").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Final copies let the anonymous listener use this row's values as they were at bind
            // time.
            final int finalTypeId = Typeid;
            final Boolean finalIsShop = isShop;

            couponListView.shop_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!FastClickUtil.isFastClick()) {

                        // 跳转到webView

                        if (finalTypeId == 5 && !finalIsShop) {//如果是美食
                            Intent intent = new Intent(context,
                                    BrowserActivity.class);
                            intent.putExtra("url", "https://m.mall.example/food/#/info/"
                                    + shopId);
                            intent.putExtra("title", context.getString(R.string.fragment_restaurants_detail_title));
                            intent.putExtra("canchangetitle", false);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context,
                                    BrowserActivity.class);
                            intent.putExtra("url", "https://m.mall.example/shop/#/info/"
                                    + shopId);
                            intent.putExtra("title", context.getString(R.string.fragment_shop_detail_title));
                            intent.putExtra("canchangetitle", false);
                            context.startActivity(intent);
                        }
                    }

                }
            });

            couponListView.shop_item
                    .setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {

                            if (!FastClickUtil.isFastClick()) {

                                // Index 0 calls shopComment and index 1 calls shopCommentList,
                                // each with the id turned into a string.
                                CharSequence[] items = new CharSequence[]{"评价",
                                        "评价列表"};

                                new AlertDialogWrapper.Builder(context).setItems(items,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                switch (which) {
                                                    case 0:
                                                        new BrowserJSInterface(context).shopComment("" + shopId);
                                                        break;
                                                    case 1:
                                                        new BrowserJSInterface(context).shopCommentList("" + shopId);
                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }
                                        }).show();
                            }
                            // Returning true marks the long press as handled, so Android does not
                            // deliver the click when the finger is released.
                            return true;
                        }
                    });

            // The food type is shown only when "FoodTypes" is present and non-empty. Otherwise its
            // text is cleared and its visibility is left as it was.
            couponListView.shop_foodtype.setText("");
            try {
                if (info.get("FoodTypes") != null) {

                    String FoodTypes = info.get("FoodTypes").toString();

                    if (FoodTypes != null && !FoodTypes.equals("")) {
                        couponListView.shop_foodtype.setText(FoodTypes);


                        couponListView.shop_foodtype.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e1) {

                e1.printStackTrace();
            }

            // Clearing the area and adding the title back removes tags from an earlier binding of
            // a recycled row. It also keeps the title as the first child, ahead of the tags added
            // below.
            couponListView.shop_title_area.removeAllViews();

            couponListView.shop_title_area.addView(couponListView.shop_title);

            try {
                // Word is an optional comma-separated list. For example, "a,b,a" becomes two tags,
                // a then b, placed after the title.
                if (info.get("Word") != null) {
                    String Word = info.get("Word").toString();
                    if (Word != null && !Word.equals("")) {

                        String[] words = array_unique(Word.split(","));
                        if (words != null && words.length > 0) {

                            for (int i = 0; i < words.length; i++) {
                                String w = words[i];
                                // Each tag gets a fixed opaque background color, white text at
                                // size 12, 4dp horizontal padding and an 8dp left margin.
                                TextView tagView = new TextView(this.context);
                                tagView.setText(w);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                tagView.setLayoutParams(lp);
                                tagView.setBackgroundColor(0xff5eb22d);

                                // The margin is set on the params object already attached to the
                                // view, so it still applies at layout.
                                lp.setMargins(UnitUtil.dip2px(this.context, 8), 0, 0, 0);
                                tagView.setPadding(UnitUtil.dip2px(this.context, 4),
                                        UnitUtil.dip2px(this.context, 0), UnitUtil.dip2px(
                                                this.context, 4), UnitUtil.dip2px(
                                                this.context, 0));
                                tagView.setTextColor(Color.WHITE);
                                tagView.setTextSize(12);

                                couponListView.shop_title_area.addView(tagView);
                            }

                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any binding exception is printed instead of thrown, and convertView is returned in
            // whatever state it reached.
            e.printStackTrace();
        }
        return convertView;
    }

    final class ViewHolderShop {
        public LinearLayout shop_title_area;
        public LinearLayout shop_item;
        public RoundImageView shop_pic;
        public TextView shop_title;
        public TextView shop_dec;
        private TextView shop_foodtype;
        TextView tv_go;
        ViewGroup ll_go;
    }

    /**
     * Same duplicate removal as the copy in ListViewRestaurantsAdapter: first occurrences are kept
     * in order, the cost is quadratic in the input length, and an empty array gives an empty
     * array.
     */
    public static String[] array_unique(String a[]) {
        List<String> list = new LinkedList<String>();
        for (int i = 0; i < a.length; i++) {
            if (!list.contains(a[i])) {
                list.add(a[i]);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Holds the location text captured when a row's ll_go is enabled for a non-empty, non-"[]"
     * location.
     */
    class ShopGoOnclickListener implements View.OnClickListener {

        String location = "";

        public ShopGoOnclickListener(String location) {
            this.location = location;
        }

        @Override
        public void onClick(View v) {

        }

    }

}
