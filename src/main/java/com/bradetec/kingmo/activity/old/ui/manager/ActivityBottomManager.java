/*
 * A single shared instance finds the bottom tab bar in an activity's layout during init, and
 * setBottom then shows the bar or removes it from the layout.
 */
package com.bradetec.kingmo.activity.old.ui.manager;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradetec.kingmo.R;

public class ActivityBottomManager {
	private Activity activity;

	private static ActivityBottomManager instance = new ActivityBottomManager();

	private RelativeLayout fl_tab_bar;

	private ActivityBottomManager() {

	}

	public static ActivityBottomManager getInstance() {
		return instance;
	}

	public void init(Activity activity) {
		fl_tab_bar = (RelativeLayout) activity.findViewById(R.id.fl_tab_bar);
		this.activity = activity;
	}

	/**
	 * Must follow init. GONE, not INVISIBLE, so the hidden bar frees its space.
	 */
	public void setBottom(boolean hasBottom) {
		if (hasBottom) {
			fl_tab_bar.setVisibility(View.VISIBLE);
		} else {
			fl_tab_bar.setVisibility(View.GONE);
		}
	}

}
