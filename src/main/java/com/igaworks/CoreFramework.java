package com.igaworks;

import java.util.concurrent.ExecutorService;

/**
 * Process-wide task executor of the SDK; PushServiceFacade makes a new one when it is missing or
 * shut down.
 */
public class CoreFramework {
	public static ExecutorService taskExecutor;
}
