/*
 * Link span whose click opens mURL through ActivityStartHelper's in-app browser. When drawn, it
 * uses the colour from setColor, or else the paint's link colour, and is never underlined.
 */
package com.bradetec.weibo.view.weiboview.textspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bradetec.kingmo.helper.ActivityStartHelper;

/**
 * 微博文字里的链接（@、话题、网址），点击后按链接的 scheme 交给 SchemaActivity 处理
 */
public class MyURLSpan extends ClickableSpan {

    private final String mURL;
    /**
     * -1 marks that no colour was chosen; as an ARGB int it is also opaque white, so setColor(-1)
     * falls back to linkColor.
     */
    private int color = -1;

    public MyURLSpan(String url) {
        mURL = url;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        try {
            ActivityStartHelper.startAppInnerBrowser(widget.getContext(), mURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (color != -1) {
            ds.setColor(color);
        } else {
            ds.setColor(ds.linkColor);
        }
        ds.setUnderlineText(false);
    }
}
