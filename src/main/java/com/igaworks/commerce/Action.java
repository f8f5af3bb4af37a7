package com.igaworks.commerce;

/**
 * Commerce event types (Type2), product kinds (Kind) and the callback handed to EventTracker's
 * reporting methods.
 */
public class Action {

	public enum Type2 {
		PURCHASE, REFUND, ADD_TO_CART, REMOVE_FROM_CART, VIEW
	}

	public enum Kind {
		CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION
	}

	public interface Callback {
	}
}
