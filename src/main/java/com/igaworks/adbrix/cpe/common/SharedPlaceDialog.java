/*
 * A single shared promotion view that does not host the place slides itself. It adds an empty
 * header frame, then asks the DialogCallback's showPlace to present the selected promotion, and
 * repeats that request whenever the promotion changes. Because getInstance can return the same
 * object again, closing clears titleContainer, so the next onLayoutReady starts without the
 * previous header frame. Layout failures dismiss through actionListener.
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

public class SharedPlaceDialog extends PromotionBaseView{
	
	/**
	 * Static, so every getInstance call without isNew returns this same object and its original
	 * callback.
	 */
	private static SharedPlaceDialog instance;
	
	private SharedPlaceDialog(Context context, Activity activity, Campaign campaign, List<Integer> promotionIds, SparseArray<Promotion> promotionModels, boolean isCompact, int startPromotionId, int initialPage, String promotionKey, DialogCallback callback, Handler handler, boolean isThumbnailMode){
		super(context, activity, campaign, promotionIds, promotionModels, isCompact, startPromotionId, initialPage, promotionKey, callback, handler, isThumbnailMode);
		
	}
	
	public static SharedPlaceDialog getInstance(Context context, Activity activity, Campaign campaign, List<Integer> promotionIds, SparseArray<Promotion> promotionModels, boolean isCompact, int startPromotionId, int initialPage, String promotionKey, DialogCallback callback, Handler handler, boolean isNew, boolean isThumbnailMode){
		
		// isNew always replaces the instance. Otherwise an existing instance is reused and only
		// isCompact is updated. Every other argument, including callback and initialPage, is then
		// ignored.
		if(isNew){
			instance = new SharedPlaceDialog(context, activity, campaign, promotionIds, promotionModels, isCompact, startPromotionId, initialPage, promotionKey, callback, handler, isThumbnailMode);
		}else{
			if(instance == null){
				instance = new SharedPlaceDialog(context, activity, campaign, promotionIds, promotionModels, isCompact, startPromotionId, initialPage, promotionKey, callback, handler, isThumbnailMode);
			}else{
				
				instance.isCompact = isCompact;
			}
		}

		return instance;
		
	}

	@Override
	public void onCloseClicked() {
		try{
			if(titleContainer != null){
				// Clearing matters because each onLayoutReady on a reused instance adds another
				// header frame. Without this, headers would stack up.
				titleContainer.removeAllViews();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Runs even if clearing the views threw.
		actionListener.onDismiss();
	}

	@Override
	public void onLayoutReady() {
		try{
			
			// Built from context rather than the activity.
			headerFrame = new FrameLayout(context);
			LinearLayout.LayoutParams headerFrameParams = null;
			
			if(isCompact){
				// Both heights pass false as the axis flag here, unlike the compact branch in
				// FullscreenPlaceDialog.
				headerFrameParams = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 395, true), ScreenScale480.scaleDimension(context, 246, false));
			}
			else{
				headerFrameParams = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 442, true), ScreenScale480.scaleDimension(context, 275, false));
			}
			
			headerFrame.setId(6553);
			headerFrame.setLayoutParams(headerFrameParams);
			headerFrame.setBackgroundColor(Color.WHITE);
			
			titleContainer.addView(headerFrame);
			// The header frame stays empty in this method; the place is shown by whatever the
			// callback does with this request.
			actionListener.showPlace(promotionModels.get(selectedPromotionId).getViewCount(), lastIndex);
			
			// lastIndex is reset only if PlaceDetailsView.current already has a pager at this
			// point, meaning a details view was built during or before showPlace.
			if(lastIndex > -1 && PlaceDetailsView.current != null &&
        			PlaceDetailsView.current.mPager != null){
				
				lastIndex = -1;
				
        	}
		}catch(Exception e){
			e.printStackTrace();
			actionListener.onDismiss();
			
		}
	}

	@Override
	public void onPromotionChanged() {
		try{
			titleText.setText(promotionModels.get(selectedPromotionId).getDisplay().getTitle());
			// The header frame is not cleared here; the callback receives the new promotion's view
			// count.
			actionListener.showPlace(promotionModels.get(selectedPromotionId).getViewCount(), lastIndex);
			buildStepList();
			participation = null;
			updateActionButton();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
