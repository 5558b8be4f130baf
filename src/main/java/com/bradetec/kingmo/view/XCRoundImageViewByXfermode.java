/*
 * Draws the ImageView's normal content into an offscreen layer, then paints the inverse of a
 * circle or rounded-rectangle path with a DST_OUT paint, which erases every pixel outside the
 * shape before the layer is merged back. setType and setRoundBorderRadius change the shape and
 * redraw only when the value actually differs. The corner radius is taken in dp and stored in
 * pixels.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a circle (TYPE_CIRCLE) or a rounded rectangle (TYPE_ROUND): the image is
 * drawn into a layer and everything outside the shape is cleared with a DST_OUT xfermode.
 */
public class XCRoundImageViewByXfermode extends ImageView {

    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_ROUND = 2;

    private static final int DEFAULT_BORDER_RADIUS_DP = 10;

    private int type = TYPE_CIRCLE;
    /**
     * 圆角半径，单位px
     */
    private int roundBorderRadius;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF rect = new RectF();

    public XCRoundImageViewByXfermode(Context context) {
        super(context);
        init();
    }

    public XCRoundImageViewByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XCRoundImageViewByXfermode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Computed after super() because dp2px needs the view's resources; at density 2.75, 10 dp
        // gives (int)(27.5 + 0.5) = 28 px.
        roundBorderRadius = dp2px(DEFAULT_BORDER_RADIUS_DP);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * @param type TYPE_CIRCLE(1) 圆形, TYPE_ROUND(2) 圆角矩形
     */
    public void setType(int type) {
        // Any value other than the two constants falls back to the circle.
        if (type != TYPE_CIRCLE && type != TYPE_ROUND) {
            type = TYPE_CIRCLE;
        }
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    /**
     * @param borderRadius 圆角半径，单位dp
     */
    public void setRoundBorderRadius(int borderRadius) {
        int px = dp2px(borderRadius);
        if (roundBorderRadius != px) {
            roundBorderRadius = px;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (getDrawable() == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The layer is needed because DST_OUT drawn straight onto the window canvas would also
        // erase whatever the parent drew under this view, not just the image.
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        maskPath.reset();
        if (type == TYPE_CIRCLE) {
            // The circle uses the shorter side, so a 200 x 100 view gets radius 50 centred at
            // (100, 50), and the extra width is cut away.
            float radius = Math.min(width, height) / 2f;
            maskPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
        } else {
            rect.set(0, 0, width, height);
            // roundBorderRadius takes effect only in TYPE_ROUND and is applied to both axes of
            // each corner.
            maskPath.addRoundRect(rect, roundBorderRadius, roundBorderRadius, Path.Direction.CW);
        }
        // 反向填充：只清除形状以外的部分
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(saveCount);
    }

    private int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel instead of always rounding
        // down.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
