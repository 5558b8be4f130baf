package com.bradetec.weibo.listener;

/**
 * OnGestureListener
 *  onDrag :拖动
 * x,y轴拖动的距离
 *  onFling：手指放开后（ACTION_UP）的惯性滑动 X Y轴上移动的速度（pixels/second）（从而明白手指放开后用户操作的意愿！！）
 * startX,startY 开始滑动的点,注意是手指一按下的点,以后决不变动！！
 * velocityX,velocityY  在x,y轴上移动的速率,pixels/second为单位!!可以根据速率设计滑动ListView的算法!!(如:快加速,慢减速)
 *  onScale: 缩放
 * scaleFactor:缩放的比例(>1为扩大，<1为缩小)
 * focusX,focusY：是捏开或捏紧时两个手指的中点位置.
 */

public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * A scaleFactor of exactly 1 means no change in size.
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
