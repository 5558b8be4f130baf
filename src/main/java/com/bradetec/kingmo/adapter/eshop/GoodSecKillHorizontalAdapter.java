/*
 * Binds a list of timed-sale goods to horizontal rows, each showing image, name, specs, prices,
 * sold and remaining counts, and a state label. The constructor stores the goods list, the API
 * host used to build image URLs, and one EshopSecKill whose start and end times apply to every
 * row. getView reuses recycled rows through ViewHolder, then fills each section in its own try
 * block so one failing section leaves the rest rendered. Tapping the buy label calls
 * EshopKillHelper.skuKill, and tapping the row opens SeckillGoodsDeatilsFragment with the item
 * packed into a Bundle.
 */
package com.bradetec.kingmo.adapter.eshop;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.library.utils.ScreenUtils;

import java.util.List;

public class GoodSecKillHorizontalAdapter extends BaseAdapter{
	private Context context;					//运行上下文
	private List<EshopGoodSeckill> listItems;	//数据集合
	private LayoutInflater listInflater;		//视图容器
	private int screenWidth;			//设备的屏幕宽度
	APIHostInfo apiHostInfo;
	/**
	 * The sale whose start and end times, compared against the clock in seconds, choose every
	 * row's state label; it is also sent to the details screen.
	 */
	EshopSecKill eshopSecKill;
	public GoodSecKillHorizontalAdapter(Context context,EshopSecKill eshopSecKill,List<EshopGoodSeckill> listItems,APIHostInfo apiHostInfo) {
		this.context = context;			
		this.listItems = listItems;
		this.apiHostInfo=apiHostInfo;
		listInflater = LayoutInflater.from(context);	//创建视图容器并设置上下文
		screenWidth=(int) new ScreenUtils(context).getScreenWidth();	//获得设备的屏幕宽度
		this.eshopSecKill=eshopSecKill;
	}
	@Override
	public int getCount() {
		// The list is not null-checked, so the caller must pass a non-null list.
		int count =listItems.size() ;		//返回数据集合大小
		return count;
	}
	@Override
	public Object getItem(int arg0) {
		return listItems.get(arg0);			//根据位置获得对象
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only stays tied to an item while the list order
		// is unchanged.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// With no row to recycle, inflate one and look up every child once, keeping them in a
		// ViewHolder stored as the row's tag so recycled rows skip findViewById.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = listInflater.inflate(R.layout.fragment_goods_seckill_item_horizontal, null);	//获得视图
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);					//获得视图中的显示图片ImageView
			viewHolder.tv_discountprice = (TextView) convertView.findViewById(R.id.tv_discountprice);	//获得视图中的显示描述TextView
			viewHolder.tv_haisheng = (TextView) convertView.findViewById(R.id.tv_haisheng);				//获得视图中的显示描述TextView
			viewHolder.tv_mashangqiang = (TextView) convertView.findViewById(R.id.tv_mashangqiang);		//获得视图中的显示描述TextView
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);						//获得视图中的显示描述TextView
			viewHolder.tv_spec_name = (TextView)convertView.findViewById(R.id.tv_spec_name);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);					//获得视图中的显示描述TextView
			viewHolder.tv_yiqianggou = (TextView) convertView.findViewById(R.id.tv_yiqianggou);			//获得视图中的显示描述TextView
			viewHolder.tv_jijiangkaishi = (TextView) convertView.findViewById(R.id.tv_jijiangkaishi);	//获得视图中的显示描述TextView
			convertView.setTag(viewHolder);												//设置视图容器
		}else{			
			viewHolder = (ViewHolder) convertView.getTag();			//获取视图容器
		}		
		final EshopGoodSeckill eshopGoodSeckill=listItems.get(position);	//获取数据集合中的对象
		if(eshopGoodSeckill!=null){
			String icon=eshopGoodSeckill.getImage();
			if(icon!=null){
				// Relative image paths are resolved against the API host's schema, host and
				// context path before the image is loaded.
				icon=JSONTools.formatURL(icon, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath(), 360);
				BitmapShowHelper.showInListView(context,viewHolder.iv_icon, icon);
			}
			// Each section has its own try, so an exception such as a null goods only skips that
			// section.
			try {
				if(eshopGoodSeckill.getGoods()!=null){
					String titleString=eshopGoodSeckill.getGoods().getName();
					if(titleString!=null){
						viewHolder.tv_name.setText(titleString);								//设置显示描述
					}
				}		
			} catch (Exception e) {e.printStackTrace();}
			try {
				List<EshopSpecification> specificationList=eshopGoodSeckill.getSpecifications();
				if(specificationList!=null&&specificationList.size()>0){
					// Specs with a null entry, name or value are skipped; valid ones join as
					// name:value separated by "; ", e.g. Color:Red; Size:L.
					String spec="";
					for(EshopSpecification eshopSpecification:specificationList){
						if(eshopSpecification!=null&&eshopSpecification.getName()!=null&&eshopSpecification.getValue()!=null){
							if(!spec.equals("")){
								spec+="; "+eshopSpecification.getName()+":"+eshopSpecification.getValue();
							}else{
								spec+=eshopSpecification.getName()+":"+eshopSpecification.getValue();
							}
						}
					}
					viewHolder.tv_spec_name.setText(spec);
				}else{
					viewHolder.tv_spec_name.setText("");
				}
			} catch (Exception e2) {e2.printStackTrace();}
			try {
				// The large price shows the discount price when the item is discounted and has
				// one, otherwise the regular price, e.g. a discounted item at 59 with regular
				// price 99 shows 59 here.
				if(eshopGoodSeckill.isDiscount()&&eshopGoodSeckill.getDiscountPrice()!=null){
					viewHolder.tv_discountprice.setText(context.getString(R.string.money_unit)+eshopGoodSeckill.getDiscountPrice());	//设置显示描述
				}else if(eshopGoodSeckill.getPrice()!=null){
					viewHolder.tv_discountprice.setText(context.getString(R.string.money_unit)+eshopGoodSeckill.getPrice());
				}
			} catch (Exception e) {e.printStackTrace();}
			try {
				// The regular price appears struck through only when a discount price is shown
				// above it, so in the 59/99 example this label shows 99 crossed out.
				if(eshopGoodSeckill.isDiscount()&&eshopGoodSeckill.getDiscountPrice()!=null&&eshopGoodSeckill.getPrice()!=null){
					viewHolder.tv_price.setText(context.getString(R.string.money_unit)+eshopGoodSeckill.getPrice());			//设置显示描述
					// This is the original price, crossed out next to the discount price above.
					viewHolder.tv_price.setPaintFlags(viewHolder.tv_price.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);	//设置文字中间的横线
				}else{
					viewHolder.tv_price.setText("");
				}
			} catch (Exception e) {e.printStackTrace();}
			try {
				// Negative totals or stock become 0 and sold = total - stock is floored at 0, e.g.
				// total 100 and stock 30 show 70 sold and 30 left, while stock above total shows 0
				// sold.
				int totalCount=0,stockCount=0,getNumber=0;
				if(eshopGoodSeckill.getTotalNum()<0){
					totalCount=0;
				}else totalCount=eshopGoodSeckill.getTotalNum();
				
				if(eshopGoodSeckill.getStockNum()<0){
					stockCount=0;
				}else stockCount=eshopGoodSeckill.getStockNum();
				
				getNumber=totalCount-stockCount;
				if(getNumber<0){
					getNumber=0;
				}
				String yiqianggou=String.format(context.getString(R.string.fragment_seckill_yiqianggou),getNumber);
				viewHolder.tv_yiqianggou.setText(yiqianggou);
				String haisheng=String.format(context.getString(R.string.fragment_seckill_haisheng),stockCount);
				viewHolder.tv_haisheng.setText(haisheng);
					
				
				long startTime=eshopSecKill.getStartTime();
				long endTime=eshopSecKill.getEndTime();
				// Start and end times are compared in seconds, e.g. start 1000, end 2000 and now
				// 1500 is running; now 500 is before start; now 2000 or later is ended.
				long now=System.currentTimeMillis()/1000;
				if(startTime<=now&&endTime>now){//秒抢中
					// While running, only rows with stock left show the buy label, which starts
					// the purchase through EshopKillHelper for this item.
					if(stockCount>0){
						viewHolder.tv_jijiangkaishi.setVisibility(View.GONE);
						viewHolder.tv_mashangqiang.setVisibility(View.VISIBLE);
						viewHolder.tv_mashangqiang.setEnabled(true);
						viewHolder.tv_mashangqiang.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new EshopKillHelper(GoodSecKillHorizontalAdapter.this.context).skuKill(eshopGoodSeckill,v);
							}
						});
					}else{
						// Running but out of stock shows the sold-out text instead of the buy
						// label.
						viewHolder.tv_jijiangkaishi.setText(context.getString(R.string.fragment_seckill_yiqiangguang));
						viewHolder.tv_jijiangkaishi.setVisibility(View.VISIBLE);
						viewHolder.tv_mashangqiang.setVisibility(View.GONE);
						// Setting a listener makes the label clickable, so taps on it are taken by
						// this empty handler instead of reaching the row.
						viewHolder.tv_jijiangkaishi.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {			}
						});
					}
				}else if(startTime>now){//秒抢开始前
					// Before the start time the label shows the coming-soon text and the buy label
					// is hidden.
					viewHolder.tv_jijiangkaishi.setText(context.getString(R.string.fragment_seckill_jijiangkaishi));
					viewHolder.tv_jijiangkaishi.setVisibility(View.VISIBLE);
					viewHolder.tv_mashangqiang.setVisibility(View.GONE);
					viewHolder.tv_jijiangkaishi.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {			}
					});
				}else if(now>=endTime){//秒抢结束后
					// At or after the end time the label shows the ended text and the buy label is
					// hidden.
					viewHolder.tv_jijiangkaishi.setText(context.getString(R.string.fragment_seckill_yijiesu));
					viewHolder.tv_jijiangkaishi.setVisibility(View.VISIBLE);
					viewHolder.tv_mashangqiang.setVisibility(View.GONE);
					viewHolder.tv_jijiangkaishi.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {			}
					});
				}
			} catch (Exception e) {e.printStackTrace();}
			// A new listener is set on every bind so a recycled row always opens the item
			// currently shown in it.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Bundle bundle=new Bundle();
						// A null goods throws here; the exception is caught and printed, and no
						// screen opens.
						bundle.putInt("id", eshopGoodSeckill.getGoods().getId());
						bundle.putInt("skuId",eshopGoodSeckill.getId());
						bundle.putString("seckillUrl",eshopGoodSeckill.getSeckillUrl());
						bundle.putSerializable("eshopGoodSeckill", eshopGoodSeckill);
						bundle.putSerializable("eshopSecKill", eshopSecKill);
						// The whole Bundle is handed over under the key "bundle", with the details
						// fragment as the target.
						ActivityStartHelper.goActivityWhickNestSomefragment(context,SeckillGoodsDeatilsFragment.class,v,"bundle", bundle);
					} catch (Exception e) {e.printStackTrace();}
				}
			});
		}
		return convertView;
	}
	/**
	 * Caches a row's child views, looked up once at inflation and then reused on every later bind
	 * of that row.
	 */
	public class ViewHolder{
		public ImageView iv_icon;
		public TextView tv_name;
		public TextView tv_spec_name;
		public TextView tv_price;
		public TextView tv_discountprice;
		public TextView tv_yiqianggou;
		public TextView tv_haisheng;
		public TextView tv_jijiangkaishi;
		public TextView tv_mashangqiang;

	}

}
