/*
 * Holds the commerce module version and logs it at debug level under the IGAW_QA tag.
 */
package com.igaworks.commerce.util;

import com.igaworks.tracking.AppContextProvider;
import com.igaworks.core.CoreLogger;

public class CommerceInfo {
	public static final String VERSION = "1.2.5";

	public static void logVersion() {
		CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", "commerce version : " + CommerceInfo.VERSION, CoreLogger.LEVEL_DEBUG, true);
	}
}
