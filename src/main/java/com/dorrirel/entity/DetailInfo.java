/*
 * Pairs status and out_txt strings with a list of DtailBean entries.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class DetailInfo {
    public String status;
    public ArrayList<DtailBean>data;
    public String out_txt;
}
