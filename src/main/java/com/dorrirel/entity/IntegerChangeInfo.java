/*
 * Pairs status and out_txt strings with a list of IntegerChangeBean templates.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class IntegerChangeInfo {
    public String status;
    public String out_txt;
    public ArrayList<IntegerChangeBean>data;
}
