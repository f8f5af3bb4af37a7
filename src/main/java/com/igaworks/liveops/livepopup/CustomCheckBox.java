package com.igaworks.liveops.livepopup;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.igaworks.liveops.utils.LiveOpsUtils;

/**
 * The "stop for today" box of a popup: a tap checks or unchecks it, and its image (the assets
 * ic_check_on.png and ic_check_off.png) shows which.
 */
public class CustomCheckBox extends ImageView {
	private final Bitmap checkedBitmap;
	private final Bitmap uncheckedBitmap;
	private boolean checked;

	public CustomCheckBox(Context context) {
		super(context);
		checkedBitmap = LiveOpsUtils.loadAssetBitmap(context, "ic_check_on.png");
		uncheckedBitmap = LiveOpsUtils.loadAssetBitmap(context, "ic_check_off.png");
		setImageBitmap(uncheckedBitmap);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked = !checked;
				setImageBitmap(checked ? checkedBitmap : uncheckedBitmap);
			}
		});
	}

	public boolean isChecked() {
		return checked;
	}
}
