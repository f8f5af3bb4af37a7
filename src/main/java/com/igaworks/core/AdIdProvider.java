package com.igaworks.core;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.igaworks.core.adid.IdCallback;
import com.igaworks.core.adid.IdInfo;
import com.igaworks.dao.AdIdStore;
import com.igaworks.tracking.ThreadPools;

/**
 * Finds the Google advertising id through Play services and keeps it in AdIdStore.
 */
public class AdIdProvider {

	private static AdIdProvider instance;

	public static synchronized AdIdProvider getInstance(Context context) {
		if (instance == null) {
			instance = new AdIdProvider();
		}
		return instance;
	}

	/**
	 * The id last found, without asking Play services; "" before the first one is found.
	 */
	public String getAdId(Context context) {
		return AdIdStore.getInstance().getAdid(context);
	}

	/**
	 * Asks Play services for the current id on ThreadPools.executor (the lookup blocks) and keeps
	 * it. When the lookup fails, the id kept before is given; the callback gets null only when no
	 * id was ever found. The callback runs on the executor's thread.
	 */
	public void requestAdId(final Context context, final IdCallback callback) {
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
					if (id != null && !id.equals("")) {
						AdIdStore.getInstance().setAdid(context, id);
					}
				} catch (Exception e) {
					CoreLogger.log(context, "IGAW_QA", "Advertising id lookup failed: " + e.getMessage(), CoreLogger.LEVEL_ERROR, false);
				}
				String adid = getAdId(context);
				if (callback != null) {
					callback.onIdInfo(adid.equals("") ? null : new IdInfo(adid));
				}
			}
		});
	}
}
