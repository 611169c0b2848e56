/*
 * Holds one saved store's id, name, evaluate, address and label strings.
 */
package com.dorrirel.entity;

public class SaveStore {
    public String store_id;
    public String store_name;
    public String evaluate;
    public String live_store_address;
    public String store_label;
}
