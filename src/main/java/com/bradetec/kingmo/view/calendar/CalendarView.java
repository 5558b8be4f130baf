/*
 * Draws one month as a fixed grid of 42 cells with Sunday in the first column, and turns taps into
 * date callbacks. mShowDate is always held as day 1 of the month shown. dateAt maps a cell index
 * to a date using firstDayColumn and daysInMonth, and both onDraw and onTouchEvent go through it,
 * so drawing and hit-testing agree. Cell size is set in onSizeChanged, and nothing is drawn or
 * clicked until it is positive.
 */
package com.bradetec.kingmo.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Month grid (6 rows of 7 days, Sunday first). Days of the neighbouring months are greyed, today
 * is outlined and signed-in days are filled.
 */
public class CalendarView extends View {

    private static final int TOTAL_COL = 7;
    /**
     * Six rows cover every month: at worst a 31-day month starting in column 6 needs 6 + 31 = 37
     * cells, more than five rows of 7 can hold.
     */
    private static final int TOTAL_ROW = 6;

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int OTHER_MONTH_TEXT_COLOR = 0xFFBBBBBB;
    private static final int SIGNED_COLOR = 0xFFFF9C00;
    private static final int TODAY_COLOR = 0xFFFF9C00;

    public interface CallBack {
        void clickDate(CustomDate date);

        /**
         * Called from onSizeChanged with the cell height truncated to int.
         */
        void onMesureCellHeight(int cellSpace);

        void changeDate(CustomDate date);
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CallBack mCallBack;
    private final int mTouchSlop;

    /**
     * First day of the month shown.
     */
    private CustomDate mShowDate;
    /**
     * Holds strings built by key(). Entries are only ever added, so repeated setSignedState calls
     * accumulate marks.
     */
    private final Set<String> mSignedDays = new HashSet<String>();

    private float mCellWidth;
    private float mCellHeight;
    private float mDownX;
    private float mDownY;

