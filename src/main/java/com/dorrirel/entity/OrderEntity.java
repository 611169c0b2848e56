/*
 * Holds one order as strings plus a list of GoodsBean lines; allFee and transeFee must be parsed
 * before summing.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class OrderEntity {
    public String id;
    public String goodsCount;
    public String ordersSn;
    public String transeFee;
    public String date;
    public String allFee;
    public ArrayList<GoodsBean> goods;
    public String storeName;
    public String storeImg;
    public String state;

}
