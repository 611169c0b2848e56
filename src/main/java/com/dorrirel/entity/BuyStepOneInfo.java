/*
 * Pairs status and out_txt strings with a single BuyStepOneBean, not a list.
 */
package com.dorrirel.entity;

public class BuyStepOneInfo {
    public String status;
    public BuyStepOneBean data;
    public String out_txt;
}
