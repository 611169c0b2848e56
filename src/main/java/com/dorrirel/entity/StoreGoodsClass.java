/*
 * Holds one store goods class as stc_name and stc_id strings.
 */
package com.dorrirel.entity;

public class StoreGoodsClass {
    public String stc_name;
    public String stc_id;
}
