/*
 * Picks an image from the camera or the gallery, optionally crops it square, then compresses and
 * uploads it; it also uploads a video followed by a thumbnail cover. The host calls
 * showPhotoDialog, then forwards its onActivityResult to dealActivityResult, which routes camera,
 * album and crop results to onImagePicked or uploadSinglePicture. Each upload goes through upload,
 * which posts a Base64 JSON body and reports a full URL or null. uploadPicture chains image
 * uploads one at a time by index, and the video path uploads the video, then its cover. A loading
 * dialog is shown when a chain starts and hidden when it ends, and mCallback receives the results.
 */
package com.bradetec.weibo.helper.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.dalong.recordlib.RecordVideoActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.library.utils.MD5;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.weibo.ConfigAPI;
import com.bradetec.weibo.ConfigCommon;
import com.bradetec.weibo.R;
import com.bradetec.weibo.bean.APIResultInfo;
import com.bradetec.weibo.bean.UploadReturn;
import com.bradetec.weibo.helper.http.ErrorCodeHelper;
import com.bradetec.weibo.helper.http.HttpPostOrPutCallback;
import com.bradetec.weibo.helper.http.HttpPostOrPutHelper;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择（拍照/相册）并上传图片、上传视频及其封面。
 * 文件以 Base64 放在 JSON 里提交到 ConfigAPI.APP_UPLOAD_SINGLE，返回 APIResultInfo&lt;UploadReturn&gt;，
 * 返回的相对地址按 schema/host/contextPath 拼成完整地址后交给 UploadEndCallback。
 */
public class ImageUploadHelper {

    /**
     * These request codes tell this helper's three launches apart in onActivityResult. A host
     * using the same numbers elsewhere would have those results routed here.
     */
    private static final int REQUEST_CODE_CAMERA = 0x3101;
    private static final int REQUEST_CODE_ALBUM = 0x3102;
    private static final int REQUEST_CODE_CROP = 0x3103;
    /**
     * RecordVideoActivity 拍照返回的 resultCode
     */
    private static final int RESULT_TAKE_PHOTO = 1001;
    /**
     * 图片上传前压缩到的最大边长（像素）
     */
    private static final int DEFAULT_SIZE = 1024;
    /**
     * Type code set on the LocalMedia built for a single picked file.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Folder name sent to the server as savePath for every upload.
     */
    private static final String SAVE_PATH = "weibo";

    private Activity mActivity;
    private Fragment mFragment;
    private boolean isCrop;
    private UploadEndCallback mCallback;
    /**
     * Target length in pixels for the longest side when compressing, and for the crop output. A
     * value of 0 or less turns off downscaling in compressImage.
     */
    private int mSize = DEFAULT_SIZE;
    /**
     * Created once in the constructor and shown or hidden around each upload chain.
     */
    private Dialog mLoadingDialog;
    private HttpPostOrPutHelper mHttpPostOrPutHelper = new HttpPostOrPutHelper();
    /**
     * Main-thread handler used to come back from the file-reading thread before uploading and
     * touching the UI.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Path the crop activity is asked to write to. It is set in startCrop and cleared when the
     * crop result is handled, so a later crop result cannot reuse it.
     */
    private String mCropPath;

    /**
     * Image results arrive once per batch and hold only the successful images. The video and its
     * cover come in two separate calls, and the cover comes only after the video succeeded.
     */
    public interface UploadEndCallback {
        /**
         * @param imgURL 上传成功的图片地址，与 imgs 一一对应
         * @param imgs   上传成功的图片
         */
        void uploadImageEnd(List<String> imgURL, List<LocalMedia> imgs);

        void uploadVideoEnd(String url, LocalMedia video);

        void uploadVideoCoverEnd(String videoCover);
    }

    /**
     * @param fragment 不为 null 时由该 Fragment 发起选择，结果回到它的 onActivityResult
     * @param isCrop   选择图片后是否先裁剪成正方形
     */
    public ImageUploadHelper(Activity activity, Fragment fragment, boolean isCrop) {
        // The loading dialog is built here from the activity, so the helper needs a live activity.
        this.mActivity = activity;
        this.mFragment = fragment;
        this.isCrop = isCrop;
        mLoadingDialog = LoadingDialog.createLoadingDialog(activity);
    }

