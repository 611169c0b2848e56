/*
 * Holds free and mansong strings, read through GoodsBasicInfo's store_free field.
 */
package com.dorrirel.entity;

public class OnsellBean {
    public String free;
    public String mansong;
}
