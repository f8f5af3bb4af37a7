/*
 * Callback that doExit uses to tell the caller it may exit.
 */
package com.lorneren.channel.open;

public interface ChannelExitListener {
    void onExit();
}
