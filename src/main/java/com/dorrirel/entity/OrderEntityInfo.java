/*
 * Pairs status and out_txt strings with a list of OrderEntityBean orders.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class OrderEntityInfo {
    public String status;
    public ArrayList<OrderEntityBean>data;
    public String out_txt;

}
