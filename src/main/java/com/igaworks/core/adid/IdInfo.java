package com.igaworks.core.adid;

/**
 * The Google advertising id as found by AdIdProvider.
 */
public class IdInfo {

	private final String id;

	public IdInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
