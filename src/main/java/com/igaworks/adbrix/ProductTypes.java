package com.igaworks.adbrix;

/**
 * Kinds of a purchased product (PurchaseItem's type).
 */
public class ProductTypes {

	public enum Type {
		CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION
	}
}
