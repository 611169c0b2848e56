/*
 * Plain holder pairing a gc_id with its gc_name; the empty constructor leaves both null.
 */
package com.dorrirel.entity;

/**
 * An id with its name.
 */
public class BaseInfo {
    public String gc_id;
    public String gc_name;

    public BaseInfo(String gc_id, String gc_name) {
        this.gc_id = gc_id;
        this.gc_name = gc_name;
    }

    public BaseInfo() {
    }
}
