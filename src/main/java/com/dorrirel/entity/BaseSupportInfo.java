/*
 * Pairs status and out_txt strings with a list of BaseSupportBean records.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class BaseSupportInfo {
     public String status;
     public ArrayList<BaseSupportBean>data;
     public String out_txt;
}
