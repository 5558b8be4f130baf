package com.bradetec.library.view.dialog.data;

/**
 * 时间选择器显示哪些滚轮
 */
public enum Type {
    // 年 月 日 时 分
    ALL,
    // 月 日 时 分
    MONTH_DAY_HOUR_MIN,
    // 日 时 分
    DAY_HOURS_MIN,
    // 时 分
    HOURS_MINS
}
