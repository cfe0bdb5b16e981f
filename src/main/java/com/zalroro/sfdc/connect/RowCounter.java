/*
 * Holds an integer count, seeded by the constructor, next to the ConnectionSupport that owns it.
 */
package com.zalroro.sfdc.connect;

public class RowCounter {
	final ConnectionSupport owner;
	private int count = 0;

	RowCounter(ConnectionSupport connectionSupport, int initialValue) {
		owner = connectionSupport;
		count = initialValue;
	}

	public int getCount() {
		return count;
	}
}
