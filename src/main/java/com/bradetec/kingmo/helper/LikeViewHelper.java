/*
 * Draws a 0–5 score as a row of five 13dp like icons: the first score icons are "on" and the rest
 * are "off". Out-of-range scores are clamped first, and the row is cleared and rebuilt on every
 * call.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradetec.kingmo.R;
import com.bradetec.library.utils.UnitUtil;

public class LikeViewHelper {
	public static void showLikeToView(Context context, ViewGroup viewGroup, int score)
	{
		final int SCORE_MIN = 0;
		final int SCORE_MAX = 5;
		
		// ensure score is between SCORE_MAX and SCORE_MIN
		if (score < SCORE_MIN) {
			score = SCORE_MIN;
		}
		if (score > SCORE_MAX) {
			score = SCORE_MAX;
		}
		
		// Every score, including 0, rebuilds the row so existing views are reset.
		if (score >= SCORE_MIN) {
			viewGroup.removeAllViews();
			// For example, score 3 gives icons 1–3 on and icons 4–5 off, while score 0 gives five
			// off icons.
			for (int i = SCORE_MIN + 1; i <= SCORE_MAX; i++) {
				ImageView img = new ImageView(context);
				if (score>=i) {
					img.setImageResource(R.drawable.ic_like_big_on);
				}else{
					img.setImageResource(R.drawable.ic_like_big_off);
				}

				// 13dp is converted to pixels for the device density for both width and height.
				img.setLayoutParams(new ViewGroup.LayoutParams(UnitUtil.dip2px(context, 13), UnitUtil.dip2px(context, 13)));
				viewGroup.addView(img);
			}
		}
	}
}
