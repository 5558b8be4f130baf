/*
 * Animates a small round copy of a bitmap flying from a start view to a target view inside the
 * same FrameLayout. The constructor finds and measures the target once. setStartView must be
 * called before move. Each move measures the start view anew, adds a 20 dp image centred on it,
 * and drives it toward the target with an 800 ms ValueAnimator. When the animation ends, the image
 * is removed and the start view is made clickable again.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradetec.kingmo.view.XCRoundImageViewByXfermode;
import com.bradetec.library.utils.UnitUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class MoveImageaHelper {

    private Context context;
    private View startView;

    private FrameLayout parentView;
    private View targetView;
    private Rect targetRect;
    private Rect startRect;

    /**
     * parentView must be a FrameLayout, because the cast sits outside the try and throws
     * otherwise. If finding or measuring the target fails, targetRect stays null and every later
     * move does nothing. The target's position is taken once, as laid out at construction.
     */
    public MoveImageaHelper(Context context, View parentView, int targetViewId) {
        this.context = context;
        this.parentView = (FrameLayout) parentView;
        try {
            targetView = parentView.findViewById(targetViewId);
            targetRect = ViewUtils.getLocationInView(parentView, targetView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until setStartView has been called and the target was measured.
     */
    public void move(Bitmap bitmap, int left, int top) {
        if (startView != null) {
            if (targetRect != null) {
                startRect = ViewUtils.getLocationInView(parentView, startView);
                final XCRoundImageViewByXfermode imageView = new XCRoundImageViewByXfermode(context);
                imageView.setType(1);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UnitUtil.dip2px(context, 20), UnitUtil.dip2px(context, 20));
                // Centres the 20 dp square on the start view. If 20 dp is 40 px and the start rect
                // spans left 100 to right 300, startX = 100 + (200 - 40) / 2 = 180; startY works
                // the same way vertically.
                int startX = startRect.left + (startRect.right - startRect.left - UnitUtil.dip2px(context, 20)) / 2;
                int startY = startRect.top + (startRect.bottom - startRect.top - UnitUtil.dip2px(context, 20)) / 2;
                params.setMargins(startX, startY, 0, 0);
                imageView.setImageBitmap(bitmap);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                parentView.addView(imageView);

                PointF point1 = new PointF(startX, startY);
                PointF point2 = new PointF(targetRect.left + (startRect.right - startRect.left - UnitUtil.dip2px(context, 20)) / 2, targetRect.top + (startRect.bottom - startRect.top - UnitUtil.dip2px(context, 20)) / 2);
                // The start and end points also serve as the curve's two control points. With P1 =
                // P0 and P2 = P3, the Bézier formula reduces to the straight line between them,
                // traced at an uneven pace.
                BeizerEvaluator evaluator = new BeizerEvaluator(point1, point2);
                ValueAnimator valueAnimator = ValueAnimator.ofObject(evaluator, new PointF(startX, startY), new PointF(targetRect.left + (startRect.right - startRect.left - UnitUtil.dip2px(context, 20)) / 2, targetRect.top + (startRect.bottom - startRect.top - UnitUtil.dip2px(context, 20)) / 2));
                valueAnimator.addUpdateListener(new BezierListenr(imageView));
                // AccelerateInterpolator makes the image start slowly and speed up toward the
                // target.
                valueAnimator.setInterpolator(new AccelerateInterpolator());
                valueAnimator.setTarget(imageView);
                valueAnimator.setDuration(800);
                valueAnimator.start();
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing the image here keeps repeated moves from piling up views in
                        // parentView.
                        parentView.removeView(imageView);
                        startView.setClickable(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }

    public void setStartView(View startView) {
        this.startView = startView;
    }

    /**
     * Evaluates a cubic Bézier point, B(t) = (1-t)³P0 + 3(1-t)²t·P1 + 3(1-t)t²·P2 + t³P3. P0 and
     * P3 come from the animator's start and end values, and P1 and P2 from the constructor.
     * Example: at t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125.
     */
    private class BeizerEvaluator implements TypeEvaluator<PointF> {

        private PointF pointF;
        private PointF point1;
        private PointF point2;

        public BeizerEvaluator(PointF point1, PointF point2) {
            this.point1 = point1;
            this.point2 = point2;
        }

        @Override
        public PointF evaluate(float time, PointF startValue, PointF endValue) {
            float timeLeft = 1 - time;
            // A fresh PointF is built on every call, so the value handed to the update listener is
            // not altered by the next evaluation.
            pointF = new PointF();
            PointF point0 = startValue;
            PointF point3 = endValue;
            pointF.x = timeLeft * timeLeft * timeLeft * point0.x + 3 * timeLeft * timeLeft * time * point1.x + 3 * timeLeft * time * time * point2.x + time * time * time * point3.x;
            pointF.y = timeLeft * timeLeft * timeLeft * point0.y + 3 * timeLeft * timeLeft * time * point1.y + 3 * timeLeft * time * time * point2.y + time * time * time * point3.y;
            return pointF;
        }
    }

    private class BezierListenr implements ValueAnimator.AnimatorUpdateListener {

        private View target;

        public BezierListenr(View target) {
            this.target = target;
        }

        /**
         * Moves the flying image to each evaluated point through ViewHelper, the nineoldandroids
         * wrapper for view properties.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            ViewHelper.setX(target, pointF.x);
            ViewHelper.setY(target, pointF.y);
        }
    }
}
