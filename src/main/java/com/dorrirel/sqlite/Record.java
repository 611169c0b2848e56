package com.dorrirel.sqlite;

/**
 * One saved search: type "1" is a goods search, "2" a store search; value is the text searched.
 */
public class Record {
	private String type;
	private String value;

	public Record(String type, String value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
