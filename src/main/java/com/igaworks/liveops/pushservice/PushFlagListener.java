/*
 * Boolean callback; PushServiceApi.setPermissionListener takes one as its listener.
 */
package com.igaworks.liveops.pushservice;

public interface PushFlagListener {
    void onFlag(boolean flag);
}
