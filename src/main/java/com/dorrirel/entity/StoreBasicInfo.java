/*
 * Holds a store's summary; adv is a list of strings, while sale count and score stay strings.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class StoreBasicInfo {
    public ArrayList<String>adv;
    //商家地址
    public String live_store_address;
    //商家名称
    public String store_name;
    public String goods_salenum;
    //商家logo
    public String store_avatar;
    //商家总评分
    public String store_credit_average;
}
