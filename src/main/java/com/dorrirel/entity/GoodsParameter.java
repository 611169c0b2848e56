/*
 * Holds one option value with its cid and image, listed under SelectBean.valueall.
 */
package com.dorrirel.entity;

public class GoodsParameter {
    public String cid;
    public String value;
    public String image;
}
