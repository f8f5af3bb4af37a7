package com.igaworks.adbrix.cpe.common;

/**
 * Single-method source of an item count.
 */
public interface CountProvider {
	public int getCount();
}
