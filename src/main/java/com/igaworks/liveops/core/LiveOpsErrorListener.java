/*
 * Single-method listener with the same onError(LiveOpsException) signature as
 * LiveOpsErrorCallback.
 */
package com.igaworks.liveops.core;

public interface LiveOpsErrorListener {
    void onError(LiveOpsException error);

}
