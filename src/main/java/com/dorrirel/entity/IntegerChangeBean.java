/*
 * Holds one voucher template whose fields all start voucher_t_; price, points, limits, totals and
 * dates stay strings to parse, and only voucher_t_styleimg is an Object whose type must be
 * checked.
 */
package com.dorrirel.entity;

public class IntegerChangeBean {
    public String voucher_t_id;
    public String voucher_t_title;
    public String voucher_t_desc;
    public String voucher_t_start_date;
    public String voucher_t_end_date;
    public String voucher_t_price;
    public String voucher_t_limit;
    public String voucher_t_store_id;
    public String voucher_t_state;
    public String voucher_t_total;
    public String voucher_t_eachlimit;
    public String voucher_t_add_date;
    public String voucher_t_points;
    public String voucher_t_customimg;
    public String voucher_t_storename;
    public String voucher_t_giveout;
    public Object voucher_t_styleimg;
}
