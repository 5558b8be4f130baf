/*
 * Runtime field annotation whose autoIncrement member has no default, so every use of it must set
 * that value.
 */
package com.bradetec.kingmo.activity.old.ui.manager.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
    public boolean autoIncrement();
}
