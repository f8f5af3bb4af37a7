/*
 * Receives the outcome of a channel login; Channel.doLogin calls only onSuccess and onFailed.
 */
package com.lorneren.channel.open;

public interface ChannelLoginListener {
    void onSuccess(ChannelUserInfo userInfo);

    void onCancel();

    void onFailed(String message);

    void onSwitchAccount();
}
