/*
 * Lets a screen take or pick an image and upload it. showPhotoDialog stores the callback and size
 * limit, then launches the chosen intent through the fragment if one was given, otherwise through
 * the activity. The host must pass its onActivityResult arguments to dealActivityResult, which
 * reads the bitmap and calls saveBitmap. saveBitmap scales the image, center-crops it to a square
 * when requested, encodes it as JPEG, wraps it into the upload payload and posts it, then passes
 * the resolved URL, or null, to UploadEndCallback.
 */
package com.bradetec.kingmo.helper.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.UploadReturn;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.library.utils.MD5;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 拍照或从相册选图，压缩后以 Base64 放在 JSON 里上传到 app/upload，上传结果交给 UploadEndCallback
 */
public class ImageUploadHelper {

    private static final String UPLOAD_URL = "https://m.mall.example/app/api/v1/app/upload";
    /**
     * The request codes tell camera and album results apart in dealActivityResult, so the host
     * must forward them unchanged.
     */
    private static final int REQUEST_CODE_CAMERA = 0x3201;
    private static final int REQUEST_CODE_ALBUM = 0x3202;
    /**
     * Default limit in pixels for the longest side; showPhotoDialog1024 raises it to 1024.
     */
    private static final int DEFAULT_SIZE = 640;

    private Activity mActivity;
    private Fragment mFragment;
    private boolean isCrop;
    private UploadEndCallback mCallback;
    /**
     * Read by scale and changed only by showPhotoDialog, so uploads through the callback-only
     * constructor use 640.
     */
    private int mSize = DEFAULT_SIZE;

    public interface UploadEndCallback {
        /**
         * @param imgURL 上传后的图片地址，失败为 null
         */
        void uploadEnd(String imgURL, Bitmap bitmap);
    }

    public ImageUploadHelper(Activity activity, Fragment fragment) {
        this(activity, fragment, false);
    }

    public ImageUploadHelper(Activity activity, Fragment fragment, boolean isCrop) {
        this.mActivity = activity;
        this.mFragment = fragment;
        this.isCrop = isCrop;
    }

    /** 只上传已有图片（saveBitmap）时使用 */
    public ImageUploadHelper(UploadEndCallback callback, Activity activity) {
        this(activity, null, false);
        this.mCallback = callback;
    }

    public void showPhotoDialog(UploadEndCallback callback) {
        showPhotoDialog(callback, DEFAULT_SIZE);
    }

    public void showPhotoDialog1024(UploadEndCallback callback) {
        showPhotoDialog(callback, 1024);
    }

    /** 弹出拍照/相册选择，图片缩小到最大边长 size 以内后上传 */
    public void showPhotoDialog(UploadEndCallback callback, int size) {
        this.mCallback = callback;
        this.mSize = size;
        new AlertDialog.Builder(mActivity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera; any other index opens the album.
                        if (which == 0) {
                            startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
                        } else {
                            startForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_ALBUM);
                        }
                    }
                }).show();
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            if (mFragment != null) {
                // Starting from the fragment delivers the result to the fragment's
                // onActivityResult rather than the activity's.
                mFragment.startActivityForResult(intent, requestCode);
            } else {
                mActivity.startActivityForResult(intent, requestCode);
            }
        } catch (android.content.ActivityNotFoundException e) {
            // When no app handles the intent, a toast is shown and neither an upload nor the
            // callback follows.
            ToastHelper.showToastShort(mActivity, "没有可用的相机或相册");
        }
    }

    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results return without calling the callback.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null) {
            // Without an output URI, the camera intent returns only a small thumbnail in the
            // "data" extra, so camera uploads use that thumbnail.
            bitmap = data.getExtras().getParcelable("data");
        } else if (requestCode == REQUEST_CODE_ALBUM && data.getData() != null) {
            // readBitmap returns null on any error, and a null bitmap stops the upload without a
            // callback.
            bitmap = readBitmap(data.getData());
        }
        if (bitmap != null) {
            saveBitmap(bitmap);
        }
    }

    /** 压缩并上传图片 */
    public void saveBitmap(final Bitmap bitmap) {
        Bitmap scaled = scale(bitmap);
        if (isCrop) {
            // Center crop; e.g. a 640x480 image gives side 480, x offset 80 and y offset 0.
            int side = Math.min(scaled.getWidth(), scaled.getHeight());
            scaled = Bitmap.createBitmap(scaled, (scaled.getWidth() - side) / 2, (scaled.getHeight() - side) / 2,
                    side, side);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] bytes = baos.toByteArray();
        String data = com.bradetec.weibo.helper.common.ImageUploadHelper.uploadData("img",
                MD5.getMD5(bitmap.toString()) + ".jpg", "img", bytes);
        new HttpPostOrPutHelper().httpPOST(UPLOAD_URL, data, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                String url = null;
                String ret = responseInfo.result.toString();
                // Only a response judged successful is parsed; otherwise url stays null and the
                // callback still runs.
                if (ErrorCodeHelper.checkSuccessOrError(mActivity, ret, true)) {
                    APIResultInfo<UploadReturn> apiInfo = new Gson().fromJson(ret,
                            new TypeToken<APIResultInfo<UploadReturn>>() {
                            }.getType());
                    if (apiInfo.getItem() != null) {
                        // The returned file path is joined with the schema, host and context path
                        // from the same response to form a full URL.
                        url = JSONTools.formatURL(apiInfo.getItem().getFileUrl(), apiInfo.getSchema(),
                                apiInfo.getHost(), apiInfo.getContextPath());
                    }
                }
                if (mCallback != null) {
                    // The callback receives the original bitmap, not the scaled or cropped one
                    // that was uploaded.
                    mCallback.uploadEnd(url, bitmap);
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // On network failure a toast is shown and the callback receives a null URL.
                ToastHelper.showToastShort(mActivity, "图片上传失败");
                if (mCallback != null) {
                    mCallback.uploadEnd(null, bitmap);
                }
            }
        });
    }

    private Bitmap readBitmap(Uri uri) {
        try {
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap scale(Bitmap bitmap) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A limit of zero or less turns scaling off, and images already within the limit are
        // returned unchanged.
        if (mSize <= 0 || side <= mSize) {
            return bitmap;
        }
        // Both sides are multiplied by the same factor; e.g. 2000x1500 with limit 640 gives f =
        // 0.32 and a 640x480 result.
        float f = (float) mSize / side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * f),
                Math.round(bitmap.getHeight() * f), true);
    }
}
