/*
 * Holds an order's serial, time, amount and voucher with its ReturnGoods list.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class ReturnOrderBean {
    public ArrayList<ReturnGoods>goods_list;
    public String order_sn;
    public String add_time;
    public String amount;
    public String voucher;
}
