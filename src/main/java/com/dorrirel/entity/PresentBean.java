/*
 * Holds one pgoods_ item with points, price, grade limit and image as strings; implements
 * Serializable.
 */
package com.dorrirel.entity;

import java.io.Serializable;

public class PresentBean implements Serializable {
    public String pgoods_id;
    public String pgoods_name;
    public String pgoods_points;
    public String pgoods_price;
    public String pgoods_limitmgrade;
    public String pgoods_image;
}
