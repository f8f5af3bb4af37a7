/*
 * A promotion view that shows a place's slides inside its own header area. Once the layout is
 * ready, it sizes a white header frame, adds it to the inherited titleContainer and fills it with
 * a PlaceDetailsView for the selected promotion. When the promotion changes, it replaces that
 * view, rebuilds the step list and refreshes the action button. A failure while building the
 * layout dismisses the dialog through actionListener.
 */
package com.igaworks.adbrix.cpe.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.igaworks.adbrix.cpe.dialog.PlaceDetailsView;
import com.igaworks.adbrix.model.Campaign;
import com.igaworks.adbrix.model.Promotion;
import com.igaworks.adbrix.util.ScreenScale480;

import java.util.List;

public class FullscreenPlaceDialog extends PromotionBaseView{
	
	/**
	 * Kept as well as the context because the header frame and PlaceDetailsView are both built
	 * from this Activity.
	 */
	private Activity activity;
	
	public FullscreenPlaceDialog(Context context, Activity activity, Campaign campaign, List<Integer> promotionIds, SparseArray<Promotion> promotionModels, boolean isCompact, int startPromotionId, int initialPage, String promotionKey, DialogCallback callback, Handler handler, boolean isThumbnailMode){
		super(context, activity, campaign, promotionIds, promotionModels, isCompact, startPromotionId, initialPage, promotionKey, callback, handler, isThumbnailMode);		
		
		this.activity = activity;
	}

	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * @param activity the activity to set
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}


	@Override
	public void onCloseClicked() {
		actionListener.onDismiss();
	}

	@Override
	public void onLayoutReady() {
		try{
			
			headerFrame = new FrameLayout(activity);
			LinearLayout.LayoutParams headerFrameParams = null;
			
			// The compact size is 395x246 reference units and the full size is 442x275. The
			// compact height passes true as the axis flag, while the full height passes false.
			if(isCompact){
				headerFrameParams = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 395, true), ScreenScale480.scaleDimension(context, 246, true));
			}
			else{
				headerFrameParams = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 442, true), ScreenScale480.scaleDimension(context, 275, false));
			}
			
			headerFrame.setId(6553);
			headerFrame.setLayoutParams(headerFrameParams);
			headerFrame.setBackgroundColor(Color.WHITE);
			
			titleContainer.addView(headerFrame);
			// getViewCount() is passed as placeId because PlaceDetailsView finds its promotion by
			// comparing getViewCount(). lastIndex is passed as the initial page.
			PlaceDetailsView contentView = new PlaceDetailsView(activity,  promotionModels.get(selectedPromotionId).getViewCount(), lastIndex, false);
			headerFrame.addView(contentView);
			
			
			// Once a pager exists, lastIndex is reset to -1. A later rebuild then keeps the
			// pager's default page, because PlaceDetailsView only jumps when initialPage > -1.
			if(lastIndex > -1 && PlaceDetailsView.current != null &&
        			PlaceDetailsView.current.mPager != null){
				
				lastIndex = -1;
				
        	}
			
		}catch(Exception e){
			e.printStackTrace();
			// A half-built layout is not left on screen; any exception closes the dialog instead.
			actionListener.onDismiss();
		}
	}

	@Override
	public void onPromotionChanged() {
		try{
			titleText.setText(promotionModels.get(selectedPromotionId).getDisplay().getTitle());
			// The frame is cleared first so that it holds only the new promotion's details view.
			headerFrame.removeAllViews();
			PlaceDetailsView contentView = new PlaceDetailsView(activity,  promotionModels.get(selectedPromotionId).getViewCount(), lastIndex, false);
			headerFrame.addView(contentView);
			buildStepList();
			participation = null;
			updateActionButton();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
