/*
 * Shows one row per seckill session, each holding a nested list of that session's goods, and runs
 * a per-row countdown through EshopKillTimerHelper. The constructor keeps only sessions that have
 * goods and creates one timer helper for each kept session, so a position indexes both lists
 * alike. getView binds the nested adapter and schedules the row's timer to start one second later.
 * When a timer reports a start or end time, MySeckillTimeCallback gives the row's nested list a
 * fresh adapter.
 */
package com.bradetec.kingmo.adapter.eshop;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.EshopGoodSeckill;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.helper.EshopKillTimerHelper;

import java.util.ArrayList;
import java.util.List;

public class SecKillListAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater layoutInflater;
	List<EshopSecKill> list;
	APIHostInfo apiHostInfo;
	/**
	 * One helper per kept session, at the same index as that session in list.
	 */
	List<EshopKillTimerHelper> listKillTimerHelper;
	// Starts each row's timer a second after its bind; a row's pending start is dropped by its next bind.
	Handler startHandler = new Handler();

	public SecKillListAdapter(Context context, List<EshopSecKill> list,APIHostInfo apiHostInfo) {
		super();
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.apiHostInfo = apiHostInfo;
		dealList();
	}
	
	
	/**
	 * Drops null sessions and sessions whose goodsSkus is null or empty, then builds one timer
	 * helper per survivor. For example, with three sessions where the second has no skus, list
	 * becomes two long and position 1 is the third session. The result is a new ArrayList, so
	 * later changes to the caller's list do not reach this adapter.
	 */
	private void dealList() {
		List<EshopSecKill> listSeckills = new ArrayList<EshopSecKill>();
		if (list!=null && list.size() > 0) {
			for (EshopSecKill eshopSecKill :list) {
				if (eshopSecKill!=null) {
					if (eshopSecKill.getGoodsSkus()!=null && eshopSecKill.getGoodsSkus().size()>0) {
						listSeckills.add(eshopSecKill);
					}
				}
			}
		}
		list = listSeckills;
		listKillTimerHelper = new ArrayList<EshopKillTimerHelper>();
		if (list!=null && list.size() > 0) {//timer
			for (int i=0;i<list.size();i++) {
				listKillTimerHelper.add(new EshopKillTimerHelper(context));
			}
		}
	}

	/**
	 * Stops the timer of every helper, skipping null entries, and drops the starts still pending.
	 */
	public void stopTimer() {
		startHandler.removeCallbacksAndMessages(null);
		if (listKillTimerHelper!=null && listKillTimerHelper.size() > 0) {//timer
			
			for (EshopKillTimerHelper eshopKillTimerHelper :listKillTimerHelper) {
				if (eshopKillTimerHelper!=null) {
					eshopKillTimerHelper.stopTimer();
				}
			}
		}
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * timerHelper is the helper last started for this row view, kept so a later bind can stop it
	 * before the view shows another session.
	 */
	class ViewHolder {
		TextView tv_kill_name;
		GridView gv_seckills;
		ListView lv_seckills;
		LinearLayout ll_home_seckill;
		EshopKillTimerHelper timerHelper;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.fragment_seckill_item, null);
			holder = new ViewHolder();
			holder.gv_seckills = (GridView) convertView.findViewById(R.id.gv_seckills);
			holder.lv_seckills = (ListView) convertView.findViewById(R.id.lv_seckills_list);
			holder.ll_home_seckill = (LinearLayout) convertView.findViewById(R.id.ll_home_seckill);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The grid is always hidden; a session's goods are shown through lv_seckills.
		if (holder.gv_seckills!=null) {
			holder.gv_seckills.setVisibility(View.GONE);
		}
		final View timerParentView = convertView;
		final EshopSecKill eshopSecKill = list.get(position);
		if (eshopSecKill!=null) {
			List<EshopGoodSeckill> goodSeckillList = eshopSecKill.getGoodsSkus();
			final List<EshopGoodSeckill> finalGoodSeckillList = goodSeckillList;
			if (goodSeckillList!=null) {
				// A new nested adapter is built on every bind from this session's goods.
				BaseAdapter mAdapterSeckill = new GoodSecKillHorizontalAdapter(context, eshopSecKill, goodSeckillList, apiHostInfo);
				holder.lv_seckills.setAdapter(mAdapterSeckill);
			}
			final ViewHolder holderFinal = holder;
			final EshopKillTimerHelper eshopKillTimerHelper = listKillTimerHelper.get(position);
			// The row view's pending start and the helper it last ran (another position's, when the
			// view is recycled) are dropped, and this position's helper is stopped. It is started
			// again after 1000 ms.
			startHandler.removeCallbacksAndMessages(holderFinal);
			if (holderFinal.timerHelper != null) {
				holderFinal.timerHelper.stopTimer();
			}
			holderFinal.timerHelper = eshopKillTimerHelper;
			eshopKillTimerHelper.stopTimer();
			// holderFinal is the token, so removeCallbacksAndMessages(holderFinal) on the view's
			// next bind cancels this start if it has not run yet; the time is on the uptime clock,
			// as postAtTime needs.
			startHandler.postAtTime(new Runnable(){
				@Override
				public void run() {
					eshopKillTimerHelper.startTimer(eshopSecKill,timerParentView, new MySeckillTimeCallback(holderFinal,eshopSecKill,finalGoodSeckillList));
				}
			}, holderFinal, SystemClock.uptimeMillis() + 1000);
		}
		return convertView;
	}
	
	
	/**
	 * Holds the row's holder and session data so a timer event can rebuild that row's nested list.
	 */
	class MySeckillTimeCallback implements EshopKillTimerHelper.SeckillTimeCallback{
		ViewHolder holder;
		EshopSecKill eshopSecKill;
		List<EshopGoodSeckill> goodSeckillList;
		
		public MySeckillTimeCallback(ViewHolder holder, EshopSecKill eshopSecKill,
				List<EshopGoodSeckill> goodSeckillList) {
			super();
			this.holder = holder;
			this.eshopSecKill = eshopSecKill;
			this.goodSeckillList = goodSeckillList;
		}


		@Override
		public void atStartOrEndTime(long time) {
			
			// A new adapter built from the same session and goods replaces the old one, so every
			// nested row is bound again.
			BaseAdapter mAdapterSeckill = new GoodSecKillHorizontalAdapter(context, eshopSecKill, goodSeckillList, apiHostInfo);
			holder.lv_seckills.setAdapter(mAdapterSeckill);
		}
		
	}
	
}
