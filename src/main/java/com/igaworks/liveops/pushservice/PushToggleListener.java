/*
 * Callback that receives a single boolean through onToggle.
 */
package com.igaworks.liveops.pushservice;

public interface PushToggleListener {
    void onToggle(boolean enabled);
}
