package com.igaworks.dao.tracking;

import android.content.Context;

import com.igaworks.liveops.dao.PromotionImpressionDao;

/**
 * Records popup and promotion impressions for later sending, through PromotionImpressionDao.
 */
public class TrackingDao {

	private static TrackingDao instance;

	public static synchronized TrackingDao getInstance(Context context) {
		if (instance == null) {
			instance = new TrackingDao();
		}
		return instance;
	}

	/**
	 * A popup impression carries its campaign's conversion key; a promotion impression has none
	 * (null), which is stored as -1, and no first-time flag (null), stored as false.
	 */
	@SuppressWarnings("deprecation")
	public void addImpression(Context context, int campaignKey, int resourceKey, String spaceKey, String createdAt, String conversionKey, Boolean isFirstTime) {
		PromotionImpressionDao.getInstance().saveImpression(context, conversionKey == null ? "-1" : conversionKey, campaignKey, resourceKey, spaceKey, createdAt, Boolean.TRUE.equals(isFirstTime));
	}
}
