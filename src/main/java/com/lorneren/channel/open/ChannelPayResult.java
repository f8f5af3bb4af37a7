/*
 * Immutable pay result holding the currency taken from the pay config.
 */
package com.lorneren.channel.open;

public class ChannelPayResult {

    private final String currency;

    public ChannelPayResult(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }
}
