/*
 * Shows a list of coupon categories. Each row binds an icon, a name and an optional description
 * from one map, and tapping a row opens a coupon screen. getView inflates coupon_menu_item only
 * when no view is recycled and keeps its three child views in a ViewHolderMenu tag. On every call
 * it fills them from the map at that position. A tap is routed by the row's "name" value: "礼品券"
 * and any unmatched name both open MyCouponList with different extras, and "停车券" opens
 * ParkPackage. The list is held by reference, so its current size and contents drive every bind.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.MyCouponList;
import com.bradetec.kingmo.activity.old.ParkPackage;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class ListViewCouponMenuAdapter extends BaseAdapter {
    private List<Map<String, Object>> listItems;
    private Context context;
    private LayoutInflater listInflater;
    private int screenWidth;


    public ListViewCouponMenuAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listItems = listItems;
        listInflater = LayoutInflater.from(context);
        //先获得ScreenUtils对象，通过这个对象，来调用得到宽度屏幕的方法
        ScreenUtils screenUtils = new ScreenUtils(context);
        screenWidth = (int) screenUtils.getScreenWidth();//获得屏幕宽度;
    }

    public int getCount() {
        // Each map in the list is one row, so the row count is the list size.
        return listItems.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        // The position itself serves as the row id.
        return arg0;
    }

    /**
     * ListView Item设置
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolderMenu couponListView = null;

        // A new row inflates the layout and stores its holder as the view's tag. A recycled row
        // reads the holder back from the tag, so every convertView passed in must have been built
        // here.
        if (convertView == null) {
            couponListView = new ViewHolderMenu();
            // 获取列表项布局文件的视图
            convertView = listInflater.inflate(R.layout.coupon_menu_item, null);
            // 获取控件对象
            couponListView.mImage = (ImageView) convertView.findViewById(R.id.iv_coupon_cash_image);
            couponListView.mTitle = (TextView) convertView.findViewById(R.id.tv_coupon_cash_name);
            couponListView.mDesc = (TextView) convertView.findViewById(R.id.tv_coupon_dec_cash_name);
            convertView.setTag(couponListView);
        } else {
            couponListView = (ViewHolderMenu) convertView.getTag();
        }
        // The map is captured by the click listener below, so a tap acts on the data bound for
        // this position.
        Map<String, Object> map = listItems.get(position);
        if (map != null) {
            // Each field is bound in its own try. A missing or wrongly typed value then skips only
            // that field, and the rest of the row is still filled.
            try {
                String imageUrl = map.get("icon").toString();
                // The loading placeholder is set before the load starts, so a recycled row does
                // not keep showing the previous row's icon while the new one is fetched.
                couponListView.mImage.setImageResource(R.drawable.img_loading);
                BitmapShowHelper.show(context,couponListView.mImage,imageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The cast needs a String (or null) under "name". Any other type throws
                // ClassCastException, which is caught just below and leaves the title as it was.
                String titleString = (String) map.get("name");
                couponListView.mTitle.setText(titleString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String descString = (String) map.get("desc");
                // Only a non-empty desc sets the text and makes the view visible. Otherwise the
                // view is cleared and hidden.
                if(descString!=null && !descString.equals("")){
                    couponListView.mDesc.setText(descString);
                    couponListView.mDesc.setVisibility(View.VISIBLE);
                } else {
                    couponListView.mDesc.setText("");
                    couponListView.mDesc.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A fresh listener is attached on every bind and replaces the one from this view's
        // previous position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that FastClickUtil reports as too soon after an earlier one is ignored.
                if(FastClickUtil.isFastClick()){
                    return;
                }
                if(listItems==null || map==null){
                    return;
                }
                String type = map.get("name").toString();
                if(type.equals("礼品券")){
                    try {
                        Bundle bundle = new Bundle();
                        // The "礼品券" row opens MyCouponList with "ismygift" set to true and no
                        // category id.
                        bundle.putBoolean("ismygift", true);
                        ActivityStartHelper.startActivity(context, MyCouponList.class, bundle, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(type.equals("停车券")){
                    ActivityStartHelper.startActivity(context, ParkPackage.class);
                }
                else{
                    try {
                        Bundle bundle = new Bundle();
                        // For any other name, "id" is parsed as an int and passed as "in" together
                        // with the name. A non-numeric id throws NumberFormatException, which is
                        // printed, and no screen opens.
                        bundle.putInt("in", Integer.valueOf(map.get("id").toString()));
                        bundle.putString("name", type);
                        ActivityStartHelper.startActivity(context, MyCouponList.class, bundle, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Kept as the row view's tag so the findViewById lookups run once per inflated row and not on
     * every bind.
     */
    public class ViewHolderMenu {
        public ImageView mImage;
        public TextView mTitle;
        public TextView mDesc;
    }
}
