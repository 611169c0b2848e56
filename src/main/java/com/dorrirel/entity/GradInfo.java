/*
 * Pairs status and out_txt strings with a list of GradBean levels.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class GradInfo {
    public String status;
    public String out_txt;
    public ArrayList<GradBean>data;
}
