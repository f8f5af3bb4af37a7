/*
 * Receives the outcome of IChannel.doShare; Channel.doShare calls only onSuccess.
 */
package com.lorneren.channel.open;

public interface ChannelShareListener {
    void onSuccess();

    void onCancel();

    void onFail(String message);
}
