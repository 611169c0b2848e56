/*
 * Holds one goods category's id, name and parent id, with an untyped picture field.
 */
package com.dorrirel.entity;

public class classThird {

	public String gc_id;
	public String gc_name;
	public Object mobile_pic;
	public String gc_parent_id;
	
}
