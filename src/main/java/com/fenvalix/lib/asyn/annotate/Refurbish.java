/*
 * Runtime annotation naming the method RefCallBack invokes through reflection; defaults to
 * callBack.
 */
package com.fenvalix.lib.asyn.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Refurbish {
	public String value() default "callBack";
}
