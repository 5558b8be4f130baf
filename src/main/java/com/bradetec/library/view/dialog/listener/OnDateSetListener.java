/*
 * Receives the confirmed time, already clamped to the picker's bounds with seconds at zero, just
 * before the dialog dismisses.
 */
package com.bradetec.library.view.dialog.listener;

import com.bradetec.library.view.dialog.TimePickerDialog;

/**
 * 时间选择器点确定后回调选中的时间（毫秒）
 */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
