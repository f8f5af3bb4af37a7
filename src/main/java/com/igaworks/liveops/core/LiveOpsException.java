package com.igaworks.liveops.core;

/**
 * A failure of a live-ops request (transport error, server error code or unreadable answer),
 * handed to the request's callback.
 */
public class LiveOpsException extends Exception {

	public LiveOpsException(String message) {
		super(message);
	}
}
