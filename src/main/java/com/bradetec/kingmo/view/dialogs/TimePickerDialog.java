/*
 * Builds a modal dialog that lets the user pick a date and time on wheels. Builder collects the
 * title, button labels, listeners and an optional starting time string. create() inflates the
 * layout, seeds TimeWheelMain from that string or the current time, and wires the two buttons. On
 * confirm, the wheel's value is written back into the builder's time field before the positive
 * listener runs, so the listener can read it through getTime(). Labels and the null checks on
 * listeners are read when create() runs, so setters belong before that call.
 */
package com.bradetec.kingmo.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.view.datetimepicker.ScreenInfo;
import com.bradetec.kingmo.view.datetimepicker.TimeWheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerDialog extends Dialog {

    public TimePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public TimePickerDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Activity context;
        /**
         * Text in the yyyy-MM-dd HH:mm pattern; it seeds the wheels in create() and is replaced
         * with the wheels' value when the confirm button is clicked.
         */
        private String time;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        /**
         * Handed unchanged to TimeWheelMain, which decides what it does to the wheels.
         */
        private boolean showDate;

        public Builder(Activity context,boolean showDate) {
            this.context = context;
            this.showDate = showDate;
        }

        public Builder setTime(String time) {
            this.time = time;
            return this;
        }

        public String getTime() {
            return time;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            // The cast assumes the resource resolves to a plain String.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public TimePickerDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom style

            final TimePickerDialog dialog = new TimePickerDialog(context,
                    R.style.Dialog);
            // Inflated with no parent; the dialog receives it through setContentView at the end of
            // create().
            View layout = inflater.inflate(R.layout.datetimepicker_dialog, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            final View timepickerview = layout
                    .findViewById(R.id.dtpicker);
            ScreenInfo screenInfo = new ScreenInfo(context);
            // screenheight is assigned after construction, before initDateTimePicker runs.
            final TimeWheelMain timeWheelMain = new TimeWheelMain(timepickerview, showDate);
            timeWheelMain.screenheight = screenInfo.getHeight();
            // 时间选择器
            Calendar calendar = Calendar.getInstance();
            // The pattern must match the text given to setTime, or parsing fails.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                // A null time, or text that fails to parse, leaves the calendar at the current
                // moment.
                if (time != null) {
                    calendar.setTime(sdf.parse(time));
                }
            } catch (ParseException ignored) {
            }
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so March comes back as 2 and is passed on as 3.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            // HOUR_OF_DAY gives 0 to 23, so afternoon hours are not folded into 12-hour form.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            timeWheelMain.initDateTimePicker(year, month, day, hour, minute);

            // set the confirm button
            Button commitButton = ((Button) layout
                    .findViewById(R.id.positiveButton));
            commitButton.setText(positiveButtonText);

            // With no listener the button gets no click handler, so it neither updates time nor
            // closes the dialog.
            if (positiveButtonClickListener != null) {
                commitButton
                        .setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stored before the listener runs so that a getTime() call inside
                                // the listener sees the picked value.
                                time = timeWheelMain.getTime();
                                positiveButtonClickListener.onClick(
                                        dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                                dialog.dismiss();
                            }
                        });
            }
            // set the cancel button
            Button cancelButton = ((Button) layout
                    .findViewById(R.id.negativeButton));
            cancelButton.setText(negativeButtonText);
            // As with confirm, a null listener leaves the cancel button without a handler.
            if (negativeButtonClickListener != null) {
                cancelButton
                        .setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(
                                        dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                                dialog.dismiss();
                            }
                        });
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
