/*
 * Counts quick repeated clicks in a static list of timestamps and opens the log screen once a run
 * reaches five. The list is shared by every caller and context.
 */
package com.bradetec.kingmo.map.helper;

import android.content.Context;
import android.util.Log;

import com.bradetec.kingmo.activity.FragmentNestActivity;
import com.bradetec.kingmo.map.activity.LogTextFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示庫中log的helper
 * 
 */

public class LogTextHelper {

	private static int CLICK_TIME = 1500;
	private static List<Long> times = new ArrayList<Long>();

	// Five clicks each within CLICK_TIME of the previous one open the log screen
	public static void MultiClick(Context mContext) {
		if (LogTextHelper.times == null) {
			LogTextHelper.times = new ArrayList<Long>();
		}
		long now = System.currentTimeMillis();
		LogTextHelper.times.add(now);
		int size = times.size();
		Log.d("BRADETEC 0121", "now:" + now + ",size:" + size);
		if (size > 1) {
			// A gap of CLICK_TIME or more restarts the run with only the latest click kept, so
			// clicks at 0, 1000 and 3000 leave just 3000.
			if ((times.get(size - 1) - times.get(size - 2)) < CLICK_TIME) {
				Log.d("BRADETEC 0121", size + "连击");
			} else {
				long oldtime = times.get(size - 1);
				times.clear();
				times.add(oldtime);
				Log.d("BRADETEC 0121", "clear");
			}
			// Reached only once at least two clicks are stored. Clearing after opening means the
			// next run starts from nothing.
			if (LogTextHelper.times.size() >= 5) {
				com.bradetec.kingmo.helper.ActivityStartHelper.goActivityWhickNestSomefragment(
						FragmentNestActivity.class, mContext,
						LogTextFragment.class, null);
				LogTextHelper.times.clear();
				Log.d("BRADETEC 0121", "open clear");
			}
		}
	}
}
