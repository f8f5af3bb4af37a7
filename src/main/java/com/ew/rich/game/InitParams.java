/*
 * Parses Key=Value config lines into the game's start settings: AppId, SignKey, PacketId, GameUrl
 * and three cache options. Defaults are set first, so missing, blank, unknown or malformed lines
 * leave them as they are. A later line for the same key overwrites an earlier one.
 */
package com.ew.rich.game;

import com.ew.rich.game.util.LogUtils;
import com.ew.rich.game.util.StringUtils;

import java.util.List;

public class InitParams {

	private String appId;                     // AppId
	private String signKey;                   // SignKey
	private String packetId;                  // 渠道号
	private String gameUrl;                   // GameUrl
	private boolean enableCache;              // 开启缓存，默认true
	private long maxCacheSize;                // 最大缓存大小，默认为0
	private boolean clearCache;               // 每次加载游戏都清空缓存，默认false
	
	public InitParams(List<String> config) {
		resetDefaults();
		// A null or empty list keeps every default.
		if (config == null || config.isEmpty()) {
			return;
		}
		for (String configString : config) {
			if (StringUtils.isEmpty(configString)) {
				continue;
			}
			// trim removes only the outer spaces, so "AppId = 1" gives the key "AppId ", which
			// matches nothing and is skipped.
			configString = configString.trim();
			if (!configString.contains("=")) {
				continue;
			}
			String key = configString.split("=", 2)[0];
			String value = configString.split("=", 2)[1];
			if (key.equals("AppId")) {
				appId = value;
			} else if (key.equals("SignKey")) {
				signKey = value;
			} else if (key.equals("PacketId")) {
				packetId = value;
			} else if (key.equals("GameUrl")) {
				gameUrl = value;
			} else if (key.equals("EnableCache")) {
				// Only the exact value "1" turns the cache on; "true" or "0" turns it off.
				enableCache = value.equals("1");
			} else if (key.equals("MaxCacheSize")) {
				// A value that is not a number makes Long.parseLong throw NumberFormatException
				// out of the constructor.
				maxCacheSize = Long.parseLong(value);
			} else if (key.equals("ClearCache")) {
				clearCache = value.equals("1");
			}
		}
		// packetId cannot be null here, since it defaults to "" and split parts are never null.
		// The settings are logged only for packet 10000.
		if (packetId.equals("10000")) {
			LogUtils.d("ew_demo", toString());
		}
	}

	private void resetDefaults() {
		appId = "";
		signKey = "";
		packetId = "";
		gameUrl = "";
		enableCache = true;
		maxCacheSize = 0;
		clearCache = false;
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

	public String getGameUrl() {
		return gameUrl;
	}

	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}

	public boolean isEnableCache() {
		return enableCache;
	}

	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}

	public long getMaxCacheSize() {
		return maxCacheSize;
	}

	public void setMaxCacheSize(long maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}
	
	public boolean isClearCache() {
		return clearCache;
	}

	public void setClearCache(boolean clearCache) {
		this.clearCache = clearCache;
	}

	@Override
	public String toString() {
		// The sign key is masked because this text is written to the log
		return "InitParams [appId=" + appId + ", signKey=***" + ", packetId=" + packetId + ", gameUrl=" + gameUrl
				+ ", enableCache=" + enableCache + ", clearCache=" + clearCache + ", maxCacheSize=" + maxCacheSize + "]";
	}
}
