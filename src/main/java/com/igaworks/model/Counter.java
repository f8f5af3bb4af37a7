/*
 * Declares one int count that implementers expose through getCount.
 */
package com.igaworks.model;

public interface Counter {
	public int getCount();
}
