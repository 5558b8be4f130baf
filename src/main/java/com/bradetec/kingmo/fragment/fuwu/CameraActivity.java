/*
 * Reacts to three broadcasts: pick a picture, clear it, or upload it. Picking opens an image
 * chooser, and onActivityResult then decodes the reply through loadBitmap, shows it and stores it
 * in bitmap. Uploading hands bitmap to ImageUploadHelper, whose callback passes the resulting URL
 * to selfChargeCredit. A missing chooser, a failed pick, an upload with no picture and a
 * successful submit each send BROADCAST_VIEW_REFRESH. The receiver lives from onCreate to
 * onDestroy.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.BaseActivity;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;

import java.io.InputStream;

/**
 * 自助积分的拍小票页面,嵌在ZiZhuJiFenMainFragment中,
 * 响应ZiZhuJiFenPhotographActivity的拍照/重拍/上传广播。
 * 设备上不使用摄像头:"拍照"时从相册选取小票图片作为照片。
 */
public class CameraActivity extends BaseActivity {

    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Longest side allowed, in pixels, after sampling in loadBitmap.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    private ImageView mPreview;
    private TextView mTips;
    /**
     * The picked, already sampled image; null means nothing is ready to upload.
     */
    private Bitmap bitmap;

    private ImageUploadHelper imageUploadHelper;

    //网络请求
    private ApiPostOrPutHelper mApiPostOrPutHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        registerReceiver();
    }

    private void initView() {
        // Builds the layout in code: a preview image with the hint text stacked on top, both
        // filling a black frame. The hint is hidden once an image is shown.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        mPreview = new ImageView(this);
        mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(mPreview, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mTips = new TextView(this);
        mTips.setTextColor(Color.WHITE);
        mTips.setGravity(Gravity.CENTER);
        mTips.setText("点击拍照按钮,从相册选择小票图片");
        root.addView(mTips, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        setContentView(root);
    }

    private void initData() {
        mApiPostOrPutHelper = new ApiPostOrPutHelper(this);

        // The callback receives an image URL and submits it with selfChargeCredit. On a non-zero
        // error code nothing here changes, so the picture stays in place.
        imageUploadHelper = new ImageUploadHelper(new ImageUploadHelper.UploadEndCallback() {
            @Override
            public void uploadEnd(String imgURL, final Bitmap bitmap) {
                mApiPostOrPutHelper.selfChargeCredit(imgURL, new ApiPostOrPutResultCallback() {
                    @Override
                    public void onResult(int errorCode) {
                        if (errorCode == 0) {
                            // On success, this toasts, tells ZiZhuJiFenMainFragment to refresh,
                            // then clears the picture, so a repeated upload broadcast hits the
                            // no-picture branch.
                            ToastHelper.showToastShort(CameraActivity.this, R.string.string_post_success);
                            Intent intent2 = new Intent(
                                    ZiZhuJiFenMainFragment.BROADCAST_VIEW_REFRESH);
                            sendBroadcast(intent2);
                            clearPicture();
                        }
                    }
                });
            }
        }, this);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ZiZhuJiFenPhotographActivity.BROADCAST_TAKE_PHOTO);
        intentFilter.addAction(ZiZhuJiFenPhotographActivity.BROADCAST_CAMERA_REFRESH);
        intentFilter.addAction(ZiZhuJiFenPhotographActivity.BROADCAST_CAMERA_IMAGE_UPLOAD);
        // From Android 13 this flag stops the receiver from getting broadcasts sent by other apps.
        // Older platforms lack this overload, so they use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would leak when the
        // activity is destroyed.
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ZiZhuJiFenPhotographActivity.BROADCAST_TAKE_PHOTO)) {
                takePicture();
            } else if (action.equals(ZiZhuJiFenPhotographActivity.BROADCAST_CAMERA_REFRESH)) {
                clearPicture();
            } else if (action.equals(ZiZhuJiFenPhotographActivity.BROADCAST_CAMERA_IMAGE_UPLOAD)) {
                // With no picture yet, the upload is refused and a refresh broadcast is sent
                // instead of calling the helper.
                if (bitmap == null) {
                    ToastHelper.showToastShort(CameraActivity.this, "请先选择小票图片");
                    sendBroadcast(new Intent(ZiZhuJiFenMainFragment.BROADCAST_VIEW_REFRESH));
                } else if (imageUploadHelper != null) {
                    imageUploadHelper.saveBitmap(bitmap);
                }
            }
        }
    };

    /**
     * "拍照":从相册选取图片
     */
    private void takePicture() {
        // ACTION_GET_CONTENT with an image MIME type lets any installed picker return a content
        // Uri. The reply comes back in onActivityResult under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            // No app can handle the request, so this tells the user and sends the same refresh
            // broadcast a failed pick does.
            ToastHelper.showToastShort(this, "没有可用的相册");
            sendBroadcast(new Intent(ZiZhuJiFenMainFragment.BROADCAST_VIEW_REFRESH));
        }
    }

    private void clearPicture() {
        bitmap = null;
        mPreview.setImageBitmap(null);
        mTips.setVisibility(TextView.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE) {
            Bitmap picked = null;
            // A cancelled pick, a null Intent or a null Uri all leave picked null and fall through
            // to the refresh broadcast.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                picked = loadBitmap(data.getData());
            }
            // loadBitmap also returns null when the stream cannot be opened or decoded, so every
            // failure reaches the same else branch.
            if (picked != null) {
                bitmap = picked;
                mPreview.setImageBitmap(bitmap);
                mTips.setVisibility(TextView.GONE);
            } else {
                // 没有取得图片,恢复到拍照状态
                sendBroadcast(new Intent(ZiZhuJiFenMainFragment.BROADCAST_VIEW_REFRESH));
            }
        }
    }

    /**
     * Decodes in two passes: first only the dimensions, then the pixels, with a power-of-two
     * sample size that keeps both sides at or under MAX_IMAGE_SIZE. Any exception gives null.
     */
    private Bitmap loadBitmap(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only decode fills outWidth and outHeight without allocating pixels. It
            // consumes the stream, so the stream is closed and opened again for the second pass.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            // Uses integer division per side. For example, 3000 x 2000 gives 3000 at sample size 1
            // and 1500 at 2, both above 1024, then 750 and 500 at 4, so sampleSize ends at 4.
            while (options.outWidth / sampleSize > MAX_IMAGE_SIZE || options.outHeight / sampleSize > MAX_IMAGE_SIZE) {
                sampleSize *= 2;
            }
            // A fresh Options object drops inJustDecodeBounds, so this pass returns real pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes whichever stream is still open at exit, the second one or the first if
            // decoding failed early; errors while closing are only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
