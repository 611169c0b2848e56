/*
 * Holds one cart product line as strings, except attlibute_sel, which is an Object whose type must
 * be checked.
 */
package com.dorrirel.entity;

public class ProductBean {
    public String cart_id;
    public String goods_id;
    public String goods_image;
    public String goods_name;
    public String goods_price;
    public String goods_num;
    public String goods_storage;
    public String store_name;
    public Object attlibute_sel;
    public String store_id;
}
