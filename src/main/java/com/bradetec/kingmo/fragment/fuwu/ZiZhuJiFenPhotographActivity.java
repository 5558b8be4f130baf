/*
 * Uses the old android.hardware.Camera API to show a live preview on a SurfaceView, take a picture
 * on request and submit it as a self credit charge. The SurfaceHolder callback owns the camera: it
 * opens and configures it when the surface appears and releases it when the surface goes away.
 * Commands arrive as app broadcasts (take photo, restart preview, upload), and the receiver acts
 * on them only while the camera or the upload helper exists. The captured bitmap stays in a field
 * until an upload hands it to ImageUploadHelper, whose callback posts the resulting image URL
 * through ApiPostOrPutHelper and broadcasts a view refresh on error code 0.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.BaseActivity;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;

public class ZiZhuJiFenPhotographActivity extends BaseActivity {

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Set when the first initCamera starts the preview, so later initCamera calls from the
     * autofocus callback do not start it again.
     */
    private boolean isView = false;
    private boolean isPause = false;
    private Camera.Parameters parameters;
    private Camera.AutoFocusCallback mAutoFocusCallback;
    /**
     * bitmap holds the latest capture, already rotated when taken in portrait; bMapRotate is the
     * rotated copy it then points to.
     */
    private Bitmap bitmap, bMapRotate;

    private ImageUploadHelper imageUploadHelper;

    //网络请求
    private ApiPostOrPutHelper mApiPostOrPutHelper;

    /**
     * ZiZhuJiFenMainFragment sends all three of these actions, so the strings must match on both
     * sides.
     */
    public static final String BROADCAST_TAKE_PHOTO = "take_photo";

    public static final String BROADCAST_CAMERA_REFRESH = "camera_refresh";
    //相机消息
    public static final String BROADCAST_CAMERA_IMAGE_UPLOAD = "image_upload";

    private TextView rigtText, titleText;
    private ImageView backImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zizhu_group_view);
        initData();
        registerReceiver();

        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);
        surfaceView.getHolder().setSizeFromLayout();
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Before Honeycomb a camera preview needs a push-buffer surface; later versions set this
        // themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // A successful focus applies the parameters again through initCamera; a failed focus
        // changes nothing.
        mAutoFocusCallback = new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    initCamera();
                }
            }
        };

    }

    private void initData() {
        mApiPostOrPutHelper = new ApiPostOrPutHelper(this);

        // Runs when ImageUploadHelper finishes; selfChargeCredit submits the returned image URL,
        // not the bitmap.
        imageUploadHelper = new ImageUploadHelper(new ImageUploadHelper.UploadEndCallback() {
            @Override
            public void uploadEnd(String imgURL, final Bitmap bitmap) {
                mApiPostOrPutHelper.selfChargeCredit(imgURL, new ApiPostOrPutResultCallback() {
                    @Override
                    public void onResult(int errorCode) {
                        // Only error code 0 counts as success: a toast shows and
                        // ZiZhuJiFenMainFragment is told to restore its shutter row; any other
                        // code shows nothing.
                        if (errorCode == 0) {
                            ToastHelper.showToastShort(ZiZhuJiFenPhotographActivity.this, R.string.string_post_success);
                            Intent intent2 = new Intent(
                                    ZiZhuJiFenMainFragment.BROADCAST_VIEW_REFRESH);
                            sendBroadcast(intent2);
                        }
                        //数据拉不好就不要停
                        if (camera != null) {
                            // takePicture stops the preview, so it is restarted here once the
                            // submission has answered.
                            camera.startPreview();
                        }
                    }
                });
            }
        }, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_TAKE_PHOTO);
        intentFilter.addAction(BROADCAST_CAMERA_REFRESH);
        intentFilter.addAction(BROADCAST_CAMERA_IMAGE_UPLOAD);

        // From Android 13 the receiver is registered as not exported, which limits it to
        // broadcasts from this app; earlier versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver,
                    intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver,
                    intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        // Must pair with the registration in onCreate, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BROADCAST_TAKE_PHOTO)) {
                if (camera != null) {
                    // The picture arrives in MyPictureCallback; the preview stays stopped until a
                    // refresh broadcast or the upload result restarts it.
                    camera.takePicture(null, null, new MyPictureCallback());
                }
            } else if (action.equals(BROADCAST_CAMERA_REFRESH)) {
                if (camera != null) {
                    camera.startPreview();
                }
            } else if (action.equals(BROADCAST_CAMERA_IMAGE_UPLOAD)) {
                if (imageUploadHelper != null) {
                    // Uploads whatever bitmap the last capture left in the field.
                    imageUploadHelper.saveBitmap(bitmap);
                }
            }
        }
    };

    @SuppressLint("InlinedApi")
    private void initCamera() {
        // The current parameters are read, edited and written back in a single setParameters call;
        // setDispaly runs before that call so its rotation setting on old versions is included.
        parameters = camera.getParameters();
        parameters.setJpegThumbnailQuality(100);
        // Continuous-picture focus is set only when the device lists it, because setParameters
        // rejects an unsupported mode.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        setDispaly(parameters, camera);
        camera.setParameters(parameters);
        if (!isView) {
            isView = true;
            camera.startPreview();
        }
        // Cancelling autofocus after each apply lets continuous focus, when that mode is set,
        // resume.
        camera.cancelAutoFocus();
    }

    // 设置预览方向
    private void setDispaly(Camera.Parameters parameters, Camera camera) {
        // On API 8 and later the preview display is turned 90 degrees; older versions instead set
        // a 90-degree rotation parameter for the captured picture.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            camera.setDisplayOrientation(90);
        } else {
            parameters.setRotation(90);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @SuppressLint("InlinedApi")
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A camera is opened only when none is held; setPreviewDisplay can throw, and then
            // initCamera is skipped and the error is printed.
            if (camera == null) {
                camera = Camera.open();
                try {
                    camera.setPreviewDisplay(holder);
                    initCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // Starts an autofocus whose callback reapplies initCamera and restarts the preview;
            // when isPause is false it also takes a picture that is not kept and restarts the
            // preview in that callback.
            camera.autoFocus(mAutoFocusCallback);
            camera.startPreview();
            if (!isPause) {
                try {
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            camera.startPreview();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stopping, releasing and nulling the camera lets the next surfaceCreated open a new
            // one, and makes the receiver skip commands in the meantime.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    // 拍摄的照片
    private class MyPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (bitmap != null) {
                bitmap = null;
                bMapRotate = null;
            }
            // Each capture replaces the previous bitmap, decoded from the whole JPEG byte array.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Configuration config = getResources().getConfiguration();
            // In portrait the image is rotated 90 degrees, so a 4000×3000 frame becomes 3000×4000,
            // and bitmap then refers to the rotated copy.
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postRotate(90);
                bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap = bMapRotate;
            }

        }
    }
}
