/*
 * Pairs status and out_txt strings with a list of HotGoodsBean photos.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class HotGoodsInfo {
    public String status;
    public ArrayList<HotGoodsBean>data;
    public String out_txt;
}
