/*
 * Lays out goods two per row in a ListView. Row p shows the items at list indexes 2p and 2p+1, so
 * the row count is the item count halved and rounded up. The constructor computes one image height
 * from the screen width and shares a single LayoutParams across every product image. getView
 * reuses a ViewHolderGood tag and restores full visibility before binding. It then fills each slot
 * or makes it invisible when its index is past the end of the list. Each slot shows "Price",
 * falling back to "priceDescription". Tapping a filled slot opens BrowserActivity on a goods
 * detail page built from the item's "Id".
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.List;
import java.util.Map;

public class ListViewGoodsAdapter2 extends BaseAdapter {
    private List<Map<String, Object>> listItems;
    private Context context;
    private LayoutInflater listInflater;
    private int screenWidth;
    /**
     * Default that the constructor always overwrites with the computed height.
     */
    int heightImage = 100;
    LinearLayout.LayoutParams lpImage;

    public ListViewGoodsAdapter2(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
        listInflater = LayoutInflater.from(context);
        //先获得ScreenUtils对象，通过这个对象，来调用得到宽度屏幕的方法
        ScreenUtils screenUtils = new ScreenUtils(context);
        screenWidth = (int) screenUtils.getScreenWidth();//获得屏幕宽度;
        // Takes the width left after 42 dp of margins, halves it for two columns, then divides by
        // 1.64. For example, with a 720 px screen and a dip2px result of 84: (720 − 84) / 2 / 1.64
        // ≈ 193.9, which is truncated to 193.
        heightImage = (int)((screenWidth - UnitUtil.dip2px(context,42))/2.0f/1.64);
        // A single LayoutParams instance, full width of its slot and heightImage tall, is assigned
        // to the image views of all rows.
        lpImage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, heightImage);
    }

    // 每行显示两个商品
    public int getCount() {
        // For example, 7 goods give 7 / 2.0f = 3.5, which rounds up to 4 rows, and the last row
        // fills only its first slot. An empty list gives 0 rows.
        return (int) Math.ceil(listItems.size()/2.0f);
    }

    public Object getItem(int arg0) {
        return listItems.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * ListView Item设置
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolderGood couponListView = null;

        // A recycled view whose tag equals the string "top" is inflated afresh. Any other recycled
        // view is assumed to carry a ViewHolderGood tag.
        if (convertView == null || (convertView != null && convertView.getTag().equals("top"))) {
            couponListView = new ViewHolderGood();
            // 获取列表项布局文件的视图
            convertView = listInflater.inflate(R.layout.goods_item_2, null);
            // 获取控件对象
            couponListView.good_image = (ImageView) convertView.findViewById(R.id.good_image);
            couponListView.good_title = (TextView) convertView.findViewById(R.id.good_title);
            couponListView.good_price = (TextView) convertView.findViewById(R.id.good_price);
            couponListView.good_price_pre = (TextView) convertView.findViewById(R.id.good_price_pre);

            couponListView.good_image2 = (ImageView) convertView.findViewById(R.id.good_image2);
            couponListView.good_title2 = (TextView) convertView.findViewById(R.id.good_title2);
            couponListView.good_price2 = (TextView) convertView.findViewById(R.id.good_price2);
            couponListView.good_price2_pre = (TextView) convertView.findViewById(R.id.good_price2_pre);

            couponListView.good1 = (LinearLayout) convertView.findViewById(R.id.good1);
            couponListView.good2 = (LinearLayout) convertView.findViewById(R.id.good2);
            convertView.setTag(couponListView);
            // Logs ">>>" when a row is inflated and "<<<" when one is reused, with the position
            // and view, so recycling can be traced.
            L.i("...",">>>"+position+" "+convertView);
        } else {
            couponListView = (ViewHolderGood) convertView.getTag();
            L.i("...","<<<"+position+" "+convertView);
        }
        // 复用的视图可能被隐藏过，先恢复显示
        couponListView.good1.setVisibility(View.VISIBLE);
        couponListView.good_image.setVisibility(View.VISIBLE);
        couponListView.good_title.setVisibility(View.VISIBLE);
        couponListView.good_price.setVisibility(View.VISIBLE);
        couponListView.good_price_pre.setVisibility(View.VISIBLE);
        couponListView.good2.setVisibility(View.VISIBLE);
        couponListView.good_image2.setVisibility(View.VISIBLE);
        couponListView.good_title2.setVisibility(View.VISIBLE);
        couponListView.good_price2.setVisibility(View.VISIBLE);
        couponListView.good_price2_pre.setVisibility(View.VISIBLE);
        try {
            Map<String, Object> map = null;
            // The first slot takes the even index 2p. If that index is past the end of the list,
            // map stays null and the slot is made invisible.
            int index = position * 2;
            if(index < listItems.size()){
                map = listItems.get(index);
            }
            if(map != null){
                String image = String.valueOf(map.get("Image"));
                String title = (String)map.get("Title");
                String price = (String)map.get("Price");
                // Each of the three casts needs a String or null value. A non-String value throws,
                // and the catch below skips the rest of this slot.
                String priceDescription = (String)map.get("priceDescription");

                BitmapShowHelper.showInListView(context,couponListView.good_image,image);
                // The shared params are applied on every bind, so new and recycled rows get the
                // same computed height.
                couponListView.good_image.setLayoutParams(lpImage);
                couponListView.good_title.setText(title);
                // A non-empty Price is shown first, and a non-empty priceDescription is used only
                // when Price is empty. When both are empty, the text is cleared.
                if(price != null && !price.equals("")){
                    couponListView.good_price.setText(price);
                }else if(priceDescription != null && !priceDescription.equals("")){
                    couponListView.good_price.setText(priceDescription);
                }else{
                    couponListView.good_price.setText("");
                }
                // The anonymous listener can only capture an effectively final local, and map is
                // reassigned above, so a final copy is taken.
                final Map<String, Object> mapFinal = map;
                couponListView.good1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(FastClickUtil.isFastClick()){
                            return;
                        }
                        if(mapFinal == null){
                            return;
                        }

                        // String.valueOf turns a missing "Id" into the text "null", which is then
                        // appended to the goods detail page address.
                        String id = String.valueOf(mapFinal.get("Id"));
                        Intent intent = new Intent(context,BrowserActivity.class);
                        intent.putExtra("url","https://m.shop.example/goods/#/info/"+id);
                        intent.putExtra("title","商品详情");
                        intent.putExtra("canchangetitle",false);
                        context.startActivity(intent);
                    }
                });
            }
            else{
                // INVISIBLE, unlike GONE, keeps the slot's space, so a lone last item stays in its
                // own half of the row and does not stretch.
                couponListView.good1.setVisibility(View.INVISIBLE);
                couponListView.good_image.setVisibility(View.INVISIBLE);
                couponListView.good_title.setVisibility(View.INVISIBLE);
                couponListView.good_price.setVisibility(View.INVISIBLE);
                couponListView.good_price_pre.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Map<String, Object> map2 = null;
            // The second slot takes the odd index 2p+1. For example, with 7 goods, row 3 maps to
            // index 7, which is past the end, so this slot is made invisible.
            int index = position * 2 + 1;
            if(index < listItems.size()){
                map2 = listItems.get(index);
            }
            if(map2 != null){
                String image = String.valueOf(map2.get("Image"));
                String title = (String)map2.get("Title");
                String price = (String)map2.get("Price");
                String priceDescription = (String)map2.get("priceDescription");
                BitmapShowHelper.showInListView(context,couponListView.good_image2,image);
                couponListView.good_image2.setLayoutParams(lpImage);
                couponListView.good_title2.setText(title);
                // Uses the same fallback order as the first slot. The final else clears text that
                // a recycled row may still show.
                if(price != null && !price.equals("")){
                    couponListView.good_price2.setText(price);
                }else if(priceDescription != null && !priceDescription.equals("")){
                    couponListView.good_price2.setText(priceDescription);
                }else{
                    couponListView.good_price2.setText("");
                }
                final Map<String, Object> map2Final = map2;
                // A new listener replaces the one this container had from its previous position.
                couponListView.good2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(FastClickUtil.isFastClick()){
                            return;
                        }
                        if(map2Final == null){
                            return;
                        }

                        String id = String.valueOf(map2Final.get("Id"));
                        Intent intent = new Intent(context,BrowserActivity.class);
                        intent.putExtra("url","https://m.shop.example/goods/#/info/"+id);
                        intent.putExtra("title","商品详情");
                        intent.putExtra("canchangetitle",false);
                        context.startActivity(intent);
                    }
                });
            }else{
                // Made invisible rather than removed, so the first item keeps its half of the row.
                couponListView.good2.setVisibility(View.INVISIBLE);
                couponListView.good_image2.setVisibility(View.INVISIBLE);
                couponListView.good_title2.setVisibility(View.INVISIBLE);
                couponListView.good_price2.setVisibility(View.INVISIBLE);
                couponListView.good_price2_pre.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the views of both slots. good1 and good2 are the tappable containers that get
     * listeners and are hidden as a whole when their slot is empty.
     */
    public class ViewHolderGood {
        public ImageView good_image;
        public TextView good_title;
        public TextView good_price;
        public TextView good_price_pre;
        public ImageView good_image2;
        public TextView good_title2;
        public TextView good_price2;
        public TextView good_price2_pre;
        public LinearLayout good1;
        public LinearLayout good2;


    }
}
