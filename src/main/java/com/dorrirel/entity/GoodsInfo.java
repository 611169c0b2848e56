/*
 * Pairs status and out_txt strings with a list of ClassGoodsBean entries.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class GoodsInfo {
    public String status;
    public String out_txt;
    public ArrayList<ClassGoodsBean>data;
}
