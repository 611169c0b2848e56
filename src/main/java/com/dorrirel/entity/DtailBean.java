/*
 * Holds one pl_ entry: add time, description and points, all as strings.
 */
package com.dorrirel.entity;

public class DtailBean {
    public String pl_addtime;
    public String pl_desc;
    public String pl_points;
}
