/*
 * Paints outlined text with a second, unattached TextView that uses a stroked paint and the
 * outline colour. Text, layout params, measure and layout calls are forwarded to it so both views
 * lay out the same text. onDraw draws it first so the normal fill lands on top of the stroke.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TextView with an outline: a second, unattached TextView with a stroked paint is drawn first
 * and the normal text on top of it.
 */
public class StrokeTextView extends TextView {

    private static final int STROKE_COLOR = 0xFF7A3B00;
    private static final float STROKE_WIDTH_DP = 2f;

    private TextView borderText;

    public StrokeTextView(Context context) {
        super(context);
        // Each constructor builds borderText with the same arguments before init, so it picks up
        // the same XML attributes as this view.
        borderText = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderText = new TextView(context, attrs, defStyle);
        init();
    }

    private void init() {
        TextPaint tp = borderText.getPaint();
        // Example: 2dp at density 3 is a 6 px stroke; because a stroke is centred on the glyph
        // outline, half of it shows outside the letters.
        tp.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        tp.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(STROKE_COLOR);
        borderText.setGravity(getGravity());
        borderText.setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The TextView constructor calls setText before borderText is assigned, hence the null
        // check; init copies the text over afterwards.
        if (borderText != null) {
            borderText.setText(text, type);
            invalidate();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (borderText != null) {
            borderText.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: drawing the stroke after the fill would cover the inner half of each
        // glyph's edge.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
