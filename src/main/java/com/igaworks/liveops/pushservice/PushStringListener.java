/*
 * String callback; it is registered through setStringListener on the push service.
 */
package com.igaworks.liveops.pushservice;

public interface PushStringListener {
    void onString(String value);
}
