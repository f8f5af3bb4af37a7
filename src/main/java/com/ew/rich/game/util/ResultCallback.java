/*
 * A one-method callback that hands back a single result of type T.
 */
package com.ew.rich.game.util;

public interface ResultCallback<T> {

    void callback(T object);
}
