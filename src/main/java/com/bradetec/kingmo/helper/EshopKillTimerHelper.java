/*
 * Drives a once-per-second countdown for a sale, drawn into views found inside a view the caller
 * passes in. startTimer records the sale, measures how far the server clock is ahead of the
 * device, binds the views and draws once. A Handler then redraws every second until the sale has
 * ended or stopTimer removes the pending runnable. Each draw picks the phase (before start,
 * running, ended) from the corrected clock, fills the hint and the day, hour, minute and second
 * fields, and tells the optional callback when a start or end time is crossed.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.EshopSecKill;

public class EshopKillTimerHelper {
	Context context;
	long timestampServer;
	boolean stopFlag=false;
	boolean isStart=false;
	private EshopSecKill eshopSecKill;
	TextView tv_timer_hint;
	LinearLayout ll_timer, ll_day;
	TextView tv_timer_day, tv_timer_hour, tv_timer_minute, tv_timer_seconds;
	View innerView;
	SeckillTimeCallback callback;

	/**
	 * Created with no Looper argument, so it posts to the constructing thread's Looper and every
	 * redraw runs on that thread.
	 */
	private Handler timeHandler=new Handler();
	Runnable timeRunnable=new Runnable() {
		@Override
		public void run() {
			diff--;

			showSeckillTimer(eshopSecKill);
			// showSeckillTimer has just recomputed diff, so reposting goes on while time remains
			// to the next boundary and stops after the draw that finds the sale ended (diff 0).
			if(diff>0){
				timeHandler.postDelayed(this, 1000);
			}
		}
	};

	public EshopKillTimerHelper(Context context){
		this.context=context;
	}

	public void startTimer(EshopSecKill eshopSecKill, View adView){
		startTimer(eshopSecKill, adView, null);
	}

	/**
	 * After a draw, the milliseconds left to the next start or end boundary, or 0 once the sale is
	 * over.
	 */
	long diff=0;
	/**
	 * Server seconds minus device seconds, fixed at each start; e.g. server 1000 against device
	 * 990 gives 10, so a later device reading of 995 counts as 1005.
	 */
	private long xianduiTime;
	// Corrected second of the previous draw; -1 until the first draw after a start.
	private long lastNow=-1;
	public void startTimer(EshopSecKill eshopSecKill, View adView, SeckillTimeCallback callback){
		this.innerView=adView;
		this.callback=callback;
		stopFlag=false;
		isStart=true;

		this.eshopSecKill=eshopSecKill;
		this.timestampServer=eshopSecKill.getTimestamp();
		xianduiTime=timestampServer- System.currentTimeMillis()/1000;
		lastNow=-1;
		tv_timer_hint=(TextView) adView.findViewById(R.id.tv_timer_hint);
		ll_timer=(LinearLayout) adView.findViewById(R.id.ll_timer);
		ll_day=(LinearLayout) adView.findViewById(R.id.ll_day);
		tv_timer_day=(TextView) adView.findViewById(R.id.tv_timer_day);
		tv_timer_hour=(TextView) adView.findViewById(R.id.tv_timer_hour);
		tv_timer_minute=(TextView) adView.findViewById(R.id.tv_timer_minute);
		tv_timer_seconds=(TextView) adView.findViewById(R.id.tv_timer_seconds);


		showSeckillTimer(eshopSecKill);
		timeHandler.postDelayed(timeRunnable, 1000);
	}

	public boolean isStart() {
		return isStart;
	}

	public void setIsStart(boolean isStart) {
		this.isStart = isStart;
	}

	public void stopTimer(){
		stopFlag=true;
		isStart=false;
		timeHandler.removeCallbacks(timeRunnable);
	}

	private void showSeckillTimer(EshopSecKill eshopSecKill) {
		// Both are hidden first so every draw decides visibility afresh; a null sale leaves them
		// hidden.
		tv_timer_hint.setVisibility(View.GONE);
		ll_timer.setVisibility(View.GONE);
		if (eshopSecKill == null) {
			return;
		}

		long timeStart=eshopSecKill.getStartTime();
		long timeEnd=eshopSecKill.getEndTime();
		long now=System.currentTimeMillis()/1000;
		// A non-positive server timestamp means no correction, and the device clock is used as is.
		if (timestampServer > 0) {
			now += xianduiTime;
		}
		Log.d("", "now:"+(System.currentTimeMillis()/1000)+",server:"+now);
		long needTime=0;
		// Fires when the corrected second reaches or passes a boundary since the previous draw; the
		// first draw after a start checks its own second only.
		if (lastNow < 0) {
			lastNow = now - 1;
		}
		// Example with start 100: a first draw at now 100 fires, one at now 105 does not; a later
		// draw with lastNow 99 and now 101 still fires.
		if (((lastNow < timeStart && now >= timeStart) || (lastNow < timeEnd && now >= timeEnd)) && callback != null) {
			callback.atStartOrEndTime(now);
		}
		lastNow = now;

		if(now<timeStart){
			tv_timer_hint.setText(context.getString(R.string.string_qianggou_jukaishihaiyou));
			if(tv_timer_hint.getVisibility()==View.GONE){
				tv_timer_hint.setVisibility(View.VISIBLE);
			}
			needTime=timeStart;
		}
		else if(now>=timeStart && now<timeEnd){
			tv_timer_hint.setText(context.getString(R.string.string_qianggou_jujieshuhaiyou));
			if(tv_timer_hint.getVisibility()==View.GONE){
				tv_timer_hint.setVisibility(View.VISIBLE);
			}
			needTime=timeEnd;
		}
		else{
			tv_timer_hint.setText(context.getString(R.string.string_qianggou_yijieshu));
			if(tv_timer_hint.getVisibility()==View.GONE){
				tv_timer_hint.setVisibility(View.VISIBLE);
			}
		}

		if(needTime>0){
			ll_timer.setVisibility(View.VISIBLE);
			diff = needTime-now;
			if (diff < 0) {
				if (tv_timer_hint.getVisibility() == View.VISIBLE) {
					tv_timer_hint.setVisibility(View.GONE);
				}
				if (ll_timer.getVisibility() == View.VISIBLE) {
					ll_timer.setVisibility(View.GONE);
				}
			} else {
				// From here diff is in milliseconds; e.g. 90061 s left gives 1 day, 1 hour, 1
				// minute and 1 second, shown as 01 01 01 01.
				diff = diff * 1000;
				int days = (int) (diff / (1000 * 60 * 60 * 24));
				// The 1000L keeps the day product in long arithmetic; in int it would overflow
				// from 25 days, since 25 × 86,400,000 exceeds 2,147,483,647.
				int hours = (int) ((diff - days * (1000L * 60 * 60 * 24)) / (1000 * 60 * 60));
				int minutes = (int) ((diff - days * (1000L * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60));
				int seconds = (int) ((diff - days * (1000L * 60 * 60 * 24) - hours
						* (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000));
				if (days < 10) {
					if (days > 0) {
						ll_day.setVisibility(View.VISIBLE);
						tv_timer_day.setText("0" + days);
					} else {
						ll_day.setVisibility(View.GONE);
					}
				} else {
					ll_day.setVisibility(View.VISIBLE);
					tv_timer_day.setText("" + days);
				}
				if (hours < 10) {
					tv_timer_hour.setText("0" + hours);
				} else {
					tv_timer_hour.setText("" + hours);
				}
				if (minutes < 10) {
					tv_timer_minute.setText("0" + minutes);
				} else {
					tv_timer_minute.setText("" + minutes);
				}
				if (seconds < 10) {
					tv_timer_seconds.setText("0" + seconds);
				} else {
					tv_timer_seconds.setText("" + seconds);
				}
			}
		}else{
			this.diff=0;
		}
	}

	/**
	 * Receives the corrected second of the draw that reached or passed the sale's start or end.
	 */
	public interface SeckillTimeCallback{
		void atStartOrEndTime(long timeNow);
	}

}
