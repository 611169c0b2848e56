/*
 * Holds one order's add_time, order_sn and order_state, all as strings.
 */
package com.dorrirel.entity;

public class OrderEntityBean {
    public String add_time;
    public String order_sn;
    public String order_state;
}
