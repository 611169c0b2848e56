/*
 * Pairs status and out_txt strings with a list of FruitBean entries.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class FruitInfo {
    public String status;
    public String out_txt;
    public ArrayList<FruitBean>data;
}
