/*
 * Holds one store's address, name and label, with point_lng and point_lat as strings.
 */
package com.dorrirel.entity;

public class MapStoreBean {
    public String live_store_address;
    public String point_lng;
    public String point_lat;
    public String store_name;
    public String store_label;
    public String store_id;
}
