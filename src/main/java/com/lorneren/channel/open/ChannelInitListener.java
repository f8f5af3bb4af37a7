/*
 * Reports the outcome of IChannel.doInit: a success result or a failure message.
 */
package com.lorneren.channel.open;

public interface ChannelInitListener {
    void onSuccess(ChannelInitResult result);

    void onFailed(String message);
}
