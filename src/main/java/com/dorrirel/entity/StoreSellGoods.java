/*
 * Holds one goods item's id, name, image and count as strings.
 */
package com.dorrirel.entity;

public class StoreSellGoods {
	public String goods_id;
	public String goods_name;
	public String goods_image;
	public String goodsnum;
}
