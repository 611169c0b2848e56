/*
 * Groups one store's goods and voucher list with a total string for that store.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class StepOneStoreBean {
    public String store_id;
    public String store_name;
    public String total;
    public ArrayList<StepOneGoods>goods;
    public ArrayList<StepOneCouspon>voucher_list;

}
