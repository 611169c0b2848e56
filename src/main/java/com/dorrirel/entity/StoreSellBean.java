/*
 * Holds one store's sales and order figures, its name, avatar, credit, collection counts and
 * address, all kept as strings, together with a list of goods.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class StoreSellBean {
	public String store_avatar;
	public String ordernum;
	public String ordermembernum;
	public String goodsnum;
	public String ordergoodsnum;
	public String orderamount;
	public String store_id;
	public String t_ordernum;
	public String store_credit_average;
	public String gcollectnum;
	public String store_collect;
	public String live_store_address;
	public String t_orderamount;
	public String store_sales;
	public String store_name;
	
	/**
	 * Each entry carries the id, name, image and count of one goods item.
	 */
	public ArrayList<StoreSellGoods> good_list;
}
