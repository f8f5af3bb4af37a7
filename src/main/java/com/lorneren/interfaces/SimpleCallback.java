/*
 * Single-method callback delivering one result; StartupInitializer passes null as its Void result.
 */
package com.lorneren.interfaces;

public interface SimpleCallback<T> {
    void callback(T result);
}
