/*
 * Holds the values of one history row in plain fields whose getters and setters store and return
 * them unchanged, with no checks or conversion. Numbers start at 0 and texts at null until a
 * setter runs, so an unset count reads the same as a stored zero. id, spaceKey and campaignId have
 * setters only, so nothing in this class reads them back.
 */
package com.igaworks.liveops.model;

/**
 * One row of the popup history (PopupCpHistory); each field holds the column of that name.
 */
public class ItemDetail {
	private int id;
	private String spaceKey;
	private String campaignId;
	private int noticeCount;
	/**
	 * Kept as text; this class never parses it or checks its format.
	 */
	private String lastTimeShown;
	private String todayNoticeHistory;
	/**
	 * An int, not a boolean, so the setter keeps any value it is given, not only 0 or 1.
	 */
	private int showTodayOnly;
	private int doConversionTrue;
	private int firstTimeImpression;
	private int noticeSessionCount;
	private int previousSessionIndex;
	/**
	 * The only long field, so it alone can hold values past 2147483647.
	 */
	private long previousStartSessionTime;

	public void setId(int id) {
		this.id = id;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	public String getLastTimeShown() {
		return lastTimeShown;
	}

	public void setLastTimeShown(String lastTimeShown) {
		this.lastTimeShown = lastTimeShown;
	}

	public String getTodayNoticeHistory() {
		return todayNoticeHistory;
	}

	public void setTodayNoticeHistory(String todayNoticeHistory) {
		this.todayNoticeHistory = todayNoticeHistory;
	}

	public int getShowTodayOnly() {
		return showTodayOnly;
	}

	public void setShowTodayOnly(int showTodayOnly) {
		this.showTodayOnly = showTodayOnly;
	}

	public int getDoConversionTrue() {
		return doConversionTrue;
	}

	public void setDoConversionTrue(int doConversionTrue) {
		this.doConversionTrue = doConversionTrue;
	}

	public int getFirstTimeImpression() {
		return firstTimeImpression;
	}

	public void setFirstTimeImpression(int firstTimeImpression) {
		this.firstTimeImpression = firstTimeImpression;
	}

	public int getNoticeSessionCount() {
		return noticeSessionCount;
	}

	public void setNoticeSessionCount(int noticeSessionCount) {
		this.noticeSessionCount = noticeSessionCount;
	}

	public int getPreviousSessionIndex() {
		return previousSessionIndex;
	}

	public void setPreviousSessionIndex(int previousSessionIndex) {
		this.previousSessionIndex = previousSessionIndex;
	}

	public long getPreviousStartSessionTime() {
		return previousStartSessionTime;
	}

	public void setPreviousStartSessionTime(long previousStartSessionTime) {
		this.previousStartSessionTime = previousStartSessionTime;
	}
}
