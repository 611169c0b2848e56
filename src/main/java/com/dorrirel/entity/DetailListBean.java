/*
 * Holds one province name together with its list of Citys entries.
 */
package com.dorrirel.entity;

import com.dorrirel.citylocation.Citys;

import java.util.List;

public class DetailListBean {
    public String province;
    public List<Citys> citys;
}
