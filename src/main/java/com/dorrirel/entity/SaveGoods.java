/*
 * Holds one saved goods item with id, name, price and sellCount strings.
 */
package com.dorrirel.entity;

public class SaveGoods {
    public String id;
    public String name;
    //商品图片路径
    public String img;
    public String price;
    public String sellCount;
}
