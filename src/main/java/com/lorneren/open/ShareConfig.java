/*
 * Holds one share request: a platform code, title, text, tag, image URL, share URL and a type
 * number, all set through setters or copied from a ShareData by create. Platform codes 0 to 4 are
 * defined here, but the field accepts any int. Unset strings stay null and unset ints stay 0.
 */
package com.lorneren.open;

import com.lorneren.bean.ShareData;

public class ShareConfig {
  public static final int PLATFORM_DEFAULT = 0;
  public static final int PLATFORM_FACEBOOK = 1;
  public static final int PLATFORM_TWITTER = 2;
  public static final int PLATFORM_INSTAGRAM = 3;
  public static final int PLATFORM_KAKAOSTORY = 4;
  /**
   * Stays 0, PLATFORM_DEFAULT, when never set.
   */
  private int platform;
  private String title;
  private String text;
  private String shareUrl;

  /** 分享文本的标签,比如#super#，#game# */
  private String tag;

  /** 分享文本所带的图片的url */
  private String imgUrl;
  /** 分享类型 */
  private int type;

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getPlatform() {
    return platform;
  }

  public void setPlatform(int platform) {
    this.platform = platform;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getImgUrl() {
    return imgUrl;
  }

  public void setImgUrl(String imgUrl) {
    this.imgUrl = imgUrl;
  }

  public String getShareUrl() {
    return shareUrl;
  }

  public void setShareUrl(String shareUrl) {
    this.shareUrl = shareUrl;
  }

  @Override
  public String toString() {
    return "ShareConfig{" +
        "type=" + type +
        ", platform=" + platform +
        ", title='" + title + '\'' +
        ", text='" + text + '\'' +
        ", tag='" + tag + '\'' +
        ", imgUrl='" + imgUrl + '\'' +
        ", shareUrl='" + shareUrl + '\'' +
        '}';
  }

  /**
   * Returns null for null input. Copies type (from getEventType), platform, title, tag, text,
   * image URL and share URL.
   */
  public static ShareConfig create(ShareData shareData) {
    if(shareData == null){
      return null;
    }
    // No field is checked or given a default, so a null title or URL in the ShareData stays null
    // here.
    ShareConfig config = new ShareConfig();
    config.setType(shareData.getEventType());
    config.setPlatform(shareData.getPlatform());
    config.setTitle(shareData.getTitle());
    config.setTag(shareData.getTag());
    config.setText(shareData.getText());
    config.setImgUrl(shareData.getImgUrl());
    config.setShareUrl(shareData.getShareUrl());
    return config;
  }
}
