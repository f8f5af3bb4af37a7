package com.igaworks.adbrix.cpe.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that shows a promotion; PlaceDetailsView closes it through instance when its place
 * is missing.
 */
public class PromotionDialog extends Dialog {

	public static PromotionDialog instance;

	public PromotionDialog(Context context) {
		super(context);
		instance = this;
	}

	public void onDismiss() {
		dismiss();
		instance = null;
	}
}