    public CalendarView(Context context, CallBack callBack) {
        super(context);
        this.mCallBack = callBack;
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        CustomDate today = new CustomDate();
        // Day is forced to 1 so dateAt can treat mShowDate as the start of the month.
        mShowDate = new CustomDate(today.year, today.month, 1);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CustomDate getShowDate() {
        return mShowDate;
    }

    public void setShowDate(CustomDate date) {
        mShowDate = new CustomDate(date.year, date.month, 1);
        invalidate();
    }

    /**
     * 上一个月
     */
    public void leftSlide() {
        setShowDate(mShowDate.addMonths(-1));
    }

    /**
     * 下一个月
     */
    public void rightSlide() {
        setShowDate(mShowDate.addMonths(1));
    }

    /**
     * Marks the given days as signed in; the arrays run in parallel (year, month 1-12, day).
     */
    public void setSignedState(int[] years, int[] months, int[] days) {
        // Only indexes present in all three arrays are used; extra entries in a longer array are
        // ignored.
        int count = Math.min(years.length, Math.min(months.length, days.length));
        for (int i = 0; i < count; i++) {
            mSignedDays.add(key(years[i], months[i], days[i]));
        }
        invalidate();
    }

    private static String key(int year, int month, int day) {
        // The month is not zero-padded, so the stored and looked-up strings must both come from
        // this method.
        return year + "-" + month + "-" + day;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCellWidth = (float) w / TOTAL_COL;
        mCellHeight = (float) h / TOTAL_ROW;
        // Text height is a third of the shorter cell side.
        mTextPaint.setTextSize(Math.min(mCellWidth, mCellHeight) / 3);
        if (mCallBack != null) {
            mCallBack.onMesureCellHeight((int) mCellHeight);
        }
    }

    /**
     * Sunday-based column (0-6) of the 1st of the month shown.
     */
    private int firstDayColumn() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months run 0-11, hence month - 1. clear() first drops the current time of day
        // and any leftover fields.
        calendar.set(mShowDate.year, mShowDate.month - 1, 1);
        // SUNDAY is 1 and SATURDAY is 7, so a month starting on a Saturday yields column 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Date in grid cell index (row * 7 + column), which may lie in the previous or next month.
     */
    private CustomDate dateAt(int index) {
        // Take the 1st in column 3 of a 30-day month that follows a 31-day month. Index 0 gives
        // offset -3, which is day 31 - 3 + 1 = 29 of the previous month. Index 32 gives offset 29,
        // which is day 30. Index 33 gives offset 30, which is day 1 of the next month.
        int offset = index - firstDayColumn();
        int monthDays = daysInMonth(mShowDate.year, mShowDate.month);
        if (offset < 0) {
            CustomDate prev = mShowDate.addMonths(-1);
            // addMonths returns a new object, so setting day here leaves mShowDate untouched.
            prev.day = daysInMonth(prev.year, prev.month) + offset + 1;
            return prev;
        } else if (offset >= monthDays) {
            CustomDate next = mShowDate.addMonths(1);
            next.day = offset - monthDays + 1;
            return next;
        }
        return new CustomDate(mShowDate.year, mShowDate.month, offset + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCellWidth <= 0 || mCellHeight <= 0) {
            return;
        }
        CustomDate today = new CustomDate();
        // The radius is 40% of the shorter cell side, so circles in neighbouring cells do not
        // touch.
        float radius = Math.min(mCellWidth, mCellHeight) * 0.4f;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int row = 0; row < TOTAL_ROW; row++) {
            for (int col = 0; col < TOTAL_COL; col++) {
                CustomDate date = dateAt(row * TOTAL_COL + col);
                boolean inMonth = date.year == mShowDate.year && date.month == mShowDate.month;
                float cx = mCellWidth * col + mCellWidth / 2;
                float cy = mCellHeight * row + mCellHeight / 2;
                int textColor = inMonth ? TEXT_COLOR : OTHER_MONTH_TEXT_COLOR;
                // Only days of the shown month get marks, and a signed day takes priority over
                // today's outline.
                if (inMonth && mSignedDays.contains(key(date.year, date.month, date.day))) {
                    mCirclePaint.setStyle(Paint.Style.FILL);
                    mCirclePaint.setColor(SIGNED_COLOR);
                    canvas.drawCircle(cx, cy, radius, mCirclePaint);
                    textColor = Color.WHITE;
                } else if (inMonth && date.year == today.year && date.month == today.month
                        && date.day == today.day) {
                    mCirclePaint.setStyle(Paint.Style.STROKE);
                    mCirclePaint.setStrokeWidth(radius / 10);
                    mCirclePaint.setColor(TODAY_COLOR);
                    canvas.drawCircle(cx, cy, radius, mCirclePaint);
                    textColor = TODAY_COLOR;
                }
                mTextPaint.setColor(textColor);
                // ascent is negative, so subtracting the mean of ascent and descent moves the
                // baseline down and centres the digits vertically on cy.
                canvas.drawText(String.valueOf(date.day), cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Returning true on DOWN is what lets the view receive the matching UP.
                return true;
            case MotionEvent.ACTION_UP:
                // A tap counts only if the finger moved less than the touch slop on both axes, and
                // the cell is taken from the down position.
                if (Math.abs(event.getX() - mDownX) < mTouchSlop
                        && Math.abs(event.getY() - mDownY) < mTouchSlop
                        && mCellWidth > 0 && mCellHeight > 0) {
                    // min() keeps a touch on the very right or bottom edge inside the grid, where
                    // x / width would give 7 or y / height would give 6.
                    int col = Math.min(TOTAL_COL - 1, (int) (mDownX / mCellWidth));
                    int row = Math.min(TOTAL_ROW - 1, (int) (mDownY / mCellHeight));
                    CustomDate date = dateAt(row * TOTAL_COL + col);
                    // Taps on the greyed days of neighbouring months are ignored.
                    if (date.year == mShowDate.year && date.month == mShowDate.month && mCallBack != null) {
                        mCallBack.clickDate(date);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Package-private: CalendarViewBuilder and CalendarViewPagerLisenter call it after moving
     * views, to report the month of the page.
     */
    void notifyDateChanged() {
        if (mCallBack != null) {
            mCallBack.changeDate(mShowDate);
        }
    }
}
