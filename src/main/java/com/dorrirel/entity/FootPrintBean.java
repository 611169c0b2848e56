/*
 * Holds one goods entry carrying goods_promotion_price and no plain goods_price field.
 */
package com.dorrirel.entity;

public class FootPrintBean {
    public String goods_id;
    public String goods_name;
    public String goods_promotion_price;
    public String goods_image;
    public String goods_salenum;
}
