/*
 * Holds one goods line of an OrderEntity: id, name, price, count and img.
 */
package com.dorrirel.entity;

public class GoodsBean {
    public String id;
    public String name;
    public String price;
    public String count;
    public String img;
}
