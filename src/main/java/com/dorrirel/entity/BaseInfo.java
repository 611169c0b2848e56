package com.dorrirel.entity;

/**
 * A goods category: its id and name.
 */
public class BaseInfo {
	public String gc_id;
	public String gc_name;

	public BaseInfo() {
	}

	public BaseInfo(String gc_id, String gc_name) {
		this.gc_id = gc_id;
		this.gc_name = gc_name;
	}
}
