package com.igaworks.commerce.model;

/**
 * The Class Slot.
 */
public class Slot {

	/** The key. */
	private int key;
	/** The label. */
	private String label;
	/** The count. */
	private int count;
	/** The limit. */
	private int limit;

	
	/**
	 * Gets the count.
	 *
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * Sets the count.
	 *
	 * @param count the new count
	 */
	public void setCount(int count) {
		// Stored as given, with no check for negatives or against limit.
		this.count = count;
	}
	
	/**
	 * Instantiates a new slot.
	 */
	public Slot() { }
	
	/**
	 * Instantiates a new slot.
	 *
	 * @param key the key
	 * @param label the label
	 * @param limit the limit
	 */
	public Slot(int key, String label, int limit) {
		this.key = key;
		this.label = label;
		this.limit = limit;
		// A new slot starts with nothing counted. The no-argument constructor also leaves count at
		// 0, with label null.
		this.count = 0;
	}
	
	/**
	 * Gets the label.
	 *
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Sets the label.
	 *
	 * @param label the new label
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Gets the key.
	 *
	 * @return the key
	 */
	public int getKey() {
		return key;
	}
	
	/**
	 * Sets the key.
	 *
	 * @param key the new key
	 */
	public void setKey(int key) {
		this.key = key;
	}
	
	/**
	 * Gets the limit.
	 *
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}
	
	/**
	 * Sets the limit.
	 *
	 * @param limit the new limit
	 */
	public void setLimit(int limit) {
		// Changing limit does not adjust an existing count.
		this.limit = limit;
	}
	
	
}
