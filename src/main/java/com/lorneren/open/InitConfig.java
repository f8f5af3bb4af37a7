/*
 * Holds the app id, sign key and packet id the SDK is initialised with, plus a debug flag that the
 * constructor sets to false until setDebug changes it.
 */
package com.lorneren.open;

public class InitConfig {
  private String appId;
  private String signKey;
  private String packetId;

  private boolean debug;

  /**
   * All three ids are required arguments, yet any may be null, as nothing checks them.
   */
  public InitConfig(String appId, String signKey, String packetId) {
    // Explicit, though an unset boolean field would be false anyway.
    debug = false;
    this.appId = appId;
    this.signKey = signKey;
    this.packetId = packetId;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getSignKey() {
    return signKey;
  }

  public void setSignKey(String signKey) {
    this.signKey = signKey;
  }

  public String getPacketId() {
    return packetId;
  }

  public void setPacketId(String packetId) {
    this.packetId = packetId;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  @Override
  public String toString() {
    return "InitConfig{" +
        "appId='" + appId + '\'' +
        ", signKey='" + signKey + '\'' +
        ", packetId='" + packetId + '\'' +
        ", debug=" + debug +
        '}';
  }
}
