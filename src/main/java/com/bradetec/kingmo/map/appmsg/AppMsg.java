/*
 * Shows banner messages pinned to the top of an Activity's content view, one at a time, from one
 * static queue shared by all messages. All queue and view work is posted to a main-looper Handler,
 * so show, cancel and cancelAll may be called from any thread and run in call order. The head of
 * the queue is the message on screen: display adds its view and schedules mHideRunnable, whose
 * cancel removes the view and displays the next head. cancelAll detaches every queued view without
 * the out animation and empties the queue.
 */
package com.bradetec.kingmo.map.appmsg;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * 显示在 Activity 顶部的提示条（类似 Toast，但属于当前 Activity）。
 * 提示按 show 的顺序排队，一条消失后显示下一条；cancelAll 清空队列并移除正在显示的一条。
 */
public class AppMsg {

	/**
	 * Durations in milliseconds, used as the postDelayed delay when a message is displayed.
	 */
	public static final int LENGTH_SHORT = 3000;
	public static final int LENGTH_LONG = 5000;

	/**
	 * Default style: the short duration with a platform color resource, which makeText hands to
	 * setBackgroundResource.
	 */
	public static final Style STYLE_INFO = new Style(LENGTH_SHORT, android.R.color.holo_blue_light);

	/**
	 * Waiting and showing messages, touched only inside runnables on the main looper; the first
	 * element is the one on screen.
	 */
	private static final LinkedList<AppMsg> sQueue = new LinkedList<AppMsg>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final Activity mActivity;
	private final View mView;
	private int mDuration;
	private int mInAnimation;
	private int mOutAnimation;
	/**
	 * Set by display and cleared by remove, so removing a message twice, or before it was
	 * displayed, skips the view work.
	 */
	private boolean mShowing;

	/**
	 * Scheduled with the message's duration once it is displayed; remove unschedules it so a
	 * message cancelled early is not cancelled again later.
	 */
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	private AppMsg(Activity activity, View view, int duration) {
		mActivity = activity;
		mView = view;
		mDuration = duration;
	}

	/**
	 * Builds a centered white TextView with 12 dp padding, e.g. 24 px at density 2.0.
	 */
	public static AppMsg makeText(Activity context, CharSequence text, Style style) {
		TextView view = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setText(text);
		view.setBackgroundResource(style.background);
		return new AppMsg(context, view, style.duration);
	}

	/**
	 * 用自定义布局显示，布局里需有 id 为 android.R.id.message 的 TextView 显示文字
	 */
	public static AppMsg makeText(Activity context, CharSequence text, Style style, int layoutId) {
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		view.setBackgroundResource(style.background);
		// A layout without that id is still shown, only without the text.
		TextView message = (TextView) view.findViewById(android.R.id.message);
		if (message != null) {
			message.setText(text);
		}
		return new AppMsg(context, view, style.duration);
	}

	/**
	 * Animation resource ids; 0, the default, means no animation.
	 */
	public void setAnimation(int inAnimation, int outAnimation) {
		mInAnimation = inAnimation;
		mOutAnimation = outAnimation;
	}

	/**
	 * Only read when display schedules the hide, so it affects only a message not yet displayed.
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	public View getView() {
		return mView;
	}

	/**
	 * Appends on the main thread and displays at once only when the queue was empty; otherwise the
	 * cancel of the message ahead displays it later.
	 */
	public void show() {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				sQueue.add(AppMsg.this);
				if (sQueue.size() == 1) {
					display();
				}
			}
		});
	}

	/**
	 * 移除本条提示；正在显示的被移除后显示队列中的下一条
	 */
	public void cancel() {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked before removal because only removing the displayed head should start the
				// next message.
				boolean wasFirst = !sQueue.isEmpty() && sQueue.getFirst() == AppMsg.this;
				sQueue.remove(AppMsg.this);
				remove(true);
				if (wasFirst && !sQueue.isEmpty()) {
					sQueue.getFirst().display();
				}
			}
		});
	}

	/**
	 * Views are detached at once even when an out animation is set, and no next message is
	 * displayed.
	 */
	public static void cancelAll() {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				for (AppMsg msg : sQueue) {
					msg.remove(false);
				}
				sQueue.clear();
			}
		});
	}

	private void display() {
		// A finishing Activity's message is dropped and the next head, which may belong to another
		// Activity, is tried in its place.
		if (mActivity.isFinishing()) {
			sQueue.remove(this);
			if (!sQueue.isEmpty()) {
				sQueue.getFirst().display();
			}
			return;
		}
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		// The view is only added when it has no parent, so it is never added twice.
		if (mView.getParent() == null) {
			content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		if (mInAnimation != 0) {
			mView.startAnimation(AnimationUtils.loadAnimation(mActivity, mInAnimation));
		}
		mShowing = true;
		sHandler.postDelayed(mHideRunnable, mDuration);
	}

	private void remove(boolean animate) {
		// The pending hide is unscheduled first, whether or not the message is showing.
		sHandler.removeCallbacks(mHideRunnable);
		if (!mShowing) {
			return;
		}
		mShowing = false;
		final ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent == null) {
			return;
		}
		// With an out animation the view stays until the animation's duration has passed, then a
		// delayed runnable detaches it from the parent captured here.
		if (animate && mOutAnimation != 0) {
			Animation out = AnimationUtils.loadAnimation(mActivity, mOutAnimation);
			mView.startAnimation(out);
			sHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					parent.removeView(mView);
				}
			}, out.getDuration());
		} else {
			parent.removeView(mView);
		}
	}

	/**
	 * 提示条的显示时长（毫秒）和背景（颜色或 drawable 资源）
	 */
	public static class Style {
		/**
		 * Duration in milliseconds and a background resource id passed to setBackgroundResource.
		 */
		private final int duration;
		private final int background;

		public Style(int duration, int background) {
			this.duration = duration;
			this.background = background;
		}
	}
}
