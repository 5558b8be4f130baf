/*
 * Runtime-readable class annotation whose show flag, off by default, marks whether a UI uses the
 * bottom navigation bar.
 */
package com.bradetec.kingmo.activity.old.ui.manager.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Bottom {
    /**是否显示底部导航栏*/
    public boolean show() default false;
}
