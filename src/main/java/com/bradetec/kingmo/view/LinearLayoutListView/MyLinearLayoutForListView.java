/*
 * Builds one child view per adapter row in a single pass and keeps them all attached, so the
 * layout's size covers every row. setAdapter clears and rebuilds the children through bindViews,
 * which then calls bindClicks. setOnItemClickListener also calls bindClicks, so the two setters
 * can be called in either order. Clicks are wired only once both an adapter and a listener are
 * set.
 */
package com.bradetec.kingmo.view.LinearLayoutListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that shows all rows of a LinearLayoutBaseAdapter at once (no recycling), so it can
 * sit inside a ScrollView or a horizontal strip.
 */
public class MyLinearLayoutForListView extends LinearLayout {

    private LinearLayoutBaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(View v, Object obj, int position);
    }

    public MyLinearLayoutForListView(Context context) {
        super(context);
    }

    public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayoutForListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(LinearLayoutBaseAdapter adapter) {
        this.adapter = adapter;
        bindViews();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        bindClicks();
    }

    private void bindViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i);
            // A null row becomes an empty GONE placeholder, so child index i still matches adapter
            // position i, which bindClicks relies on.
            if (view == null) {
                view = new View(getContext());
                view.setVisibility(GONE);
            }
            addView(view);
        }
        bindClicks();
    }

    private void bindClicks() {
        if (adapter == null || onItemClickListener == null) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            final View view = getChildAt(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is checked against the adapter's current count at click time,
                    // because the count may have changed since the children were built.
                    if (onItemClickListener != null && position < adapter.getCount()) {
                        onItemClickListener.onItemClicked(v, adapter.getItem(position), position);
                    }
                }
            });
        }
    }
}
