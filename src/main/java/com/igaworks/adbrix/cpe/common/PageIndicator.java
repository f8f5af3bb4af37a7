package com.igaworks.adbrix.cpe.common;

import android.support.v4.view.ViewPager;

/**
 * Shows which page of a ViewPager is current; the listener hears the pager's page changes.
 */
public interface PageIndicator {
	void setViewPager(ViewPager pager);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
