/*
 * Holds one goods line of a PresentOderBean and must stay Serializable, since serializing that
 * parent also serializes its goods list.
 */
package com.dorrirel.entity;

import java.io.Serializable;

public class Present implements Serializable {
    public String goods_id;
    public String goods_pay_pric;
    public String goods_image;
    public String goods_name;
    public String goods_spec;
    public String goods_num;
    public String goods_price;
}
