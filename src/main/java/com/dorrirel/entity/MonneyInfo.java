/*
 * Pairs status and out_txt strings with a list of MonneyBean options.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class MonneyInfo {
    public String status;
    public ArrayList<MonneyBean>data;
    public String out_txt;
}
