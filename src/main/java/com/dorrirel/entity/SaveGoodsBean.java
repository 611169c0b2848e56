/*
 * Wraps a single SaveGoodsData under the goods field, adding nothing else.
 */
package com.dorrirel.entity;

public class SaveGoodsBean {
    public SaveGoodsData goods;
}
