/*
 * Holds one goods summary: id, name, image, both prices and sale count, all strings.
 */
package com.dorrirel.entity;

public class BaseSupportBean {
    public String goods_id;
    public String goods_marketprice;
    public String goods_name;
    public String goods_image;
    public String goods_price;
    public String goods_salenum;
}
