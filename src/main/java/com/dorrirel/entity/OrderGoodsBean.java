/*
 * Holds one ordered goods line; goods_price and goods_pay_price are separate strings, both
 * unparsed.
 */
package com.dorrirel.entity;

public class OrderGoodsBean {
    public String goods_name;
    public String order_id;
    public String goods_num;
    public String goods_id;
    public String goods_price;
    public String goods_pay_price;
    public String goods_image;
    public String attlibute_sel;
}
