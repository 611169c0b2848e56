/*
 * Holds one voucher price option with describe text, default points and id.
 */
package com.dorrirel.entity;

public class MonneyBean {
    public String voucher_price;
    public String voucher_price_describe;
    public String voucher_defaultpoints;
    public String voucher_price_id;
}
