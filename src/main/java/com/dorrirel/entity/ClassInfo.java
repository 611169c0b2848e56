/*
 * Pairs status and out_txt strings with the top level of a three-level tree: ClassOne,
 * ClassSecond, classThird.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class ClassInfo {
    public String status;
    public ArrayList<ClassOne>data;
    public String out_txt;

}
