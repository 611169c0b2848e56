/*
 * Pairs status and out_txt strings with a list of DtailBean02 entries.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class DetailInfo02 {
    public String status;
    public ArrayList<DtailBean02>data;
    public String out_txt;
}
