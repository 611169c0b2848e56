/*
 * Pairs status and out_txt strings with a list of OnsellListBean activities.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class OnsellListInfo {
    public String status;
    public ArrayList<OnsellListBean>data;
    public String out_txt;
}
