/*
 * Holds BuyStepOneBean's address_info record: ids, name, phone, area and address strings.
 */
package com.dorrirel.entity;

public class StepOneAddr {
    public String address;
    public String member_id;
    public String address_id;
    public String mob_phon;
    public String area_info;
    public String true_name;
}
