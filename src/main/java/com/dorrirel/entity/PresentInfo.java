/*
 * Pairs status and out_txt strings with a list of PresentBean items.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class PresentInfo {
    public String status;
    public String out_txt;
    public ArrayList<PresentBean>data;
}
