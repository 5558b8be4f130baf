/*
 * Binds each goods item of one seckill session to a row showing image, name, joined
 * specifications, prices, sold and remaining counts, and an action area chosen from the session's
 * start and end times and the item's stock. Only while the session runs and stock is left does the
 * row show a buy button, which after a debounce, a login check and a VIP card check passes the
 * item to EshopKillHelper.skuKill. In every other case a label shows sold out, not started or
 * ended. Tapping the row opens the seckill goods detail fragment with the item and its session
 * passed in a Bundle.
 */
package com.bradetec.kingmo.adapter.eshop;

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
import com.bradetec.kingmo.bean.EshopGoodSeckill;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.bean.EshopSpecification;
import com.bradetec.kingmo.fragment.details.SeckillGoodsDeatilsFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.EshopKillHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;

import java.util.List;

public class SeckillGoodListadapter extends BaseAdapter{
	
	private Context context;
	private List<EshopGoodSeckill> listItems;
	private LayoutInflater listInflater;
	APIHostInfo apiHostInfo;
	private int screenWidth;
	/**
	 * The session shared by all rows; its start and end times decide every row's action area.
	 */
	EshopSecKill eshopSecKill;
	/**
	 * Created once and reused by each buy button's click.
	 */
	private LoginHelper mLoginHelper;

	
	/**
	 * The list is stored, not copied, and must be non-null, since getCount reads it directly.
	 */
	public SeckillGoodListadapter(Context context,EshopSecKill eshopSecKill, List<EshopGoodSeckill> listItems,APIHostInfo apiHostInfo) {
		this.context = context;
		this.listItems = listItems;
		this.apiHostInfo = apiHostInfo;
		listInflater = LayoutInflater.from(context);
		screenWidth = (int) new ScreenUtils(context).getScreenWidth();
		this.eshopSecKill = eshopSecKill;
		mLoginHelper = new LoginHelper(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listInflater.inflate(R.layout.fragment_goods_seckill_item_horizontal , null);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_discountprice = (TextView) convertView.findViewById(R.id.tv_discountprice);
			viewHolder.tv_haisheng = (TextView) convertView.findViewById(R.id.tv_haisheng);
			viewHolder.tv_mashangqiang = (TextView) convertView.findViewById(R.id.tv_mashangqiang);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_spec_name = (TextView) convertView.findViewById(R.id.tv_spec_name);
			viewHolder.tv_yiqianggou = (TextView) convertView.findViewById(R.id.tv_yiqianggou);
			viewHolder.tv_jijiangkaishi = (TextView) convertView.findViewById(R.id.tv_jijiangkaishi);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final EshopGoodSeckill eshopGoodSeckill = listItems.get(position);
		
		if (eshopGoodSeckill!=null) {
			String icon = eshopGoodSeckill.getImage();
			if (icon!=null) {
				icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(), apiHostInfo.getHost(),
						apiHostInfo.getContextPath(), 360);
				// The image path is turned into a full URL using the API host's schema, host and
				// context path.
				BitmapShowHelper.showInListView(context,viewHolder.iv_icon,icon);
			}
			// Each non-null item needs non-null goods, which is read here and again for prices and
			// for the row's click target.
			viewHolder.tv_name.setText(eshopGoodSeckill.getGoods().getName());
			try {
				List<EshopSpecification> specificationList = eshopGoodSeckill.getSpecifications();
				if (specificationList!=null && specificationList.size() > 0) {
					// Only specifications with both name and value are joined, as name:value
					// separated by "; ". For example, Color:Red; Size:M. With a null or empty list
					// the text is cleared.
					String spec = "" ;
					for (EshopSpecification eshopSpecification : specificationList) {
						if (eshopSpecification!=null) {
							if (eshopSpecification.getName() != null && eshopSpecification.getValue() != null) {
								if (!spec.equals("")) {
									spec += "; "+eshopSpecification.getName() + ":"+eshopSpecification.getValue();
								}else {
									spec += eshopSpecification.getName() + ":"+eshopSpecification.getValue();
								}
							}
						}
					}
					viewHolder.tv_spec_name.setText(spec);
				} else {
					viewHolder.tv_spec_name.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The goods' own prices only choose which of the item's prices shows: with a goods
			// discount price, the item's discount price; otherwise, with a goods price, the item's
			// price. For example, if the goods has a discount price and the item's discount price
			// is 59, the money unit plus 59 is shown.
			if (eshopGoodSeckill.getGoods().getDiscountPrice()!=null) {
				viewHolder.tv_discountprice.setText(context.getString(R.string.money_unit)+eshopGoodSeckill.getDiscountPrice());
			}else if (eshopGoodSeckill.getGoods().getPrice()!=null) {
				viewHolder.tv_discountprice.setText(context.getString(R.string.money_unit)+eshopGoodSeckill.getPrice());
			}
			try {
				// The item's price is shown struck through only when the goods has both prices;
				// otherwise the text is cleared.
				if (eshopGoodSeckill.getGoods().getDiscountPrice()!=null && eshopGoodSeckill.getGoods().getPrice()!=null) {
					viewHolder.tv_price.setText(context.getString(R.string.money_unit)+eshopGoodSeckill.getPrice());
					viewHolder.tv_price.setPaintFlags(viewHolder.tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
					
				} else {
					viewHolder.tv_price.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Negative counts are taken as zero, and sold is total minus stock, floored at
				// zero. For example, total 50 and stock 12 give sold 38; total 10 and stock -3
				// give stock 0 and sold 10; total 5 and stock 8 give sold 0.
				int totalCount = eshopGoodSeckill.getTotalNum()<0?0:eshopGoodSeckill.getTotalNum();
				int stockCount = eshopGoodSeckill.getStockNum()<0? 0: eshopGoodSeckill.getStockNum();
				int getNumber = totalCount-stockCount;
				if (getNumber < 0) {
					getNumber = 0;
				}
				String yiqianggou = String.format(context.getString(R.string.fragment_seckill_yiqianggou),getNumber);
				viewHolder.tv_yiqianggou.setText(yiqianggou+"");;
				String haisheng = String.format(context.getString(R.string.fragment_seckill_haisheng),stockCount);
				viewHolder.tv_haisheng.setText(haisheng+"");;
				
				long startTime = eshopSecKill.getStartTime();
				long endTime = eshopSecKill.getEndTime();
				// now is in seconds, so the session's start and end times are compared as epoch
				// seconds; for example, start 1000, end 4600 and now 2000 fall in the running
				// window.
				long now = System.currentTimeMillis()/1000;
				if(startTime <= now && endTime > now){//秒杀活动已经开始了，结束时间还没到
					if (stockCount > 0) {
						viewHolder.tv_jijiangkaishi.setVisibility(View.GONE);
						viewHolder.tv_mashangqiang.setVisibility(View.VISIBLE);
						viewHolder.tv_mashangqiang.setEnabled(true);
						
						// Set on every bind so the click acts on this position's item.
						viewHolder.tv_mashangqiang.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!FastClickUtil.isFastClick()) {
									// Both the login check and the VIP card check must pass before
									// the kill request is made.
									if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
										if (mLoginHelper.isVipCardBound(true)) {
											EshopKillHelper eshopKillHelper = new EshopKillHelper(context);
											eshopKillHelper.skuKill(eshopGoodSeckill,v);
										}
									}
								}
							}
						});
					}else {
						viewHolder.tv_jijiangkaishi.setText(context.getString(R.string.fragment_seckill_yiqiangguang));
						viewHolder.tv_jijiangkaishi.setVisibility(View.VISIBLE);
						viewHolder.tv_mashangqiang.setVisibility(View.GONE);
						// The empty listener makes the label clickable, so a tap on it is taken by
						// the label rather than opening the row's details.
						viewHolder.tv_jijiangkaishi.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
					}
				}else if(startTime > now){
					viewHolder.tv_jijiangkaishi.setText(context.getString(R.string.fragment_seckill_jijiangkaishi));
					viewHolder.tv_jijiangkaishi.setVisibility(View.VISIBLE);
					viewHolder.tv_mashangqiang.setVisibility(View.GONE);
					viewHolder.tv_jijiangkaishi.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}else if(now >= endTime){//已经结束
					// Reached only when start is at or before now and now is at or after end, so
					// the three branches cover every time.
					viewHolder.tv_jijiangkaishi.setText(context.getString(R.string.fragment_seckill_yijiesu));
					viewHolder.tv_jijiangkaishi.setVisibility(View.VISIBLE);
					viewHolder.tv_mashangqiang.setVisibility(View.GONE);
					viewHolder.tv_jijiangkaishi.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The goods id is captured for the detail page, separate from the item's own id sent
			// as skuId.
			final int id = eshopGoodSeckill.getGoods().getId();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail fragment receives the goods id, the item's id as skuId, its
					// seckill URL, and both the item and its session as Serializable extras, all
					// under the "bundle" key.
					Bundle bundle = new Bundle();
					bundle.putInt("id", id);
					bundle.putInt("skuId", eshopGoodSeckill.getId());
					bundle.putString("seckillUrl", eshopGoodSeckill.getSeckillUrl());
					bundle.putSerializable("eshopGoodSeckill", eshopGoodSeckill);
					bundle.putSerializable("eshopSecKill", eshopSecKill);
					ActivityStartHelper.goActivityWhickNestSomefragment(context,SeckillGoodsDeatilsFragment.class,v,"bundle",bundle);
				}
			});
		}
		return convertView;
	}


    public class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_discountprice;
		public TextView tv_yiqianggou;
		public TextView tv_haisheng;
		public TextView tv_mashangqiang;
		public TextView tv_jijiangkaishi;
		public TextView tv_spec_name;
	}
}
