package com.igaworks.core;

/**
 * The SDK version; each module's version class sets it.
 */
public class CoreVersion {
	public static String VERSION;
}
