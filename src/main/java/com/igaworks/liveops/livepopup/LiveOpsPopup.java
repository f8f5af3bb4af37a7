package com.igaworks.liveops.livepopup;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.igaworks.liveops.model.ContentItem;

/**
 * The dialog that shows one campaign's LivePopupView over the activity, full screen and without a
 * title. PopupManager.popupListener hears when it is shown and when it goes.
 */
public class LiveOpsPopup extends Dialog {
	public LivePopupView popupView;

	public LiveOpsPopup(Activity activity, int placementType, String spaceKey, ContentItem item, StringResultListener listener) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		popupView = new LivePopupView(activity, placementType, spaceKey, item, listener);
		View view = popupView.getRootView();
		if (view != null) {
			setContentView(view);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (PopupManager.popupListener != null) PopupManager.popupListener.onShow();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (PopupManager.popupListener != null) PopupManager.popupListener.onDismiss();
	}
}
