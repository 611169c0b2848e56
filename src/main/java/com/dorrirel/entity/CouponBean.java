/*
 * Holds one voucher; its price and its start and end dates are all kept as unparsed strings.
 */
package com.dorrirel.entity;

public class CouponBean {
    public String voucher_id;
    public String store_name;
    public String voucher_title;
    public String voucher_desc;
    public String voucher_price;
    public String voucher_start_date;
    public String voucher_end_date;
}
