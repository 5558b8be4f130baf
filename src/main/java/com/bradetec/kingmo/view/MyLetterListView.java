/*
 * Draws a vertical strip of letters in equal-height slots and maps a touch's y position to a slot
 * index. Touch events update choose and showBackground, which onDraw reads to highlight the chosen
 * letter and tint the strip. The listener fires only when the touched slot changes to a valid
 * index. Lifting or cancelling the touch clears both the highlight and the tint.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：竖排显示字母，手指按下或滑动到某个字母时回调该字母
 */
public class MyLetterListView extends View {

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_COLOR = 0xFFFF9C00;
    private static final int TOUCH_BACKGROUND = 0x40000000;
    private static final float MAX_TEXT_SIZE_SP = 14f;

    private String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted letter, or -1 when none; it is reset whenever the letter array is
     * replaced so it cannot point past the new end.
     */
    private int choose = -1;
    private boolean showBackground = false;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public MyLetterListView(Context context) {
        super(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLetters(String[] letters) {
        if (letters != null) {
            this.letters = letters;
            choose = -1;
            invalidate();
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBackground) {
            canvas.drawColor(TOUCH_BACKGROUND);
        }
        if (letters.length == 0) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        // Example: a 540 px tall view with the default 27 letters gives 20 px slots, so the text
        // size is the smaller of 14sp and 16 px.
        float singleHeight = (float) height / letters.length;
        float maxTextSize = MAX_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(Math.min(maxTextSize, singleHeight * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? SELECTED_COLOR : TEXT_COLOR);
            paint.setFakeBoldText(i == choose);
            // Centres the glyphs in slot i: ascent is negative, so subtracting half of ascent plus
            // descent moves the baseline down until the glyph's middle sits on the slot's middle.
            float y = singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Scales y into a slot index; e.g. y=105 in a 540 px view with 27 letters gives 5, the
        // letter "E". A y just above 0 truncates to 0, and touches farther outside the view give
        // out-of-range indexes, which selectLetter ignores.
        int c = (int) (event.getY() / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showBackground = true;
                selectLetter(c);
                break;
            case MotionEvent.ACTION_MOVE:
                selectLetter(c);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showBackground = false;
                choose = -1;
                invalidate();
                break;
            default:
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    private void selectLetter(int c) {
        if (c != choose && c >= 0 && c < letters.length) {
            choose = c;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
            }
        }
        // Redraws even when the index is unchanged or out of range, so the background switched on
        // by DOWN shows at once.
        invalidate();
    }
}
