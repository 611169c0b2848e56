/*
 * Pairs status and out_txt strings with a list of StoreGoodsList entries.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class StoreGoodsInfo {
    public String status;
    public ArrayList<StoreGoodsList>data;
    public String out_txt;
}
