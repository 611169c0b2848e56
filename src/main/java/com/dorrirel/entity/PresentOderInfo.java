/*
 * Pairs status and out_txt strings with a list of PresentOderBean orders.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class PresentOderInfo {
    public String status;
    public String out_txt;
    public ArrayList<PresentOderBean>data;
}
