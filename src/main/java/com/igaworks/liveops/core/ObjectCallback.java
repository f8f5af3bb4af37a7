package com.igaworks.liveops.core;

/**
 * Receives one object and the error of one request; a null error means success.
 */
public interface ObjectCallback<T extends LiveOpsObject> {

	/**
	 * Gets the LiveOpsObject object and the error of a request.
	 * 
	 * @param object
	 *            LiveOpsObject object.
	 * @param error
	 *            LiveOpsException.
	 */
	public void onResult(T object, LiveOpsException error);

}
