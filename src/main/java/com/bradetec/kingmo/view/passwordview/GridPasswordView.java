/*
 * Builds a six-cell password box in code: a bordered row of equal-width TextViews separated by
 * divider lines, and above it a full-size EditText with transparent background and text, so taps
 * and keyboard input go to the EditText while the cells show its contents. Every text change,
 * typed or made through setPassword or clearPassword, passes through one TextWatcher that redraws
 * the cells and then notifies the listener. The visibility flag only changes how showCells renders
 * each character; the type chosen in setPasswordType only changes the keyboard and what the
 * EditText accepts.
 */
package com.bradetec.kingmo.view.passwordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Password box of six cells. The characters go into a transparent EditText lying over the cells;
 * each cell shows one character (a dot unless the password is visible). The listener hears every
 * change and, once all cells are filled, onInputFinish.
 */
public class GridPasswordView extends FrameLayout implements PasswordView {

    private static final int PASSWORD_LENGTH = 6;
    private static final String PASSWORD_TRANSFORMATION = "●";
    private static final int LINE_COLOR = 0xFFCCCCCC;
    private static final int TEXT_COLOR = 0xFF333333;

    /**
     * Cell i shows character i of the text; the array is filled once in init.
     */
    private final TextView[] cells = new TextView[PASSWORD_LENGTH];
    private EditText inputView;
    private boolean passwordVisible = false;
    private OnPasswordChangedListener listener;

    public interface OnPasswordChangedListener {
        /**
         * 密码变化时调用
         */
        void onTextChanged(String psw);

        /**
         * 输入满位数时调用
         */
        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context) {
        super(context);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;

        LinearLayout cellLayout = new LinearLayout(context);
        cellLayout.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        // The stroke is at least one pixel: density 0.75 gives 1 px and density 3 gives 3 px.
        // Dividers use the same width.
        border.setStroke((int) Math.max(1, density), LINE_COLOR);
        cellLayout.setBackground(border);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(TEXT_COLOR);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // A divider goes before every cell but the first, so six cells get five dividers.
            if (i > 0) {
                // 格子间的分隔线
                View divider = new View(context);
                divider.setBackgroundColor(LINE_COLOR);
                cellLayout.addView(divider, new LinearLayout.LayoutParams((int) Math.max(1, density),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Zero width with weight 1 splits what the fixed-width dividers leave evenly among the
            // six cells.
            cellLayout.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            cells[i] = cell;
        }
        addView(cellLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the cell row, so it lies above the cells in the FrameLayout and receives the
        // touches.
        inputView = new EditText(context);
        inputView.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text, a hidden cursor and no selection keep the real characters from showing
        // over the cells.
        inputView.setTextColor(Color.TRANSPARENT);
        inputView.setCursorVisible(false);
        inputView.setLongClickable(false);
        inputView.setTextIsSelectable(false);
        // Caps the text at six characters, text set from code included, so the watcher never sees
        // more than six.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for typed input and for setText alike, so setPassword and clearPassword
                // also reach the listener.
                String password = s.toString();
                showCells(password);
                if (listener != null) {
                    listener.onTextChanged(password);
                    // Fires each time the text reaches six characters, for example after deleting
                    // the last one and typing it again, or when setPassword fills all six.
                    if (password.length() == PASSWORD_LENGTH) {
                        listener.onInputFinish(password);
                    }
                }
            }
        });
        addView(inputView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The box starts with the numeric password keyboard.
        setPasswordType(PasswordType.NUMBER);
    }

    private void showCells(String password) {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Positions past the end of the text are blanked, so deleting a character empties its
            // cell; "12" puts dots in cells 0 and 1 and clears cells 2 to 5.
            if (i < password.length()) {
                cells[i].setText(passwordVisible ? String.valueOf(password.charAt(i)) : PASSWORD_TRANSFORMATION);
            } else {
                cells[i].setText("");
            }
        }
    }

    /**
     * 让输入框获得焦点并弹出键盘
     */
    public void forceInputViewGetFocus() {
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public String getPassWord() {
        return inputView.getText().toString();
    }

    @Override
    public void setPassword(String password) {
        inputView.setText(password);
        // The cursor goes to the end of the stored text, whose length is after the six-character
        // filter rather than the argument's length, so a longer argument cannot give an
        // out-of-range selection.
        inputView.setSelection(inputView.getText().length());
    }

    @Override
    public void clearPassword() {
        // Goes through the watcher, so the listener gets onTextChanged with an empty string.
        inputView.setText("");
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        int inputType;
        switch (passwordType) {
            case TEXT:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case TEXTVISIBLE:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case TEXTWEB:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            case NUMBER:
            default:
                // Any type other than the three text types, NUMBER included, gets the numeric
                // password keyboard.
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        inputView.setInputType(inputType);
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!passwordVisible);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        // Redraws the cells from the current text at once; the text itself is unchanged.
        showCells(getPassWord());
    }
}
