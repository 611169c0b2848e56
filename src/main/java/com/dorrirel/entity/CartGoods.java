/*
 * Holds one cart line as strings; goods_num and goods_storage must be parsed before any quantity
 * is compared with stock.
 */
package com.dorrirel.entity;

public class CartGoods {
    public String cart_id;
    public String store_name;
    public String attlibute_sel;
    public String store_id;
    public String goods_image;
    public String goods_price;
    public String goods_num;
    public String goods_storage;
    public String goods_id;
    public String goods_name;
}
