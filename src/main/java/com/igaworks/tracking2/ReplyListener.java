package com.igaworks.tracking2;

/**
 * Single-method interface for passing a server's reply.
 */
public interface ReplyListener {
    void onReply(String reply);
}
