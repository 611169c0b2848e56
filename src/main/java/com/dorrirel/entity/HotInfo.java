/*
 * Pairs out_txt and status strings with a plain list of strings.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class HotInfo {
    public String out_txt;
    public String status;
    public ArrayList<String>data;

}
