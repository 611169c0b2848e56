/*
 * Holds one entry of GoodsBasicInfo's goods_commend_list; goods_jingle is typed Object, so check
 * its type first.
 */
package com.dorrirel.entity;

public class CommentBean {
    public String goods_price;
    public String goods_id;
    public Object goods_jingle;
    public String goods_name;
    public String goods_image;
    public String store_id;
}
