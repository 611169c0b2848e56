/*
 * Holds one money, date and type triple, each kept as a string.
 */
package com.dorrirel.entity;

public class DetailBean {
    public String money;
    public String date;
    public String type;
}
