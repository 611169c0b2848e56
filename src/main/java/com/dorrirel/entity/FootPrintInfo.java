/*
 * Pairs status and out_txt strings with a list of FootPrintBean entries.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class FootPrintInfo {
    public String status;
    public String out_txt;
    public ArrayList<FootPrintBean>data;
}
