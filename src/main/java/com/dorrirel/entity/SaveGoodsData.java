/*
 * Holds one saved goods record: image, store, price, id, sale count and name.
 */
package com.dorrirel.entity;

public class SaveGoodsData {
   public String goods_image;
   public String store_id;
   public String goods_price;
   public String goods_id;
   public String goods_salenum;
   public String goods_name;
}
