/*
 * Holds one level as level_name, level and exppoints, all strings.
 */
package com.dorrirel.entity;

public class GradBean {
    public String level_name;
    public String level;
    public String exppoints;
}
