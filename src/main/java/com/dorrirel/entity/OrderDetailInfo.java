/*
 * Gathers one order's address, ship info, data and store, alongside status, out_txt and message
 * strings.
 */
package com.dorrirel.entity;

public class OrderDetailInfo {
     public String status;
     public OrderDetailAddr address;
     public ExpressBean ship;
     public OrderDetailData data;
     public OrserStore store;
     public String out_txt;
     public String message;

}
