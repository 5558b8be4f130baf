/*
 * Runs a once-a-second countdown for an EshopSecKill item as a chain of Handler messages. The
 * countdown fills the hour, minute and second views inside innerView. Each tick carries the item,
 * and showSeckillTimer recomputes the remaining time from the clock rather than counting down, so
 * late ticks do not drift. It counts to the start time before the sale, to the end time during it,
 * then shows an ended hint and stops. An optional callback hears when a tick crosses the start or
 * end second.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.EshopSecKill;

public class SeckillTimerHelper {

	Context context;

	/**
	 * Remaining countdown. showSeckillTimer stores it in milliseconds, and new ticks are scheduled
	 * only while it stays positive.
	 */
	long diff = 0;

	/**
	 * Time in seconds seen at the previous tick.
	 */
	long lastTickTime = 0;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates this
	 * helper, so that thread must have one.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With a non-null item, showSeckillTimer overwrites diff from the clock. The
				// decrement therefore only matters for a null item, where diff just counts down.
				diff--;

				showSeckillTimer((EshopSecKill) msg.obj);

				// Once the sale has ended, showSeckillTimer sets diff to 0, so no further tick is
				// scheduled.
				if (diff > 0) {
					Message message = handler.obtainMessage(1);
					message.obj = msg.obj;
					handler.sendMessageDelayed(message, 1000);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	View innerView;

	public SeckillTimerHelper(Context context) {
		super();
		this.context = context;
	}

	SeckillTimeCallback callback;

	public void startTimer(EshopSecKill item, View innerView) {
		startTimer(item, innerView, null);
	}

	/**
	 * Nothing is drawn until the first tick, one second later. Calling this again without
	 * stopTimer leaves the earlier message chain running alongside the new one.
	 */
	public void startTimer(EshopSecKill item, View innerView,
			SeckillTimeCallback callback) {
		this.innerView = innerView;

		this.callback = callback;

		// Seeds the previous-tick time, so a start or end second passed before the first tick
		// still fires the callback. Example: start 1000, called at 998, tick at 999, then the tick
		// at 1000 fires. A time already past at this call never fires.
		lastTickTime = System.currentTimeMillis() / 1000;

		Message message = handler.obtainMessage(1);
		message.obj = item;
		handler.sendMessageDelayed(message, 1000);
	}

	public void stopTimer() {
		// Each tick schedules the next, so removing pending messages ends the chain.
		handler.removeMessages(1);
	}

	private void showSeckillTimer(EshopSecKill item) {

		// 未开始时倒计时到开始时间，进行中时倒计时到结束时间

		TextView tv_timer_hint = (TextView) innerView
				.findViewById(R.id.tv_timer_hint);
		// The hint and the timer row are hidden first and shown again by the branches below, so
		// each stays visible only if this tick's state calls for it.
		tv_timer_hint.setVisibility(View.GONE);

		LinearLayout ll_timer = (LinearLayout) innerView
				.findViewById(R.id.ll_timer);
		ll_timer.setVisibility(View.GONE);

		TextView tv_timer_hour = (TextView) innerView
				.findViewById(R.id.tv_timer_hour);
		TextView tv_timer_minute = (TextView) innerView
				.findViewById(R.id.tv_timer_minute);
		TextView tv_timer_seconds = (TextView) innerView
				.findViewById(R.id.tv_timer_seconds);

		if (item != null) {

			long time1 = item.getStartTime();
			long time2 = item.getEndTime();

			long timeNow = System.currentTimeMillis() / 1000;

			long endTime = 0;

			// Fires when a tick reaches or passes the start or end second since the previous
			// tick.
			if ((lastTickTime < time1 && timeNow >= time1)
					|| (lastTickTime < time2 && timeNow >= time2)) {
				if (callback != null) {
					callback.atStartOrEndTime(timeNow);
				}
			}
			lastTickTime = timeNow;

			if (timeNow < time1) {

				// 即将开始
				tv_timer_hint.setText(context
						.getString(R.string.string_qianggou_jukaishihaiyou));

				if (tv_timer_hint.getVisibility() == View.GONE) {
					tv_timer_hint.setVisibility(View.VISIBLE);
				}

				endTime = time1;
			} else if (timeNow >= time1 && timeNow < time2) {

				// 即将结束

				tv_timer_hint.setText(context
						.getString(R.string.string_qianggou_jujieshuhaiyou));

				if (tv_timer_hint.getVisibility() == View.GONE) {
					tv_timer_hint.setVisibility(View.VISIBLE);
				}

				endTime = time2;
			} else {

				// 已结束
				tv_timer_hint.setText(context
						.getString(R.string.string_qianggou_yijieshu));

				if (tv_timer_hint.getVisibility() == View.GONE) {
					tv_timer_hint.setVisibility(View.VISIBLE);
				}
			}

			// endTime stays 0 only in the ended branch, which hides the timer row and zeroes diff
			// to end the ticking.
			if (endTime > 0) {

				ll_timer.setVisibility(View.VISIBLE);

				diff = endTime - timeNow;

				if (diff < 0) {
					if (tv_timer_hint.getVisibility() == View.VISIBLE) {
						tv_timer_hint.setVisibility(View.GONE);
					}

					if (ll_timer.getVisibility() == View.VISIBLE) {
						ll_timer.setVisibility(View.GONE);
					}

				} else {

					// Example: diff 3725s becomes 3725000ms, so hour 1, minute 2, second 5,
					// shown as 01:02:05.
					diff = diff * 1000;

					// Whole days stay in the hours, so a countdown of 25 hours shows hour 25.
					int hour = (int) (diff / (60 * 60 * 1000));
					int minute = (int) ((diff - hour * (60 * 60 * 1000L)) / (60 * 1000));
					int second = (int) ((diff - hour * (60 * 60 * 1000L) - minute * (60 * 1000)) / 1000);

					// Pads single digits to two characters. Larger hour values print with as many
					// digits as they have.
					if (hour < 10) {
						tv_timer_hour.setText("0" + hour);
					} else {
						tv_timer_hour.setText("" + hour);
					}

					if (minute < 10) {
						tv_timer_minute.setText("0" + minute);
					} else {
						tv_timer_minute.setText("" + minute);
					}

					if (second < 10) {
						tv_timer_seconds.setText("0" + second);
					} else {
						tv_timer_seconds.setText("" + second);
					}
				}
			} else {
				diff = 0;
			}
		}
	}

	/**
	 * Called with the current time in seconds when a tick reaches or passes the start or end second.
	 */
	public interface SeckillTimeCallback {
		public void atStartOrEndTime(long time);
	}
}
