/*
 * Binds a list of food entries to rows of listview_food, one map per row. Each row shows an image
 * and four texts: title, content, position and price. getView inflates the layout only when no
 * view is recycled and stores the looked-up views in a FoodListView tag. It then sets all five
 * fields from the map at that position on every call.
 */
package com.bradetec.kingmo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;

import java.util.List;
import java.util.Map;

public class ListViewFoodAdapter extends BaseAdapter {
    
    private List<Map<String, Object>> listItems;
    private LayoutInflater listContainer;  
    private Context context;
    /**
     * Holder stored as each row view's tag, so the child lookups happen once per inflated row.
     */
    final class FoodListView{
        public ImageView food_pic;
        public TextView food_title;
        public TextView food_content;
        public TextView food_position;
        public TextView food_price;
        public LinearLayout food_list;
    }
    public ListViewFoodAdapter(Context context,List<Map<String, Object>> listItems){
        this.context = context;
        this.listItems = listItems;
        listContainer = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // Each map is one row, so the row count is the list size.
        return listItems.size();
    }
    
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
        // Logs at error level on every call, which happens for each row shown or scrolled into
        // view.
        Log.e("listviewFood", "getView");
        FoodListView foodListView = null;
        // When convertView is not null, its tag must be a FoodListView set by this method, because
        // the cast below relies on it.
        if (convertView == null) {
            foodListView = new FoodListView();
                convertView = listContainer.inflate(
                        R.layout.listview_food, null);
                foodListView.food_pic = (ImageView) convertView
                        .findViewById(R.id.food_pic);
                foodListView.food_title = (TextView) convertView
                        .findViewById(R.id.food_title);
                foodListView.food_content = (TextView) convertView
                        .findViewById(R.id.food_content);
                foodListView.food_position = (TextView) convertView
                        .findViewById(R.id.food_position);
                foodListView.food_price = (TextView) convertView
                        .findViewById(R.id.food_price);
                convertView.setTag(foodListView);
        } else {
            foodListView =(FoodListView) convertView.getTag();
        }
        
        // "Image" must hold an Integer drawable resource id, and the four text keys must hold
        // String values. Any other type throws ClassCastException, and no code in this method
        // catches it.
        foodListView.food_pic.setImageResource((Integer) listItems.get(position).get("Image"));
        // Every field is set on each call, so a recycled row never keeps text from its previous
        // position. A missing text key sets empty text.
        foodListView.food_title.setText((String) listItems.get(position).get("food_title"));
        foodListView.food_content.setText((String) listItems.get(position).get("food_content"));
        foodListView.food_position.setText((String) listItems.get(position).get("food_position"));
        foodListView.food_price.setText((String) listItems.get(position).get("food_price"));
        return convertView;
    }
    
}
