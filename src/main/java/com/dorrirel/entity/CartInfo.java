/*
 * Pairs status and out_txt strings with a list of per-store CartBean groups.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class CartInfo {
    public String status;
    public ArrayList<CartBean>data;
    public String out_txt;
}
