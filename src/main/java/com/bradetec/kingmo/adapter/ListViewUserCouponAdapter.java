/*
 * Shows a user's coupons, reading each row from the "userCoupon" key of a map in the list. Each
 * row shows an icon, a name, a use condition, a date range and a status badge. Relative icon paths
 * get a fixed site address in front before loading. Tapping a row opens BrowserActivity on a
 * coupon detail page built from the UserCoupon id. When an entry is missing, the recycled row is
 * reset so no earlier coupon's text, badge or click shows through.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.bean.UserCoupon;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;
import java.util.Map;

public class ListViewUserCouponAdapter extends BaseAdapter {

    private Context context;//运行上下文
    private List<Map<String, Object>> listItems;//信息集合
    private LayoutInflater listContainer;//视图容器
    /**
     * Holder for the row's views, stored in the row's tag so findViewById runs only when a row is
     * first inflated.
     */
    final class UserCouponAdapter {
        public Button btn_refund;
        public TextView coupon_dec;
        public TextView coupon_times;
        public LinearLayout coupon_list;
        public ImageView coupon_pic;
        public ImageView coupon_status;
        public TextView coupon_title;
    }

    public ListViewUserCouponAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        listItems = data;
        listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        //自定义视图
        UserCouponAdapter holder;
        if (convertView == null) {
            holder = new UserCouponAdapter();
            //获取布局文件的视图
            convertView = listContainer.inflate(R.layout.listview_user_coupon, null);

            holder.coupon_dec = (TextView) convertView.findViewById(R.id.coupon_dec);
            holder.coupon_pic = (ImageView) convertView.findViewById(R.id.coupon_pic);
            holder.coupon_status = (ImageView) convertView.findViewById(R.id.coupon_status);
            holder.coupon_title = (TextView) convertView.findViewById(R.id.coupon_title);
            holder.coupon_list = (LinearLayout) convertView.findViewById(R.id.coupon_list);
            holder.coupon_times = (TextView) convertView.findViewById(R.id.coupon_times);
            holder.btn_refund = (Button) convertView.findViewById(R.id.btn_refund);
            convertView.setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (UserCouponAdapter) convertView.getTag();//取出ViewHolder对象
        }

        final Bundle bundle = new Bundle();
        // The map value is cast to UserCoupon. A missing key gives null, which is handled below; a
        // value of another type throws ClassCastException.
        final UserCoupon userCoupon = (UserCoupon) listItems.get(position).get("userCoupon");
        if (userCoupon!=null){
            String urlstring = userCoupon.getCoupon().getIcon();
            //相对路径补全主机地址
            if (!urlstring.contains("http://") && !urlstring.contains("https://")){
                urlstring = "https://m.mall.example" + urlstring;
            }
            BitmapShowHelper.show(context, holder.coupon_pic,urlstring);
        }

        // For an empty entry, the code clears the texts, hides the badge and removes the old click
        // listener, then returns early, so a recycled row keeps nothing from its previous
        // position.
        if (userCoupon == null) {
            holder.coupon_title.setText("");
            holder.coupon_dec.setText("");
            holder.coupon_times.setText("");
            holder.coupon_status.setVisibility(View.GONE);
            holder.coupon_list.setOnClickListener(null);
            return convertView;
        }
        // Joining with "" turns a null name or condition into the text "null" instead of throwing.
        holder.coupon_title.setText(""+userCoupon.getCoupon().getName());
        holder.coupon_dec.setText(""+userCoupon.getCoupon().getUseCondition());
        holder.coupon_times.setText(""+DDUtils.getDateAndWeekday(userCoupon.getStartDate(),userCoupon.getEndDate(),false));
        // Used takes precedence over expired. Only coupons that are neither used nor expired fall
        // through to the status-code switch.
        if (userCoupon.getIsUsed()){
            holder.coupon_status.setImageResource(R.drawable.couponstate_yishiyong2);
            holder.coupon_status.setVisibility(View.VISIBLE);
        }else if (userCoupon.getIsExpired()){
            holder.coupon_status.setImageResource(R.drawable.couponstate_guoqi2);
            holder.coupon_status.setVisibility(View.VISIBLE);
        }else {
            // Status 0 hides the badge. The values -1, 1 and 2 each show their own drawable, and 3
            // shows the same expired drawable as above. Any other value leaves the badge's image
            // and visibility as they were.
            switch (userCoupon.getStatus()){
                case 0:
                    holder.coupon_status.setVisibility(View.GONE);
                    break;
                case -1:
                    holder.coupon_status.setImageResource(R.drawable.couponstate_shixiao2);
                    holder.coupon_status.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.coupon_status.setImageResource(R.drawable.couponstate_tuikuan2);
                    holder.coupon_status.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.coupon_status.setImageResource(R.drawable.couponstate_yituikuan2);
                    holder.coupon_status.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.coupon_status.setImageResource(R.drawable.couponstate_guoqi2);
                    holder.coupon_status.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        if(userCoupon != null){
            bundle.putInt("CouponId", userCoupon.getCoupon().getId());
        }

        //优惠券点击跳转详情
        holder.coupon_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when FastClickUtil.isFastClick reports true, so repeated taps in a
                // short time open no extra pages.
                if (FastClickUtil.isFastClick()) return;
                Intent intent = new Intent(context, BrowserActivity.class);
                String urlstring = "https://m.mall.example/user/#/coupon/"+userCoupon.getId();
                // The browser page receives the full url, a fixed title and canchangetitle set to
                // false.
                intent.putExtra("url",urlstring);
                intent.putExtra("title","优惠券详情");
                intent.putExtra("canchangetitle",false);
                context.startActivity(intent);
            }
        });

        return convertView;
    }
}
