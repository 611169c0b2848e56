/*
 * Holds one goods line of a ReturnOrderBean, with separate goods_price and goods_pay_price
 * strings.
 */
package com.dorrirel.entity;

public class ReturnGoods {
    public String goods_id;
    public String order_id;
    public String goods_name;
    public String goods_num;
    public String goods_price;
    public String goods_pay_price;
    public String goods_image;
    public String attlibute_sel;
}
