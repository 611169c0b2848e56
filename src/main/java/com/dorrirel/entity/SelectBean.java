/*
 * Holds one option group name with its list of GoodsParameter values.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class SelectBean {
    public String name;
    public ArrayList<GoodsParameter>valueall;
}
