/*
 * Empty result passed to ChannelInitListener.onSuccess; Channel.doInit creates it with no data.
 */
package com.lorneren.channel.open;

public class ChannelInitResult {
}
