package com.bradetec.kingmo.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.bradetec.kingmo.R;

/**
 * Dialog asking for a duration in minutes; the number typed is read back through
 * Builder.getTime().
 */
public class TimeInputDialog extends CustomDialog {

    public TimeInputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CustomDialog.Builder {

        private EditText input;
        /**
         * Minutes typed, read when the positive button is pressed; 0 if nothing valid was typed.
         */
        private int time = 0;

        public Builder(Activity context) {
            super(context);
        }

        public int getTime() {
            return time;
        }

        @Override
        public CustomDialog create() {
            input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            input.setGravity(Gravity.CENTER);
            input.setSingleLine(true);
            if (time > 0) {
                input.setText(String.valueOf(time));
            }
            return create(new TimeInputDialog(context, R.style.Dialog), input);
        }

        /**
         * Read before the listener runs so it can call getTime().
         */
        @Override
        protected void onPositive() {
            try {
                time = Integer.parseInt(input.getText().toString().trim());
            } catch (NumberFormatException e) {
                time = 0;
            }
        }
    }
}
