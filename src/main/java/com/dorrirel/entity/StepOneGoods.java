/*
 * Holds one goods line of the first buy step, carrying cart_id and goods_commonid alongside price
 * and quantity strings.
 */
package com.dorrirel.entity;

public class StepOneGoods {
    public String cart_id;
    public String goods_id;
    public String store_id;
    public String store_name;
    public String goods_spec;
    public String goods_image_url;
    public String goods_price;
    public String goods_num;
    public String goods_commonid;
    public String goods_name;
}
