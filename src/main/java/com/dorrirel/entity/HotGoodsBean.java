/*
 * Holds one photo_url and photo_path pair, both as plain strings.
 */
package com.dorrirel.entity;

public class HotGoodsBean {
    public String photo_url;
    public String photo_path;
}
