/*
 * Pairs status and out_txt strings with a list of MapStoreBean stores.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class MapStoreInfo {
    public String status;
    public String out_txt;
    public ArrayList<MapStoreBean>data;
}
