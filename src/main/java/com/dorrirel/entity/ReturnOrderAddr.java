/*
 * Holds a delivery address as strings, with the same fields as OrderDetailAddr in another order.
 */
package com.dorrirel.entity;

public class ReturnOrderAddr {
    public String dlyp_id;
    public String true_name;
    public String member_id;
    public String address;
    public String area_id;
    public String city_id;
    public String is_default;
    public String area_info;
    public String mob_phone;
    public String address_id;
    public String tel_phone;
}
