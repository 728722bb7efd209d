/*
 * Empty class in the json package; it declares no fields or methods.
 */
package com.fenvalix.lib.utils.json;

public class JSONToObjectUtils {

}
