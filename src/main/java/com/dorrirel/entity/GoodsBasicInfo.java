/*
 * Combines one GoodsBasicBean with store_free, select option groups, a commend list, and status
 * and out_txt strings.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class GoodsBasicInfo {
    public GoodsBasicBean goods_info;
    public OnsellBean store_free;
    public ArrayList<SelectBean>select;
    public ArrayList<CommentBean> goods_commend_list;
    public String status;
    public String out_txt;
}
