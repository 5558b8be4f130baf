/*
 * Shows a list of strings in a PopupWindow whose height fits the rows but is capped at half the
 * screen height, with one row drawn in a highlight color. The constructor stores every input and
 * then calls init(), which inflates the layout, sizes the window, makes it dismissable and
 * attaches the inner adapter. The adapter reads the outer items, selectPosition, colors and
 * callback directly. Each show override and dismiss() notify the optional callback and keep the
 * isShowing field in step, and a row click reports its index before closing through the same
 * dismiss().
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

import java.util.List;

/**
 * 列表弹出窗口
 */
public class MyPopupWindow extends PopupWindow {


    Context context;
    LayoutInflater inflater;
    List<String> items;
    MyPopupWindowCallback callback;
    int mWidth;
    int normalColor;
    int selectColor;
    ListView mListView;
    boolean isShowing = false;
    /**
     * Index of the row drawn in selectColor; it is fixed at construction, so a value outside
     * 0..items.size()-1 highlights no row.
     */
    int selectPosition;

    public MyPopupWindow(Context context, List<String> items,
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

        View view = inflater.inflate(R.layout.view_mypopupwindow, null);
        this.setContentView(view);

        // One item height per entry, so an empty list gives 0.
        int pHeight = context.getResources().getDimensionPixelSize(R.dimen.popwindowItemHeight) * items.size();


        // 设置弹出窗体的宽和高，高度不超过屏幕的一半
        this.setWidth(mWidth);

        // Example: a 120 px item height and 10 items give 1200; with a screen height of 1920 the
        // cap is 960.0, so the height becomes 960 and the list scrolls, while 5 items give 600,
        // which is kept.
        if (pHeight > new ScreenUtils(context).getScreenHeight() / (float) 2) {
            this.setHeight((int) (new ScreenUtils(context).getScreenHeight() / (float) 2));
        } else {
            this.setHeight(pHeight);
        }

        // 设置弹出窗体可点击
        this.setBackgroundDrawable(new BitmapDrawable());
        // A non-null background together with focusable and outside-touchable lets taps outside
        // the window and the back key close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        mListView = (ListView) view.findViewById(R.id.lv_popup);
        mListView.setAdapter(new MyPopupAdapter());
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (callback != null)
            callback.onDismiss();
        isShowing = false;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Calls the base three-argument form directly rather than this class's override, so onShow
        // runs once per call.
        super.showAsDropDown(anchor, 0, 0);
        if (callback != null)
            callback.onShow();
        isShowing = true;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        if (callback != null)
            callback.onShow();
        isShowing = true;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (callback != null)
            callback.onShow();
        isShowing = true;
    }

    /**
     * Returns this class's own flag, so it is true only between one of the show overrides here and
     * the next dismiss().
     */
    public boolean isShowing() {
        return isShowing;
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
            view = inflater.inflate(R.layout.view_mypopupwindow_item, null);

            TextView popupItem = (TextView) view.findViewById(R.id.tv_pop_item);

            popupItem.setText(items.get(position));

            if (selectPosition == position)
                popupItem.setTextColor(selectColor);
            else
                popupItem.setTextColor(normalColor);


            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When FastClickUtil reports a fast click, the tap is dropped with no onClick
                    // and no dismiss.
                    if (FastClickUtil.isFastClick())
                        return;

                    if (callback != null)
                        callback.onClick(position);
                    // This is the outer window's dismiss(), so onDismiss always follows onClick
                    // for a row tap.
                    dismiss();
                }
            });

            return view;
        }


    }

}
