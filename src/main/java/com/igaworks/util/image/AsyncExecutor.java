/*
 * Runs a Callable off the main thread through AsyncTask and reports its outcome to a LoadCallback.
 * Callers set the callable and callback with the chained setters before executing. setCallback
 * also hands this task to callbacks that implement TaskAware, so they can cancel it. An exception
 * from the callable is kept, and onPostExecute then reports it through onError instead of
 * onSuccess.
 */
package com.igaworks.util.image;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

public class AsyncExecutor<T> extends AsyncTask<Void, Void, T>   {

	private static final String TAG = "AsyncExecutor";

	private Callable<T> callable;
	/**
	 * Set only when the callable throws. While it stays null, the result goes to onSuccess, even
	 * when that result is null.
	 */
	private Exception exception;

	private LoadCallback<T> callback;

	public AsyncExecutor() {
		super();
	}

	public AsyncExecutor<T> setCallable(Callable<T> callable) {
		this.callable = callable;
		return this;
	}

	public AsyncExecutor<T> setCallback(LoadCallback<T> callback) {
		this.callback = callback;
		bindCallback(callback);
		return this;
	}

	private void bindCallback(LoadCallback<T> callback) {
		if(callback instanceof TaskAware) {
			((TaskAware<T>)callback).attachTask(this);
		}
	}

	@Override
	protected T doInBackground(Void... emptyParams) {
		try {
			return callable.call();
		} catch (Exception e) {
			exception = e;
			return null;
		} 
	}

	@Override 
	protected void onPostExecute(T result) {
		try {
			
			if(isCancelled())
				notifyCancelled();
			
			if(hasException())
				notifyError();
			else
				notifySuccess(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		notifyCancelled();
	}

	private void notifyCancelled() {
		if(callback != null)
			callback.onCancelled();
	}

	private boolean hasException() {
		return exception != null;
	}

	private void notifyError() {
		if(callback != null)
			callback.onError(exception);
	}

	private void notifySuccess(T result) {		
		if(callback != null)
			callback.onSuccess(result);
	}	
}
