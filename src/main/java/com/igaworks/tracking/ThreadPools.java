package com.igaworks.tracking;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background executor for network and disk work.
 */
public class ThreadPools {
	public static ExecutorService executor = Executors.newCachedThreadPool();
}
