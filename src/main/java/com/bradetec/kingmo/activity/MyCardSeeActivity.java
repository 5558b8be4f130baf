/*
 * Shows a member card's QR code in a near-full-screen dialog and raises screen brightness while it
 * is open. onCreate builds a 300 by 300 code from the "code" extra with the launcher icon as logo,
 * sizes the window to 90% of the display and closes on a tap of the image. When auto brightness is
 * off, it records the manual level, switches to auto and sets a level. onDestroy uses the two
 * fields to put manual mode and the saved level back.
 */
package com.bradetec.kingmo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.helper.common.QRCodeUtil;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.library.utils.BrightnessUtils;
import com.bradetec.library.utils.FastClickUtil;

/**
 * <pre>
 * 功能说明:显示会员卡二维码
 * </pre>
 */
public class MyCardSeeActivity extends com.bradetec.kingmo.activity.old.BaseActivity {
    /**
     * Set only when onCreate changed the brightness mode, so onDestroy never forces manual mode on
     * a user who already had auto brightness.
     */
    private boolean mRestoreManualBrightness;
    /**
     * Stays -1 when the saved level could not be read; onDestroy then restores the mode but not
     * the level.
     */
    private int mManualBrightness = -1;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Keeps the dialog-styled window open when the user touches outside it; the call needs
            // API 11.
            setFinishOnTouchOutside(false);
        }
        final Window w = getWindow();
        try {
            String str = getIntent().getStringExtra("code");
            setContentView(R.layout.mycard_qr_view_activity);

            ImageView qrImage = (ImageView) findViewById(R.id.qrImage);

            qrImage.setScaleType(ScaleType.CENTER_CROP);

            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
            qrImage.setImageBitmap(QRCodeUtil.createQRImage(str, 300, 300, logoBitmap, null));

            qrImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignores taps that FastClickUtil reports as too close to the previous one.
                    if (!FastClickUtil.isFastClick()) {
                        finish();
                    }
                }
            });
            WindowManager.LayoutParams params = w.getAttributes();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // Takes 90% of each side, truncated: a 1080 by 1920 display gives a 972 by 1728
            // window.
            int lwidth = (int) (width * 0.90);
            int lheight = (int) (height * 0.90);
            params.width = lwidth;
            params.height = lheight;
            w.setAttributes(params);


        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToastShort(this,"无法显示条形码。");
            finish();
        }

        // This runs even after the catch has called finish. If auto brightness is off, it is
        // switched on and the lightness is set to 200. If auto brightness is already on, nothing
        // changes. The manual mode and level are restored in onDestroy.
        if (!BrightnessUtils.isAutoBrightness(MyCardSeeActivity.this)) {
            mManualBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
            mRestoreManualBrightness = true;
            BrightnessUtils.startAutoBrightness(MyCardSeeActivity.this);
            BrightnessUtils.SetLightness(MyCardSeeActivity.this, 200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRestoreManualBrightness) {
            // Cleared first so the restore runs at most once.
            mRestoreManualBrightness = false;
            try {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                if (mManualBrightness >= 0) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mManualBrightness);
                }
            } catch (Exception e) {
                // Without WRITE_SETTINGS nothing was changed, so there is nothing to restore.
                e.printStackTrace();
            }
        }
    }
}
