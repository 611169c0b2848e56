/*
 * Holds one goods line of a PresentLisBean prodlist: ids, name, points, image and price.
 */
package com.dorrirel.entity;

public class PresentLis {
    public String point_goodsid;
    public String pgoods_price;
    public String point_orderid;
    public String point_goodsname;
    public String point_goodspoints;
    public String point_goodsimage;

}
