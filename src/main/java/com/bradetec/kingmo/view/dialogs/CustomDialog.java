/*
 * Builds a notice dialog entirely in code: a white rounded panel holding an optional title, a
 * content view and up to two buttons. Builder collects the texts and DialogInterface listeners.
 * create() wraps a centred message TextView, while subclasses can call the protected
 * create(dialog, content) with their own dialog and content view. Each button runs onPositive
 * (positive button only), then its listener, then dismisses the dialog. This order lets a subclass
 * capture its input before the caller's listener reads it.
 */
package com.bradetec.kingmo.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;

/**
 * Notice dialog with a title, a message and cancel/confirm buttons, built through Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {

        /**
         * An Activity is required because the int setters resolve string resources through it and
         * every view is created with it.
         */
        protected Activity context;
        private String title;
        private String text;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // The resource id is resolved to a string immediately, and the last call to either
            // overload wins.
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(int text) {
            this.text = context.getString(text);
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = context.getString(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = context.getString(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(0xFF666666);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER);
            // The default content is only the message; a null text leaves the TextView empty.
            return create(new CustomDialog(context, R.style.Dialog), textView);
        }

        /**
         * Title, content and buttons; each button calls its listener (if any) and then dismisses the dialog.
         */
        protected CustomDialog create(final CustomDialog dialog, View content) {
            float density = context.getResources().getDisplayMetrics().density;
            // 16 dp in pixels, truncated: at density 2.625 this is 42 px.
            int padding = (int) (16 * density);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(8 * density);
            layout.setBackground(background);
            layout.setPadding(padding, padding, padding, padding);

            // The title row is skipped when title is null or empty.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(0xFF333333);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(0, 0, 0, padding);
                layout.addView(titleView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            layout.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setPadding(0, padding, 0, 0);
            // A button appears only when its text was set; an empty string still yields a button.
            // The negative button is added first, so it sits on the left.
            if (negativeButtonText != null) {
                // Width 0 with weight 1 makes two buttons share the row equally, or lets a single
                // button take all of it.
                buttons.addView(newButton(dialog, negativeButtonText, negativeButtonClickListener,
                        DialogInterface.BUTTON_NEGATIVE), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            if (positiveButtonText != null) {
                buttons.addView(newButton(dialog, positiveButtonText, positiveButtonClickListener,
                        DialogInterface.BUTTON_POSITIVE), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            layout.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            // The window is sized after setContentView to 80% of the screen width, e.g. 864 px on
            // a 1080 px screen; the height wraps the panel.
            if (dialog.getWindow() != null) {
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        private Button newButton(final CustomDialog dialog, String text, final OnClickListener listener,
                                 final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onPositive runs first, so a subclass can read its inputs before the caller's
                    // listener sees them.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        onPositive();
                    }
                    if (listener != null) {
                        // The listener gets the dialog, plus BUTTON_POSITIVE or BUTTON_NEGATIVE as
                        // which.
                        listener.onClick(dialog, which);
                    }
                    // Dismissal follows every click, whether or not a listener was set, so a
                    // listener cannot keep the dialog open.
                    dialog.dismiss();
                }
            });
            return button;
        }

        /**
         * Runs before the positive button's listener.
         */
        protected void onPositive() {
        }
    }
}
