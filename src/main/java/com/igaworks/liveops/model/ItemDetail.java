package com.igaworks.liveops.model;

/**
 * One row of the popup history (PopupCpHistory): key _id, label space_key, value campaign_id,
 * count notice_count, hint last_time_shown, description today_notice_history (JSON), rowIndex
 * show_today_only, colIndex isDoConversionTrue, style is_first_time_impresssion, flags
 * noticeSessionCount, position previous_sessionIndex, timestamp previous_start_session_time.
 */
public class ItemDetail {
	private int key;
	private String label;
	private String value;
	private int count;
	private String hint;
	private String description;
	private int rowIndex;
	private int colIndex;
	private int style;
	private int flags;
	private int position;
	private long timestamp;

	public void setKey(int key) {
		this.key = key;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColIndex() {
		return colIndex;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
