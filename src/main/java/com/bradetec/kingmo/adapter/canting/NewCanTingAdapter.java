/*
 * Shows restaurants two to a list row, and getItemView fills each slot with an image, a name,
 * feature badges, a location line and a tap that opens a details screen. getCount halves the
 * restaurant count and rounds up. getView maps row p to items 2p and 2p+1, so with an odd count
 * the last row's second slot is hidden. The image height is computed once in the constructor from
 * the screen width and shared by every slot through one LayoutParams object. isShop picks which
 * details fragment a tap opens.
 */
package com.bradetec.kingmo.adapter.canting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.Restaurant;
import com.bradetec.kingmo.fragment.details.CanTingDetailsFragment;
import com.bradetec.kingmo.fragment.details.ShangHuDetailsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.view.XCRoundImageViewByXfermode;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

public class NewCanTingAdapter extends BaseAdapter{
	private LayoutInflater listContainer;
	private FrameLayout.LayoutParams lpImage;
	/**
	 * The constructor overwrites this default before any row is bound.
	 */
	int heightImage=100;
	/**
	 * On a slot tap, true opens ShangHuDetailsFragment and false opens CanTingDetailsFragment.
	 */
	private Boolean isShop = true;
	private APIHostInfo apiHostInfo;
	
	public NewCanTingAdapter(Context context, List<Restaurant> listItems, Boolean isShop,APIHostInfo apiHostInfo) {
		super();
		this.isShop = isShop;
		this.context = context;
		this.listItems = listItems;
		// 创建视图容器并设置上下文
		listInflater = LayoutInflater.from(context);
		
		ScreenUtils screen=new ScreenUtils(context);
		int width=(int)screen.getScreenWidth();
		
		this.screenWidth=width;
		// The screen width minus 24dp is divided by 2.5 to get the image height. At 1080px wide
		// and 3x density this is (1080 - 72) / 2.5 = 403.2, which truncates to 403.
		heightImage=(int)(((float)(this.screenWidth-UnitUtil.dip2px(context, 24)))/2.5);
		// One LayoutParams instance is applied to the image view of every slot, so all slots get
		// the same height.
		lpImage=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,heightImage);
		this.apiHostInfo = apiHostInfo;
		
	}

	private Context context;
	private List<Restaurant> listItems;
	private LayoutInflater listInflater;
	private int screenWidth;
	@Override
	public int getCount() {
		int count = 0;
		// Each row holds two restaurants, so 5 items give ceil(2.5) = 3 rows and 4 items give 2
		// rows.
		count = (int)Math.ceil(listItems.size()/2.0f);
		return count;
	}


	


	@Override
	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	 /**
	  * Fills one slot from a restaurant, or makes the slot INVISIBLE when the restaurant is null
	  * so the row keeps its two-column spacing. Each block runs inside its own try, so an
	  * exception is printed and the later blocks still run.
	  */
	 private void getItemView(LinearLayout layout,final Restaurant restaurant){
		if(restaurant != null){
			XCRoundImageViewByXfermode shop_info = null;
			try {
				ImageView shop_pic = (ImageView) layout.findViewById(R.id.shop_pic);
				shop_info = (XCRoundImageViewByXfermode) layout.findViewById(R.id.shop_info);//自定义图片view




				shop_info.setType(2);
				shop_info.setRoundBorderRadius(5);
				shop_info.setLayoutParams(lpImage);
				shop_info.setScaleType(ImageView.ScaleType.FIT_XY);


				String imageUrl=restaurant.getIcon();
				// With an icon, the URL is built from apiHostInfo's schema, host and context path
				// and loaded into both image views. Without one, both views are cleared so a
				// recycled slot doesn't show the previous restaurant's picture.
				if(imageUrl!=null){
						imageUrl = JSONTools.formatURL(imageUrl,apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath());
						BitmapShowHelper.show(context, shop_info, imageUrl);
						BitmapShowHelper.show(context, shop_pic, imageUrl);
				}else{
						shop_info.setImageDrawable(null);
						shop_pic.setImageDrawable(null);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				TextView shop_title = (TextView) layout.findViewById(R.id.shop_title);//title
				String name = restaurant.getName();
				// A null name writes an empty string, so a recycled slot drops its old title.
				if(name!=null){
					shop_title.setText(name);
				}else{
					shop_title.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			FrameLayout fl_ding  = (FrameLayout) layout.findViewById(R.id.can_ding_frame);//订
			FrameLayout fl_dian =  (FrameLayout) layout.findViewById(R.id.can_dian_frame);//点
			FrameLayout fl_pai  =  (FrameLayout) layout.findViewById(R.id.can_pai_frame);//排
			// Each badge shows only when its matching support flag is true, and GONE removes the
			// space it would take.
			if(restaurant.isSupportBookTable()){
				fl_ding.setVisibility(View.VISIBLE);
			}else{
				fl_ding.setVisibility(View.GONE);
			}
			if(restaurant.isSupportDishesOrder()){
				fl_dian.setVisibility(View.VISIBLE);
			}else{
				fl_dian.setVisibility(View.GONE);
			}
			if(restaurant.isSupportLineup()){
				fl_pai.setVisibility(View.VISIBLE);
			}else{
				fl_pai.setVisibility(View.GONE);
			}
			
			try {

				TextView shop_dec = (TextView) layout.findViewById(R.id.shop_dec);//description
				ImageView go_shop = (ImageView)layout.findViewById(R.id.go_shop_image);//去商户
				// The text and the click listener are reset first. A slot whose location is null,
				// empty or "[]" therefore keeps neither from its previous restaurant.
				shop_dec.setText("");
				go_shop.setOnClickListener(null);
				if(restaurant.getLocation()!=null){

					String Location = restaurant.getLocation();
					if(Location!=null&&!Location.equals("")){

						// For exactly "[]", the mall name from MallHelper is shown if there is
						// one, and no listener is set.
						if(Location.equals("[]")){
							if(MallHelper.getMall(context)!=null&&MallHelper.getMall(context).getName()!=null){
								shop_dec.setText(MallHelper.getMall(context).getName());
							}


						} else{
							// The first pattern is greedy and removes everything through the last
							// '['. The second removes everything from the first remaining ']'
							// onward. For example, "A[B]C" becomes "B]C" and then "B".
							shop_dec.setText(Location.replaceAll("^.*\\[", ""). replaceAll("].*", ""));
							go_shop.setOnClickListener(new CantingGoOnclickListener(context,restaurant));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {


				// The id is copied into a final local so the listener can capture it. Taps for
				// which FastClickUtil.isFastClick returns true do nothing. Any other tap puts the
				// id under key "id" in a Bundle and passes it as "bundle" to the chosen details
				// fragment.
				final int shopId = restaurant.getId();
				shop_info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!FastClickUtil.isFastClick()){
							getRestaurantId();
							if(isShop){
								Bundle bundle = new Bundle();
								bundle.putInt("id", shopId);
								ActivityStartHelper.goActivityWhickNestSomefragment(context, ShangHuDetailsFragment.class, v, "bundle", bundle);
							}else{
								Bundle bundle = new Bundle();
								bundle.putInt("id", shopId);
								ActivityStartHelper.goActivityWhickNestSomefragment(context, CanTingDetailsFragment.class, v, "bundle", bundle);
							}
						}
					}
				});
			
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			layout.setVisibility(View.VISIBLE);
		}else{
			layout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Collects the ids of non-null restaurants in list order. A null list gives an empty result,
	 * and an exception partway through returns the ids collected up to that point.
	 */
	private List<Integer> getRestaurantId(){
		List<Integer> ids = new ArrayList<>();
		try {
    		if(listItems!=null){
    		    for (Restaurant restaurant : listItems) {
    				if(restaurant!=null){
    					ids.add(restaurant.getId());
    				}
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listInflater.inflate(R.layout.fragmeng_meishi_list_item, null);
			viewHolder.ll_item1=(LinearLayout)convertView.findViewById(R.id.ll_item1);
			viewHolder.ll_item2=(LinearLayout)convertView.findViewById(R.id.ll_item2);
			convertView.setTag(viewHolder);//绑定ViewHolder对象
		}else {
			viewHolder = (ViewHolder)convertView.getTag();//取出ViewHolder对象
		}

		Restaurant shop = null;
		// Row p shows items 2p and 2p+1. An index past the end leaves shop null, which getItemView
		// turns into an INVISIBLE slot. Each slot has its own try, so a failure in the first slot
		// still lets the second be bound.
		int index = position*2;
		try {
			if(index < listItems.size()){
				shop = listItems.get(index);
			}
			//动态布局，1
			getItemView(viewHolder.ll_item1, shop);

		} catch (Exception e) {
			e.printStackTrace();
		}
		 // This reset ensures a missing second item can't reuse the first slot's restaurant.
		 shop = null;
		 index = position*2+1;
		try {
			if(index < listItems.size()){
				shop = listItems.get(index);
			}
			//动态布局，2
			getItemView(viewHolder.ll_item2, shop);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Holds both slot layouts of a row; they are looked up once for each inflated view and kept in
	 * its tag.
	 */
	public class ViewHolder {
		public LinearLayout ll_item1;
		public LinearLayout ll_item2;
	}
}
