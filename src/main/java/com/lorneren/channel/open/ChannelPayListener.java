/*
 * Receives the outcome of IChannel.doPay: success with a currency, a cancel, or a failure message.
 */
package com.lorneren.channel.open;

public interface ChannelPayListener {
    void onSuccess(ChannelPayResult result);

    void onCancel();

    void onFail(String message);
}
