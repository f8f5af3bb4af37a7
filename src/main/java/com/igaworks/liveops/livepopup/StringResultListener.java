/*
 * Callback that receives one string result through onResult.
 */
package com.igaworks.liveops.livepopup;

public interface StringResultListener {
    void onResult(String result);
}
