package com.igaworks.model;

import com.igaworks.adbrix.model.ApiResponse;

import java.util.List;

/**
 * A server answer with its result and result code, and the counters it carries.
 */
public class ParticipationResponse extends ApiResponse {

	private List<Counter> items;

	public List<Counter> getItems() {
		return items;
	}

	public void setItems(List<Counter> items) {
		this.items = items;
	}
}
