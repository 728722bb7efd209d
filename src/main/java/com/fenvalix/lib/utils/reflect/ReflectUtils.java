/*
 * Empty class in the reflect package; it declares no fields or methods.
 */
package com.fenvalix.lib.utils.reflect;

public class ReflectUtils {
}
