package com.igaworks.liveops.model;

/**
 * One popup campaign as PopupManager reads it from the popup spaces. The names are those of the
 * campaign fields they hold: subtitle _id, body popupSpaceId, buttonText name, type
 * noticeViewType (0 image, 1 web), imageUrl img, actionUrl webPageUrl, category noticeLinkType
 * (0 none, 1 URL, 2 deep link), iconUrl buttonText, startDate deepLink, endDate deepLinkUrl,
 * visible stopTodayOption, name ck, extra sub_ck. Texts are "" until set.
 */
public class ContentItem {
	private String subtitle = "";
	private String body = "";
	private String buttonText = "";
	private int order;
	private int type;
	private String imageUrl = "";
	private String actionUrl = "";
	private int category;
	private String iconUrl = "";
	private String linkUrl = "";
	private String startDate = "";
	private String endDate = "";
	private boolean visible;
	private String name = "";
	private String extra = "";

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
