/*
 * Runs the parent dialog activity's setup, then stretches its window to fill the screen in both
 * directions by reading, changing and writing back the window attributes after super.onCreate has
 * built the dialog.
 */
package com.bradetec.kingmo.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 以铺满屏幕的对话框形式嵌套Fragment的Activity：与 FragmentNestDialogActivity 相同，只是窗口铺满
 */
public class FragmentNestDialogFullActivity extends FragmentNestDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//铺满
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The new width and height take effect only once the changed attributes are handed back to
        // the window.
        window.setAttributes(lp);
    }
}
