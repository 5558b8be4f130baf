// Stand-in for the dalong RecordVideoActivity (a camera screen). Callers pass extras "mIsOnlyPhoto"
// (photo only, else video) and "video_path" (where to save), and read result 1000 with
// "TAKE_VIDEO_PATH" or 1001 with "TAKE_PHOTO_PATH". This device has no camera, so nothing is captured
// and the screen closes with RESULT_CANCELED, as when the user backs out.
package com.dalong.recordlib;

import android.app.Activity;
import android.os.Bundle;

public class RecordVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
