/*
 * Configures an activity's title bar from the Title annotation on that activity's class, and lets
 * callers later change the title text and the right-hand icon. init looks up the bar's views and
 * keeps the activity. It then resets the bar and applies the annotation through changeTitle.
 * Button clicks are routed by name: a listener finds a method declared on the activity's class
 * whose name matches the given string, and invokes it with no arguments. All state lives in one
 * shared instance, so each init call rebinds it to the newest activity and its views.
 */
package com.bradetec.kingmo.activity.old.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.HomeSearch;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.helper.NormalActivityOpener;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.UnitUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

public class ActivityTitleManager {
	/**
	 * Created eagerly and shared, so every field below belongs to whichever activity last passed
	 * through init.
	 */
	private static ActivityTitleManager instance = new ActivityTitleManager();

	private ImageView title_bar_left_btn;

	private TextView title_bar_title;

	/**
	 * Right-hand text button. changeTitle binds the annotation's right click handler to it as well
	 * as to the image button below.
	 */
	private TextView title_bar_right_btn;
	
	/**
	 * Right-hand image button, found under the title_bar_right_image id. setRightButtonIcon,
	 * hideShareButton and showShareButton all act on this view.
	 */
	private ImageView title_bar_right_btn2;

	private LinearLayout title_bar_search;

	/**
	 * Whole bar, hidden or shown as a unit by the annotation's show flag.
	 */
	private ViewGroup title_bar;
	
	private Activity activity;

	private ActivityTitleManager() {

	}

	public static ActivityTitleManager getInstance() {
		return instance;
	}

	/**
	 * Must run after the activity's content view is set, because every view comes from
	 * findViewById; an id missing from the layout leaves its field null.
	 */
	public void init(Activity activity) {
		title_bar_left_btn = (ImageView) activity.findViewById(R.id.title_bar_left_btn);
		title_bar_title = (TextView) activity.findViewById(R.id.title_bar_title);
		title_bar_right_btn = (TextView) activity.findViewById(R.id.title_bar_right_btn);
		title_bar_right_btn2 = (ImageView) activity.findViewById(R.id.title_bar_right_image);
		title_bar_search = (LinearLayout) activity.findViewById(R.id.title_bar_search);
		title_bar = (RelativeLayout) activity.findViewById(R.id.title_bar);

		this.activity=activity;

		// Runs last, once both the views and the activity field are in place, since the click
		// listeners it builds use them.
		changeTitle(activity);
	}

