// Stand-in for PictureSelector's PictureConfig (a device picker UI): there is no gallery to pick from,
// so openPhoto ends as if the user backed out (the callback is not called, as when PictureSelector is
// cancelled) and the preview shows nothing.
package com.luck.picture.lib.model;

import android.content.Context;
import android.util.Log;

import com.yalantis.ucrop.entity.LocalMedia;

import java.util.List;

public class PictureConfig {
    private static final String TAG = "PictureConfig";
    private static PictureConfig sInstance;
    private FunctionConfig config;

    public interface OnSelectResultCallback {
        void onSelectSuccess(List<LocalMedia> resultList);
    }

    public static void init(FunctionConfig functionConfig) {
        getPictureConfig().config = functionConfig;
    }

    public static synchronized PictureConfig getPictureConfig() {
        if (sInstance == null) {
            sInstance = new PictureConfig();
        }
        return sInstance;
    }

    public void openPhoto(Context context, OnSelectResultCallback resultCallback) {
        Log.i(TAG, "openPhoto: no picker on this device, nothing selected");
    }

    public void externalPicturePreview(Context context, int position, List<LocalMedia> medias) {
        Log.i(TAG, "externalPicturePreview: no preview on this device");
    }
}
