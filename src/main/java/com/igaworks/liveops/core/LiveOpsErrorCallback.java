/*
 * Single-method callback whose onError receives a LiveOpsException.
 */
package com.igaworks.liveops.core;

public interface LiveOpsErrorCallback {
    void onError(LiveOpsException error);
}
