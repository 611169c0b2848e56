package com.dorrirel.entity;

/**
 * One row of a sales ranking (frag01RangeAdapter). The adapter reads none of it yet, so it holds
 * nothing.
 */
public class RangeEntity {
}
