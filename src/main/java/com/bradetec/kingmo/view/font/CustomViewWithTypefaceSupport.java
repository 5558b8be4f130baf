/*
 * Draws a single line of android:text with its own Paint instead of a TextView, so a font reaches
 * it only through setTypeface, which swaps the paint's typeface and then remeasures and redraws.
 * The text is read once in the constructor, and both the measured size and the drawing come from
 * the paint's font metrics.
 */
package com.bradetec.kingmo.view.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * View drawing its android:text with its own Paint; fonts reach it through
 * setTypeface(Typeface), which CalligraphyContextWrapper calls for registered classes.
 */
public class CustomViewWithTypefaceSupport extends View {

    /**
     * Only one attribute is requested, so the text sits at index 0 of the styled array.
     */
    private static final int[] TEXT_ATTRS = {android.R.attr.text};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text;

    public CustomViewWithTypefaceSupport(Context context) {
        this(context, null);
    }

    public CustomViewWithTypefaceSupport(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomViewWithTypefaceSupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
            text = a.getText(0);
            a.recycle();
        }
        // 16 scaled pixels, since scaledDensity includes the user's font scale.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xFF333333);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        // Width is measured from the glyphs, so a new typeface can change the view's size and not
        // only its pixels.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) Math.ceil(text != null ? paint.measureText(text, 0, text.length()) : 0)
                + getPaddingLeft() + getPaddingRight();
        // One line tall: descent minus ascent, where ascent is negative.
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            // The baseline sits below the top padding by minus the ascent, so the tops of the
            // glyphs meet the padding; with ascent -15 and top padding 4 the baseline is at y 19.
            canvas.drawText(text, 0, text.length(), getPaddingLeft(),
                    getPaddingTop() - paint.getFontMetrics().ascent, paint);
        }
    }
}
