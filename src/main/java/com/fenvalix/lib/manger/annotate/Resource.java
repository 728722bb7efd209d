package com.fenvalix.lib.manger.annotate;

/**
 * 同一个定义资源的注解 可以是以后统一的注解资源 问题不大
 *
 * 加了这个注解的就是资源
 */
public @interface Resource {
}
