/*
 * Holds free and mansong strings, the same two fields as OnsellBean.
 */
package com.dorrirel.entity;

public class Onsell {
    public String free;
    public String mansong;
}
