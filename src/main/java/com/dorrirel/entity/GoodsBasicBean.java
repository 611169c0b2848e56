/*
 * Holds one goods detail record: goods_image is a list of image strings, goods_jingle is an
 * untyped Object, and price, stock and freight stay strings to parse before arithmetic.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class GoodsBasicBean {
    public Object goods_jingle;
    public ArrayList<String> goods_image;
    public String goods_id;
    public String goods_marketprice;
    public String goods_name;
    public String goods_price;
    public String goods_salenum;
    public String buynow_text;
    public String cart;
    public String goods_commonid;
    public String goods_freight;
    public String goods_storage;
    public String is_keep;
    public String is_virtual;
    public String store_qq;
    public String store_id;
    public String virtual_invalid_refund;
}
