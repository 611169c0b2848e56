/*
 * Holds store name, id and avatar for OrderDetailInfo's store field.
 */
package com.dorrirel.entity;

public class OrserStore {
    public String store_name;
    public String store_id;
    public String store_avatar;
}
