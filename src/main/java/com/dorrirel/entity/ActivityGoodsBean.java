/*
 * Holds one activity goods entry; every value, prices and sale count included, is kept as a
 * String.
 */
package com.dorrirel.entity;

public class ActivityGoodsBean {
    public String activity_detail_sort;
    public String goods_id;
    public String goods_image;
    public String goods_marketprice;
    public String goods_name;
    public String goods_price;
    public String goods_salenum;
    public String store_id;
}
