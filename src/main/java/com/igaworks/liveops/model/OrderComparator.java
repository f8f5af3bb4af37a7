package com.igaworks.liveops.model;

import java.util.Comparator;

/** Campaigns by their order, lowest first. */
public class OrderComparator implements Comparator<ContentItem> {
	@Override
	public int compare(ContentItem a, ContentItem b) {
		return Integer.compare(a.getOrder(), b.getOrder());
	}
}
