/*
 * Binds a list of ShopType entries to rows that show an icon and a name. Recycled rows get their
 * views back through a ViewHolderMenu kept in each view's tag. Each icon URL is completed with the
 * scheme, host and context path from the APIHostInfo given to the constructor, then loaded through
 * BitmapShowHelper. Entries with a negative id get a fixed local icon instead.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.ShopType;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;

public class ListViewShopTypeAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after the
     * adapter is notified; a null list makes getCount throw.
     */
    private List<ShopType> listItems = null;
    private LayoutInflater listInflater;// 视图容器
    /**
     * Source of the schema, host and context path that JSONTools.formatURL uses to complete
     * relative icon paths in getView.
     */
    private APIHostInfo apiHostInfo;

    public ListViewShopTypeAdapter(Context context, List<ShopType> listItems, APIHostInfo apiHostInfo) {
        this.context = context;
        this.listItems = listItems;
        this.listInflater = LayoutInflater.from(context);
        this.apiHostInfo = apiHostInfo;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView Item设置
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolderMenu holder;
        // A new row is inflated and its views are looked up once; a recycled row gets them back
        // from the tag set below.
        if (convertView == null) {
            holder = new ViewHolderMenu();
            convertView = listInflater.inflate(R.layout.fragment_shoptype_item, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderMenu) convertView.getTag();
        }

        final ShopType shopType = listItems.get(position);
        if (shopType != null) {
            // A null icon, a formatting error or a load error is printed and skipped, so the row
            // still gets its title.
            try {
                String imageurl = shopType.getIcon().toString();
                //补全不完整的图片路径
                imageurl = JSONTools.formatURL(imageurl, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath());
                BitmapShowHelper.show(context, holder.mImage, imageurl);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //id为负数,为全部类型
            if(shopType.getId()<0){
                // This runs after the remote load is requested, so negative-id entries end with
                // the local all-types drawable set on the image view.
                holder.mImage.setImageResource(R.drawable.ic_shoptype_all);
            }

            // The title is set separately from the icon, so a failure in one does not stop the
            // other.
            try {
                String titString = shopType.getName();
                holder.mTitle.setText(titString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 设置按钮的监听器
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickUtil.isFastClick()) return;

                    if (listItems != null) {
                    }
                }
            });
        }

        return convertView;
    }

    public class ViewHolderMenu {
        public TextView mTitle;
        public ImageView mImage;
    }
}
