/*
 * A full-size view that shows one promotion's slides. The constructor finds, in AdBrixCore's
 * campaign promotions, the first promotion whose getViewCount() equals placeId, then buildLayout
 * shows its slides in a ViewPager. A circle page indicator is added only when there is more than
 * one slide, and the pager jumps to initialPage when it is not negative. If the promotion is not
 * found, PromotionDialog.instance is dismissed. Non-compact views collect bitmaps via cacheBitmap,
 * and that list is cleared when the view leaves the window.
 */
package com.igaworks.adbrix.cpe.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.igaworks.adbrix.cpe.common.CirclePageIndicator;
import com.igaworks.adbrix.cpe.common.PageIndicator;
import com.igaworks.adbrix.model.Promotion;
import com.igaworks.adbrix.setup.AdBrixCore;
import com.igaworks.adbrix.util.ScreenScale480;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetailsView extends LinearLayout{
	public static final String TAG = "detailsFragment";
	private int initialPage = -1;
	private List<Bitmap> bitmaps;
	private PlaceSlidesAdapter adapter;
	private PageIndicator pageIndicator;
	private boolean compact = false;
	/**
	 * Set at the start of the constructor, so it points to the newest instance even when that
	 * instance never builds a pager. This is why callers also check mPager for null.
	 */
	public static PlaceDetailsView current;
	private Promotion place;
	private int placeId;
	public ViewPager mPager;

	public PlaceDetailsView(final Activity activity, int placeId, int initialPage, boolean compact){
		super(activity);
		current = this;

		this.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));



		this.placeId = placeId;
		this.initialPage = initialPage;
		this.compact = compact;

		try{

			List<Promotion> places = AdBrixCore.instance.getCampaignInfo().getPromotions();

			// The first match wins; with no match, place stays null and buildLayout takes the
			// dismiss path.
			for(Promotion place : places){
				if(place.getViewCount() == placeId){
					this.place = place;
					break;
				}
			}

		}catch(Exception e){
			e.printStackTrace();
			// The constructor still goes on to buildLayout after this, where a null place
			// dismisses again.
			if(PromotionDialog.instance != null){
				PromotionDialog.instance.onDismiss();
			}
		}
		
		buildLayout(activity);
	}
	
	
	
	public void buildLayout(final Activity activity){
		final FrameLayout placeDetailsLayout = new FrameLayout(activity);
		FrameLayout.LayoutParams placeDetailsLayoutLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		placeDetailsLayout.setLayoutParams(placeDetailsLayoutLp);

		if(place != null){
			// placeId is passed on to the adapter together with the slides and the compact flag.
			adapter = new PlaceSlidesAdapter(activity, place.getDisplay().getSlideInfo().getSlides(), placeId, compact);

            mPager = new ViewPager(activity);
            mPager.setId(10649);
            mPager.setAdapter(adapter);
            placeDetailsLayout.addView(mPager);


            //연속컨텐츠일 경우에만 pageindicator실행
			if(this.place.getDisplay().getSlideInfo().getSlides() != null && this.place.getDisplay().getSlideInfo().getSlides().size() > 1){
	            pageIndicator = new CirclePageIndicator(activity);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				pageIndicator.setViewPager(mPager);
				((CirclePageIndicator) pageIndicator).setSnap(true);
				int padding = ScreenScale480.scaleDimension(activity, 4, true);
				((CirclePageIndicator) pageIndicator).setPadding(padding, padding, padding, padding);
				((CirclePageIndicator) pageIndicator).setLayoutParams(lp);
				pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageSelected(int position) {

					}
				});


	            placeDetailsLayout.addView((CirclePageIndicator) pageIndicator);
			}

            // The default -1 leaves the pager on its first slide; initialPage 2 opens the third
            // slide.
            if(initialPage > -1){
            	mPager.setCurrentItem(initialPage);
            }
         }else{
             // No views are added in this case, because the method returns before addView.
             PromotionDialog.instance.onDismiss();
             return;
		}

		addView(placeDetailsLayout);
	}

	public void cacheBitmap(Bitmap bitmap){
		// Compact views keep no bitmaps. Duplicates are skipped by the contains check.
		if(!compact){
			if(bitmaps == null){
				bitmaps = new ArrayList<Bitmap>();
			}
			if(!bitmaps.contains(bitmap)){
				bitmaps.add(bitmap);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try{
			// Only the list is emptied; the bitmaps themselves are not recycled here.
			if(bitmaps != null && !compact){

				bitmaps.clear();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
