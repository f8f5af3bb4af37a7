package com.igaworks.liveops.model;

import java.util.List;

/**
 * The campaigns of one popup space that may be shown now; version is the space's placementType.
 */
public class ContentGroup {
	private final String key;
	private final int version;
	private final List<ContentItem> items;

	public ContentGroup(String key, int version, List<ContentItem> items) {
		this.key = key;
		this.version = version;
		this.items = items;
	}

	public int getVersion() {
		return version;
	}

	public List<ContentItem> getItems() {
		return items;
	}
}
