/*
 * Hosts one image view that can be dragged within this layout by changing its translation, then
 * snaps to the nearer left or right edge on release. A touch that never moves beyond the touch
 * slop counts as a tap and calls ClickCallBack. setImageMain places the view at the right edge and
 * attaches the drag listener. The down-position, translation and dragging fields hold the current
 * gesture's state between events.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 悬浮按钮：在本布局里显示一张可拖动的图片，松手后贴到最近的左右边，点击时回调ClickCallBack
 */
public class SuspendButtonLayout extends RelativeLayout {

    private ImageView imageMain;
    private ClickCallBack clickCallBack;

    /**
     * Movement of up to this many pixels on either axis still counts as a tap.
     */
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float downTranslationX;
    private float downTranslationY;
    private boolean dragging;

    public interface ClickCallBack {
        void onClickImage();
    }

    public SuspendButtonLayout(Context context) {
        this(context, null);
    }

    public SuspendButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuspendButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ImageView getImageMain() {
        return imageMain;
    }

    /**
     * Puts imageView into this layout with the given size, at the right edge and vertically
     * centred. Passing the view already shown only updates its layout params.
     */
    public void setImageMain(ImageView imageView, RelativeLayout.LayoutParams params) {
        // The rules are added to the caller's params object, which then becomes the view's layout
        // params.
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        params.addRule(CENTER_VERTICAL, TRUE);
        // A different previous image is removed first, so the layout holds only one image.
        if (imageMain != null && imageMain != imageView) {
            removeView(imageMain);
        }
        imageMain = imageView;
        if (imageView.getParent() == this) {
            imageView.setLayoutParams(params);
        } else {
            if (imageView.getParent() != null) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
            addView(imageView, params);
        }
        // The listener consumes the touch events, so a tap reaches clickCallBack rather than any
        // OnClickListener set on the image.
        imageView.setOnTouchListener(new DragTouchListener());
    }

    public void setOnClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void showSuspendButton() {
        setVisibility(VISIBLE);
        if (imageMain != null) {
            imageMain.setVisibility(VISIBLE);
            // Starts from zero scale so the button grows to full size over 300 ms.
            imageMain.setScaleX(0f);
            imageMain.setScaleY(0f);
            imageMain.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
    }

    private class DragTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downTranslationX = v.getTranslationX();
                    downTranslationY = v.getTranslationY();
                    dragging = false;
                    if (getParent() != null) {
                        // Keeps scrolling ancestors from taking over the gesture once the finger
                        // is down.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        dragging = true;
                    }
                    if (dragging) {
                        // 限制在本布局范围内
                        float minX = -v.getLeft();
                        float maxX = getWidth() - v.getRight();
                        float minY = -v.getTop();
                        float maxY = getHeight() - v.getBottom();
                        // Translation is clamped so the view's edges stay inside this layout; e.g.
                        // a view at left 900 and right 1000 in a 1080 px wide layout can move
                        // between -900 and +80.
                        v.setTranslationX(Math.max(minX, Math.min(maxX, downTranslationX + dx)));
                        v.setTranslationY(Math.max(minY, Math.min(maxY, downTranslationY + dy)));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        // 贴边：按中心点靠近哪边就移到哪边
                        float centerX = v.getLeft() + v.getTranslationX() + v.getWidth() / 2f;
                        float targetX = centerX < getWidth() / 2f ? -v.getLeft() : getWidth() - v.getRight();
                        v.animate().translationX(targetX).setDuration(200).start();
                    } else if (clickCallBack != null) {
                        clickCallBack.onClickImage();
                    }
                    // Resetting here and on CANCEL makes every new DOWN start out as a tap.
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    return true;
                default:
                    return false;
            }
        }
    }
}
