/*
 * A mutable holder of one popup campaign. Each setter overwrites its field and each getter returns
 * it unchanged, with no checks or conversion, so the values are exactly what the reader supplied.
 * The ints default to 0 and stopTodayOption to false until they are set.
 */
package com.igaworks.liveops.model;

/**
 * One popup campaign as PopupManager reads it from the popup spaces; each field holds the
 * campaign field of that name (imageUrl holds img, subCk sub_ck). Texts are "" until set.
 */
public class ContentItem {
	private String id = "";
	private String popupSpaceId = "";
	private String name = "";
	/**
	 * order, noticeViewType and noticeLinkType are plain ints with no range check. Because 0 is
	 * both the default and a value a setter may store, an unset field cannot be told apart from
	 * one set to 0.
	 */
	private int order;
	private int noticeViewType;
	private String imageUrl = "";
	private String webPageUrl = "";
	private int noticeLinkType;
	private String buttonText = "";
	private String linkUrl = "";
	private String deepLink = "";
	private String deepLinkUrl = "";
	private boolean stopTodayOption;
	/**
	 * ck stays "" when it is never set, so a caller reading it gets an empty string rather than
	 * null.
	 */
	private String ck = "";
	private String subCk = "";

	public String getId() {
		return id;
	}

	/**
	 * Like every setter here, it stores its argument as given, so passing null replaces the ""
	 * default with null.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setPopupSpaceId(String popupSpaceId) {
		this.popupSpaceId = popupSpaceId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getNoticeViewType() {
		return noticeViewType;
	}

	public void setNoticeViewType(int noticeViewType) {
		this.noticeViewType = noticeViewType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getWebPageUrl() {
		return webPageUrl;
	}

	public void setWebPageUrl(String webPageUrl) {
		this.webPageUrl = webPageUrl;
	}

	public int getNoticeLinkType() {
		return noticeLinkType;
	}

	public void setNoticeLinkType(int noticeLinkType) {
		this.noticeLinkType = noticeLinkType;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getDeepLink() {
		return deepLink;
	}

	public void setDeepLink(String deepLink) {
		this.deepLink = deepLink;
	}

	public String getDeepLinkUrl() {
		return deepLinkUrl;
	}

	public void setDeepLinkUrl(String deepLinkUrl) {
		this.deepLinkUrl = deepLinkUrl;
	}

	public boolean isStopTodayOption() {
		return stopTodayOption;
	}

	public void setStopTodayOption(boolean stopTodayOption) {
		this.stopTodayOption = stopTodayOption;
	}

	public String getCk() {
		return ck;
	}

	public void setCk(String ck) {
		this.ck = ck;
	}

	public void setSubCk(String subCk) {
		this.subCk = subCk;
	}
}
