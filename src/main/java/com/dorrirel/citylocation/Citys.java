package com.dorrirel.citylocation;

import java.util.Map;

/**
 * One city of a province: its name and its districts, each district name mapped to its zip
 * code in the order the data gives them.
 */
public class Citys {
    public String city;
    public Map<String, String> district;
}
