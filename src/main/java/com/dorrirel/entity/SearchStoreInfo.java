/*
 * Pairs status and out_txt strings with a list of SearchStoreBean hits.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class SearchStoreInfo {
    public String status;
    public ArrayList<SearchStoreBean>data;
    public String out_txt;
}
