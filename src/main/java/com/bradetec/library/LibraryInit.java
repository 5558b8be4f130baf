/*
 * Holds one shared static Context, and getContext returns null until initLibrary has been called.
 */
package com.bradetec.library;

import android.content.Context;

public class LibraryInit {

    public static Context mContext;

    public static void initLibrary(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }
}
