/*
 * Binds a list of Restaurant beans to rows of the listview_restaurants layout and connects each
 * row to restaurant pages and actions. getView reuses the ViewHolderShop cached in a recycled
 * row's tag and resets the parts an earlier binding may have changed. It then fills in icon, name,
 * location, food type and service tags from the bean. Tapping a row opens BrowserActivity on the
 * restaurant page for its id, and a long press shows a four-item dialog that calls
 * BrowserJSInterface with the id. All binding sits in one try block, so an exception is printed
 * and the row is returned as far as it got bound.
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
import com.bradetec.kingmo.bean.Restaurant;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.view.RoundImageView;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.UnitUtil;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

public class ListViewRestaurantsAdapter extends BaseAdapter {
    private Context context; // 运行上下文
    private List<Restaurant> listItems; // 信息集合
    private LayoutInflater listContainer; // 视图容器
    Boolean isShop = true;

    /**
     * 实例化Adapter
     */
    public ListViewRestaurantsAdapter(Context context, List<Restaurant> data, Boolean isshop) {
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
            // A recycled view whose tag is the string "top" is not reused. A fresh row is inflated
            // instead, just as for a null convertView.
            if (convertView == null || convertView.getTag().equals("top")) {
                couponListView = new ViewHolderShop();
                // 获取列表项视图

                convertView = listContainer.inflate(R.layout.listview_restaurants, null); // 获取布局文件
                // 获取控件对象
                couponListView.shop_title_area = (LinearLayout) convertView
                        .findViewById(R.id.shop_title_area);
                couponListView.shop_word_area = (LinearLayout) convertView
                        .findViewById(R.id.shop_word_area);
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

                // The holder becomes the view tag so the else branch can fetch it back when this
                // view is offered again for recycling.
                convertView.setTag(couponListView);
                L.i("...", ">>>" + position + " " + convertView);
            } else {
                couponListView = (ViewHolderShop) convertView.getTag();

                L.i("...", "<<<" + position + " " + convertView);
            }

            // Rows are indexed directly by position, so position must stay below listItems.size()
            // as reported by getCount.
            Restaurant info = listItems.get(position);

            String imageUrl = info.getIcon();
            // With no icon URL, no image load is started for this row, and a recycled row's pending
            // load and picture are cleared.
            if (imageUrl != null) {
                BitmapShowHelper.showInListView(this.context, couponListView.shop_pic,
                        imageUrl);
            } else {
                Picasso.with(this.context).cancelRequest(couponListView.shop_pic);
                couponListView.shop_pic.setImageDrawable(null);
            }
            // 设置文字
            String Name = info.getName(); // 数据

            // A null name leaves whatever title a recycled row showed before.
            if (Name != null) {
                couponListView.shop_title.setText(Name);
            }

            String Location = info.getLocation(); // 数据

            // ll_go is greyed and disabled and the description is cleared before the location
            // checks. This keeps a recycled row from holding on to an earlier row's enabled state.
            // Only the plain-location branch below turns ll_go back on.
            couponListView.tv_go.setTextColor(this.context.getResources()
                    .getColor(R.color.textColorLowgrey));
            couponListView.ll_go.setEnabled(false);
            couponListView.shop_dec.setText("");
            // Location rules: null or "" leaves the description empty, "[]" shows the mall
            // name, and any other text is shown after the location label and enables the go
            // button.
            if (Location != null && !Location.equals("")) {
                if (Location.equals("[]")) {
                    // The mall name is shown only when MallHelper returns a mall and that mall's
                    // name is non-null. Otherwise the description stays empty.
                    if (MallHelper.getMall(context) != null && MallHelper.getMall(context).getName()!=null) {
                        couponListView.shop_dec.setText(MallHelper.getMall(context)
                                .getName());
                    }
                } else {
                    // Example: the location "2F" shows the fragment_shop_location text directly
                    // followed by "2F", with tv_go in the content color.
                    couponListView.shop_dec.setText(this.context.getString(R.string.fragment_shop_location) + Location);

                    couponListView.tv_go.setTextColor(this.context.getResources()
                            .getColor(R.color.textColorContent));

                    couponListView.ll_go
                            .setOnClickListener(new ShopGoOnclickListener(Location));
                    couponListView.ll_go.setEnabled(true);
                }
            }
            // The id is copied into a final local so the listeners created below capture this
            // row's id at bind time.
            final int shopId = info.getId();

            // A new listener replaces the previous one on every bind, so a recycled row opens the
            // restaurant it currently shows.
            couponListView.shop_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When FastClickUtil.isFastClick returns true, the tap does nothing.
                    if (!FastClickUtil.isFastClick()) {

                        // 跳转到webView
                        Intent intent = new Intent(context,
                                BrowserActivity.class);
                        // The id is appended to the food info path, so id 42 opens
                        // ".../food/#/info/42". The title comes from
                        // fragment_restaurants_detail_title, and canchangetitle is passed as
                        // false.
                        intent.putExtra("url", "https://m.mall.example/food/#/info/"
                                + shopId);
                        intent.putExtra("title", context.getString(R.string.fragment_restaurants_detail_title));
                        intent.putExtra("canchangetitle", false);
                        context.startActivity(intent);
                    }
                }
            });

            couponListView.shop_item
                    .setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {

                            if (!FastClickUtil.isFastClick()) {

                                // The dialog item index selects a case in the switch below: 0
                                // calls restaurantComment, 1 restaurantCommentList, 2
                                // restaurantOrderdish and 3 restaurantBook. Each receives the id
                                // turned into a string.
                                CharSequence[] items = new CharSequence[]{"评价",
                                        "评价列表", "点菜", "订座"};

                                new AlertDialogWrapper.Builder(context).setItems(items,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                switch (which) {
                                                    case 0:
                                                        new BrowserJSInterface(context).restaurantComment("" + shopId);
                                                        break;
                                                    case 1:
                                                        new BrowserJSInterface(context).restaurantCommentList("" + shopId);
                                                        break;

                                                    case 2:
                                                        new BrowserJSInterface(context).restaurantOrderdish("" + shopId);

                                                        break;

                                                    case 3:
                                                        new BrowserJSInterface(context).restaurantBook("" + shopId);
                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }
                                        }).show();
                            }
                            // Returning true marks the long press as handled, so the click
                            // listener is not triggered when the finger is released.
                            return true;
                        }
                    });

            // The food type is set and made visible only when the type and its name are both
            // non-empty. Otherwise it is hidden.
            couponListView.shop_foodtype.setVisibility(View.GONE);
            // This inner try keeps an exception in the type lookup from skipping the tag building
            // that follows.
            try {
                if (info.getRestaurantType()!=null) {
                    if (info.getRestaurantType().getName() != null) {


                        String FoodTypes = info.getRestaurantType().getName();

                        if (FoodTypes != null && !FoodTypes.equals("")) {
                            couponListView.shop_foodtype.setText(FoodTypes);

                            couponListView.shop_foodtype.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e1) {

                e1.printStackTrace();
            }


            try {

                // Word starts empty, so each support flag either starts the string or appends
                // after a comma. For example, with dish ordering and table booking both set, Word
                // becomes the fragment_restaurants_dian text, a comma, then the
                // fragment_restaurants_ding text.
                String Word = "";
                // Tags left from an earlier binding of a recycled row are removed before any new
                // ones are added, even when this restaurant supports nothing.
                couponListView.shop_word_area.removeAllViews();

                if (info.isSupportDishesOrder()) {


                    if (Word != null && !Word.equals("")) {
                        Word = Word + "," + this.context.getString(R.string.fragment_restaurants_dian);
                    } else {
                        Word = this.context.getString(R.string.fragment_restaurants_dian);
                    }
                }
                if (info.isSupportLineup()) {


                    if (Word != null && !Word.equals("")) {
                        Word = Word + "," + this.context.getString(R.string.fragment_restaurants_pai);
                    } else {
                        Word = this.context.getString(R.string.fragment_restaurants_pai);
                    }
                }
                if (info.isSupportBookTable()) {
                    if (Word != null && !Word.equals("")) {
                        Word = Word + "," + this.context.getString(R.string.fragment_restaurants_ding);
                    } else {
                        Word = this.context.getString(R.string.fragment_restaurants_ding);
                    }
                }

                if (Word != null && !Word.equals("")) {

                    // Splitting on commas and passing the parts through array_unique yields one
                    // entry per distinct label, in first-seen order.
                    String[] words = array_unique(Word.split(","));
                    if (words != null && words.length > 0) {
                        couponListView.shop_word_area.removeAllViews();

                        for (int i = 0; i < words.length; i++) {
                            String w = words[i];
                            // Each label becomes a new TextView with a fixed opaque background
                            // color, white text at size 10, 4dp horizontal padding and an 8dp left
                            // margin.
                            TextView tagView = new TextView(this.context);
                            tagView.setText(w);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            tagView.setLayoutParams(lp);
                            tagView.setBackgroundColor(0xff5eb22d);

                            // The margin is set on the same params object already attached to the
                            // view, so it still applies when the row is laid out.
                            lp.setMargins(UnitUtil.dip2px(this.context, 8), 0, 0, 0);
                            tagView.setPadding(UnitUtil.dip2px(this.context, 4),
                                    UnitUtil.dip2px(this.context, 0), UnitUtil.dip2px(
                                            this.context, 4), UnitUtil.dip2px(
                                            this.context, 0));
                            tagView.setTextColor(Color.WHITE);
                            tagView.setTextSize(10);

                            couponListView.shop_word_area.addView(tagView);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // An exception from any binding step is printed rather than thrown, and convertView is
            // returned in whatever state it reached.
            e.printStackTrace();
        }
        return convertView;
    }

    final class ViewHolderShop {
        public LinearLayout shop_title_area;
        public LinearLayout shop_word_area;
        public LinearLayout shop_item;
        public RoundImageView shop_pic;
        public TextView shop_title;
        public TextView shop_dec;
        private TextView shop_foodtype;
        TextView tv_go;
        ViewGroup ll_go;
    }

    /**
     * Removes duplicates while keeping first occurrences in order, e.g. {"a","b","a"} gives
     * {"a","b"}, and an empty array gives an empty array. Each check scans the kept list, so the
     * cost grows with the square of the input length.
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
