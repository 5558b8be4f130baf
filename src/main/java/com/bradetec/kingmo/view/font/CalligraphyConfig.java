package com.bradetec.kingmo.view.font;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * App-wide font settings read by CalligraphyContextWrapper: the default font asset, the view
 * attribute that names a font per view, view classes that take a typeface through
 * setTypeface(Typeface), and the style attribute of custom TextView classes.
 */
public class CalligraphyConfig {

    private static CalligraphyConfig sInstance;

    private final String fontPath;
    private final int attrId;
    private final Set<Class<?>> customViewTypefaceSupport;
    private final Map<Class<?>, Integer> classStyleAttributeMap;

    private CalligraphyConfig(Builder builder) {
        this.fontPath = builder.fontPath;
        this.attrId = builder.attrId;
        this.customViewTypefaceSupport = Collections.unmodifiableSet(builder.customViewTypefaceSupport);
        this.classStyleAttributeMap = Collections.unmodifiableMap(builder.classStyleAttributeMap);
    }

    public static void initDefault(CalligraphyConfig config) {
        sInstance = config;
    }

    /**
     * The config given to initDefault, or an empty one (no default font) before that.
     */
    static CalligraphyConfig get() {
        if (sInstance == null) {
            sInstance = new Builder().build();
        }
        return sInstance;
    }

    String getFontPath() {
        return fontPath;
    }

    int getAttrId() {
        return attrId;
    }

    boolean isCustomViewTypefaceSupport(Class<?> clazz) {
        return customViewTypefaceSupport.contains(clazz);
    }

    /**
     * Style attribute registered for the view's class, or 0.
     */
    int getStyleAttr(Class<?> clazz) {
        Integer attr = classStyleAttributeMap.get(clazz);
        return attr != null ? attr : 0;
    }

    public static class Builder {

        private String fontPath;
        private int attrId = 0;
        private final Set<Class<?>> customViewTypefaceSupport = new HashSet<Class<?>>();
        private final Map<Class<?>, Integer> classStyleAttributeMap = new HashMap<Class<?>, Integer>();

        public Builder setDefaultFontPath(String defaultFontAssetPath) {
            this.fontPath = defaultFontAssetPath;
            return this;
        }

        public Builder setFontAttrId(int fontAssetAttrId) {
            this.attrId = fontAssetAttrId;
            return this;
        }

        public Builder addCustomViewWithSetTypeface(Class<?> clazz) {
            customViewTypefaceSupport.add(clazz);
            return this;
        }

        public Builder addCustomStyle(Class<?> styleClass, int styleResourceAttribute) {
            classStyleAttributeMap.put(styleClass, styleResourceAttribute);
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(this);
        }
    }
}
