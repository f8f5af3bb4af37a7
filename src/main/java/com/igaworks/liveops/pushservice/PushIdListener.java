/*
 * Callback that receives one string id through onId.
 */
package com.igaworks.liveops.pushservice;

public interface PushIdListener {
    void onId(String id);
}
