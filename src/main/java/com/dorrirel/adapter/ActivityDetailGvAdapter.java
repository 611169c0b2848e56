package com.dorrirel.adapter;

/**
 * The goods grid of a promotion reports its count through GetCount; ActivityDetail and
 * StoreActivity implement it.
 */
public class ActivityDetailGvAdapter {

	public interface GetCount {
		void setCount(int c);
	}
}
