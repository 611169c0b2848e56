/*
 * Holds one goods entry's id, name, sale price, market price, image and sales count, all kept as
 * strings.
 */
package com.dorrirel.entity;

public class StoreGoodsList {
	
	public String goods_id;
	public String goods_name;
	public String goods_price;//销售价
	public String goods_marketprice;//市场价
	public String goods_image;
	public String goods_salenum;//销量
	
}
