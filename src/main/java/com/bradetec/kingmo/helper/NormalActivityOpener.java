/*
 * Starts NormalActivity in a new task kept out of recents. The fully qualified name of the given
 * BaseUI subclass is passed under the "class" extra.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.content.Intent;

import com.bradetec.kingmo.activity.old.NormalActivity;
import com.bradetec.kingmo.activity.old.ui.BaseUI;

/**
 * 打开普通Activity
 */
public class NormalActivityOpener {
	public static void startNormalActivity(Context context, Class<? extends BaseUI> ui){
		Intent intent = new Intent(context,NormalActivity.class);
		// NEW_TASK lets callers pass a non-activity context, such as an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("class", ui.getName());
		context.startActivity(intent);
	}
}
