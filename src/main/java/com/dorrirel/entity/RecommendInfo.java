/*
 * Pairs status and out_txt strings with a list of RecommendBean photos.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class RecommendInfo {
    public String status;
    public ArrayList<RecommendBean>data;
    public String out_txt;
}
