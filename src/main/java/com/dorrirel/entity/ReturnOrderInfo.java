package com.dorrirel.entity;

/**
 * address is typed Object, so check its runtime type before casting.
 */
public class ReturnOrderInfo {
    public String out_txt;
    public ReturnOrderBean data;
    public ReturnOrderStore store;
    public Object address;
    public String status;

}
