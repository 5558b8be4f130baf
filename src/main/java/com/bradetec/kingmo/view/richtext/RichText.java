/*
 * Turns an HTML string into a Spanned for a TextView and gives every img tag an empty placeholder
 * drawable whose image ImageLoader fetches asynchronously. When a bitmap arrives, the placeholder
 * takes it at a size capped to the TextView's content width, and the TextView's text is set again
 * so the layout makes room for it. Each image also gets an ImageHolder holding its order and its
 * final size.
 */
package com.bradetec.kingmo.view.richtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows HTML text in a TextView: RichText.from(html).into(textView). Links are clickable; each
 * img is loaded through the app's ImageLoader and then shown scaled to the TextView's width.
 */
public class RichText {

    private final String source;
    private final List<ImageHolder> imageHolders = new ArrayList<ImageHolder>();

    private RichText(String source) {
        // Null HTML is treated as empty text.
        this.source = source != null ? source : "";
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    @SuppressWarnings("deprecation")
    public void into(final TextView textView) {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String src) {
                // Html.fromHtml calls this once per img in document order, so the list size is the
                // image's index; a second into on the same RichText keeps counting from where the
                // first stopped.
                ImageHolder holder = new ImageHolder(src, imageHolders.size());
                imageHolders.add(holder);
                UrlDrawable drawable = new UrlDrawable();
                // Zero bounds keep the placeholder from taking any space until its image loads.
                drawable.setBounds(0, 0, 0, 0);
                loadImage(textView, holder, drawable);
                return drawable;
            }
        };
        Spanned spanned = Html.fromHtml(source, imageGetter, null);
        // Needed so the links in the spanned text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanned);
    }

    private void loadImage(final TextView textView, final ImageHolder holder, final UrlDrawable drawable) {
        // With no source nothing is loaded, and the placeholder stays empty and zero-sized.
        if (holder.getSrc() == null || holder.getSrc().length() == 0) {
            return;
        }
        try {
            ImageLoader.getInstance().loadImage(holder.getSrc(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null) {
                        return;
                    }
                    // Content width of the TextView; before layout this is zero or less, so the
                    // screen width is used instead.
                    int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    if (maxWidth <= 0) {
                        maxWidth = textView.getResources().getDisplayMetrics().widthPixels;
                    }
                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    // 宽于文字区域的图片按比例缩到文字区域宽度
                    if (width > maxWidth) {
                        // Height scales by the same ratio as width, computed in long to avoid int
                        // overflow; 2000x1000 with maxWidth 1000 becomes 1000x500. Images no wider
                        // than maxWidth keep their size.
                        height = (int) ((long) height * maxWidth / width);
                        width = maxWidth;
                    }
                    holder.setSize(width, height);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(textView.getResources(), loadedImage);
                    bitmapDrawable.setBounds(0, 0, width, height);
                    drawable.setDrawable(bitmapDrawable);
                    // Both need the bounds: the span measures the placeholder, and the placeholder
                    // draws the inner bitmap drawable.
                    drawable.setBounds(0, 0, width, height);
                    // 重新排版，让图片占位生效
                    textView.setText(textView.getText());
                }
            });
        } catch (IllegalStateException e) {
            // ImageLoader未初始化：不显示图片
            e.printStackTrace();
        }
    }

    /**
     * Placeholder handed to Html.fromHtml; it draws the loaded image once it is set.
     */
    private static class UrlDrawable extends Drawable {

        private Drawable drawable;

        void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing until the image has been set.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (drawable != null) {
                drawable.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            // Reported as translucent whether or not an image has loaded.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
