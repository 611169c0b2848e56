/*
 * Adds no state of its own; both constructors forward unchanged to BaseInfo's matching
 * constructor.
 */
package com.dorrirel.entity;

public class GroupInfo extends BaseInfo {

    public GroupInfo(String gc_id, String gc_name) {
        super(gc_id, gc_name);
    }

    public GroupInfo() {
        super();
    }

}
