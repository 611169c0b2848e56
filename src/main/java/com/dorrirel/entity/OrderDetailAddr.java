/*
 * Holds an order's delivery address as strings, with area_id and city_id kept apart from the
 * area_info text.
 */
package com.dorrirel.entity;

public class OrderDetailAddr {
    public String dlyp_id;
    public String mob_phone;
    public String address;
    public String city_id;
    public String true_name;
    public String tel_phone;
    public String address_id;
    public String is_default;
    public String area_id;
    public String member_id;
    public String area_info;
}
