package com.igaworks.liveops.model;

import java.util.List;

/**
 * The campaigns of one popup space that may be shown now, with the space's placementType.
 */
public class ContentGroup {
	private final String spaceKey;
	private final int placementType;
	private final List<ContentItem> items;

	public ContentGroup(String spaceKey, int placementType, List<ContentItem> items) {
		this.spaceKey = spaceKey;
		this.placementType = placementType;
		this.items = items;
	}

	public int getPlacementType() {
		return placementType;
	}

	public List<ContentItem> getItems() {
		return items;
	}
}
