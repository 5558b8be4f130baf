/*
 * Shows a list of strings, each with an optional icon, in a PopupWindow whose height fits the rows
 * plus a 14-dip allowance, capped at half the screen height. The constructor stores the text list,
 * a parallel icon list and the display settings, then calls init() to inflate the layout, size the
 * window, make it dismissable and attach the inner adapter. The adapter builds each row from the
 * outer fields, highlights selectPosition, hides the divider under the last row and wraps the icon
 * and text steps in their own exception handlers. A row tap reports its index to the optional
 * callback and then closes the window through the overridden dismiss().
 */
package com.bradetec.library.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
 * 自定义弹框，并自带图标的弹窗
 */
public class MyPopupWindowStyle3 extends PopupWindow {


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
    /**
     * Drawable resource IDs matched to items by position; when null, every row hides its icon.
     */
    List<Integer> itemIcons;

    public MyPopupWindowStyle3(Context context, List<String> items, List<Integer> items2,
                               MyPopupWindowCallback callback, int mWidth,
                               int selectPosition, int normalColor, int selectColor) {
        this.context = context;
        this.items = items;
        // The second list becomes the icon list and is never used as text.
        this.itemIcons = items2;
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

        View view = inflater.inflate(R.layout.view_mypopupwindow_style3, null);
        this.setContentView(view);

        // The icon list does not affect height; only the count of items and the 14-dip allowance
        // do.
        int pHeight = context.getResources().getDimensionPixelSize(R.dimen.popwindowItemHeight) * items.size() + UnitUtil.dip2px(context, 14);


        // 设置弹出窗体的宽和高，高度不超过屏幕的一半
        this.setWidth(mWidth);

        // Example: a 120 px item height, 10 items and a dip2px result of 42 give 1242; with a
        // screen height of 1920 the cap of 960 is used and the list scrolls.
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
        // The window closes first, then onDismiss runs, then the flag is cleared.
        super.dismiss();
        if (callback != null)
            callback.onDismiss();
        isShowing = false;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Only this show overload sets the flag. isShowing() reports the base window state.
        super.showAsDropDown(anchor);
        if (callback != null)
            callback.onShow();
        isShowing = true;
    }


    public boolean isShowing() {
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
            // A fresh row is inflated on every call and convertView is not reused, so each row's
            // state is set from scratch.
            view = inflater.inflate(R.layout.view_mypopupwindow_item_style3, null);
            // Any exception while setting the icon is caught and printed, so the row still gets
            // its text, color and listener; this includes an icon list shorter than items. In that
            // case the icon stays as the layout declares it.
            try {
                ImageView popupIcon = (ImageView) view.findViewById(R.id.iv_pop_item);
                if (null != itemIcons) {
                    popupIcon.setImageResource(itemIcons.get(position));
                } else {
                    popupIcon.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            TextView popupItem = null;
            // Text setup has its own handler so that a failure here does not undo the icon step.
            try {
                if (null != items) {
                    popupItem = (TextView) view.findViewById(R.id.tv_pop_item);
                    popupItem.setText(items.get(position));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (selectPosition == position)
                popupItem.setTextColor(selectColor);
            else
                popupItem.setTextColor(normalColor);

            // Example: with 3 items, rows 0 and 1 show the divider and row 2 hides it.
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
