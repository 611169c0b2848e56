/*
 * Pairs status and out_txt strings with a list of SaveGoodsBean wrappers.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class GoodsSaveInfo {
    public String status;
    public ArrayList<SaveGoodsBean>data;
    public String out_txt;
}
