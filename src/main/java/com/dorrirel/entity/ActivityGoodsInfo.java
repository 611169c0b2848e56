/*
 * Pairs status, out_tx and banner strings with a list of ActivityGoodsBean entries.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class ActivityGoodsInfo {
    public ArrayList<ActivityGoodsBean>data;
    public String status;
    public String out_tx;
    public String banner;
}
