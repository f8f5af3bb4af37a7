package com.igaworks.adbrix.cpe.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.igaworks.adbrix.cpe.common.DialogCallback;

/**
 * The dialog that shows a promotion: the host of a promotion view (its content view), which
 * hands it the place to show and closes it through DialogCallback. PlaceDetailsView closes it
 * through instance when its place is missing.
 */
public class PromotionDialog extends Dialog implements DialogCallback {

	public static PromotionDialog instance;

	public PromotionDialog(Activity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		setOwnerActivity(activity);
		instance = this;
	}

	/** Shows the place's slides, from the given page (-1 for the first), in the promotion view's header frame. */
	@Override
	public void showPlace(int placeId, int initialPage) {
		ViewGroup header = (ViewGroup) findViewById(6553);
		header.removeAllViews();
		header.addView(new PlaceDetailsView(getOwnerActivity(), placeId, initialPage, false));
	}

	/** The user went on to the promoted app or its landing page: the promotion closes. */
	@Override
	public void onReset() {
		onDismiss();
	}

	@Override
	public void onDismiss() {
		dismiss();
		instance = null;
	}
}
