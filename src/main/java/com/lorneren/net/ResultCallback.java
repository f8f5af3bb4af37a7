/*
 * Reports an asynchronous result as data on success, or an error number and message.
 */
package com.lorneren.net;

public interface ResultCallback<T> {
    void onSuccess(T data);

    void onError(int errno, String msg);
}
