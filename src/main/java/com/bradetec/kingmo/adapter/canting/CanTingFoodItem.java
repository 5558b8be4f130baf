/*
 * Binds a list of dishes into rows that show each dish's icon and name; a click on a row opens the
 * dish details screen. getView recycles rows through a ViewHolder kept in the view tag. It builds
 * the full icon URL from the APIHostInfo parts and attaches a fresh click listener on every bind.
 */
package com.bradetec.kingmo.adapter.canting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.DishInfo;
import com.bradetec.kingmo.fragment.details.DisheDeatilsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.common.ImageHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;

import java.util.List;

public class CanTingFoodItem extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<DishInfo> list;
    private APIHostInfo apiHostInfo;

    static class ViewHolder {
        private ImageView gift_image;
	    private TextView gift_name;
    }

    public CanTingFoodItem(Context context, List<DishInfo> list, APIHostInfo apiHostInfo){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.apiHostInfo = apiHostInfo;
    }

    @Override
    public int getCount() {
        // list must be non-null; its size sets the row count.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.layout_shanghu_item_list,null);

	        viewHolder.gift_image = (ImageView) convertView.findViewById(R.id.gift_image);
	        viewHolder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

	    // A position past the end of the list, or a null dish, returns the row unbound, so a
	    // recycled row keeps its earlier image, name and listener.
	    if(position < list.size()){
		    DishInfo  dishInfo = list.get(position);
		    if(dishInfo != null){
                // The icon path is combined with the schema, host and context path from
                // apiHostInfo before the image is loaded.
                String  img = JSONTools.formatURL(dishInfo.getIcon(),
                        apiHostInfo.getSchema(),
                        apiHostInfo.getHost(),
                        apiHostInfo.getContextPath(), 180);

			    ImageHelper.setImage(context,viewHolder.gift_image,img);
			    viewHolder.gift_name.setText(dishInfo.getName());

				final  int id = dishInfo.getId();

				// Replacing the listener on each bind ties a recycled row to its current dish; the
				// id is copied into a final local for the anonymous class. FastClickUtil filters
				// out rapid repeat taps before the details fragment is opened with the id in a
				// Bundle.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						if (!FastClickUtil.isFastClick()) {
							Bundle bundle = new Bundle();
							bundle.putInt("id", id);
							ActivityStartHelper.goActivityWhickNestSomefragment(context, DisheDeatilsFragment.class,clickedView,"bundle",bundle );
						}
					}
				});
		    }
	    }
        return convertView;
    }
}
