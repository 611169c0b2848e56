/*
 * Holds one order with its Present goods list; it serializes only while Present and its list stay
 * Serializable too.
 */
package com.dorrirel.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PresentOderBean implements Serializable {
    public String state;
    public String order_sn;
    public String order_state;
    public ArrayList<Present> goods;
    public String money;
    public String order_id;
    public String store_name;
    public String store_avatar;
    public String add_time;
}
