package com.bradetec.library.view.slidelistview;

/**
 * Callbacks fired when a list item slides open to one side or closes.
 */
public interface SlideItemListener {
	/**
	 * 侧滑回调：打开
	 * 
	 * @param position
	 * @param isRightSide 是否右边
	 */
	public void onOpend(int position, boolean isRightSide);

	/**
	 * 侧滑回调：关闭
	 * 
	 * @param position
	 * @param isEndAnimator 是否关闭动画
	 */
	public void onClosed(int position, boolean isEndAnimator);
}
