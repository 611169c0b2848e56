/*
 * First tree level; xia holds ClassSecond children, and image is an untyped Object.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class ClassOne {
    public String gc_id;
    public String gc_parent_id;
    public String gc_name;
    public ArrayList<ClassSecond>xia;
    public Object image;
}
