/*
 * Holds one store search hit; sale count and credit average stay strings needing parsing.
 */
package com.dorrirel.entity;

public class SearchStoreBean {
    public String store_avatar;
    public String store_id;
    public String goods_salenum;
    public String store_name;
    public String live_store_address;
    public String store_credit_average;
}
