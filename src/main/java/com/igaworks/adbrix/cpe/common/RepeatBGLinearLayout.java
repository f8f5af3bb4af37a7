package com.igaworks.adbrix.cpe.common;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The LinearLayout that holds the promotion button over the reward frame's repeated background.
 */
public class RepeatBGLinearLayout extends LinearLayout {
	public RepeatBGLinearLayout(Context context) {
		super(context);
	}
}
