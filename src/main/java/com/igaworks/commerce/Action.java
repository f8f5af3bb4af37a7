package com.igaworks.commerce;

/**
 * Commerce event types (EventType), product kinds (Kind) and the callback handed to EventTracker's
 * reporting methods.
 */
public class Action {

	public enum EventType {
		PURCHASE, REFUND, ADD_TO_CART, REMOVE_FROM_CART, VIEW
	}

	public enum Kind {
		CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION
	}

	public interface Callback {
	}
}
