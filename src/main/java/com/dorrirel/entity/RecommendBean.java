/*
 * Holds one photo_url and photo_path pair, the same shape as HotGoodsBean.
 */
package com.dorrirel.entity;

public class RecommendBean {
    public String photo_url;
    public String photo_path;
}
