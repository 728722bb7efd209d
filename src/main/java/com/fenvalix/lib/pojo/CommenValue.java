/*
 * Contract for storing and reading arbitrary values under a string name.
 */
package com.fenvalix.lib.pojo;

public interface CommenValue {

	public  void setCommenValue(String name,Object value);

	public Object getCommenValue(String name);
}
