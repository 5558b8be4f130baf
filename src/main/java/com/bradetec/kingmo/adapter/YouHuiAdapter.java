/*
 * Lists coupons, each row showing an icon, coupon and shop names, use condition, validity range,
 * an optional discount badge and a location, and opens the coupon's detail page on tap. Rows are
 * recycled through a ViewHolder kept as the view's tag, so most fields are reset before or instead
 * of being filled. Each field is bound in its own try block, so an exception in one leaves the
 * others bound.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.CouponInfo;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.library.utils.FastClickUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class YouHuiAdapter extends BaseAdapter {
    private Context context;
    private List<CouponInfo> listItems;
    private LayoutInflater listContainer;
    private APIHostInfo apiHostInfo;

    public YouHuiAdapter(Context context, List<CouponInfo> listItems,
            APIHostInfo apiHostInfo) {
        this.context = context;
        this.listItems = listItems; // 传过来的listItems
        listContainer = LayoutInflater.from(context);
        this.apiHostInfo = apiHostInfo;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflates only when no recycled view is given; otherwise the holder from the tag is
        // reused, so each later step must overwrite what the previous row put there.
        if (convertView == null) { // 避免重用时重写findViewById()
            viewHolder = new ViewHolder();
            convertView = listContainer
                    .inflate(R.layout.fragment_youhui_listview_item, null);
            // 对各个控件赋值
            viewHolder.ll_youhui = (LinearLayout) convertView
                    .findViewById(R.id.ll_youhui);
            viewHolder.ll_zhekou = (LinearLayout) convertView
                    .findViewById(R.id.ll_zhekou); // 折扣
            viewHolder.iv_icon = (ImageView) convertView
                    .findViewById(R.id.iv_icon); // 图标
            viewHolder.tv_title1 = (TextView) convertView
                    .findViewById(R.id.tv_title1); // 标题1
            viewHolder.tv_title2 = (TextView) convertView
                    .findViewById(R.id.tv_title2); // 标题2
            viewHolder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_address); // 地址

            viewHolder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time); // 有效期
            viewHolder.tv_usecondition = (TextView) convertView
                    .findViewById(R.id.tv_usecondition); // 使用条件
            viewHolder.tv_value = (TextView) convertView
                    .findViewById(R.id.tv_value); // 折扣值

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 获取实体类
        CouponInfo couponInfo = listItems.get(position);
        if (couponInfo != null) {
            try {
                // When the coupon has a shop, the shop's icon replaces the coupon's icon even if
                // the shop icon is null; with no icon the image is cleared so a recycled row does
                // not keep its old picture.
                String coverImage = couponInfo.getIcon();
                if (couponInfo.getShop() != null) {
                    coverImage = couponInfo.getShop().getIcon();
                }
                if (coverImage != null) {
                    coverImage = JSONTools.formatURL(coverImage,
                            apiHostInfo.getSchema(), apiHostInfo.getHost(),
                            apiHostInfo.getContextPath(),300);
                    BitmapShowHelper.showInListView(context, viewHolder.iv_icon,
                            coverImage);
                } else {
                    viewHolder.iv_icon.setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Missing names and conditions set empty strings so a recycled row does not show the
            // previous coupon's text.
            try {
                if (couponInfo.getName() != null) {
                    viewHolder.tv_title1.setText(couponInfo.getName());
                } else {
                    viewHolder.tv_title1.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (couponInfo.getShop()!=null && couponInfo.getShop().getName() != null) {
                    viewHolder.tv_title2.setText(couponInfo.getShop().getName());
                } else {
                    viewHolder.tv_title2.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (couponInfo.getUseCondition() != null) {
                    viewHolder.tv_usecondition.setText(couponInfo
                            .getUseCondition());
                } else {
                    viewHolder.tv_usecondition.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Dates arrive in seconds and are multiplied by 1000L to milliseconds before
                // formatting; the range reads start, a hyphen, then end, in the device's default
                // time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                String startDate = format.format(couponInfo.getStartDate()*1000L);
                String endDate = format.format(couponInfo.getEndDate()*1000L);
                String expDatetime = startDate + "-" + endDate;
                viewHolder.tv_time.setText(expDatetime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Hidden first, so a missing, unparsable or non-positive value leaves the badge
                // hidden, also on a recycled row.
                viewHolder.ll_zhekou.setVisibility(View.GONE);
                if (couponInfo.getValue() != null) {
                    DecimalFormat df = new DecimalFormat("#0.0");
                    // The value string is divided by 10 and shown with one decimal: "85" gives 8.5
                    // and shows "8.5", "5" shows "0.5", and "0" leaves the badge hidden. A
                    // non-numeric string throws NumberFormatException, which the catch below
                    // prints.
                    double dValue = Double.parseDouble(couponInfo.getValue()) / 10;
                    if (dValue > 0) {
                        String value = df.format(dValue);
                        viewHolder.tv_value.setText(value);
                        viewHolder.ll_zhekou.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Cleared first, so a missing shop, a missing location or a missing mall name
                // leaves the field blank.
                viewHolder.tv_address.setText("");
                if (couponInfo.getShop()!=null && couponInfo.getShop().getShopLocation() != null) {
                    String Location = couponInfo.getShop().getShopLocation();
                    if((Location!=null)&&(!Location.equals(""))){
                        // A location of "[]" is treated as none, and the mall name is shown
                        // instead. An empty string leaves the field blank.
                        if (Location.equals("[]")) {
                            if (MallHelper.getMall(context) != null) {
                                if (MallHelper.getMall(context).getName() != null) {
                                    viewHolder.tv_address.setText(MallHelper.getMall(context).getName());
                                }
                            }
                        }else{
                            viewHolder.tv_address.setText(couponInfo.getShop().getShopLocation());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The id is copied to a final local for the listener; setting the listener
                // replaces the one an earlier row left on this recycled view.
                final int id = couponInfo.getId();
                viewHolder.ll_youhui.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coupon page opens only when FastClickUtil.isFastClick returns false,
                        // with the id passed as a decimal string.
                        if(!FastClickUtil.isFastClick()){
                            BrowserJSInterface browser = new BrowserJSInterface(context,null);
                            browser.openCouponInfo(""+id);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Kept as the row's tag so a recycled row skips the findViewById lookups.
     */
    final class ViewHolder {
        public LinearLayout ll_youhui, ll_zhekou;
        public ImageView iv_icon;
        public TextView tv_title1, tv_title2, tv_address, tv_time,
                tv_usecondition, tv_value;
    }

}
