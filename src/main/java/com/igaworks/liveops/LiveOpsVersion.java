package com.igaworks.liveops;

/**
 * The live-ops module's version, which the push service logs when it starts.
 */
public class LiveOpsVersion {
	public static final String VERSION = "1.0.0";

	public static String getVersion() {
		return VERSION;
	}
}