    public void setCallback(UploadEndCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 弹出拍照/相册选择，选中的图片压缩到最大边长 size 后上传
     */
    public void showPhotoDialog(UploadEndCallback callback, int size) {
        // The callback and size are replaced on every call; a later setCallback also replaces the
        // callback.
        this.mCallback = callback;
        this.mSize = size;
        new AlertDialog.Builder(mActivity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The camera option opens the recording screen in photo-only mode. A
                            // video_path built from the current time is still passed, and the
                            // photo path comes back in TAKE_PHOTO_PATH.
                            Intent intent = new Intent(mActivity, RecordVideoActivity.class);
                            intent.putExtra("mIsOnlyPhoto", true);
                            intent.putExtra("video_path", ConfigCommon.SDCARD_PATH + "/VID_"
                                    + System.currentTimeMillis() + ".mp4");
                            startForResult(intent, REQUEST_CODE_CAMERA);
                        } else {
                            // The album option opens the system picker over external images and
                            // returns a content uri, which getPath resolves.
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startForResult(intent, REQUEST_CODE_ALBUM);
                        }
                    }
                })
                .show();
    }

    /**
     * Picks the launcher so the result reaches the same component that will call
     * dealActivityResult.
     */
    private void startForResult(Intent intent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 在 onActivityResult 里调用，处理拍照、相册、裁剪的返回
     */
    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera screen reports success with RESULT_TAKE_PHOTO rather than RESULT_OK, so any
        // other code, including a cancel, is ignored.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_TAKE_PHOTO && data != null) {
                String path = data.getStringExtra("TAKE_PHOTO_PATH");
                if (path != null) {
                    onImagePicked(Uri.fromFile(new File(path)), path);
                }
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                // getPath may return null for a uri with no file path. onImagePicked can still
                // crop from the uri, but without cropping nothing is uploaded.
                onImagePicked(uri, getPath(uri));
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            // The stored path is read and cleared before the result is checked, so a cancelled
            // crop also forgets it.
            String cropPath = mCropPath;
            mCropPath = null;
            // Prefers the file the cropper wrote. If that file is missing or empty, it falls back
            // to a bitmap returned in the data extra, which is first saved to the cache directory.
            if (resultCode == Activity.RESULT_OK && cropPath != null && new File(cropPath).length() > 0) {
                uploadSinglePicture(cropPath);
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    String path = saveBitmap(bitmap);
                    if (path != null) {
                        uploadSinglePicture(path);
                    }
                }
            }
        }
    }

    private void onImagePicked(Uri uri, String path) {
        // With cropping on and a crop activity launched, the upload waits for the crop result. If
        // the launch failed, the picked file is uploaded directly.
        if (isCrop && startCrop(uri)) {
            return;
        }
        if (path != null) {
            uploadSinglePicture(path);
        }
    }

    private boolean startCrop(Uri uri) {
        try {
            // Asks for a 1:1 crop with a square output of mSize pixels, written to a JPEG named
            // with a timestamp. If no activity handles this action, the launch throws and the
            // catch below returns false.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", mSize);
            intent.putExtra("outputY", mSize);
            File cropFile = new File(ConfigCommon.SDCARD_PATH + "/crop_" + System.currentTimeMillis() + ".jpg");
            if (cropFile.getParentFile() != null) {
                cropFile.getParentFile().mkdirs();
            }
            // Recorded before the launch so dealActivityResult knows which file to read.
            mCropPath = cropFile.getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // Asks the cropper to write to EXTRA_OUTPUT instead of returning a bitmap.
            // dealActivityResult still handles a bitmap returned in the data extra.
            intent.putExtra("return-data", false);
            startForResult(intent, REQUEST_CODE_CROP);
            return true;
        } catch (Exception e) {
            // 没有裁剪程序时直接上传原图
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Wraps one path as a not-yet-uploaded image LocalMedia, so single picks reuse the batch
     * upload chain.
     */
    private void uploadSinglePicture(String path) {
        LocalMedia media = new LocalMedia();
        media.setType(MEDIA_TYPE_IMAGE);
        media.setPath(path);
        media.setUploaded(false);
        List<LocalMedia> list = new ArrayList<LocalMedia>();
        list.add(media);
        uploadPicsToServer(list);
    }

    /**
     * 按顺序逐张上传；全部结束后回调 uploadImageEnd，只带上传成功的图片及其地址
     */
    public void uploadPicsToServer(List<LocalMedia> medias) {
        // Null or empty input returns without showing the dialog or calling back.
        if (medias == null || medias.size() == 0) {
            return;
        }
        showLoading();
        // Copies the input so later changes by the caller cannot shift indexes during the chain.
        // urls and uploaded start empty and grow together.
        uploadPicture(new ArrayList<LocalMedia>(medias), 0, new ArrayList<String>(), new ArrayList<LocalMedia>());
    }

    /**
     * Each upload's callback calls the next index, so uploads run strictly one at a time. Example
     * with three images where the second cannot be decoded: index 0 uploads, index 1 is skipped,
     * index 2 uploads, and index 3 ends the chain with two URLs and one failure toast.
     */
    private void uploadPicture(final List<LocalMedia> medias, final int index, final List<String> urls,
                               final List<LocalMedia> uploaded) {
        if (index >= medias.size()) {
            hideLoading();
            // Any skipped or failed image shows one toast for the whole batch. The callback still
            // runs, possibly with empty lists.
            if (uploaded.size() < medias.size()) {
                ToastHelper.showToastShort(mActivity, R.string.string_api_failure);
            }
            if (mCallback != null) {
                mCallback.uploadImageEnd(urls, uploaded);
            }
            return;
        }
        final LocalMedia media = medias.get(index);
        byte[] bytes = compressImage(media.getPath());
        // An image that cannot be decoded is skipped with no network call and is not marked as
        // uploaded.
        if (bytes == null) {
            uploadPicture(medias, index + 1, urls, uploaded);
            return;
        }
        // The file name is the MD5 of the local path plus .jpg, so the same path always gives the
        // same name.
        upload("img", MD5.getMD5(media.getPath()) + ".jpg", bytes, new UploadResult() {
            @Override
            public void onResult(String url) {
                // Only a non-null URL counts as success. urls and uploaded are appended together,
                // so they stay aligned by index.
                if (url != null) {
                    media.setUploaded(true);
                    urls.add(url);
                    uploaded.add(media);
                }
                uploadPicture(medias, index + 1, urls, uploaded);
            }
        });
    }

    /**
     * 上传视频，成功后回调 uploadVideoEnd，再取视频一帧做封面上传，成功后回调 uploadVideoCoverEnd
     */
    public void uploadVideosToServer(final LocalMedia video) {
        // Without a video path nothing happens, not even the dialog.
        if (video == null || video.getPath() == null) {
            return;
        }
        showLoading();
        final String path = video.getPath();
        // 视频文件较大，读文件放到后台线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. Null means the file could not be opened, read or held
                // in memory.
                final byte[] bytes = readFile(path);
                // Posts back to the main thread before showing toasts or starting the upload.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bytes == null) {
                            hideLoading();
                            ToastHelper.showToastShort(mActivity, R.string.string_api_failure);
                            return;
                        }
                        upload("video", MD5.getMD5(path) + ".mp4", bytes, new UploadResult() {
                            @Override
                            public void onResult(String url) {
                                // A failed video upload ends the chain here: uploadVideoEnd is not
                                // called and no cover is tried.
                                if (url == null) {
                                    hideLoading();
                                    ToastHelper.showToastShort(mActivity, R.string.string_api_failure);
                                    return;
                                }
                                video.setUploaded(true);
                                if (mCallback != null) {
                                    mCallback.uploadVideoEnd(url, video);
                                }
                                // The cover upload starts only after uploadVideoEnd, and the
                                // loading dialog stays up until it finishes.
                                uploadVideoCover(path);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void uploadVideoCover(String videoPath) {
        // The thumbnail is read from the local video file on the calling thread. If it is null,
        // the dialog is hidden and no cover callback follows.
        Bitmap cover = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (cover == null) {
            hideLoading();
            return;
        }
        // The cover is named with the video path's MD5 plus _cover.jpg, so it differs from the
        // video's .mp4 name.
        upload("img", MD5.getMD5(videoPath) + "_cover.jpg", bitmapToBytes(cover), new UploadResult() {
            @Override
            public void onResult(String url) {
                // The dialog is hidden on success and on failure alike. A failed cover shows no
                // toast.
                hideLoading();
                if (url != null && mCallback != null) {
                    mCallback.uploadVideoCoverEnd(url);
                }
            }
        });
    }

    private interface UploadResult {
        /**
         * @param url 上传后的完整地址，失败为 null
         */
        void onResult(String url);
    }

    /**
     * Builds the JSON upload body: type, fileName, savePath, the raw byte count as size, and the
     * bytes as Base64. Base64 makes the data about a third larger, so 3,000,000 bytes become about
     * 4,000,000 characters, plus the line breaks Base64.DEFAULT adds.
     */
    public static String uploadData(String type, String fileName, String savePath, byte[] bytes) {
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("type", type);
        paramObject.addProperty("fileName", fileName);
        paramObject.addProperty("savePath", savePath);
        paramObject.addProperty("size", bytes.length);
        paramObject.addProperty("data", Base64.encodeToString(bytes, Base64.DEFAULT));
        return paramObject.toString();
    }

    /**
     * Calls result exactly once per call: with a full URL on success, or with null on an HTTP
     * failure, an error response, a missing file URL, a parse error, or running out of memory
     * while building the body.
     */
    private void upload(String type, String fileName, byte[] bytes, final UploadResult result) {
        try {
            mHttpPostOrPutHelper.httpPOST(ConfigAPI.APP_UPLOAD_SINGLE, uploadData(type, fileName, SAVE_PATH, bytes),
                    new HttpPostOrPutCallback() {
                        @Override
                        public void onHttpSuccess(ResponseInfo responseInfo) {
                            String url = null;
                            try {
                                String ret = responseInfo.result.toString();
                                // Only a response that ErrorCodeHelper accepts as success is
                                // parsed; otherwise url stays null.
                                if (ErrorCodeHelper.checkSuccessOrError(mActivity, ret, false)) {
                                    APIResultInfo<UploadReturn> apiInfo = new Gson().fromJson(ret,
                                            new TypeToken<APIResultInfo<UploadReturn>>() {
                                            }.getType());
                                    UploadReturn uploadReturn = apiInfo.getItem();
                                    if (uploadReturn != null && uploadReturn.getFileUrl() != null) {
                                        // The server returns a relative fileUrl, and formatURL
                                        // joins it with the schema, host and contextPath from the
                                        // same response.
                                        url = JSONTools.formatURL(uploadReturn.getFileUrl(), apiInfo.getSchema(),
                                                apiInfo.getHost(), apiInfo.getContextPath());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Called after the try, so a parsing exception still reports null
                            // instead of leaving the upload chain stuck.
                            result.onResult(url);
                        }

                        @Override
                        public void onHttpFailure(HttpException error, String msg) {
                            result.onResult(null);
                        }
                    });
        } catch (OutOfMemoryError e) {
            // A video too large for the Base64 JSON body fails like a refused upload.
            result.onResult(null);
        }
    }

    /**
     * 读取图片并缩小到最大边长 mSize 以内，转成 JPEG
     */
    private byte[] compressImage(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds-only decode reads the size without allocating pixels. A non-positive width or
        // height means the file is not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int maxSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles the sample size while halving again would still keep the longest side at or
        // above mSize, so the decoded image is never below the target. Example: with 4000 px and
        // mSize 1024, 4000/2 = 2000 qualifies, giving 2; 4000/4 = 1000 does not, so the decode is
        // about 2000 px.
        while (mSize > 0 && maxSide / (sampleSize * 2) >= mSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Exact resize so the longest side equals mSize, keeping the aspect ratio. Example:
        // 2000x1500 gives a scale of 0.512 and a 1024x768 result.
        if (mSize > 0 && side > mSize) {
            float scale = (float) mSize / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same object, so recycling only a different one
            // avoids recycling the bitmap about to be compressed.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmapToBytes(bitmap);
    }

    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 80 for every upload, including the video cover.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos.toByteArray();
    }

    /**
     * Reads the whole file into memory. OutOfMemoryError returns null just like a read failure,
     * and the stream is closed in every case.
     */
    private byte[] readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 裁剪返回的图片存到缓存目录
     */
    private String saveBitmap(Bitmap bitmap) {
        // Saves at quality 100 into the app cache directory under a timestamped name. The upload
        // then recompresses the file through compressImage.
        File file = new File(mActivity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 相册返回的 content uri 转成文件路径
     */
    private String getPath(Uri uri) {
        // A file uri already holds the path. Other uris are queried for the DATA column, and any
        // failure or empty cursor returns null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = mActivity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void showLoading() {
        try {
            // Skipped while the activity is finishing. Exceptions from showing are caught, so the
            // upload still goes ahead.
            if (mLoadingDialog != null && !mActivity.isFinishing()) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            // Dismisses only a dialog that is showing, so hiding twice does nothing.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
