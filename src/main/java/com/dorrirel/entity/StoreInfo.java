/*
 * Groups a response status and message text with store details, an activity object and a list of
 * goods classes.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class StoreInfo {

	public String status;
	public String out_txt;
	public StoreBasicInfo store_info;
	public Onsell activity;
	public ArrayList<StoreGoodsClass> store_class;
	
}
