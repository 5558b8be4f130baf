/*
 * Keeps an activity's shared title bar in step with the page that a NormalMiddleManager currently
 * shows. On each Observer notification it resets the bar, reads the @Title annotation of the
 * current UI's class and applies its values: bar visibility, search box or title text, left
 * button, right text or image button, and click handlers. The handlers find a method of the
 * current UI by the name in the annotation and call it by reflection with no arguments. init must
 * run before the first notification, because the refresh uses the views and manager that init
 * stores.
 */
package com.bradetec.kingmo.activity.old.ui.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.BaseUI;
import com.bradetec.kingmo.activity.old.ui.HomeSearch;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.helper.NormalActivityOpener;
import com.bradetec.library.utils.FastClickUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class NormalTitleManager implements Observer {

	/**
	 * Title bar views are looked up once in init and stay null until then, so an update before
	 * init throws NullPointerException.
	 */
	private ViewGroup title_bar;
	private ImageView title_bar_left_btn;
	private TextView title_bar_title;
	private TextView title_bar_right_btn;
	private ImageView title_bar_right_btn2;
	private LinearLayout title_bar_search;

	NormalMiddleManager nMiddleManager;
	Activity activity;

	/**
	 * Each lookup casts to a fixed view type, so the activity's layout must hold these ids with
	 * matching types or a ClassCastException follows. A missing id gives null, which fails later
	 * when the bar is refreshed.
	 */
	public void init(Activity activity, NormalMiddleManager nMiddleManager) {
		this.activity = activity;
		this.nMiddleManager = nMiddleManager;
		title_bar_left_btn = (ImageView) activity
				.findViewById(R.id.title_bar_left_btn);
		title_bar_title = (TextView) activity.findViewById(R.id.title_bar_title);
		title_bar_right_btn = (TextView) activity
				.findViewById(R.id.title_bar_right_btn);
		title_bar_right_btn2 = (ImageView) activity
				.findViewById(R.id.title_bar_right_image);
		title_bar_search = (LinearLayout) activity
				.findViewById(R.id.title_bar_search);
		title_bar = (RelativeLayout) activity.findViewById(R.id.title_bar);
	}

	/**
	 * Both arguments are ignored: every notification rebuilds the whole bar from the current UI.
	 */
	@Override
	public void update(Observable observable, Object data) {
		changeTitle();
	}

	private void changeTitle() {
		// Shows the bar and clears the search box, title and all buttons first, so settings from
		// the previous page do not carry over.
		initTitle();
		final BaseUI currentUI = nMiddleManager.getCurrentUI();
		// A missing current UI ends the refresh with a RuntimeException after the bar has already
		// been reset.
		if (currentUI == null) {
			throw new RuntimeException("中间界面切换异常");
		} else {
			// The runtime class is checked, and @Title is not @Inherited. A subclass of an
			// annotated UI that has no @Title of its own therefore gets the reset bar.
			Class<? extends BaseUI> uiClass = currentUI.getClass();
			// A UI class without @Title leaves the bar in the reset state: bar shown, search box,
			// title and all buttons hidden.
			Title annoation = uiClass.getAnnotation(Title.class);

			if (annoation != null) {
				String middleText = annoation.middleText();
				Boolean middleShowSearch = annoation.middleShowSearch();

				Boolean show = annoation.show();
				int leftButtonBackgroundType = annoation
						.leftButtonBackgroundType();
				final String leftButtonClicked = annoation
						.leftButtonClicked();
				final int rightButtonBackgroundType = annoation
						.rightButtonBackgroundType();
				final String rightButtonText = annoation.rightButtonText();
				final String rightButtonClick = annoation.rightButtonClicked();

				// With show false the bar is GONE and gives up its space, yet the remaining
				// settings are still applied to its hidden views.
				if (!show) {
					title_bar.setVisibility(View.GONE);
				} else {
					title_bar.setVisibility(View.VISIBLE);
				}
				// The search box takes the centre. The title stays INVISIBLE so it keeps its
				// space, and tapping the box opens HomeSearch.
				if (middleShowSearch) {
					title_bar_search.setVisibility(View.VISIBLE);
					title_bar_title.setVisibility(View.INVISIBLE);
					title_bar_search.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NormalActivityOpener.startNormalActivity(
									NormalTitleManager.this.activity,
									HomeSearch.class);
						}

					});
				} else {
					title_bar_search.setVisibility(View.INVISIBLE);
					if (StringUtils.isBlank(middleText)) {
						title_bar_title.setVisibility(View.INVISIBLE);
					} else {
						title_bar_title.setVisibility(View.VISIBLE);
						title_bar_title.setText(middleText);
					}
				}

				// Only 1, the default, hides the left button. Every other value shows it with
				// whatever image the layout gives it.
				if (leftButtonBackgroundType == 1) {
					title_bar_left_btn.setVisibility(View.INVISIBLE);
				} else {
					title_bar_left_btn.setVisibility(View.VISIBLE);
				}

				// Non-blank right text wins over rightButtonBackgroundType: the text button shows
				// that text and the image button is hidden.
				if (StringUtils.isBlank(rightButtonText)) {
					// Values outside 1 to 9 match no branch and leave the reset state, with the
					// text button INVISIBLE and the image button GONE. The reset does not restore
					// drawables, so type 2 shows whatever image or background an earlier page set
					// on the image button.
					if (rightButtonBackgroundType == 1) {
						title_bar_right_btn.setVisibility(View.GONE);
						title_bar_right_btn2.setVisibility(View.GONE);
					} else if (rightButtonBackgroundType == 2) {
						title_bar_right_btn.setVisibility(View.GONE);
						title_bar_right_btn2.setVisibility(View.VISIBLE);
					} else if (rightButtonBackgroundType == 3) {
						// Types 3 and 4 set the background drawable, while types 6 to 9 set the
						// image content instead.
						title_bar_right_btn2
								.setBackgroundResource(R.drawable.ic_share_white_24dp);
						title_bar_right_btn.setVisibility(View.GONE);
						title_bar_right_btn2.setVisibility(View.VISIBLE);
					} else if (rightButtonBackgroundType == 4) {
						title_bar_right_btn2
								.setBackgroundResource(R.drawable.parking_chosen_tip);
						title_bar_right_btn.setVisibility(View.GONE);
						title_bar_right_btn2.setVisibility(View.VISIBLE);
					} else if (rightButtonBackgroundType == 5) {
						title_bar_right_btn.setText("积分商户");
						title_bar_right_btn.setVisibility(View.VISIBLE);
						title_bar_right_btn2.setVisibility(View.GONE);
					} else if (rightButtonBackgroundType == 6) {
						title_bar_right_btn.setVisibility(View.GONE);
						title_bar_right_btn2.setVisibility(View.VISIBLE);
						title_bar_right_btn2
								.setImageResource(R.mipmap.ic_title_search);
					} else if (rightButtonBackgroundType == 7) {
						title_bar_right_btn.setVisibility(View.GONE);
						title_bar_right_btn2.setVisibility(View.VISIBLE);
						title_bar_right_btn2
								.setImageResource(R.drawable.ic_map_white);
					} else if (rightButtonBackgroundType == 8) {
						title_bar_right_btn.setVisibility(View.GONE);
						title_bar_right_btn2.setVisibility(View.VISIBLE);
						title_bar_right_btn2
								.setImageResource(R.drawable.ic_menu_active);
					} else if (rightButtonBackgroundType == 9) {
						title_bar_right_btn.setVisibility(View.GONE);
						title_bar_right_btn2.setVisibility(View.VISIBLE);
						title_bar_right_btn2
								.setImageResource(R.drawable.ic_menu_coupon);
					}
				} else {
					title_bar_right_btn.setText(rightButtonText);
					title_bar_right_btn.setVisibility(View.VISIBLE);
					title_bar_right_btn2.setVisibility(View.GONE);
				}

				// Without a method name, the left button keeps the null listener set by the reset.
				if (StringUtils.isNotBlank(leftButtonClicked)) {
					title_bar_left_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!FastClickUtil.isFastClick()) {
								Method methodClick = null;
								// getDeclaredMethods covers only methods declared in the UI's own
								// class, not inherited ones. The first method with the name wins,
								// so overloads give no fixed choice, and setAccessible lets
								// private methods be called.
								Method[] methods = currentUI.getClass()
										.getDeclaredMethods();
								for (Method method : methods) {
									method.setAccessible(true);
									if (method.getName().equals(
											leftButtonClicked)) {
										methodClick = method;
										break;
									}
								}
								// A name with no matching method surfaces only at click time, when
								// this exception is thrown out of the click handler.
								if (methodClick == null) {
									throw new IllegalArgumentException("在"
											+ currentUI.getClass().getName()
											+ "中没有找到方法名为["
											+ leftButtonClicked + "]的方法");
								}
								// A null argument array calls the method with no arguments. A
								// method that needs parameters raises IllegalArgumentException,
								// which is printed and dropped.
								Object[] objs = null;
								try {
									methodClick.invoke(currentUI, objs);
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									// An exception thrown inside the called method is rethrown
									// unchecked, with that exception as its cause.
									throw new RuntimeException(e.getCause());
								}
							}
						}

					});
				}

				// The image button here and the text button below both call the method named by
				// rightButtonClicked, so whichever one is visible behaves the same.
				if (StringUtils.isNotBlank(rightButtonClick)) {
					title_bar_right_btn2
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!FastClickUtil.isFastClick()) {
										Method methodClick = null;
										Method[] methods = currentUI
												.getClass()
												.getDeclaredMethods();
										for (Method method : methods) {
											method.setAccessible(true);
											if (method.getName().equals(
													rightButtonClick)) {
												methodClick = method;
												break;
											}
										}
										if (methodClick == null) {
											throw new IllegalArgumentException(
													"在"
															+ currentUI
																	.getClass()
																	.getName()
															+ "中没有找到方法名为["
															+ rightButtonClick
															+ "的方法");
										}
										Object[] objs = null;
										try {
											methodClick.invoke(currentUI,
													objs);
										} catch (IllegalAccessException e) {
											e.printStackTrace();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (InvocationTargetException e) {
											throw new RuntimeException(e.getCause());
										}
									}

								}

							});
				}

				if (StringUtils.isNotBlank(rightButtonClick)) {
					title_bar_right_btn
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!FastClickUtil.isFastClick()) {
										Method methodClick = null;
										Method[] methods = currentUI
												.getClass()
												.getDeclaredMethods();
										for (Method method : methods) {
											method.setAccessible(true);
											if (method.getName().equals(
													rightButtonClick)) {
												methodClick = method;
												break;
											}
										}
										if (methodClick == null) {
											throw new IllegalArgumentException(
													"在"
															+ currentUI
																	.getClass()
																	.getName()
															+ "中没有找到方法名为["
															+ rightButtonClick
															+ "的方法");
										}
										Object[] objs = null;
										try {
											methodClick.invoke(currentUI,
													objs);
										} catch (IllegalAccessException e) {
											e.printStackTrace();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (InvocationTargetException e) {
											throw new RuntimeException(e.getCause());
										}
									}
								}

							});
				}
			}
		}
	}

	/**
	 * This is the reset state shared by every refresh: the bar is visible, the search box, title,
	 * left button and right text button are INVISIBLE, and the right image button is GONE. All
	 * three click listeners are removed so that a page naming no method does not keep the previous
	 * page's handler.
	 */
	private void initTitle() {
		title_bar.setVisibility(View.VISIBLE);
		title_bar_search.setVisibility(View.INVISIBLE);
		title_bar_title.setVisibility(View.INVISIBLE);
		title_bar_left_btn.setVisibility(View.INVISIBLE);
		title_bar_right_btn.setVisibility(View.INVISIBLE);
		title_bar_right_btn2.setVisibility(View.GONE);
		title_bar_left_btn.setOnClickListener(null);
		title_bar_right_btn.setOnClickListener(null);
		title_bar_right_btn2.setOnClickListener(null);
	}

}
