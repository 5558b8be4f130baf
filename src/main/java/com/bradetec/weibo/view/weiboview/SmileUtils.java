/*
 * Converts emoticon codes into inline images. getSmiledText wraps the text in a new Spannable, and
 * addSmiles looks up each bracketed name as a drawable of the app's own package and covers the
 * whole code with an ImageSpan.
 */
package com.bradetec.weibo.view.weiboview;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字转换：文字里的 [名称] 在应用带有同名 drawable 时换成该图片，其余文字原样保留。
 */
public class SmileUtils {

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Matches only lowercase letters, digits and underscores in square brackets, so "[smile_1]"
     * matches and "[Smile]" does not; group 1 is the bare name.
     */
    private static final Pattern SMILE_PATTERN = Pattern.compile("\\[([a-z0-9_]+)\\]");

    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text == null ? "" : text);
        addSmiles(context, spannable);
        return spannable;
    }

    /**
     * @return 是否替换了表情
     */
    private static boolean addSmiles(Context context, Spannable spannable) {
        boolean hasChanges = false;
        Matcher matcher = SMILE_PATTERN.matcher(spannable);
        while (matcher.find()) {
            int resId = context.getResources().getIdentifier(matcher.group(1), "drawable",
                    context.getPackageName());
            // An id of 0 means no drawable has that name, so the code stays as text.
            if (resId == 0) {
                continue;
            }
            // 已有表情的位置不再重复设置
            boolean set = true;
            // Image spans lying wholly inside the match are replaced; one that reaches outside it
            // blocks the new image, so spans never overlap.
            for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                if (spannable.getSpanStart(span) >= matcher.start()
                        && spannable.getSpanEnd(span) <= matcher.end()) {
                    spannable.removeSpan(span);
                } else {
                    set = false;
                    break;
                }
            }
            if (set) {
                hasChanges = true;
                spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return hasChanges;
    }
}
