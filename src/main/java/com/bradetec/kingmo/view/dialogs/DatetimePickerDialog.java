package com.bradetec.kingmo.view.dialogs;

import android.app.Activity;
import android.content.Context;

/**
 * Date and time picker dialog: a TimePickerDialog that always shows the date wheels. Builder
 * keeps the time as "yyyy-MM-dd HH:mm".
 */
public class DatetimePickerDialog extends TimePickerDialog {

    public DatetimePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public DatetimePickerDialog(Context context) {
        super(context);
    }

    public static class Builder extends TimePickerDialog.Builder {

        public Builder(Activity context) {
            super(context, true);
        }
    }
}
