/*
 * Shows the text passed in the "code" intent extra as a full-screen Code 128 barcode on white,
 * turned 90 degrees so it runs along the screen's long side, with the same text rotated beside it.
 * onCreate checks the code, encodes it through createOneDCode, builds the layout in code and
 * raises the window brightness. A tap anywhere closes the screen unless FastClickUtil reports a
 * fast repeat. Empty input or an encoding failure ends the activity with a toast before any layout
 * is built.
 */
package com.bradetec.kingmo.activity.old;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * <pre>
 * 功能说明:全屏显示会员卡/订单的条形码(横向铺满屏幕),点击关闭
 * </pre>
 */
public class MyCardQRActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is called further
        // down in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String code = getIntent().getStringExtra("code");
        // Null and empty are both rejected because there is nothing to encode.
        if (code == null || "".equals(code)) {
            ToastHelper.showToastShort(this, "无法显示条形码。");
            finish();
            return;
        }

        ScreenUtils screenUtils = new ScreenUtils(this);
        int screenWidth = (int) screenUtils.getScreenWidth();
        int screenHeight = (int) screenUtils.getScreenHeight();
        // This margin is kept free at each end of the rotated barcode, so the barcode's length is
        // the screen height minus twice the margin.
        int margin = UnitUtil.dip2px(this, 30);

        // 条形码横放:编码宽度取屏幕高度,高度取屏幕宽度的一半,生成后旋转90度
        Bitmap barcode;
        try {
            // The encoding width comes from the screen height because the bitmap is turned 90
            // degrees afterwards. For example, on a 1080x1920 screen with a 90 px margin the
            // request is 1740 by 540, which after rotation becomes 540 wide and 1740 tall.
            barcode = createOneDCode(code, screenHeight - margin * 2, screenWidth / 2);
        } catch (WriterException e) {
            e.printStackTrace();
            ToastHelper.showToastShort(this, "无法显示条形码。");
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);

        ImageView barcodeImage = new ImageView(this);
        barcodeImage.setImageBitmap(barcode);
        content.addView(barcodeImage, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 条形码下方的号码,跟随条形码竖排
        TextView codeText = new TextView(this);
        codeText.setText(code);
        codeText.setTextColor(Color.BLACK);
        codeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        codeText.setGravity(Gravity.CENTER);
        codeText.setRotation(90);
        // The text view is sized before rotation as the barcode's length by 40 dp, then turned 90
        // degrees. With a width of 1740 and a height of 120, each margin is (120 - 1740) / 2 =
        // -810, so 1740 - 1620 = 120 px of row width remain.
        int textWidth = screenHeight - margin * 2;
        int textHeight = UnitUtil.dip2px(this, 40);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(textWidth, textHeight);
        // 旋转后的文字占据textHeight宽度,用负边距抵消未旋转时多占的横向空间
        textParams.leftMargin = (textHeight - textWidth) / 2;
        textParams.rightMargin = (textHeight - textWidth) / 2;
        // Index 0 puts the text ahead of the barcode in the horizontal row, so it sits to the
        // barcode's left.
        content.addView(codeText, 0, textParams);

        root.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    finish();
                }
            }
        });

        // 提高屏幕亮度,方便扫码枪识别
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // screenBrightness is a fraction from 0 to 1, so 200/255 is about 0.78 of full brightness,
        // and it applies to this window only.
        lp.screenBrightness = 200 / 255f;
        getWindow().setAttributes(lp);
    }

    /**
     * 生成一维码 使用Code128编码规则,按显示尺寸编码后旋转90度
     */
    private Bitmap createOneDCode(String content, int width, int height) throws WriterException {
        // The pixel buffer below is sized from the matrix the writer returns, not from the width
        // and height that were requested.
        BitMatrix matrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.CODE_128, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The buffer is row-major: index y * w + x matches the stride w passed to
                // setPixels.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        Matrix rotate = new Matrix();
        rotate.postRotate(90);
        // A 90 degree rotation swaps the dimensions, so the returned bitmap is h wide and w tall.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, rotate, true);
    }
}
