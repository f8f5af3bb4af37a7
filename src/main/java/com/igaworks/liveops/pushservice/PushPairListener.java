/*
 * Callback that receives two strings at once through onPair.
 */
package com.igaworks.liveops.pushservice;

public interface PushPairListener {
    void onPair(String first, String second);
}
