/*
 * Holds one voucher listed in a StepOneStoreBean: price, id and store id.
 */
package com.dorrirel.entity;

public class StepOneCouspon {
    public String voucher_price;
    public String voucher_id;
    public String voucher_store_id;
}
