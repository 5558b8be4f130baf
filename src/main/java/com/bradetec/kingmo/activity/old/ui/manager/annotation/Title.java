/*
 * Runtime class annotation that NormalTitleManager reads from the current UI class to lay out the
 * title bar; a UI without it gets the reset bar. Its clicked members name methods declared in that
 * class, which are called with no arguments. It is not @Inherited, so each subclass needs its own.
 */
package com.bradetec.kingmo.activity.old.ui.manager.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Title {

    /** 是否显示顶部导航栏 */
    public boolean show() default true;

    /** 1隐藏左边按钮，其他值显示 */
    public int leftButtonBackgroundType() default 1;

    /**左边按钮点击时调用的方法名*/
    public String leftButtonClicked() default "";

    /** 1无，2图片按钮，3分享，4停车提示，5积分商户，6搜索，7地图，8活动，9优惠券 */
    public int rightButtonBackgroundType() default 1;

    /**右边按钮点击时调用的方法名*/
    public String rightButtonClicked() default "";

    /**左边按钮的文字内容*/
    public String leftButtonText() default "";

    /**右边按钮的文字内容*/
    public String rightButtonText() default "";

    /**中间的标题文字*/
    public String middleText() default "";

    /** 中间是否显示搜索框 */
    public boolean middleShowSearch() default false;

}
