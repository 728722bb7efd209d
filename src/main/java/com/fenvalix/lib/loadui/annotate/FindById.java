/*
 * Marks a field with an int id, default 0; it is retained at runtime so it can be read
 * reflectively.
 */
package com.fenvalix.lib.loadui.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解是用来 绑定UI 注解 很方便的
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FindById {
    int value() default 0;
}
