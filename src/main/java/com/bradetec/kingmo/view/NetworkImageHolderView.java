/*
 * Page holder for a banner adapter: createView makes one ImageView and keeps it in the field, and
 * UpdateUI loads the item's icon into that same view. createView must therefore run before
 * UpdateUI.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.library.utils.CBPageAdapter;

/**
 * Page holder for the ad dialog's image banner: one ImageView per page showing the activity's
 * icon.
 */
public class NetworkImageHolderView implements CBPageAdapter.Holder<ListItemActivity> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, ListItemActivity data) {
        // Items without an icon leave whatever image the view already shows.
        if (data != null && data.getIcon() != null) {
            BitmapShowHelper.show(context, imageView, data.getIcon());
        }
    }
}
