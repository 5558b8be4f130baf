/*
 * The fields carry a press from ACTION_DOWN to later events. find tells whether the gesture began
 * on a link, pressedSpan is that link, and backgroundColorSpan is the highlight that clearPressed
 * removes. Each down clears find and pressedSpan first, and both up and cancel end in
 * clearPressed.
 */
package com.bradetec.weibo.view.weiboview.textspan;

import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 处理 TextView 里链接的点击：按下时给链接加浅色背景，抬起时触发链接的 onClick。
 * 点在链接以外时返回 false，让事件继续交给 TextView 的其他处理。
 */
public class ClickableTextViewMentionLinkOnTouchListener implements View.OnTouchListener {

    /**
     * A translucent grey, so the link text stays readable under the highlight.
     */
    private static final int PRESSED_COLOR = Color.parseColor("#33969696");

    private boolean find = false;
    private ClickableSpan pressedSpan;
    private BackgroundColorSpan backgroundColorSpan;

    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof TextView)) {
            return false;
        }
        TextView tv = (TextView) v;
        Layout layout = tv.getLayout();
        // Without a layout the text has not been measured, and text that is not Spannable cannot
        // hold spans.
        if (layout == null || !(tv.getText() instanceof Spannable)) {
            return false;
        }
        Spannable value = (Spannable) tv.getText();

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                find = false;
                pressedSpan = null;
                // Maps view coordinates to layout coordinates by subtracting padding and adding
                // scroll. For example, x 50 with left padding 10 and scrollX 0 becomes 40.
                x -= tv.getTotalPaddingLeft();
                y -= tv.getTotalPaddingTop();
                x += tv.getScrollX();
                y += tv.getScrollY();
                int line = layout.getLineForVertical(y);
                // getOffsetForHorizontal would snap to the nearest character, so this check stops
                // a touch in blank space past a line's end from hitting a link that ends there.
                if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                    return false;
                }
                int offset = layout.getOffsetForHorizontal(line, x);
                // The first span touching the offset is the one used.
                ClickableSpan[] spans = value.getSpans(offset, offset, ClickableSpan.class);
                if (spans.length > 0) {
                    pressedSpan = spans[0];
                    int start = value.getSpanStart(pressedSpan);
                    int end = value.getSpanEnd(pressedSpan);
                    backgroundColorSpan = new BackgroundColorSpan(PRESSED_COLOR);
                    value.setSpan(backgroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    tv.setText(value);
                    find = true;
                }
                return find;
            case MotionEvent.ACTION_MOVE:
                // Here x and y are raw view coordinates, so this tests leaving the view, not the
                // link. After clearPressed, find is false and the move is reported as unhandled.
                if (find && (x < 0 || y < 0 || x > tv.getWidth() || y > tv.getHeight())) {
                    clearPressed(tv, value);
                }
                return find;
            case MotionEvent.ACTION_UP:
                if (find && pressedSpan != null) {
                    // Copies are kept because clearPressed nulls pressedSpan before the delayed
                    // click runs.
                    final ClickableSpan span = pressedSpan;
                    final TextView widget = tv;
                    clearPressed(tv, value);
                    // 先让背景色消失再打开链接
                    tv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            span.onClick(widget);
                        }
                    }, ViewConfiguration.getPressedStateDuration());
                    return true;
                }
                clearPressed(tv, value);
                return false;
            case MotionEvent.ACTION_CANCEL:
                clearPressed(tv, value);
                return false;
        }
        return false;
    }

    private void clearPressed(TextView tv, Spannable value) {
        if (backgroundColorSpan != null) {
            value.removeSpan(backgroundColorSpan);
            tv.setText(value);
            backgroundColorSpan = null;
        }
        pressedSpan = null;
        find = false;
    }
}
