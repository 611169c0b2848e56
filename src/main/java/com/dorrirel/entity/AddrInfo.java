/*
 * Pairs status and out_txt strings with a list of AddrBean records.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class AddrInfo {
    public String status;
    public String out_txt;
    public ArrayList<AddrBean>data;
}