	/**
	 * Blank text (null, empty or whitespace) hides the label with INVISIBLE, so it keeps its
	 * space. Exceptions, such as a null view before init, are printed and swallowed.
	 */
	public void setTitle(String middleText) {
		try {
			if (StringUtils.isBlank(middleText)) {
				title_bar_title.setVisibility(View.INVISIBLE);
			} else {
				title_bar_title.setVisibility(View.VISIBLE);
				title_bar_title.setText(middleText);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the image button's icon and gives it a 50dp square, pinned to the right and
	 * centered in the parent. The size is converted using the stored activity, so init must come
	 * first. A blank method name sets no listener, so any listener the button already had stays in
	 * place.
	 */
	public void setRightButtonIcon(int resId,final String rightButtonClickFuction) {

		title_bar_right_btn2.setBackgroundColor(Color.TRANSPARENT);
		title_bar_right_btn2.setImageResource(resId);
		title_bar_right_btn2.setVisibility(View.VISIBLE);
		title_bar_right_btn2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                UnitUtil.dip2px(activity,50), UnitUtil.dip2px(activity,50));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		title_bar_right_btn2.setLayoutParams(lp);


		if(StringUtils.isNotBlank(rightButtonClickFuction)) {
			title_bar_right_btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Ignores taps that FastClickUtil reports as following too closely on an
					// earlier one.
					if (FastClickUtil.isFastClick()) {
						return;
					}
					// Only methods declared on the activity's own class are searched, not
					// inherited ones. The first name match wins, so with overloads the pick
					// depends on getDeclaredMethods order, which Java does not fix. setAccessible
					// lets a private handler be called.
					Method[] ms = activity.getClass().getDeclaredMethods();
					Method targetMethod = null;
					for (Method m : ms) {
						m.setAccessible(true);
						if (m.getName().equals(rightButtonClickFuction)) {
							targetMethod = m;
							break;
						}

					}
					// A name with no matching method throws here, inside the click callback on the
					// UI thread.
					if (targetMethod == null) {
						throw new IllegalArgumentException("在"
								+ activity.getClass().getName() + "中没有找到方法名为["
								+ rightButtonClickFuction + "]的方法");
					}
					// A null argument array means the method is called with no arguments, so the
					// handler must take none. A handler with parameters fails with
					// IllegalArgumentException, which is printed and ignored.
					Object[] objs = null;
					try {
						targetMethod.invoke(activity, objs);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						// Exceptions thrown by the handler itself are unwrapped from
						// InvocationTargetException and rethrown inside a RuntimeException.
						throw new RuntimeException(e.getCause());
					}
				}
			});
		}


	}

	/**
	 * The size goes through setTextSize(float), which treats the number as sp.
	 */
	public void setTitleFontSize(Context context, int fontSpSize) {
		title_bar_title.setTextSize(fontSpSize);
	}

	/**
	 * Hides the image button without reserving its space, whatever icon it holds; showShareButton
	 * reverses this.
	 */
	public void hideShareButton(){
		this.title_bar_right_btn2.setVisibility(View.GONE);
	}
	
	public void showShareButton(){
		this.title_bar_right_btn2.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the bar, then applies the activity class's Title annotation. A class without the
	 * annotation keeps the reset state: title, left button and right text button hidden.
	 */
	private void changeTitle(final Activity activity) {
		initTitle();
		final Activity currentUI = activity;
		if (currentUI.getClass().getAnnotation(Title.class) == null) {
			return;
		}
		Title annotation = currentUI.getClass().getAnnotation(Title.class);
		String middleText = annotation.middleText();
		Boolean middleShowSearch = annotation.middleShowSearch();
		Boolean show = annotation.show();
		int leftButtonBackgroundType = annotation.leftButtonBackgroundType();
		final String leftButtonClicked = annotation.leftButtonClicked();
		int rightButtonBackgroundType = annotation.rightButtonBackgroundType();
		String rightButtonText = annotation.rightButtonText();
		final String rightButtonClick = annotation.rightButtonClicked();

		if (!show) {
			title_bar.setVisibility(View.GONE);
		} else {
			title_bar.setVisibility(View.VISIBLE);
		}
		// Search mode replaces the title. The search box opens HomeSearch on tap, and the title
		// stays invisible whatever middleText holds.
		if (middleShowSearch) {
			title_bar_search.setVisibility(View.VISIBLE);
			title_bar_title.setVisibility(View.INVISIBLE);
			title_bar_search.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					NormalActivityOpener.startNormalActivity(activity, HomeSearch.class);
				}
			});
		} else {
			// Without search, the title follows the same blank rule as setTitle.
			title_bar_search.setVisibility(View.INVISIBLE);
			if (StringUtils.isBlank(middleText)) {
				title_bar_title.setVisibility(View.INVISIBLE);
			} else {
				title_bar_title.setVisibility(View.VISIBLE);
				title_bar_title.setText(middleText);
			}
		}
		// Only type 1 hides the left button; any other value shows it.
		if (leftButtonBackgroundType == 1) {
			title_bar_left_btn.setVisibility(View.INVISIBLE);
		} else {
			title_bar_left_btn.setVisibility(View.VISIBLE);
		}

		// Non-blank rightButtonText overrides rightButtonBackgroundType and shows the text button.
		// With blank text, types 1 to 9 pick the right-hand control. Type 1 hides both buttons,
		// and type 5 shows the text button with a fixed label. The other types show the image
		// button with a fixed icon: type 3, for example, shows the share icon and hides the text.
		// Any other value leaves the text button hidden by the reset and the image button in its
		// earlier state.
		if (StringUtils.isBlank(rightButtonText)) {
			if (rightButtonBackgroundType == 1) {
				title_bar_right_btn.setVisibility(View.GONE);
				title_bar_right_btn2.setVisibility(View.GONE);
			}else if(rightButtonBackgroundType == 2)
			{
				title_bar_right_btn2.setImageResource(R.drawable.ic_message_white_24dp);
				title_bar_right_btn.setVisibility(View.GONE);
				title_bar_right_btn2.setVisibility(View.VISIBLE);
			}else if(rightButtonBackgroundType == 3)
			{
				title_bar_right_btn2.setImageResource(R.drawable.ic_share_white_24dp);
				title_bar_right_btn.setVisibility(View.GONE);
				title_bar_right_btn2.setVisibility(View.VISIBLE);
			}
			else if(rightButtonBackgroundType == 4)
			{
				title_bar_right_btn2.setImageResource(R.drawable.parking_chosen_tip);
				title_bar_right_btn.setVisibility(View.GONE);
				title_bar_right_btn2.setVisibility(View.VISIBLE);
			}
			else if(rightButtonBackgroundType == 5)
			{
				title_bar_right_btn.setText("积分商户");
				title_bar_right_btn.setVisibility(View.VISIBLE);
				title_bar_right_btn2.setVisibility(View.GONE);
			}
			else if(rightButtonBackgroundType == 6)
			{
				title_bar_right_btn.setVisibility(View.GONE);
				title_bar_right_btn2.setVisibility(View.VISIBLE);
				title_bar_right_btn2.setImageResource(R.mipmap.ic_title_search);
			}
			else if(rightButtonBackgroundType == 7)
			{
				title_bar_right_btn.setVisibility(View.GONE);
				title_bar_right_btn2.setVisibility(View.VISIBLE);
				title_bar_right_btn2.setImageResource(R.drawable.ic_map_white);
			}
			else if(rightButtonBackgroundType == 8)
			{
				title_bar_right_btn.setVisibility(View.GONE);
				title_bar_right_btn2.setVisibility(View.VISIBLE);
				title_bar_right_btn2.setImageResource(R.drawable.ic_menu_active);
			}
			else if(rightButtonBackgroundType == 9)
			{
				title_bar_right_btn.setVisibility(View.GONE);
				title_bar_right_btn2.setVisibility(View.VISIBLE);
				title_bar_right_btn2.setImageResource(R.drawable.ic_menu_coupon);
			}
		} else {
			title_bar_right_btn.setText(rightButtonText);
			title_bar_right_btn.setVisibility(View.VISIBLE);
			title_bar_right_btn2.setVisibility(View.GONE);
		}


		// The left handler is bound only when a name is given. initTitle already cleared any
		// earlier listener, so a blank name leaves the left button with none.
		if (StringUtils.isNotBlank(leftButtonClicked)) {
			title_bar_left_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (FastClickUtil.isFastClick()) {
						return;
					}
					// Same lookup as in setRightButtonIcon, but against the annotated activity
					// captured when init ran.
					Method[] ms = currentUI.getClass().getDeclaredMethods();
					Method targetMethod = null;
					for (Method m : ms) {
						m.setAccessible(true);
						if (m.getName().equals(leftButtonClicked)) {
							targetMethod = m;
							break;
						}

					}
					if (targetMethod == null) {
						throw new IllegalArgumentException("在"
								+ currentUI.getClass().getName() + "中没有找到方法名为["
								+ leftButtonClicked + "]的方法");
					}
					Object[] objs = null;
					try {
						targetMethod.invoke(currentUI, objs);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					}
				}
			});
		}
		// initTitle does not clear the image button's listener, so with a blank name here the
		// button keeps whatever listener it had before.
		if (StringUtils.isNotBlank(rightButtonClick)) {
			title_bar_right_btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (FastClickUtil.isFastClick()) {
						return;
					}
					Method[] ms = currentUI.getClass().getDeclaredMethods();
					Method targetMethod = null;
					for (Method m : ms) {
						m.setAccessible(true);
						if (m.getName().equals(rightButtonClick)) {
							targetMethod = m;
							break;
						}

					}
					if (targetMethod == null) {
						throw new IllegalArgumentException("在"
								+ currentUI.getClass().getName() + "中没有找到方法名为["
								+ rightButtonClick + "]的方法");
					}
					Object[] objs = null;
					try {
						targetMethod.invoke(currentUI, objs);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					}
				}
			});
		}
		
		// The same handler goes on the text button, so whichever right-hand control is visible
		// calls one method. initTitle cleared this button's listener, so a blank name leaves it
		// with none.
		if (StringUtils.isNotBlank(rightButtonClick)) {
			title_bar_right_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (FastClickUtil.isFastClick()) {
						return;
					}
					Method[] ms = currentUI.getClass().getDeclaredMethods();
					Method targetMethod = null;
					for (Method m : ms) {
						m.setAccessible(true);
						if (m.getName().equals(rightButtonClick)) {
							targetMethod = m;
							break;
						}

					}
					if (targetMethod == null) {
						throw new IllegalArgumentException("在"
								+ currentUI.getClass().getName() + "中没有找到方法名为["
								+ rightButtonClick + "]的方法");
					}
					Object[] objs = null;
					try {
						targetMethod.invoke(currentUI, objs);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					}
				}
			});
		}
	}

	/**
	 * Hides the title, left button and right text button and clears the two button listeners
	 * before each annotation is applied. The bar, search box and image button are left as they
	 * were. Exceptions, such as null views before init, are printed, not thrown.
	 */
	private void initTitle() {
		try {
			title_bar_title.setVisibility(View.INVISIBLE);
			title_bar_left_btn.setVisibility(View.INVISIBLE);
			title_bar_right_btn.setVisibility(View.INVISIBLE);
			title_bar_left_btn.setOnClickListener(null);
			title_bar_right_btn.setOnClickListener(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
