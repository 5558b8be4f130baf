/*
 * Static wrappers that show a Toast at once, long or short, from either a literal message or a
 * string resource ID.
 */
package com.bradetec.kingmo.helper.common;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToastLong(Context c,String msg)
    {
        Toast.makeText(c,msg,Toast.LENGTH_LONG).show();
    }

    /**
     * The int is treated as a resource ID, not a number to display.
     */
    public static void showToastLong(Context c, int msgResId)
    {
        Toast.makeText(c, msgResId, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(Context c,String msg)
    {
        Toast.makeText(c,msg,Toast.LENGTH_SHORT).show();
    }

    public static void showToastShort(Context c,int msgResId)
    {
        Toast.makeText(c,msgResId,Toast.LENGTH_SHORT).show();
    }
}
