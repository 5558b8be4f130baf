/*
 * Hands one WebView's touch gesture over to this frame so that, once a finger moves, the frame
 * claims the gesture and passes each move to that WebView. preventParentTouchEvent records the
 * target. onInterceptTouchEvent claims the stream on the first move. onTouchEvent forwards the
 * moves. On any other action it clears the WebView's cancel flag, delivers the event and forgets
 * the target, so each registration lasts for one gesture.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 拦截移动事件并转发给指定的WebView
 *
 */
public class ParentViewOnViewPager extends FrameLayout {
	private MineWebView mDispatchWebView;

	public ParentViewOnViewPager(Context context) {
		super(context);
	}

	public ParentViewOnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParentViewOnViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * 设置接收后续触摸事件的WebView
	 */
	public void preventParentTouchEvent(WebView webview) {
		// The argument must really be a MineWebView, or this cast throws ClassCastException.
		mDispatchWebView = (MineWebView)webview;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if(mDispatchWebView!=null){
				// Returning true makes the framework send the child a cancel and route the rest of
				// the gesture to onTouchEvent here, so the WebView's flag is set first.
				mDispatchWebView.ignoreTouchCancel(true);
				return true;
			}else{
				return false;
			}
		default:
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mDispatchWebView!=null){
			switch (event.getAction()) { 
			case MotionEvent.ACTION_MOVE:
				mDispatchWebView.onTouchEvent(event); 
				break;
			default:
				mDispatchWebView.ignoreTouchCancel(false);
				mDispatchWebView.onTouchEvent(event); 
				mDispatchWebView=null;
				break;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
