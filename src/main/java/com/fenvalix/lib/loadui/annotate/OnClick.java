/*
 * Runtime-retained annotation placed on a type, not a method, that carries an array of ids and
 * defaults to empty.
 */
package com.fenvalix.lib.loadui.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /**
     * 要设置点击触发的id
     */
    int[] value() default {};
}
