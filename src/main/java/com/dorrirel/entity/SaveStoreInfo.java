/*
 * Pairs status and out_txt strings with a list of SaveStoreData wrappers.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class SaveStoreInfo {
    public String status;
    public String out_txt;
    public ArrayList<SaveStoreData>data;
}
