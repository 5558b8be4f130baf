/*
 * Adapter base for SlideListView rows. Subclasses give per-position layout ids, and
 * createConvertView builds a SlideItemView from them. SlideListView pushes its slide mode in, and
 * that mode is returned for every position unless getSlideModeInPosition is overridden.
 */
package com.bradetec.library.view.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * SlideListView 的 Adapter 基类：子类给出每项的前景布局和左右背景布局，
 * 在 getView 中用 createConvertView(position) 生成可侧滑的项视图。
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

    private Context mContext;
    private SlideListView.SlideMode mSlideMode = SlideListView.SlideMode.RIGHT;

    public SlideBaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Package-private; SlideListView calls it from setAdapter and setSlideMode.
     */
    void setSlideMode(SlideListView.SlideMode slideMode) {
        mSlideMode = slideMode;
    }

    /**
     * 该位置允许的侧滑方向，默认与 SlideListView.setSlideMode 一致
     */
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        return mSlideMode;
    }

    public abstract int getFrontViewId(int position);

    public abstract int getLeftBackViewId(int position);

    public abstract int getRightBackViewId(int position);

    /**
     * 按该位置的布局 id 生成项视图（前景 + 背景），id 为 0 的背景不创建
     */
    protected View createConvertView(int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        SlideItemView itemView = new SlideItemView(mContext);
        SlideListView.SlideMode mode = getSlideModeInPosition(position);
        // Inflated against the item without attaching, so the layout gets FrameLayout params that
        // setViews then adjusts.
        View front = inflater.inflate(getFrontViewId(position), itemView, false);
        View leftBack = null;
        View rightBack = null;
        int leftId = getLeftBackViewId(position);
        int rightId = getRightBackViewId(position);
        // E.g. mode RIGHT with both ids set builds only the right background, so the row never
        // opens to the left.
        if (leftId > 0 && (mode == SlideListView.SlideMode.LEFT || mode == SlideListView.SlideMode.BOTH)) {
            leftBack = inflater.inflate(leftId, itemView, false);
        }
        if (rightId > 0 && (mode == SlideListView.SlideMode.RIGHT || mode == SlideListView.SlideMode.BOTH)) {
            rightBack = inflater.inflate(rightId, itemView, false);
        }
        itemView.setViews(front, leftBack, rightBack);
        return itemView;
    }
}
