/*
 * Pairs status and out_txt strings with a list of PresentLisBean orders.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class PresentListInfo {
            public String status;
            public String out_txt;
            public ArrayList<PresentLisBean>data;
}
