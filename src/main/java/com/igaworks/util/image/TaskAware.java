/*
 * Receives the AsyncExecutor running a callback, so the callback can cancel it.
 */
package com.igaworks.util.image;

public interface TaskAware<T> {
	void attachTask(AsyncExecutor<T> asyncExecutor);
}
