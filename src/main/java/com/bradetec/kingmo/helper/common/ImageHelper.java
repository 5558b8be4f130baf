/*
 * Shows images. setImage hands off to the SDK image helper. The big-image methods build a
 * full-screen dialog whose vertical layout holds an ImageView loaded by BitmapUtils; tapping the
 * image closes the dialog. showBigImage also appends a re-upload button to that layout; tapping it
 * closes the dialog and broadcasts BROADCAST_SET_PICTURE with the caller's key in "image_key".
 */
package com.bradetec.kingmo.helper.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;

/**
 * 图片显示与大图查看
 */
public class ImageHelper {

    /** 重新上传图片的广播，extra "image_key" 说明是哪一张 */
    public static final String BROADCAST_SET_PICTURE = "broadcast_set_picture";

    /**
     * 设置图片，地址为空时不改变
     */
    public static void setImage(Context context, ImageView iv, String img) {
        com.bradetec.ar.sdk.helper.ImageHelper.setImage(context, iv, img);
    }

    /**
     * 查看大图，可重新上传：点“重新上传”发出 BROADCAST_SET_PICTURE 广播，带上 key
     */
    public static void showBigImage(final Activity activity, String imgUrl, final String key) {
        final Dialog dialog = bigImageDialog(activity, imgUrl);
        // The button is added after the dialog content is set, by finding the root layout through
        // its tag, so it sits below the image.
        Button button = new Button(activity);
        button.setText("重新上传");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(BROADCAST_SET_PICTURE);
                intent.putExtra("image_key", key);
                activity.sendBroadcast(intent);
            }
        });
        ((LinearLayout) dialog.findViewById(android.R.id.content).getRootView()
                .findViewWithTag("big_image_root")).addView(button);
        dialog.show();
    }

    /**
     * 只查看大图，点击关闭
     */
    public static void showBigImageOnly(Activity activity, String imgUrl) {
        bigImageDialog(activity, imgUrl).show();
    }

    private static Dialog bigImageDialog(Activity activity, String imgUrl) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(activity);
        // The tag lets showBigImage find this layout again once it has become the dialog content.
        root.setTag("big_image_root");
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zero height with weight 1 makes the image take whatever height is left after later
        // views, such as the re-upload button.
        root.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        new BitmapUtils(activity).display(iv, imgUrl);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        return dialog;
    }
}
