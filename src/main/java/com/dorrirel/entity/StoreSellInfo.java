/*
 * Wraps a StoreSellBean payload with a status code and message text.
 */
package com.dorrirel.entity;

public class StoreSellInfo {

	public StoreSellBean data;
	public String status;
	public String out_txt;
}
