/*
 * Holds an order's fee, time, voucher, amount and serial plus its OrderGoodsBean lines.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class OrderDetailData {
    public String shipping_fee;
    public String add_time;
    public String voucher;
    public String amount;
    public String order_sn;
    public ArrayList<OrderGoodsBean>goods_list;
}
