package com.igaworks.util.image;

/**
 * Outcome callbacks fired by AsyncExecutor on the main thread.
 */
public interface LoadCallback<T> {

	void onSuccess(T result);

	void onError(Exception error);

	void onCancelled();
}
