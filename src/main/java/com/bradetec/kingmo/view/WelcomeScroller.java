/*
 * Full-screen overlay built in its constructor. loadPages decodes each image in the assets welcome
 * folder, in sorted name order, into an ImageView page. If none decode, it uses one default image
 * instead. Each page's click is wired before the ViewPager shows the pages. Clicking a page
 * advances the pager by one; clicking the last page fades the overlay out over 300 ms and removes
 * it from its parent.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradetec.kingmo.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新版本首次启动时盖在主界面上的引导页。图片取自assets/welcome（按文件名排序），
 * 没有时显示启动默认图。点击翻到下一页，最后一页点击后移除自己。
 */
public class WelcomeScroller extends FrameLayout {

    private static final String ASSET_DIR = "welcome";

    private final ViewPager viewPager;
    private final List<View> pages = new ArrayList<View>();

    public WelcomeScroller(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        // 挡住下面主界面的点击
        setClickable(true);

        // Pages are built before the pager exists; their click listeners read viewPager only when
        // clicked, by which time it is set.
        loadPages(context);

        viewPager = new ViewPager(context);
        viewPager.setAdapter(new WelcomeAdapter());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void loadPages(Context context) {
        String[] names = null;
        try {
            names = context.getAssets().list(ASSET_DIR);
        } catch (IOException e) {
            // A listing failure leaves names null, which is handled like an empty folder and ends
            // with the default page.
            e.printStackTrace();
        }
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                Bitmap bitmap = null;
                InputStream is = null;
                try {
                    is = context.getAssets().open(ASSET_DIR + "/" + name);
                    // decodeStream returns null for files it cannot decode; such files are skipped
                    // and get no page.
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed on both the success and failure paths; an error on
                    // close is ignored because decoding has already finished.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                if (bitmap != null) {
                    ImageView imageView = newPage(context);
                    imageView.setImageBitmap(bitmap);
                    pages.add(imageView);
                }
            }
        }
        if (pages.isEmpty()) {
            ImageView imageView = newPage(context);
            imageView.setImageResource(R.mipmap.ic_startup_default);
            pages.add(imageView);
        }
        for (int i = 0; i < pages.size(); i++) {
            final int position = i;
            pages.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With three pages, clicks on pages 0 and 1 scroll to the next page, and a
                    // click on page 2 calls close.
                    if (position < pages.size() - 1) {
                        viewPager.setCurrentItem(position + 1, true);
                    } else {
                        close();
                    }
                }
            });
        }
    }

    private ImageView newPage(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private void close() {
        // The overlay stays in place and keeps absorbing clicks until the fade ends; it then
        // removes itself only if its parent is a ViewGroup.
        animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(WelcomeScroller.this);
                }
            }
        }).start();
    }

    private class WelcomeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key, so the object instantiateItem returns is the view
            // itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            // Page views are reused rather than rebuilt; destroyItem detaches them so the same
            // view can be added again when the pager comes back to it.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
