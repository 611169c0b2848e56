/*
 * Second tree level; xia holds its classThird children, one level further down.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class ClassSecond {
    public String gc_id;
    public String gc_parent_id;
    public String gc_name;
    public ArrayList<classThird> xia;
}
