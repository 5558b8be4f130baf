/*
 * Shows a list of strings in a PopupWindow with the same sizing, highlight and click flow as the
 * plain list popup. It differs in three ways: a padded layout, a height that adds a fixed 14-dip
 * allowance to the rows, and row dividers that are hidden under the last row. The constructor
 * stores its inputs and then calls init(), whose inner adapter reads the outer fields. A row tap
 * reports its index to the optional callback and then closes the window through the overridden
 * dismiss(), which in turn notifies the callback.
 */
package com.bradetec.library.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradetec.library.R;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;

import java.util.List;

/**
 * 列表弹出窗口
 */
public class MyPopupWindowStyle2 extends PopupWindow {


    Context context;
    LayoutInflater inflater;
    List<String> items;
    MyPopupWindowCallback callback;
    int mWidth;
    int normalColor;
    int selectColor;
    ListView mListView;
    boolean isShowing = false;
    int selectPosition;

    public MyPopupWindowStyle2(Context context, List<String> items,
                               MyPopupWindowCallback callback, int mWidth,
                               int selectPosition, int normalColor, int selectColor) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
        this.mWidth = mWidth;
        this.selectPosition = selectPosition;
        this.normalColor = normalColor;
        this.selectColor = selectColor;

        // Runs last because init() and the adapter need the fields assigned above.
        init();
    }


    private void init() {

        View view = inflater.inflate(R.layout.view_mypopupwindow_style2, null);
        this.setContentView(view);

        // Example: a 120 px item height, 3 items and a dip2px result of 42 give 402; if that
        // exceeds half the screen height, the cap below applies instead.
        int pHeight = context.getResources().getDimensionPixelSize(R.dimen.popwindowItemHeight) * items.size() + UnitUtil.dip2px(context, 14.0F);


        // 设置弹出窗体的宽和高，高度不超过屏幕的一半
        this.setWidth(mWidth);

        if (pHeight > new ScreenUtils(context).getScreenHeight() / (float) 2) {
            // The float half is truncated by the cast, so a screen height of 1921 gives 960.
            this.setHeight((int) (new ScreenUtils(context).getScreenHeight() / (float) 2));
        } else {
            this.setHeight(pHeight);
        }

        // 设置弹出窗体可点击
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        mListView = (ListView) view.findViewById(R.id.lv_popup);
        mListView.setAdapter(new MyPopupAdapter());
    }


    @Override
    public void dismiss() {
        // The window closes first, then onDismiss runs, then the flag is cleared.
        super.dismiss();
        if (callback != null)
            callback.onDismiss();
        isShowing = false;
    }

    /**
     * Only this overload sets the flag and reports onShow. Other show methods go straight to
     * PopupWindow.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if (callback != null)
            callback.onShow();
        isShowing = true;
    }


    public boolean isShowing() {
        // Reads the base window state instead of the isShowing field.
        return super.isShowing();
    }

    // 自定义Adapter
    public class MyPopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            View view;
            // A fresh row is inflated on every call and convertView is not reused, so the color,
            // divider and listener are set anew each time.
            view = inflater.inflate(R.layout.view_mypopupwindow_item, null);

            TextView popupItem = (TextView) view.findViewById(R.id.tv_pop_item);

            popupItem.setText(items.get(position));

            if (selectPosition == position)
                popupItem.setTextColor(selectColor);
            else
                popupItem.setTextColor(normalColor);


            // Example: with 4 items, rows 0 to 2 show the divider and row 3 hides it; a single
            // item hides it on its only row.
            if (position == items.size() - 1)
                view.findViewById(R.id.line_pop_item).setVisibility(View.GONE);
            else
                view.findViewById(R.id.line_pop_item).setVisibility(View.VISIBLE);


            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When FastClickUtil reports a fast click, the tap is dropped with no onClick
                    // and no dismiss.
                    if (FastClickUtil.isFastClick())
                        return;

                    if (callback != null)
                        callback.onClick(position);
                    // This is the outer window's dismiss(), so onDismiss follows onClick.
                    dismiss();
                }
            });

            return view;
        }


    }

}
