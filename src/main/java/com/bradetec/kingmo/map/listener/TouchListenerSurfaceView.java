/*
 * Turns raw touch events on a surface into drag, pinch-zoom and tap gestures and forwards them to
 * an ITouchCallback. A one-finger down enters DRAG. A second finger at least 10 px away switches
 * to ZOOM. Lifting a secondary finger returns to NONE, so a drag does not resume after a pinch.
 * The zoom scale accumulates in this listener across gestures and is clamped to MapFragment's
 * minimum and maximum.
 */
package com.bradetec.kingmo.map.listener;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.bradetec.kingmo.map.activity.MapFragment;
import com.bradetec.kingmo.map.callback.ITouchCallback;
import com.bradetec.kingmo.map.helper.L;

import java.util.Date;

public class TouchListenerSurfaceView implements View.OnTouchListener {

	/**
	 * Running zoom factor, seeded by the caller and multiplied by each pinch step.
	 */
	private float mCurrentScale = 1;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * One of NONE, DRAG or ZOOM; decides what ACTION_MOVE does and whether ACTION_UP may count as
	 * a tap.
	 */
	private int mStatus = NONE; // 标志

	private PointF mStartPoint = new PointF();
	private PointF mDragPoint = new PointF();
	private PointF mEndPoint = new PointF();

	/**
	 * Finger spacing at the last applied zoom step, not at gesture start; each step takes its
	 * ratio against this.
	 */
	private float mStartDistance = 0;

	private long mStartClickTime = 0;

	private PointF mRotatePointStart = new PointF();
	private PointF mRotatePointEnd = new PointF();

	/**
	 * Zoom updates are throttled to at most one per 150 ms.
	 */
	private final int ZOOM_TIME_DURATION = 150;
	private long ZOOM_TIME_PRE = 0;
	private final String TAG = "TouchListenerSurfaceView";

	SurfaceView surfaceView;
	Context context;
	ITouchCallback callback;

