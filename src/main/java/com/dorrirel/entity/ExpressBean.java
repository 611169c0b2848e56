/*
 * Holds company and shipping_code strings, read through OrderDetailInfo's ship field.
 */
package com.dorrirel.entity;

public class ExpressBean {
    public String company;
    public String shipping_code;
}
