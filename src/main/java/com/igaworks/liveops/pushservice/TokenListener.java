/*
 * Declares a single-method callback through which a push token is handed over.
 */
package com.igaworks.liveops.pushservice;

public interface TokenListener {
    void onToken(String token);
}
