/*
 * Pairs status and out_txt strings with a list of CouponBean vouchers.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class CouponInfo {
    public String status;
    public ArrayList<CouponBean>data;
    public String out_txt;
}
