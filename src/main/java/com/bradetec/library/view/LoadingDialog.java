/*
 * Builds the loading dialog entirely in code: a vertical LinearLayout holding a spinner and a
 * message, set as the content of a plain Dialog. The Dialog's own window background is made
 * transparent so only the rounded panel shows. Every size is given in dp and converted with
 * UnitUtil when the dialog is built, and the caller receives the dialog unshown.
 */
package com.bradetec.library.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetec.library.utils.UnitUtil;

/**
 * 加载中对话框：半透明圆角底板上一个转圈和一行文字，点外面不消失，返回键可取消
 */
public class LoadingDialog {

    private static final String DEFAULT_MSG = "加载中...";

    public static Dialog createLoadingDialog(Context context) {
        return createLoadingDialog(context, DEFAULT_MSG);
    }

    public static Dialog createLoadingDialog(Context context, String msg) {
        int padding = UnitUtil.dip2px(context, 20);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(UnitUtil.dip2px(context, 120));
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0xCC, so the panel stays partly see-through over the lightly dimmed
        // screen.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(UnitUtil.dip2px(context, 8));
        layout.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                UnitUtil.dip2px(context, 40), UnitUtil.dip2px(context, 40)));

        TextView tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        // TextView.setTextSize with one argument is in sp, so the message scales with the user's
        // font setting.
        tipText.setTextSize(14);
        tipText.setGravity(Gravity.CENTER);
        tipText.setText(msg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UnitUtil.dip2px(context, 10);
        layout.addView(tipText, lp);

        Dialog loadingDialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, otherwise the framework
        // throws.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(layout);
        Window window = loadingDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 0.0 means no dimming and 1.0 full, so the screen behind is darkened only slightly.
            window.setDimAmount(0.2f);
        }
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }
}
