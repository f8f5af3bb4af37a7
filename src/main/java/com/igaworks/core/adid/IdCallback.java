package com.igaworks.core.adid;

/**
 * Receives the advertising id from AdIdProvider.requestAdId; null when none could be found.
 */
public interface IdCallback {
	void onIdInfo(IdInfo idInfo);
}
