/*
 * Single-method contract that turns one untyped object into another.
 */
package com.fenvalix.lib.utils;

/**
 * 转换器
 */
public interface Converter {
    Object convert(Object value);
}
