package com.bradetec.kingmo.view.font;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Context wrapper for activities (attachBaseContext): views inflated through it get fonts from
 * assets. A TextView uses the font named by its font attribute (in the layout or in the style
 * registered for its class) or else the default font of CalligraphyConfig; HasTypeface views and
 * classes registered with addCustomViewWithSetTypeface get the default font through
 * setTypeface. A font asset that cannot be loaded is skipped and the view keeps its typeface.
 */
public class CalligraphyContextWrapper extends ContextWrapper {

    private LayoutInflater mInflater;

    public CalligraphyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mInflater == null) {
                mInflater = new FontLayoutInflater(LayoutInflater.from(getBaseContext()), this);
            }
            return mInflater;
        }
        return super.getSystemService(name);
    }

    /**
     * Fonts loaded so far by asset path; a path that failed maps to null so it is not retried.
     */
    private static final Map<String, Typeface> sTypefaceCache = new HashMap<String, Typeface>();

    static Typeface loadTypeface(Context context, String fontPath) {
        if (TextUtils.isEmpty(fontPath)) {
            return null;
        }
        synchronized (sTypefaceCache) {
            if (sTypefaceCache.containsKey(fontPath)) {
                return sTypefaceCache.get(fontPath);
            }
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (Exception e) {
                // 字体文件不存在：保留系统字体
            }
            sTypefaceCache.put(fontPath, typeface);
            return typeface;
        }
    }

    /**
     * Applies the font to every view created; the hook the inflater calls for each new view.
     */
    private static class FontApplier implements CalligraphyActivityFactory {

        @Override
        public View onActivityCreateView(View parent, View view, String name, Context context, AttributeSet attrs) {
            if (view == null) {
                return null;
            }
            CalligraphyConfig config = CalligraphyConfig.get();
            if (view instanceof TextView) {
                String fontPath = readFontPath(context, attrs, config, view.getClass());
                if (TextUtils.isEmpty(fontPath)) {
                    fontPath = config.getFontPath();
                }
                Typeface typeface = loadTypeface(context, fontPath);
                if (typeface != null) {
                    TextView textView = (TextView) view;
                    Typeface current = textView.getTypeface();
                    textView.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
                }
            } else if (view instanceof HasTypeface) {
                Typeface typeface = loadTypeface(context, config.getFontPath());
                if (typeface != null) {
                    ((HasTypeface) view).setTypeface(typeface);
                }
            } else if (config.isCustomViewTypefaceSupport(view.getClass())) {
                Typeface typeface = loadTypeface(context, config.getFontPath());
                if (typeface != null) {
                    try {
                        Method method = view.getClass().getMethod("setTypeface", Typeface.class);
                        method.invoke(view, typeface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return view;
        }

        private String readFontPath(Context context, AttributeSet attrs, CalligraphyConfig config, Class<?> clazz) {
            int attrId = config.getAttrId();
            if (attrId == 0 || attrs == null) {
                return null;
            }
            String fontPath = null;
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, new int[]{attrId}, config.getStyleAttr(clazz), 0);
                fontPath = a.getString(0);
            } catch (Exception e) {
                fontPath = null;
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
            return fontPath;
        }
    }

    /**
     * Inflater that hands each created view to FontApplier. Framework views (no package in the
     * tag) are made in onCreateView like the phone inflater does; views with a full class name
     * are made by a factory that runs before the activity's own factories.
     */
    private static class FontLayoutInflater extends LayoutInflater {

        private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

        private final FontApplier mFontApplier = new FontApplier();

        private final CustomViewFactory mOwnFactory = new CustomViewFactory();

        FontLayoutInflater(LayoutInflater original, Context newContext) {
            super(original, newContext);
            // Each inflater (clones too) gets its own factory, so createView runs on the
            // inflater that is inflating. A factory copied from the original stays behind it.
            setFactory2(mOwnFactory);
        }

        /**
         * A factory set later (the support library sets its fragment factory on each fragment's
         * clone) can't be set twice on an inflater: it comes after ours and gets the views ours
         * doesn't make.
         */
        @Override
        public void setFactory2(Factory2 factory) {
            if (factory != mOwnFactory) {
                mOwnFactory.mNext = factory;
                return;
            }
            super.setFactory2(factory);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new FontLayoutInflater(this, newContext);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            View view = null;
            for (String prefix : CLASS_PREFIXES) {
                try {
                    view = createView(name, prefix, attrs);
                    if (view != null) {
                        break;
                    }
                } catch (ClassNotFoundException e) {
                    // 换下一个包名再试
                }
            }
            if (view == null) {
                view = super.onCreateView(name, attrs);
            }
            return mFontApplier.onActivityCreateView(null, view, name, getContext(), attrs);
        }

        private class CustomViewFactory implements Factory2 {

            private Factory2 mNext;

            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                View next = mNext == null ? null : mNext.onCreateView(parent, name, context, attrs);
                if (next != null || name.indexOf('.') < 0) {
                    return mFontApplier.onActivityCreateView(parent, next, name, context, attrs);
                }
                View view = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        view = createView(context, name, null, attrs);
                    } else {
                        view = createView(name, null, attrs);
                    }
                } catch (ClassNotFoundException e) {
                    view = null;
                }
                return mFontApplier.onActivityCreateView(parent, view, name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        }
    }
}
