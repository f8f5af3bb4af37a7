package com.igaworks.tracking2;

/**
 * Single-method interface for passing a push token.
 */
public interface TokenSetter {
    void setPushToken(String _pushToken);
}
