/*
 * Generic single-method callback that receives a response of type T.
 */
package com.igaworks.adbrix.interfaces;

public interface ResponseCallback<T> {
    void onResponse(T response);
}
