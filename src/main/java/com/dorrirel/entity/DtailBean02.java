/*
 * Holds one lg_ entry: amount, add time and description, all as strings.
 */
package com.dorrirel.entity;

public class DtailBean02 {
    public String lg_av_amount;
    public String lg_add_time;
    public String lg_desc;
}
