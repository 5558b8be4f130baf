/*
 * Renders a code string into a 200x70 bitmap on a light gray background. Each character gets its
 * own horizontal slot with a random dark color, skew and small offset, and four random dark lines
 * are drawn over the whole image. The lazily created singleton shares one Random across calls.
 */
package com.bradetec.library.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 把验证码文字画成带干扰线的图片
 */
public class VerifyCodeHelper {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 70;
    private static final int FONT_SIZE = 50;
    private static final int LINE_COUNT = 4;

    private static VerifyCodeHelper instance;

    private Random random = new Random();

    public static synchronized VerifyCodeHelper getInstance() {
        if (instance == null) {
            instance = new VerifyCodeHelper();
        }
        return instance;
    }

    public Bitmap createBitmap(String code) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        // A null code draws no characters, which leaves only the background and the lines.
        if (code == null) {
            code = "";
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        // The width minus 10 px margins on each side is split into slots; four characters give
        // (200 - 20) / 4 = 45 px each, starting at x = 10.
        int step = code.length() > 0 ? (WIDTH - 20) / code.length() : 0;
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            paint.setTextSkewX(random.nextFloat() * 0.6f - 0.3f);
            // The jitter is 0 to step / 4 - 1 px, so 0-10 for a 45 px slot. Math.max keeps the
            // nextInt bound positive when step is below 4.
            float x = 10 + i * step + random.nextInt(Math.max(1, step / 4));
            float y = HEIGHT / 2f + FONT_SIZE / 3f + random.nextInt(10) - 5;
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }
        paint.setTextSkewX(0);
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    private int randomColor() {
        // Each channel stays below 160, so strokes remain darker than the 0xEE background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
