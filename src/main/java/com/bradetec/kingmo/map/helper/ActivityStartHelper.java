/*
 * Starts activities by class or from a prepared Intent, and every startActivity form adds the
 * new-task and exclude-from-recents flags. When options are supplied it goes through
 * ActivityCompat so the transition can run. Otherwise it calls the context directly.
 * getActivityOptionsCompat builds those options from a view. A positive request code switches the
 * launch to startActivityForResult.
 */
package com.bradetec.kingmo.map.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

public class ActivityStartHelper {

	/**
	 * Plain launch with no extras, no options and no request code.
	 */
	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null, null, 0);
	}

	public static void startActivity(Context context, Class<?> cls,
			Bundle bundle, ActivityOptionsCompat activityOptionsCompat) {
		startActivity(context, cls, bundle, activityOptionsCompat, 0);
	}

	/**
	 * A request code of zero or less launches without a result. A positive code, or any non-null
	 * options, requires context to be an Activity because both paths cast it.
	 */
	public static void startActivity(Context context, Class<?> cls,
			Bundle bundle, ActivityOptionsCompat activityOptionsCompat,
			int requstCode) {
		Intent it = new Intent(context, cls);
		if (bundle != null)
			it.putExtras(bundle);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		if (requstCode <= 0) {
			if (null != activityOptionsCompat) {
				ActivityCompat.startActivity((Activity) context, it,
						activityOptionsCompat.toBundle());
			} else {
				context.startActivity(it);
			}
		} else {
			if (null != activityOptionsCompat) {
				ActivityCompat.startActivityForResult((Activity) context, it,
						requstCode, activityOptionsCompat.toBundle());
			} else {
				((Activity) context).startActivityForResult(it, requstCode);
			}
		}
	}

	/**
	 * Same as the four-argument form with no extras and no request code.
	 */
	public static void startActivity(Context context, Class<?> cls,
			ActivityOptionsCompat activityOptionsCompat) {
		Intent it = new Intent(context, cls);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		if (null != activityOptionsCompat) {
			ActivityCompat.startActivity((Activity) context, it,
					activityOptionsCompat.toBundle());
		} else {
			context.startActivity(it);
		}
	}

	public static void startActivity(Context context, Intent it,
			ActivityOptionsCompat activityOptionsCompat) {
		// setFlags replaces any flags the caller already put on this intent rather than adding to
		// them.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (null != activityOptionsCompat) {
			ActivityCompat.startActivity((Activity) context, it,
					activityOptionsCompat.toBundle());
		} else {
			context.startActivity(it);
		}
	}

	public static ActivityOptionsCompat getActivityOptionsCompat(View firstView) {
		ActivityOptionsCompat activityOptionsCompat = null;
		if (firstView != null) {
			// Scale-up starts from the view's centre at zero size, so a 200x100 view grows out of
			// point (100, 50). A null view yields null options, so callers fall back to a plain
			// start.
			activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(
					firstView, firstView.getWidth() / 2,
					firstView.getHeight() / 2, 0, 0);
		}
		return activityOptionsCompat;
	}
}
