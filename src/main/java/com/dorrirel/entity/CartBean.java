/*
 * Groups one store's id and name with its list of CartGoods lines.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class CartBean {
    public String store_id;
    public String store_name;
    public ArrayList<CartGoods>goods;
}
