/*
 * Shows a list of image URLs full screen, one per page, starting at a chosen index. onCreate reads
 * the URLs and the index from the intent, checks them, and builds in code a black frame holding a
 * ViewPager with a page counter over its bottom edge. The inner adapter makes one ImageView per
 * URL on demand from the same mImageUrls list that updateIndicator reads. Page changes update the
 * counter, and tapping any image finishes the activity.
 */
package com.bradetec.weibo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;

import java.util.List;

/**
 * 微博图片全屏浏览：左右滑动切换，点击图片关闭。
 * 参数 image_urls（ArrayList<String>）为图片地址，image_index 为开始显示的序号。
 */
public class ImagePagerActivity extends BaseActivity {

    private static final String EXTRA_IMAGE_URLS = "image_urls";
    private static final String EXTRA_IMAGE_INDEX = "image_index";

    private List<String> mImageUrls;
    private TextView mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both window changes must happen before setContentView further down;
            // requestWindowFeature throws if content is already set, and the catch only prints
            // that failure.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mImageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // With no URLs there is nothing to page, so the activity closes before any view is built;
        // mIndicator stays null, but updateIndicator is never reached on this path.
        if (mImageUrls == null || mImageUrls.size() == 0) {
            finish();
            return;
        }
        // An out-of-range start index falls back to the first image; for example, index 5 with 3
        // URLs opens on page 1 of 3.
        if (index < 0 || index >= mImageUrls.size()) {
            index = 0;
        }

        // The indicator is added after the pager, so the FrameLayout draws it on top of the
        // images.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicator = new TextView(this);
        mIndicator.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = UnitUtil.dip2px(this, 20);
        root.addView(mIndicator, indicatorParams);

        setContentView(root);

        // The adapter must be set before setCurrentItem, otherwise the pager has no pages and the
        // requested index cannot be selected.
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        pager.setCurrentItem(index);
        // This direct call covers the case where the listener does not fire, such as index 0,
        // where the current item does not change.
        updateIndicator(index);
    }

    private void updateIndicator(int position) {
        // 只有一张图时不显示页码
        if (mImageUrls.size() > 1) {
            // Positions are zero-based, so page 0 of 3 reads "1/3".
            mIndicator.setText((position + 1) + "/" + mImageUrls.size());
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.GONE);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * This initializer runs when the adapter is constructed in onCreate, after super.onCreate
         * has run, so the activity context is ready.
         */
        private BitmapUtils mBitmapUtils = BitmapUtilHelper.getBitmapUtils(ImagePagerActivity.this);

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh ImageView is built for every page instantiation, and destroyItem removes it
            // again; views are not reused across pages.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            String url = mImageUrls.get(position);
            // A null URL still counts as a page but is left blank.
            if (url != null) {
                mBitmapUtils.display(imageView, url);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
