/*
 * Holds store name, id and avatar for ReturnOrderInfo's store field.
 */
package com.dorrirel.entity;

public class ReturnOrderStore {
    public String store_name;
    public String store_id;
    public String store_avatar;
}
