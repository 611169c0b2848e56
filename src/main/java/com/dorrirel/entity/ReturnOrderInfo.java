package com.dorrirel.entity;

/**
 * address is typed Object: a string, or an address object that Gson reads as a map, so check
 * its runtime type before reading it.
 */
public class ReturnOrderInfo {
    public String out_txt;
    public ReturnOrderBean data;
    public ReturnOrderStore store;
    public Object address;
    public String status;

}
