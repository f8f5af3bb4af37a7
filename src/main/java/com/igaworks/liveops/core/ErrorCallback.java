package com.igaworks.liveops.core;

/**
 * Result of a request that returns no data; a null error means it succeeded.
 */
public interface ErrorCallback {

	/**
	 * Gets the return value of callBack method.
	 * 
	 * @param error
	 *            If error = null, then there's no error.
	 * 
	 */
	public void onError(LiveOpsException error);

}
