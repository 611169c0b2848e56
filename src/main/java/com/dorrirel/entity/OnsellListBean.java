/*
 * Holds one activity's banner, id, description and end date, all strings.
 */
package com.dorrirel.entity;

public class OnsellListBean {
    public String activity_banner;
    public String activity_id;
    public String activity_desc;
    public String activity_end_date;
}
