/*
 * An Application that runs the base class startup and then passes itself to SuperSDK.onAppCreate.
 */
package com.ew.draviza;

import com.draviza.sdk.common.BBGApplicition;
import com.lorneren.open.SuperSDK;

public class DraviZaApp extends BBGApplicition {
	@Override
	public void onCreate() {
		super.onCreate();
		SuperSDK.onAppCreate(this);
	}
}
