/*
 * Holds one point order's time, id and serial with its PresentLis product list.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class PresentLisBean {
    public String point_addtime;
    public String point_orderid;
    public String point_ordersn;
    public ArrayList<PresentLis>prodlist;
}
