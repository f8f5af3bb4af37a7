package com.igaworks.liveops.core;

import java.util.List;

/**
 * Receives the list and the error of one request; a null error means success.
 */
public interface ListCallback<T extends LiveOpsObject> {

	/**
	 * Gets the list of LiveOpsObjects and the error of a request.
	 * 
	 * @param list_livedata
	 *            List Object which will be retrieved.
	 * @param error
	 *            LiveOpsException.
	 */
	public void onListResult(List<T> list_livedata, LiveOpsException error);

}
