/*
 * Pairs status and out_txt strings with a list of JudgeBean evaluations.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class JudgeInfo {
    public String status;
    public String out_txt;
    public ArrayList<JudgeBean>data;
}
