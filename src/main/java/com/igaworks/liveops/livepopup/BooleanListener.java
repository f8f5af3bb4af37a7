/*
 * Callback that receives a single boolean through onToggle.
 */
package com.igaworks.liveops.livepopup;

public interface BooleanListener {
    void onToggle(boolean enabled);
}
