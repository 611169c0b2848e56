/*
 * Holds reason and resultcode strings plus a map from string keys to DetailListBean.
 */
package com.dorrirel.entity;

import java.util.Map;

public class JsonCity {
    public String reason;
    public String resultcode;
    public Map<String, DetailListBean> result;
}