	public TouchListenerSurfaceView(Context context, SurfaceView surfaceView,
			ITouchCallback callBack, float currentScale) {

		this.context = context;
		this.surfaceView = surfaceView;
		this.callback = callBack;
		this.mCurrentScale = currentScale;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Masking strips the pointer-index bits so that secondary-finger events match POINTER_DOWN
		// and POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:

			float distance = spacing(event);
			// Fingers closer than 10 px leave the state unchanged, which keeps a near-zero divisor
			// out of the zoom ratio.
			if (distance > 10f) {

				mStatus = ZOOM;
				mStartDistance = distance;
			}

			try {
				// Records the second finger as the rotation reference; any error is logged and
				// ignored.
				mRotatePointStart.set(
						event.getX(event.getPointerId(1)),
						event.getY(event.getPointerId(1)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case MotionEvent.ACTION_POINTER_UP:

			callback.touchEnd();
			// With status NONE, the remaining finger neither drags nor zooms until a fresh
			// ACTION_DOWN.
			mStatus = NONE;
			mRotatePointEnd.set(event.getX(), event.getY());

			break;
		case MotionEvent.ACTION_DOWN:

			callback.touchStart();

			mStartPoint.set(event.getX(), event.getY());
			// This briefly aliases mStartPoint, but dragAction replaces mDragPoint with a new
			// object, so mStartPoint keeps the down position for tap detection.
			mDragPoint = mStartPoint;

			L.i(TAG, "Drag down" + mStartPoint.x + ","
					+ mStartPoint.y);
			mStatus = DRAG;
			mStartClickTime = new Date().getTime();

			break;
		case MotionEvent.ACTION_MOVE:

			callback.touchStart();

			if (mStatus == DRAG) {
				dragAction(event);
				L.i(TAG, "Drag move:" + event.getX() + ","
						+ event.getY());

			} else if (mStatus == ZOOM && event.getPointerCount() != 1) {
				zoomAcition(event);
			}
			break;
		case MotionEvent.ACTION_UP:

			callback.touchEnd();

			callback.finishDrag();

			long mEndClickTime = new Date().getTime();

			mEndPoint.set(event.getX(), event.getY());

			// A tap is a DRAG lasting under 300 ms that moved under 10 px on each axis. For
			// example, down at (100,100) and up at (106,95) after 200 ms reports a click at
			// (100,100).
			if (mEndClickTime - mStartClickTime < 300) {
				if (mStatus == DRAG) {

					if (Math.abs(mEndPoint.x - mStartPoint.x) < 10
							&& Math.abs(mEndPoint.y - mStartPoint.y) < 10) {

						callback.clickFuntion(mStartPoint.x, mStartPoint.y);
					}
				}
			}

			break;

		}

		return true;
	}

	/**
	 * Uses the law of cosines to find the angle, at the first finger's current position, between
	 * the stored reference point and the second finger's current position. The angle in degrees is
	 * divided by 20, and the sign depends on whether the reference lies right of the second
	 * finger.
	 */
	private void rotateAcition(MotionEvent event) {
		/**设置旋转手势*/
		try {

			float x1 = event.getX(event.getPointerId(0));
			float y1 = event.getY(event.getPointerId(0));

			float x2 = mRotatePointStart.x;
			float y2 = mRotatePointStart.y;

			// If the first finger sits exactly on the reference, the triangle collapses, so the
			// original down point is used instead.
			if (x1 == x2 && y1 == y2) {
				x2 = mStartPoint.x;
				y2 = mStartPoint.y;
			}

			float x3 = event.getX(event.getPointerId(1));
			float y3 = event.getY(event.getPointerId(1));

			/** 判定是否旋转--Start**/

			double a = Math.sqrt((x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3));
			double b = Math.sqrt((x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3));
			double c = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));

			double cosA = (b * b + c * c - a * a) / (2 * b * c);

			double arcA = Math.acos(cosA);

			// For example, a 60° angle gives 3, which is negated if x2 > x3 and set to 0 if they
			// are equal.
			double angleA = 180 * arcA / Math.PI / 20;

			if (x2 > x3) {
				angleA = 0 - angleA;

			} else if (x2 == x3) {

				angleA = 0;
			}

			callback.rotate(angleA);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Distance between pointers 0 and 1, so (0,0) and (30,40) give 50; needs at least two
	 * pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 拖动刷新
	private void dragAction(MotionEvent e) {

		PointF currentPoint = new PointF();
		currentPoint.set(e.getX(), e.getY());

		// Offsets are from the previous move rather than the down point, so the callback receives
		// increments; coordinates are truncated to int before subtracting.
		int offsetX = (int) currentPoint.x - (int) mDragPoint.x;
		int offsetY = (int) currentPoint.y - (int) mDragPoint.y;

		mDragPoint = currentPoint;

		callback.updateDrag(offsetX, offsetY);

	}

	// 缩放刷新
	private void zoomAcition(MotionEvent event) {

		long zoom_time_now = new Date().getTime();

		if (zoom_time_now - ZOOM_TIME_PRE >= ZOOM_TIME_DURATION) {

			ZOOM_TIME_PRE = zoom_time_now;

			float newDist = spacing(event);

			// The ratio is taken against the previous step's spacing, so going from 100 px to 120
			// px multiplies the scale by 1.2. Resetting the base makes successive steps compound
			// instead of reapplying the whole change.
			float scale = newDist / mStartDistance;
			mStartDistance = newDist;

			mCurrentScale *= scale;
			if (mCurrentScale >= MapFragment.MAX_ZOOM_SCALE)
				mCurrentScale = MapFragment.MAX_ZOOM_SCALE;
			if (mCurrentScale <= MapFragment.MIN_ZOOM_SCALE)
				mCurrentScale = MapFragment.MIN_ZOOM_SCALE;

			float xx1 = event.getX(0);
			float yy1 = event.getY(0);
			float xx2 = event.getX(1);
			float yy2 = event.getY(1);

			// Zoom is centred on the midpoint between the two fingers.
			float pointx = xx1 + (xx2 - xx1) / 2;
			float pointy = yy1 + (yy2 - yy1) / 2;

			callback.updateZoom(mCurrentScale, pointx, pointy);

		}

	}

}
