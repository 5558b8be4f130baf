/*
 * Binds a list of GiftSuit items to rows of a standard Android list, reusing inflated rows through
 * a ViewHolder kept as the view tag. Each row shows the suit's icon, name, total credit and a
 * struck-through original credit. Icon URLs are built from the schema, host and context path held
 * in the APIHostInfo. Tapping the add-cart text passes the suit id to JiFenShangChengHelper, and
 * tapping anywhere else on the row opens ZuHeDuiDetailFragment with that id in a Bundle.
 */
package com.bradetec.kingmo.adapter.jifen;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.GiftSuit;
import com.bradetec.kingmo.fragment.jifen.ZuHeDuiDetailFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.JiFenShangChengHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;

import java.util.List;

public class ZuHeDuiAdapter extends BaseAdapter {
	private Context context;
	private List<GiftSuit> listItems;
	private LayoutInflater listInflater;
	/**
	 * Supplies schema, host and context path for every icon URL; if it is null, the icon step
	 * fails inside its own catch and the other fields still bind.
	 */
	private APIHostInfo apiHostInfo;
	
	public ZuHeDuiAdapter(Context context, List<GiftSuit> listItems, APIHostInfo apiHostInfo){
		this.context = context;
		this.listItems = listItems;
		listInflater = LayoutInflater.from(context);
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
		// The list position doubles as the row id, so an id follows the position rather than the
		// GiftSuit when the list is reordered.
		return position;
	}

	
	/**
	 * Caches a row's child views so a recycled row skips findViewById; one is created per inflated
	 * row and stored with setTag.
	 */
	public class ViewHolder {
		View v_margintop;
		ImageView iv_suit_icon;
		TextView tv_suit_title;
		TextView tv_suit_yuanxujifen;
		TextView tv_suit_jifen;
		TextView tv_suit_addcart;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listInflater.inflate(R.layout.fragment_jifenshangcheng_zuhedui_item, null);
			viewHolder.v_margintop = convertView.findViewById(R.id.v_margintop);
			viewHolder.v_margintop.setVisibility(View.VISIBLE);
			viewHolder.tv_suit_title = (TextView) convertView.findViewById(R.id.tv_suit_title);
			viewHolder.iv_suit_icon = (ImageView) convertView.findViewById(R.id.iv_suit_icon);
			viewHolder.tv_suit_yuanxujifen = (TextView) convertView.findViewById(R.id.tv_suit_yuanxujifen);
			viewHolder.tv_suit_jifen = (TextView) convertView.findViewById(R.id.tv_suit_jifen);
			viewHolder.tv_suit_addcart = (TextView) convertView.findViewById(R.id.tv_suit_addcart);
			
			// setPaintFlags replaces the whole flag set, so anti-aliasing is switched back on
			// afterwards; both settings stay on the view through recycling, so they are applied
			// only once per inflated row.
			viewHolder.tv_suit_yuanxujifen.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			viewHolder.tv_suit_yuanxujifen.getPaint().setAntiAlias(true);
			
			convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

		// Each field is filled in its own try, so a failure in one leaves the others intact. A
		// null field value skips its setter, which leaves whatever a recycled row showed before.
		try{
			GiftSuit giftSuit = listItems.get(position);
			if(giftSuit != null){
				try{
					String icon = giftSuit.getIcon();
					if(icon != null){
						icon = JSONTools.formatURL(icon,
								apiHostInfo.getSchema(),
								apiHostInfo.getHost(),
								apiHostInfo.getContextPath(), 480);
						BitmapShowHelper.showInListView(context, viewHolder.iv_suit_icon, icon);
					}
				}catch(Exception e){e.printStackTrace();}
				try{
					String name = giftSuit.getName();
					if(name != null)viewHolder.tv_suit_title.setText(name);
				}catch(Exception e){e.printStackTrace();}
				try{
					String jifen = giftSuit.getTotalCredit();
					if(jifen != null)viewHolder.tv_suit_jifen.setText(jifen);
				}catch(Exception e){e.printStackTrace();}
				try{
					String originalCredit = giftSuit.getOriginalCredit();
					if(originalCredit != null)viewHolder.tv_suit_yuanxujifen.setText(context.getString(R.string.fragment_jifenshangcheng_yuanxujifen) + originalCredit);
				}catch(Exception e){e.printStackTrace();}
				// Both listeners are set on every bind, not only at inflation, so a recycled row
				// always acts on the id of the item now at this position.
				final int id = giftSuit.getId(); 
				viewHolder.tv_suit_addcart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JiFenShangChengHelper jiFenShangChengHelper=new JiFenShangChengHelper(context);
						// Passes the suit id and 1 to the helper, with a new helper built for each
						// tap.
						jiFenShangChengHelper.addSuitToCart(id, 1);
					}
				});
				//跳转组合对详情
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The suit id goes under the key "id" inside a Bundle that is handed over
						// under the name "bundle", together with the tapped view.
						String bundleName = "bundle";
						Bundle bundle = new Bundle();
						bundle.putInt("id", id);
						ActivityStartHelper.goActivityWhickNestSomefragment(context, ZuHeDuiDetailFragment.class, v, bundleName, bundle);
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
}
