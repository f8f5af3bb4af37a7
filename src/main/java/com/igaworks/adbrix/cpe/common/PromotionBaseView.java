/*
 * Builds a promotion popup that shows one or more promotions with their reward steps and an action
 * button, in either a wide full layout or a narrow compact one. getRootView picks the layout. Each
 * builder creates the title, the reward area through buildStepList, an optional thumbnail strip
 * and a close button, and then selectPromotion records an impression and wires the button. For
 * promotions with steps, updateActionButton and onResume ask for participation progress, onResult
 * caches the answer per promotion id, and applyParticipationResult marks completed steps, rebuilds
 * the list and switches the button to launch the app or its landing page. Images load either
 * through a shared cache loader or through a background download posted back to the main looper,
 * and subclasses handle close, layout-ready and promotion-change events.
 */
package com.igaworks.adbrix.cpe.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adbrix.interfaces.ResultListener;
import com.igaworks.adbrix.cpe.ImageLoaderProvider;
import com.igaworks.adbrix.model.Campaign;
import com.igaworks.adbrix.model.Promotion;
import com.igaworks.adbrix.model.StepRewardModel;
import com.igaworks.adbrix.setup.AdBrixCore;
import com.igaworks.adbrix.util.ScreenScale480;
import com.igaworks.adbrix.util.ScreenScale720;
import com.igaworks.core.AdIdProvider;
import com.igaworks.core.AdbrixConfig;
import com.igaworks.core.CoreLogger;
import com.igaworks.core.ScreenInfo;
import com.igaworks.dao.AdIdStore;
import com.igaworks.dao.ImpressionStore;
import com.igaworks.dao.NotAvailableCampaignStore;
import com.igaworks.dao.tracking.TrackingDao;
import com.igaworks.install.InstallChecker;
import com.igaworks.model.Counter;
import com.igaworks.model.ParticipationResponse;
import com.igaworks.tracking.ThreadPools;
import com.igaworks.util.BitmapUtil;
import com.igaworks.util.image.ImageLoader;
import com.igaworks.util.image.ImageCacheManager;
import com.igaworks.util.image.ImageViewTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Holds all view state for one popup instance. Fields such as buttonImage, stepContainer,
 * repeatBgLayout and messageText are replaced whenever the builders run, so listeners and text
 * must be set on the current instances after a rebuild. It implements ResultListener so
 * participation requests can report back through onResult.
 */
public abstract class PromotionBaseView implements ResultListener {
	public static final String				IMAGE_TYPE = "image";
	public static final String				WEB_TYPE = "web";
	public static final String				URL_TYPE = "url";
	public static final String				NO_TYPE = "no";
	
	/**
	 * View ids set on each thumbnail's children. Every thumbnail reuses the same ids, so
	 * selectPromotion looks them up inside one thumbnail's container, where each id matches a
	 * single child.
	 */
	public static final int					STEP_LAYOUT_ID = 22936;
	public static final int					THUMBNAIL_IMAGE_ID = 22937;
	public static final int					THUMBNAIL_CHECK_ID = 18841;
	
	/**
	 * Result codes compared in applyParticipationResult. NOT_ELIGIBLE and FAILED each pick their
	 * own message, and any other failing code, LIMIT included, falls through to the retry text.
	 */
	public static final int					RESULT_CODE_LIMIT = 6553;
	public static final int					RESULT_CODE_FAILED = 5303;
	public static final int					RESULT_CODE_NOT_ELIGIBLE = 5302;
	
	public static final String				CLOSE_BUTTON_URL = "http://static.adsdk.example/res/sdk_res/popup_close_bt.png";

	/**
	 * TITLE_DIMEN, once scaled, is the top padding that pushes the full layout's step column below
	 * the title bar.
	 */
	private static final int				TITLE_DIMEN = 38, CORNER_DIMEN = 25, SMALL_DIMEN = 19;

	/**
	 * Id of the promotion shown now, and the key into promotionModels for titles, steps and
	 * landing data. It must be a key present there, or the chained getDisplay calls throw a
	 * NullPointerException.
	 */
	protected int							selectedPromotionId;
	/**
	 * Copied into lastIndex by the constructor.
	 */
	protected int							initialPage;
	/** The promotion whose participation was last asked for; its answer is filed under it. */
	protected int							requestedPromotionId;
	
	/**
	 * Passed to recordImpression as the impression key of each tracking entry.
	 */
	protected String						promotionKey;

	/**
	 * promotionIds keeps the caller's order, shuffledIds is the thumbnail order with the selected
	 * id first, and impressionIds lists the ids already recorded during this view's life so each
	 * is recorded only once.
	 */
	protected List<Integer>					promotionIds, impressionIds, shuffledIds;
	/**
	 * Thumbnail containers keyed by promotion id and recreated by buildThumbnailStrip. This is
	 * null when no strip is built, and selectPromotion uses that to choose its path.
	 */
	protected SparseArray<LinearLayout>		thumbnailLayouts; 
	protected SparseArray<Promotion>		promotionModels;
	/**
	 * Participation answers keyed by the promotion id they were requested for. The array is
	 * created by the first onResult and can hold null answers.
	 */
	protected SparseArray<ParticipationResponse>		participationCache;

	protected FrameLayout					rewardFrame;
	protected LinearLayout					stepContainer, stepListLayout, innerLayout, titleContainer;
	protected FrameLayout					headerFrame;
	protected HorizontalScrollView			thumbnailScroll;
	protected LinearLayout					repeatBgLayout;
	protected LinearLayout					mainLayout;
	
	protected TextView						titleText, messageText;
	protected TextView						headerLeftText, headerRightText;
	protected ImageView						headerIcon;
	protected ImageView						buttonImage;
	
	protected WebView						webView;
	protected LinearLayout.LayoutParams		webViewParams;

	/**
	 * Spinner frame shown over the reward area while a request runs. showProgress replaces it and
	 * applyParticipationResult removes it.
	 */
	protected FrameLayout					progressContainer;
	/**
	 * Answer for the selected promotion. Null means not known yet, which makes updateActionButton
	 * read the cache or send a request.
	 */
	protected ParticipationResponse						participation;
	protected int							lastIndex = -1, topInset, labelSpacing;
	protected ImageView						closeButton;
	protected Context						context;
	protected Activity						activity;
	protected Handler						handler;
	protected Campaign						promotionContent;
	
	/**
	 * Told onReset after a launch click, when it is set.
	 */
	protected DialogCallback				actionListener;
	
	/**
	 * isRequesting is true from a participation request until onResult and blocks a second
	 * request. isThumbnailMode shows the strip only when there are two or more promotions.
	 */
	protected boolean						isCompact, isThumbnailMode, isRequesting = false;
	
	protected int							defaultPadding;
	protected int							cornerRadius;
	protected int							strokeWidth;
	/**
	 * One rounded shape shared by both thumbnail frames: the selected one red and the unselected
	 * one light gray, both stroked with strokeWidth.
	 */
	protected Shape							cornerShape;
	protected ShapeDrawable					selectedBackground;
	protected ShapeDrawable					unselectedBackground;

	protected int							basePadding;
	protected int							innerPadding;
	protected int							titlePaddingTop;
	protected int							titleBottomMargin;
	protected int							thumbnailSize;
	protected int							thumbnailGap;
	protected int							horizontalPadding;
	protected int							maxHeight;
	protected int							bottomPadding;
	protected int							borderWidth;
	/**
	 * Outer frame returned by getRootView; its single child is the full or compact layout.
	 */
	private FrameLayout							rootFrame;
	
	public int getSelectedPromotionId() {
		return selectedPromotionId;
	}

	public void setSelectedPromotionId(int selectedPromotionId) {
		this.selectedPromotionId = selectedPromotionId;
	}

	/**
	 * Read when views are built, so the change applies to the next getRootView call or step list
	 * rebuild.
	 */
	public void setCompact(boolean isCompact) {
		this.isCompact = isCompact;
	}

	/**
	 * Stores the data and callbacks and turns design sizes into pixels through ScreenScale480. No
	 * views are built until getRootView runs.
	 */
	protected PromotionBaseView(Context context, Activity activity, Campaign campaign, List<Integer> promotionIds, SparseArray<Promotion> promotionModels, boolean isCompact, int selectedPromotionId, int initialPage, String promotionKey, DialogCallback actionListener, Handler handler, boolean isThumbnailMode) {
		this.promotionKey = promotionKey;
		
		this.promotionContent = campaign;

		this.context = context;
		this.activity = activity;
		this.promotionIds = promotionIds;
		this.promotionModels = promotionModels;
		this.impressionIds = new ArrayList<Integer>();

		this.isCompact = isCompact;
		
		this.selectedPromotionId = selectedPromotionId;
		this.initialPage = initialPage;
		this.handler = handler;
		this.actionListener = actionListener;
		this.isThumbnailMode = isThumbnailMode;
		
		defaultPadding = ScreenScale480.scaleDimension(context, 10, true);
		cornerRadius = ScreenScale480.scaleDimension(context, 13, true);
		strokeWidth = ScreenScale480.scaleDimension(context, 4, true);
		// All eight radii are equal, so all four corners are rounded by cornerRadius.
		cornerShape = new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
		selectedBackground = new StrokedShapeDrawable(cornerShape, android.graphics.Color.parseColor("#dc1f38"), android.graphics.Color.parseColor("#dc1f38"), strokeWidth);
		unselectedBackground = new StrokedShapeDrawable(cornerShape, android.graphics.Color.parseColor("#d1d1d1"), android.graphics.Color.parseColor("#d1d1d1"), strokeWidth, true);

		basePadding = ScreenScale480.scaleDimension(context, 10, true);
		innerPadding = ScreenScale480.scaleDimension(context, 10, true);
		titlePaddingTop = ScreenScale480.scaleDimension(context, 4, true);
		titleBottomMargin = ScreenScale480.scaleDimension(context, 4, true);
		thumbnailSize = ScreenScale480.scaleDimension(context, ScreenScale480.thumbnailSize, true);
		thumbnailGap = ScreenScale480.scaleDimension(context, 6, true);
		horizontalPadding = ScreenScale480.scaleDimension(context, 10, true);
		// The value is 45% of the shorter display side. For example, a 1080 by 1920 display gives
		// 1080 * 0.45 = 486 pixels.
		maxHeight = (int) (Math.min(ScreenInfo.getDisplayMetrics(activity).heightPixels, ScreenInfo.getDisplayMetrics(activity).widthPixels) * 0.45);
		bottomPadding = ScreenScale480.scaleDimension(context, 8, true);
		borderWidth = ScreenScale480.scaleDimension(context, ScreenScale480.borderWidth, true);
		
		// The slide page that the details view opens at first; -1 for none.
		this.lastIndex = initialPage;
	}

	/**
	 * Builds a fresh layout on each call and selects the chosen promotion, or the first id when
	 * selectedPromotionId is zero or less. Any exception is printed and the frame is returned as
	 * built so far, which may leave it empty.
	 */
	public View getRootView() {
		rootFrame = new FrameLayout(context);
		try {
			if (isCompact) {
				rootFrame.addView(buildCompactView());
			} else {
				rootFrame.addView(buildFullView());
			}
			
			// This runs after the builders so that the thumbnails and the button exist for
			// selectPromotion to highlight and wire.
			selectPromotion(selectedPromotionId > 0 ? selectedPromotionId : promotionIds.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootFrame;
	}
	
	/**
	 * Lays out a wide panel with the title and thumbnail strip on the left, reward steps and the
	 * button on the right, and the close button at the top right. Sizes are design units scaled by
	 * ScreenScale480: 680 by 438 outer, 655 by 412 inner, split into 462 on the left and 193 on
	 * the right.
	 */
	public View buildFullView() {
		int corner = cornerRadius;
		// Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only the
		// left corners are rounded here. The reward column rounds the right ones.
		Shape ds = new RoundRectShape(new float[]{corner, corner, 0, 0, 0, 0, corner, corner}, null, null);
		
		int stroke = ScreenScale480.scaleDimension(context, 1, true);
		StrokedShapeDrawable backgroundShape = new StrokedShapeDrawable(ds, Color.WHITE, Color.BLACK, stroke);
		
		FrameLayout root = new FrameLayout(context);

		FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(ScreenScale480.scaleDimension(context, 680, true), ScreenScale480.scaleDimension(context, 438, true), Gravity.CENTER);
		root.setLayoutParams(rootParam);

		// 메인화면 레이아웃
		LinearLayout innerLayout = new LinearLayout(context);
		FrameLayout.LayoutParams innerLayoutParam = new FrameLayout.LayoutParams(ScreenScale480.scaleDimension(context, 655, true), ScreenScale480.scaleDimension(context, 412, true), Gravity.CENTER);
		innerLayout.setLayoutParams(innerLayoutParam);

		mainLayout = new LinearLayout(context);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 655, true), LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER);

		// 좌측 영역
		LinearLayout mainContentsLeftWrap = new LinearLayout(context);
		LinearLayout.LayoutParams mainContentsLeftWrapParam = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 462,true), LinearLayout.LayoutParams.MATCH_PARENT);
		mainContentsLeftWrap.setOrientation(LinearLayout.VERTICAL);
		mainContentsLeftWrap.setLayoutParams(mainContentsLeftWrapParam);
		mainContentsLeftWrap.setBackgroundDrawable(backgroundShape);
		
		// 타이틀
		titleContainer = new LinearLayout(context);
		// Height 0 with weight 1 lets the title take whatever height the thumbnail strip leaves.
		LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		titleContainer.setLayoutParams(titleContainerParams);
		titleContainer.setOrientation(LinearLayout.VERTICAL);
		titleContainer.setBackgroundColor(Color.TRANSPARENT);
		titleContainer.setPadding(innerPadding, innerPadding + titlePaddingTop, innerPadding, 0);
		// buildTitle adds into titleContainer, so the container must exist before the call.
		buildTitle();
		
		mainContentsLeftWrap.addView(titleContainer);
		
		thumbnailScroll = new HorizontalScrollView(context);
		thumbnailScroll.setHorizontalScrollBarEnabled(false);
		thumbnailScroll.setFillViewport(true);
		thumbnailScroll.setPadding(horizontalPadding, horizontalPadding / 4, horizontalPadding, horizontalPadding);
		
		LinearLayout.LayoutParams thumbnailScrollParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		thumbnailScroll.setLayoutParams(thumbnailScrollParam);
		
		int titleBarPadding = ScreenScale480.scaleDimension(context, TITLE_DIMEN, true);
		int rightViewWidth = ScreenScale480.scaleDimension(context, 193, true);
		// The strip is built only in thumbnail mode with two or more promotions.
		if(isThumbnailMode && promotionIds.size() > 1) {
			buildThumbnailStrip();
		} else {
			// Without a strip, the panel shrinks by the strip's share: the thumbnail size, bottom
			// padding and a quarter of horizontalPadding, which is the scroll's top padding.
			// buildStepList cuts the step list height by the same sum.
			rootParam.height -= thumbnailSize;
			rootParam.height -= bottomPadding;
			rootParam.height -= horizontalPadding / 4;
			innerLayoutParam.height -= thumbnailSize;
			innerLayoutParam.height -= bottomPadding;
			innerLayoutParam.height -= horizontalPadding / 4;
		}
		mainContentsLeftWrap.addView(thumbnailScroll);
		
		// 우측 보상 정보 영역
		rewardFrame = new FrameLayout(context);
		LinearLayout.LayoutParams rewardLinearParams = new LinearLayout.LayoutParams(rightViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		rewardFrame.setLayoutParams(rewardLinearParams);
		// When the image cache is usable, the loader hands the bitmap to onBitmapReady. Otherwise
		// a pool thread downloads it and posts the result to the main looper, because views may
		// only be changed on the main thread.
		if(BitmapUtil.canUseImageCache(activity)) {
			ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
			imageCache.loadImage(promotionContent.getSettings().getRewardBackgroundUrl(), null, null, null, new com.igaworks.util.image.ImageViewTarget(promotionContent.getSettings().getRewardBackgroundUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), null) {

				@Override
				public void onBitmapReady(Bitmap bitmap) {
					try {
						int w = bitmap.getWidth(), h = bitmap.getHeight();
						int dimen = ScreenScale480.scaleDimension(context, 25, true);

						// Scales a short image up to a scaled height of 25 while keeping its
						// aspect ratio. For example, 100 by 10 with a limit of 25 becomes 250 by
						// 25, and the loop ends after that one pass.
						while(h < dimen) {
							bitmap = Bitmap.createScaledBitmap(bitmap, w * dimen / h, dimen, true);
							w = bitmap.getWidth();
							h = bitmap.getHeight();
						}
						// Rounds only the top-right and bottom-right corners, matching the left
						// column's rounded left side.
						Shape s = new RoundRectShape(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}, null, null);
						TiledShapeDrawable background = new TiledShapeDrawable(s, Color.WHITE, Color.BLACK, 0, bitmap);
						rewardFrame.setBackgroundDrawable(background);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ThreadPools.executor.execute(new Runnable() {
				public void run() {
					// A failed download leaves bitmap null. The dereference below then throws
					// inside the try, and the frame's background stays unset.
					final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionContent.getSettings().getRewardBackgroundUrl());
					Handler h = new Handler(context.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							try {
								Bitmap b = bitmap;
								int w = bitmap.getWidth(), h = bitmap.getHeight();
								int dimen = ScreenScale480.scaleDimension(context, 25, true);

								while(h < dimen) {
									b = Bitmap.createScaledBitmap(bitmap, w * dimen / h, dimen, true);
									w = b.getWidth();
									h = b.getHeight();
								}
								Shape s = new RoundRectShape(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}, null, null);
								TiledShapeDrawable background = new TiledShapeDrawable(s, Color.WHITE, Color.BLACK, 0, b);
								rewardFrame.setBackgroundDrawable(background);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}

		// 보상 지급 메시지.
		messageText = new TextView(context);
		// Shown in place of the steps for failure or completion messages, centered over the reward
		// column.
		FrameLayout.LayoutParams linearLayoutParam = new FrameLayout.LayoutParams(rightViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		messageText.setLayoutParams(linearLayoutParam);
		messageText.setTextColor(Color.WHITE);
		messageText.setGravity(Gravity.CENTER);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		// 보상 영역
		stepContainer = new LinearLayout(context);
		LinearLayout.LayoutParams stepParam = new LinearLayout.LayoutParams(rightViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		stepContainer.setOrientation(LinearLayout.VERTICAL);
		stepContainer.setLayoutParams(stepParam);
		stepContainer.setPadding(0, titleBarPadding, 0, 0);
		// Needs stepContainer and messageText set first, since it fills the one and may hide the
		// other.
		buildStepList();
		
		// messageText and stepContainer share the frame. Each path that sets their visibility
		// shows one and hides the other.
		rewardFrame.addView(messageText);

		rewardFrame.addView(stepContainer);

		mainLayout.addView(mainContentsLeftWrap);
		mainLayout.addView(rewardFrame);
		closeButton = new ImageView(context);
		int closeButtonSize = ScreenScale480.scaleDimension(context, 40, true);
		FrameLayout.LayoutParams closeButtonParam = new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize, Gravity.RIGHT);
		closeButton.setLayoutParams(closeButtonParam);
		closeButton.setContentDescription(promotionContent.getTexts().getCloseButtonText());
		
		if(BitmapUtil.canUseImageCache(activity)) {
			ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
			imageCache.loadImage(promotionContent.getSettings().getCloseButtonUrl(), null, null, progressContainer, new com.igaworks.util.image.ImageViewTarget(promotionContent.getSettings().getCloseButtonUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), progressContainer) {

				@Override
				public void onBitmapReady(Bitmap bitmap) {
					try {
						closeButton.setImageBitmap(bitmap);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ThreadPools.executor.execute(new Runnable() {
				public void run() {
					final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionContent.getSettings().getCloseButtonUrl());
					Handler h = new Handler(context.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							try {
								closeButton.setImageBitmap(bitmap);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
		
		
		// Delegates to the subclass, which decides how the popup closes.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseClicked();
			}
		});

		
		innerLayout.addView(mainLayout);
		
		root.addView(innerLayout);
		root.addView(closeButton);

		return root;
	}
	
	/**
	 * Lays out a tall narrow panel: the title on top, a reward frame 178 scaled units tall with
	 * the steps beside the button, then the thumbnail strip in its own rounded bottom box. The
	 * outer size is 445 by 600 and the inner 415 by 572, in scaled units.
	 */
	public View buildCompactView() {
		int corner = cornerRadius;
		// Only the top two corners are rounded; the bottom edge is closed by the reward frame or
		// the thumbnail box.
		Shape ds = new RoundRectShape(new float[]{corner, corner, corner, corner, 0, 0, 0, 0}, null, null);
		
		int stroke = ScreenScale480.scaleDimension(context, 1, false);
		StrokedShapeDrawable backgroundShape = new StrokedShapeDrawable(ds, Color.WHITE, Color.BLACK, stroke);
		
		FrameLayout root = new FrameLayout(context);

		FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(ScreenScale480.scaleDimension(context, 445, true), ScreenScale480.scaleDimension(context, 600, false), Gravity.CENTER);
		root.setLayoutParams(rootParam);

		// 메인화면 레이아웃
		LinearLayout innerLayout = new LinearLayout(context);
		FrameLayout.LayoutParams innerLayoutParam = new FrameLayout.LayoutParams(ScreenScale480.scaleDimension(context, 415, true), ScreenScale480.scaleDimension(context, 572, false), Gravity.CENTER);
		innerLayout.setLayoutParams(innerLayoutParam);
		
		mainLayout = new LinearLayout(context);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		titleContainer = new LinearLayout(context);
		LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleContainer.setLayoutParams(titleContainerParams);
		titleContainer.setOrientation(LinearLayout.VERTICAL);
		titleContainer.setBackgroundDrawable(backgroundShape);
		titleContainer.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
		buildTitle();
		
		mainLayout.addView(titleContainer);
		
		rewardFrame = new FrameLayout(context);
		int compactRewardFrameHeight = ScreenScale480.scaleDimension(context, 178, false);
		
		// -1 is MATCH_PARENT for the width.
		LinearLayout.LayoutParams rewardLinearParams = new LinearLayout.LayoutParams(-1, compactRewardFrameHeight);
		rewardFrame.setLayoutParams(rewardLinearParams);
		
		// 보상 지급 메시지.
		messageText = new TextView(context);
		FrameLayout.LayoutParams linearLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		messageText.setLayoutParams(linearLayoutParam);
		messageText.setTextColor(Color.WHITE);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		// 보상 영역
		stepContainer = new LinearLayout(context);
		LinearLayout.LayoutParams stepParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		stepContainer.setOrientation(LinearLayout.HORIZONTAL);
		stepContainer.setLayoutParams(stepParam);
		
		// Read once here so that the no-strip branch can grow the reward frame when there are
		// several steps.
		List<StepRewardModel> steps = promotionModels.get(selectedPromotionId).getDisplay().getSteps();
		buildStepList();
		rewardFrame.addView(messageText);
		rewardFrame.addView(stepContainer);
		mainLayout.addView(rewardFrame);

		LinearLayout layout = new LinearLayout(context);
		
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The height becomes 102 scaled units when
		// the strip is shown.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int thumbnailPadding = horizontalPadding / 2;
		layout.setPadding(horizontalPadding, thumbnailPadding, horizontalPadding, horizontalPadding);
		thumbnailScroll = new HorizontalScrollView(context);
		LinearLayout.LayoutParams thumbnailScrollParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		thumbnailScroll.setHorizontalScrollBarEnabled(false);
		thumbnailScroll.setLayoutParams(thumbnailScrollParam);

		if(isThumbnailMode && promotionIds.size() > 1) {
			if(BitmapUtil.canUseImageCache(activity)) {
				ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
				imageCache.loadImage(promotionContent.getSettings().getRewardBackgroundUrl(), null, null, null, new com.igaworks.util.image.ImageViewTarget(promotionContent.getSettings().getRewardBackgroundUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), null) {
	
					@Override
					public void onBitmapReady(Bitmap bitmap) {
						try {
							int w = bitmap.getWidth(), h = bitmap.getHeight();
							int dimen = ScreenScale480.scaleDimension(context, 25, true);
			
							while(h < dimen) {
								bitmap = Bitmap.createScaledBitmap(bitmap, w * dimen / h, dimen, true);
								w = bitmap.getWidth();
								h = bitmap.getHeight();
							}
							// With the strip below it, the reward background has square corners
							// and the strip box carries the rounded bottom.
							Shape s = new RectShape();
							TiledShapeDrawable background = new TiledShapeDrawable(s, Color.WHITE, Color.TRANSPARENT, 0, bitmap);
							rewardFrame.setBackgroundDrawable(background);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				ThreadPools.executor.execute(new Runnable() {
					public void run() {
						final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionContent.getSettings().getRewardBackgroundUrl());
						Handler h = new Handler(context.getMainLooper());
						h.post(new Runnable() {
							public void run() {
								try {
									Bitmap b = bitmap;
									int w = bitmap.getWidth(), h = bitmap.getHeight();
									int dimen = ScreenScale480.scaleDimension(context, 25, true);
					
									while(h < dimen) {
										b = Bitmap.createScaledBitmap(bitmap, w * dimen / h, dimen, true);
										w = b.getWidth();
										h = b.getHeight();
									}
									Shape s = new RectShape();
									TiledShapeDrawable background = new TiledShapeDrawable(s, Color.WHITE, Color.TRANSPARENT, 0, b);
									rewardFrame.setBackgroundDrawable(background);
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
			}

			int shapeCorner = cornerRadius;
			// Rounds the two bottom corners so that the strip box closes the panel.
			Shape shape = new RoundRectShape(new float[]{0, 0, 0, 0, shapeCorner, shapeCorner, shapeCorner, shapeCorner}, null, null);
			int shapeStroke = ScreenScale480.scaleDimension(context, 1, false);
			StrokedShapeDrawable selectedShape = new StrokedShapeDrawable(shape, Color.WHITE, Color.BLACK, shapeStroke);
			layout.setBackgroundDrawable(selectedShape);
			
			layoutParams.height = ScreenScale480.scaleDimension(context, 102, false);
			
			buildThumbnailStrip();
			
			layout.addView(thumbnailScroll);
			mainLayout.addView(layout);
		} else {
			// With several steps and no strip, the frame grows by cornerRadius. buildStepList
			// gives the compact step list the same amount as bottom margin, which keeps the list
			// clear of the rounded bottom corners.
			if(steps != null && steps.size() > 1) rewardLinearParams.height += cornerRadius;
			
			if(BitmapUtil.canUseImageCache(activity)) {
				ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
				imageCache.loadImage(promotionContent.getSettings().getRewardBackgroundUrl(), null, null, null, new com.igaworks.util.image.ImageViewTarget(promotionContent.getSettings().getRewardBackgroundUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), null) {
	
					@Override
					public void onBitmapReady(Bitmap bitmap) {
						try {
							int w = bitmap.getWidth(), h = bitmap.getHeight();
							int dimen = ScreenScale480.scaleDimension(context, 25, true);
			
							while(h < dimen) {
								bitmap = Bitmap.createScaledBitmap(bitmap, w * dimen / h, dimen, true);
								w = bitmap.getWidth();
								h = bitmap.getHeight();
							}
							// Here the reward frame is the bottom of the panel, so it rounds its
							// bottom corners.
							Shape s = new RoundRectShape(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
							TiledShapeDrawable background = new TiledShapeDrawable(s, Color.WHITE, Color.TRANSPARENT, 0, bitmap);
							rewardFrame.setBackgroundDrawable(background);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				ThreadPools.executor.execute(new Runnable() {
					public void run() {
						final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionContent.getSettings().getRewardBackgroundUrl());
						Handler h = new Handler(context.getMainLooper());
						h.post(new Runnable() {
							public void run() {
								try {
									Bitmap b = bitmap;
									int w = bitmap.getWidth(), h = bitmap.getHeight();
									int dimen = ScreenScale480.scaleDimension(context, 25, true);
					
									while(h < dimen) {
										b = Bitmap.createScaledBitmap(bitmap, w * dimen / h, dimen, true);
										w = b.getWidth();
										h = b.getHeight();
									}
									Shape s = new RoundRectShape(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
									TiledShapeDrawable background = new TiledShapeDrawable(s, Color.WHITE, Color.TRANSPARENT, 0, b);
									rewardFrame.setBackgroundDrawable(background);
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
			}

			// Without a strip, the panel height drops by the thumbnail size, the bottom padding
			// and half of horizontalPadding, which is the top padding the strip box would use.
			rootParam.height = ScreenScale480.scaleDimension(context, 600, true) - thumbnailSize - bottomPadding - (horizontalPadding / 2);
			innerLayoutParam.height = ScreenScale480.scaleDimension(context, 572, true) - thumbnailSize - bottomPadding - (horizontalPadding / 2);
		}

		closeButton = new ImageView(context);
		int closeButtonSize = ScreenScale480.scaleDimension(context, 40, true);
		FrameLayout.LayoutParams closeButtonParam = new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize, Gravity.RIGHT);
		closeButton.setLayoutParams(closeButtonParam);
		closeButton.setContentDescription(promotionContent.getTexts().getCloseButtonText());
		
		
		if(BitmapUtil.canUseImageCache(activity)) {
			ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
			imageCache.loadImage(promotionContent.getSettings().getCloseButtonUrl(), null, null, progressContainer, new com.igaworks.util.image.ImageViewTarget(promotionContent.getSettings().getCloseButtonUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), progressContainer) {

				@Override
				public void onBitmapReady(Bitmap bitmap) {
					try {
						closeButton.setImageBitmap(bitmap);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ThreadPools.executor.execute(new Runnable() {
				public void run() {
					final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionContent.getSettings().getCloseButtonUrl());
					Handler h = new Handler(context.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							try {
								closeButton.setImageBitmap(bitmap);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
		
			
			
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseClicked();
			}
		});

		innerLayout.addView(mainLayout);
		
		root.addView(innerLayout);
		root.addView(closeButton);
		
		return root;
	}
	
	/**
	 * Adds a bold single-line title for the selected promotion, or a fixed default label when the
	 * promotion has no display data, and then queues onLayoutReady.
	 */
	private void buildTitle() {
		titleText = new TextView(context);
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTextParams.bottomMargin = titleBottomMargin;
		titleText.setLayoutParams(titleTextParams);
		titleText.setIncludeFontPadding(false);
		titleText.setSingleLine(true);
		
		titleText.setText(promotionModels.get(selectedPromotionId).getDisplay() == null ? "이벤트" : promotionModels.get(selectedPromotionId).getDisplay().getTitle());
		
		titleText.setTypeface(null, Typeface.BOLD);
		
		titleText.setBackgroundColor(Color.WHITE);
		titleText.setTextColor(Color.parseColor("#000000"));
		titleContainer.addView(titleText);
		
		ScreenScale480.setScaledTextSize(context, titleText, 18);
		
		// View.post runs the callback on the UI thread once the container is attached, so
		// subclasses hear of it only after the layout is in a window.
		titleContainer.post(new Runnable() {
			@Override
			public void run() {
				onLayoutReady();
			}
		});
	}
	
	/**
	 * Clears stepContainer and refills it for the selected promotion with the step list, a divider
	 * and the button box. The step list is either a one-step card or a header with a list. This is
	 * called by both builders and again after each successful participation answer, so it replaces
	 * stepListLayout, repeatBgLayout and buttonImage every time, and it returns the new step list.
	 */
	protected View buildStepList() {
		// steps may be null; the empty branch below treats null and empty alike.
		final List<StepRewardModel> steps = promotionModels.get(selectedPromotionId).getDisplay().getSteps();
		
		stepContainer.removeAllViews();
		stepListLayout = new LinearLayout(context);
		LinearLayout.LayoutParams stepListParam = null;
		
		// 팝업이거나, 썸네일보기모드가 아닐때만.
		if(isCompact == true) {
			// In compact mode, the list is 264 scaled units wide beside the button and fills the
			// height.
			stepListParam = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 264, true), LayoutParams.MATCH_PARENT);

			if(isThumbnailMode == false || promotionIds.size() < 2) {
				if(steps != null && steps.size() > 1) stepListParam.bottomMargin += cornerRadius;
			}
		} else {
			// In full mode, the list is 274 scaled units tall, less the strip's share when no
			// strip is shown. This is the same sum the builder takes off the panel.
			if(!isThumbnailMode || promotionIds.size() < 2) {
				stepListParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenScale480.scaleDimension(context, 274, true) - thumbnailSize - bottomPadding - horizontalPadding / 4);
			} else  {
				stepListParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenScale480.scaleDimension(context, 274, true));
			}
		}
		stepListLayout.setOrientation(LinearLayout.VERTICAL);
		stepListLayout.setLayoutParams(stepListParam);
		
		// With no steps, only the button is shown. These promotions need no participation answer,
		// because updateActionButton wires them to a direct launch.
		if(steps == null || steps.size() < 1) {
			stepContainer.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.GONE);
			// In full mode, an empty list and an invisible divider still take up their space, so
			// the button sits where it would with steps. Compact mode adds only the button.
			if(isCompact == false) {
				stepContainer.addView(stepListLayout);
				// isCompact is false in this branch, so the VERTICAL form is always chosen.
				View verDivider = createDivider(isCompact ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
				verDivider.setVisibility(View.INVISIBLE);
				stepContainer.addView(verDivider);
			} 
			addRepeatBackground(steps == null ? 0 : steps.size());
		} else {
			stepContainer.addView(stepListLayout);

			// Compact mode gets the HORIZONTAL form, a thin upright strip between the list and the
			// button. Full mode gets the VERTICAL form, a thin line between the list and the
			// button below it.
			View verDivider = createDivider(isCompact ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			stepContainer.addView(verDivider);
			
			// 스탭 정보.
			addStepView(steps.size());
		}
		return stepListLayout;
	}

	/**
	 * Appends the button box after whatever buildStepList has already placed in stepContainer.
	 */
	private void addRepeatBackground(int numOfSteps) {
		View repeatBackground = createRepeatBg(numOfSteps);
		stepContainer.addView(repeatBackground);
	}

	/**
	 * Chooses the layout by step count: two or more steps get a header plus a list, and exactly
	 * one gets a single card. numOfSteps comes from the same list and only sizes the button.
	 */
	private void addStepView(int numOfSteps) {
		if(promotionModels.get(selectedPromotionId).getDisplay().getSteps().size() > 1) {
			// 한개이상.
			buildMultiStepHeader();
		} else {
			buildSingleStepCard();
		}
		addRepeatBackground(numOfSteps);
	}

	/**
	 * Creates the button box and loads the button image into buttonImage, keeping the box in
	 * repeatBgLayout as well. Compact mode uses the compact button image, sized 120 scaled units
	 * when steps exist or 140 when none do. Full mode uses the regular button image, which fills
	 * the box inside 10 units of padding.
	 */
	private View createRepeatBg(int numOfSteps) {
		LinearLayout.LayoutParams repeatBgParam;
		LinearLayout.LayoutParams imageParam;
		String url = promotionContent.getSettings().getCompactButtonUrl();
		int buttonImageSize = 0;
		if(isCompact) {
			repeatBgParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			repeatBgLayout = new RepeatBGLinearLayout(context);
			repeatBgLayout.setGravity(Gravity.CENTER);
			if(numOfSteps > 0) {
				buttonImageSize = ScreenScale480.scaleDimension(context, 120, true);
				imageParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			} else {
				buttonImageSize = ScreenScale480.scaleDimension(context, 140, true);
				imageParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
		} else {
			repeatBgParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			url = promotionContent.getSettings().getButtonUrl();
			repeatBgLayout = new RepeatBGLinearLayout(context);
			repeatBgLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			buttonImageSize = LayoutParams.MATCH_PARENT;
			imageParam = new LinearLayout.LayoutParams(buttonImageSize, buttonImageSize);
			// isCompact is false in this branch, so this is always 10 scaled units.
			int repeatBgPadding = ScreenScale480.scaleDimension(context, isCompact ? 5 : 10, true);
			repeatBgLayout.setPadding(repeatBgPadding, repeatBgPadding, repeatBgPadding, repeatBgPadding);
		}
		
		repeatBgLayout.setLayoutParams(repeatBgParam);
		// Replaces the gravity picked above, so the button is centered in both modes.
		repeatBgLayout.setGravity(Gravity.CENTER);

		buttonImage = new ImageView(context);
		// Replaces imageParam from above; only buttonImageSize carries through. That is 120 units
		// with steps or 140 without in compact mode, and MATCH_PARENT in full mode.
		imageParam = new LinearLayout.LayoutParams(buttonImageSize, buttonImageSize);
		buttonImage.setLayoutParams(imageParam);
		buttonImage.setScaleType(ScaleType.FIT_CENTER);
		
		if(BitmapUtil.canUseImageCache(activity)) {
			ImageLoaderProvider.getImageLoader(context).loadImage(url, null, null, null, new com.igaworks.util.image.ImageViewTarget(url, null, ImageCacheManager.getInstance().getCache("imagecache"), null) {
		
				@Override
				public void onBitmapReady(Bitmap bitmap) {
					buttonImage.setImageBitmap(bitmap);
				}
			});
		} else {
			final String imageUrl = url;
			ThreadPools.executor.execute(new Runnable() {
				public void run() {
					final Bitmap bitmap = BitmapUtil.downloadBitmap(imageUrl);
					Handler h = new Handler(context.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							try {
								buttonImage.setImageBitmap(bitmap);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}

		repeatBgLayout.addView(buttonImage);
		
		return repeatBgLayout;
	}

	/**
	 * Builds a vertical card for a one-step promotion: a pill with the mission title, an arrow, a
	 * pill with the step name, another arrow, and a pill with the reward icon and text. Pills are
	 * 38 scaled units tall and 180 wide in compact mode or 160 in full, and their colors come from
	 * the campaign settings.
	 */
	private void buildSingleStepCard() {
		final StepRewardModel step = promotionModels.get(selectedPromotionId).getDisplay().getSteps().get(0);

		// Both branches of these ternaries give the same value, so only buttonWidth differs by
		// mode.
		int radius = ScreenScale480.scaleDimension(context, isCompact ? 18 : 18, true);
		
		int buttonHeightGap = ScreenScale480.scaleDimension(context, isCompact ? 2 : 2, true);
		int padding = ScreenScale480.scaleDimension(context, isCompact ? 10 : 10, true);
		int imageSize = ScreenScale480.scaleDimension(context, isCompact ? 14 : 14, true);
		int iconSize = ScreenScale480.scaleDimension(context, isCompact ? 20 : 20, true);
		int buttonWidth = ScreenScale480.scaleDimension(context, isCompact ? 180 : 160, true);
		int buttonHeight = ScreenScale480.scaleDimension(context, isCompact ? 38 : 38, true);

		LinearLayout wrap = new LinearLayout(context);
		LinearLayout.LayoutParams matchParentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		wrap.setOrientation(LinearLayout.VERTICAL);
		wrap.setLayoutParams(matchParentParams);

		if (isCompact) {
			wrap.setGravity(Gravity.CENTER);
			wrap.setPadding(padding, padding, padding, padding);
		} else {
			wrap.setGravity(Gravity.CENTER_HORIZONTAL);
			wrap.setPadding(padding, 0, padding, 0);
		}

		Shape stepFirstTipRs = new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, null, null);
		// Color.parseColor throws IllegalArgumentException for a malformed color string. Nothing
		// here catches it, so it reaches the caller's handler, such as the one in getRootView or
		// in applyParticipationResult.
		final StrokedShapeDrawable stepFirstTipBuilder = new StrokedShapeDrawable(stepFirstTipRs, Color.parseColor(promotionContent.getSettings().getFirstTipColor()), Color.parseColor(promotionContent.getSettings().getFirstTipColor()), 0);

		Shape stepSecondTipRs = new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, null, null);
		final StrokedShapeDrawable stepSecondTipBuilder = new StrokedShapeDrawable(stepSecondTipRs, Color.parseColor(promotionContent.getSettings().getSecondTipColor()), Color.parseColor(promotionContent.getSettings().getSecondTipColor()), 0);

		Shape stepLastTipRs = new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, null, null);
		final StrokedShapeDrawable stepLastTipBuilder = new StrokedShapeDrawable(stepLastTipRs, Color.parseColor(promotionContent.getSettings().getLastTipColor()), Color.parseColor(promotionContent.getSettings().getLastTipColor()), 0);

		final TextView titleView = new TextView(context);
		LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		titleParam.bottomMargin = buttonHeightGap;
		titleView.setLayoutParams(titleParam);
		titleView.setBackgroundDrawable(stepFirstTipBuilder);
		titleView.setText(promotionContent.getTexts().getMissionTitle());
		titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.parseColor("#3f292d"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
		LinearLayout.LayoutParams rewardLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		LinearLayout.LayoutParams rewardIconParam = new LinearLayout.LayoutParams(iconSize, iconSize);

		final ImageView titleIcon = new ImageView(context);

		params.bottomMargin = buttonHeightGap;

		titleIcon.setLayoutParams(params);
		titleIcon.setScaleType(ScaleType.FIT_CENTER);
		
		// Both arrows use the same icon URL and are loaded separately, one per ImageView.
		if(BitmapUtil.canUseImageCache(activity)) {
			ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
			imageCache.loadImage(promotionContent.getSettings().getArrowIconUrl(), null, null, null, new com.igaworks.util.image.ImageViewTarget(promotionContent.getSettings().getArrowIconUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), null) {
				
				@Override
				public void onBitmapReady(Bitmap bitmap) {
					titleIcon.setImageBitmap(bitmap);
				}
			});
		} else {
			ThreadPools.executor.execute(new Runnable() {
				public void run() {
					final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionContent.getSettings().getArrowIconUrl());
					Handler h = new Handler(context.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							try {
								titleIcon.setImageBitmap(bitmap);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}

		final TextView actionNameView = new TextView(context);
		LinearLayout.LayoutParams actionNameParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		actionNameParam.bottomMargin = buttonHeightGap;
		actionNameView.setLayoutParams(actionNameParam);
		actionNameView.setBackgroundDrawable(stepSecondTipBuilder);
		actionNameView.setText(step.getName());
		actionNameView.setTypeface(actionNameView.getTypeface(), Typeface.BOLD);
		actionNameView.setGravity(Gravity.CENTER);
		actionNameView.setTextColor(Color.parseColor("#3f292d"));
		actionNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		final ImageView actionIcon = new ImageView(context);

		LinearLayout.LayoutParams actionIconParams = new LinearLayout.LayoutParams(imageSize, imageSize);
		actionIconParams.bottomMargin = buttonHeightGap;

		actionIcon.setLayoutParams(actionIconParams);
		actionIcon.setScaleType(ScaleType.FIT_CENTER);

		if(BitmapUtil.canUseImageCache(activity)) {
			ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
			imageCache.loadImage(promotionContent.getSettings().getArrowIconUrl(), null, null, null, new com.igaworks.util.image.ImageViewTarget(promotionContent.getSettings().getArrowIconUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), null) {
				
				@Override
				public void onBitmapReady(Bitmap bitmap) {
					actionIcon.setImageBitmap(bitmap);
				}
			});
		} else {
			ThreadPools.executor.execute(new Runnable() {
				public void run() {
					final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionContent.getSettings().getArrowIconUrl());
					Handler h = new Handler(context.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							try {
								actionIcon.setImageBitmap(bitmap);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}

		final LinearLayout rewardLayout = new LinearLayout(context);
		rewardLayout.setLayoutParams(rewardLayoutParams);
		rewardLayout.setGravity(Gravity.CENTER);
		rewardLayout.setBackgroundDrawable(stepLastTipBuilder);
		rewardLayout.setOrientation(LinearLayout.HORIZONTAL);
		final ImageView rewardIcon = new ImageView(context);
		rewardIcon.setLayoutParams(rewardIconParam);

		if(BitmapUtil.canUseImageCache(context)) {
			ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
			imageCache.loadImage(promotionContent.getSettings().getRewardIconUrl(), null, null, null, new com.igaworks.util.image.ImageViewTarget(promotionContent.getSettings().getRewardIconUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), null) {
				
				@Override
				public void onBitmapReady(Bitmap bitmap) {
					rewardIcon.setImageBitmap(bitmap);
				}
			});
		} else {
			ThreadPools.executor.execute(new Runnable() {
				public void run() {
					final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionContent.getSettings().getRewardIconUrl());
					Handler h = new Handler(context.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							try {
								rewardIcon.setImageBitmap(bitmap);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}

		TextView textView = new TextView(context);
		// The text is a space, the reward button text, a space and the reward, which sets it apart
		// from the icon. For example, a reward of 100 with button text Get shows " Get 100".
		textView.setText(" " + promotionContent.getTexts().getRewardButtonText() + " " + step.getReward());
		textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
		textView.setTextColor(Color.parseColor("#3f292d"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		rewardLayout.addView(rewardIcon);
		rewardLayout.addView(textView);

		wrap.addView(titleView);
		wrap.addView(titleIcon);
		wrap.addView(actionNameView);
		wrap.addView(actionIcon);
		wrap.addView(rewardLayout);

		// stepListLayout must already be inside stepContainer; buildStepList adds it before
		// calling addStepView.
		stepListLayout.addView(wrap);
	}

	/**
	 * Builds a dark header row of mission title, reward icon and reward text separated by
	 * dividers, then a divider below it and a ListView whose adapter draws one row per step. The
	 * rows copy the header's column widths, so labels and values line up under the header.
	 */
	private void buildMultiStepHeader() {
		int headerHeight = ScreenScale480.scaleDimension(context, 36, false);
		
		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setBackgroundColor(Color.parseColor("#182030"));
		
		headerLayout.setGravity(Gravity.CENTER);
		
		int headerLayoutVerticalPadding = ScreenScale480.scaleDimension(context, 5, true);
		headerLayout.setPadding(0, headerLayoutVerticalPadding, 0, headerLayoutVerticalPadding);

		labelSpacing = ScreenScale480.scaleDimension(context, 7, true);
		headerLeftText = new TextView(context);
		headerLeftText.setGravity(Gravity.CENTER);
		headerLeftText.setText(promotionContent.getTexts().getMissionTitle());
		headerLeftText.setTextColor(Color.parseColor("#24e0f7"));
		headerLeftText.setTypeface(headerLeftText.getTypeface(), Typeface.BOLD);
		ScreenScale480.setScaledTextSize(context, headerLeftText, 15);
		
		int width = ScreenScale480.scaleDimension(context, 20, true);
		headerIcon = new ImageView(context);
		headerIcon.setScaleType(ScaleType.FIT_CENTER);

		if(BitmapUtil.canUseImageCache(context)) {
			ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
			
			imageCache.loadImage(promotionContent.getSettings().getRewardIconUrl(), null, null, null, new com.igaworks.util.image.ImageViewTarget(promotionContent.getSettings().getRewardIconUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), null) {
				
				@Override
				public void onBitmapReady(Bitmap bitmap) {
					try {
						headerIcon.setImageBitmap(bitmap);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ThreadPools.executor.execute(new Runnable() {
				public void run() {
					final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionContent.getSettings().getRewardIconUrl());
					Handler h = new Handler(context.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							try {
								headerIcon.setImageBitmap(bitmap);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
		
		headerRightText = new TextView(context);
		headerRightText.setText(promotionContent.getTexts().getRewardButtonText());
		headerRightText.setTextColor(Color.parseColor("#ffffff"));
		headerRightText.setTypeface(headerRightText.getTypeface(), Typeface.BOLD);
		headerRightText.setGravity(Gravity.CENTER);
		ScreenScale480.setScaledTextSize(context, headerRightText, 15);

		headerLayout.addView(headerLeftText);

		// Divider
		headerLayout.addView(createDivider(LinearLayout.HORIZONTAL));

		headerLayout.addView(headerIcon);

		// Divider
		headerLayout.addView(createDivider(LinearLayout.HORIZONTAL));

		headerLayout.addView(headerRightText);

		ListView listView = new ListView(context);
		LinearLayout.LayoutParams headerLayoutParam = null;
		LinearLayout.LayoutParams headerLeftTextParam = null;
		LinearLayout.LayoutParams headerIconParam = null;
		LinearLayout.LayoutParams headerRightTextParam = null;

		LinearLayout.LayoutParams listViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		
		if (isCompact) {
			// The compact header spans 264 scaled units, split 161, 50 and 50. The full header
			// spans 193, split 113, 40 and 40. The label gets weight 1 to take any leftover space.
			headerLayoutParam = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 264, true), headerHeight);
			headerLeftTextParam = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 161, true), LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			headerIconParam = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 50, true), width);
			headerRightTextParam = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 50, true), LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			headerLayoutParam = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 193, true), headerHeight);
			headerLeftTextParam = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 113, true), LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			headerIconParam = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 40, true), width);
			headerRightTextParam = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 40, true), LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		headerLayout.setLayoutParams(headerLayoutParam);
		headerLeftText.setLayoutParams(headerLeftTextParam);
		headerIcon.setLayoutParams(headerIconParam);
		headerRightText.setLayoutParams(headerRightTextParam);

		listView.setLayoutParams(listViewParam);

		stepListLayout.addView(headerLayout);

		// Divider
		stepListLayout.addView(createDivider(LinearLayout.VERTICAL));

		stepListLayout.addView(listView);
		
		// The adapter holds no items of its own; getCount reads the step list directly, and
		// getView builds every row in code rather than from the passed id.
		StepRewardAdapter adapter = new StepRewardAdapter(context, StepRewardAdapter.LABEL_ID);
		listView.setAdapter(adapter);
		// Rows draw their own divider, so the list's divider is turned off.
		listView.setDividerHeight(0);
	}

	/**
	 * Makes a two-strip divider from a dark strip scaled from 1 unit and a lighter one scaled from
	 * 0. HORIZONTAL gives a thin upright strip for use between views in a row, and VERTICAL gives
	 * a thin full-width line for use between stacked views.
	 */
	private View createDivider(int orientation) {
		LinearLayout.LayoutParams layoutParams, darkParams, lightParams;
		if (orientation == LinearLayout.HORIZONTAL) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			darkParams = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 1,true), LayoutParams.MATCH_PARENT);
			lightParams = new LinearLayout.LayoutParams(ScreenScale480.scaleDimension(context, 0,true), LayoutParams.MATCH_PARENT);
		} else {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			darkParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenScale480.scaleDimension(context, 1,true ));
			lightParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenScale480.scaleDimension(context, 0, true));
		}

		LinearLayout divider = new LinearLayout(context);
		divider.setLayoutParams(layoutParams);
		divider.setOrientation(orientation);

		ImageView darkStrip = new ImageView(context);
		darkStrip.setLayoutParams(darkParams);
		darkStrip.setImageDrawable(new ColorDrawable(Color.parseColor("#131924")));
		darkStrip.setScaleType(ScaleType.FIT_XY);

		ImageView lightStrip = new ImageView(context);
		lightStrip.setLayoutParams(lightParams);
		lightStrip.setImageDrawable(new ColorDrawable(Color.parseColor("#344360")));
		lightStrip.setScaleType(ScaleType.FIT_XY);

		divider.addView(darkStrip);
		divider.addView(lightStrip);
		return divider;
	}

	/**
	 * Fills thumbnailScroll with one tappable thumbnail per promotion, each a check image above a
	 * framed, rounded picture. The selected promotion comes first. thumbnailLayouts maps each id
	 * to its container so that selectPromotion can restyle them.
	 */
	private void buildThumbnailStrip() {
		LinearLayout strip = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		strip.setOrientation(LinearLayout.HORIZONTAL);
		strip.setBackgroundColor(Color.WHITE);
		strip.setLayoutParams(param);
		
		thumbnailLayouts = new SparseArray<LinearLayout>();
		
		// the selected promotion stays first, the others are shuffled once
		if(shuffledIds == null || shuffledIds.size() != promotionIds.size()) {
			long seed = System.nanoTime();
			shuffledIds = new ArrayList<Integer>();
			shuffledIds.addAll(promotionIds);
			shuffledIds.remove(promotionIds.indexOf(Integer.valueOf(selectedPromotionId)));
			Collections.shuffle(shuffledIds, new Random(seed));
			shuffledIds.add(0, Integer.valueOf(selectedPromotionId));
		}
		
		int checkDimen = ScreenScale480.scaleDimension(context, 6, true);
		int thumbnailDimen = ScreenScale480.scaleDimension(context, 8, false);
		for(final int id : shuffledIds) {
			LinearLayout thumbLayout = new LinearLayout(context);
			// Each cell is the thumbnail plus checkDimen wide, and adds the check row's height to
			// that.
			LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(thumbnailSize + checkDimen, thumbnailSize + checkDimen + thumbnailDimen);

			thumbLayout.setOrientation(LinearLayout.VERTICAL);
			thumbLayout.setGravity(Gravity.CENTER);
			thumbLayout.setLayoutParams(thumbParams);
			
			thumbLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// SparseArray.indexOfValue matches by reference, so the tapped view finds its
					// own key. Tapping the already selected thumbnail does nothing.
					int idx = thumbnailLayouts.indexOfValue((LinearLayout) v);
					if(thumbnailLayouts.keyAt(idx) != selectedPromotionId) {
						selectPromotion(thumbnailLayouts.keyAt(idx));
						onPromotionChanged();
					}
				}
			});
			
			// Every thumbnail except the first gets a left gap of 6 scaled units in compact mode
			// or 12 in full.
			if(id != shuffledIds.get(0)) { 
				if(isCompact) {
					thumbParams.leftMargin = ScreenScale480.scaleDimension(context, 6, true);
				} else {
					thumbParams.leftMargin = ScreenScale480.scaleDimension(context, 12, true);
				}
			}
			
			ImageView checkImage = new ImageView(context);

			// The check image is 1.3 times as wide as it is tall. For example, a height of 8
			// pixels gives a width of 10.4, cut to 10 by the int cast.
			LinearLayout.LayoutParams checkImageParams = new LinearLayout.LayoutParams((int) (thumbnailDimen * 1.3f), thumbnailDimen);

			checkImage.setId(THUMBNAIL_CHECK_ID);
			checkImage.setLayoutParams(checkImageParams);
			checkImage.setScaleType(ScaleType.FIT_XY);
			
			if(BitmapUtil.canUseImageCache(context)) {
				ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
				imageCache.loadImage(promotionContent.getSettings().getCheckIconUrl(), null, null, null, new com.igaworks.util.image.ImageViewTarget(promotionContent.getSettings().getCheckIconUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), null) {
					
					@Override
					public void onBitmapReady(Bitmap bitmap) {
						checkImage.setImageBitmap(bitmap);
					}
				});
			} else {
				ThreadPools.executor.execute(new Runnable() {
					public void run() {
						final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionContent.getSettings().getCheckIconUrl());
						Handler h = new Handler(context.getMainLooper());
						h.post(new Runnable() {
							public void run() {
								try {
									checkImage.setImageBitmap(bitmap);
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
			}

			LinearLayout spaceLayout = new LinearLayout(context);
			// This frame is checkDimen larger than the picture inside it, so its selected or
			// unselected background shows as a border around the picture.
			spaceLayout.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize + checkDimen, thumbnailSize + checkDimen));
			spaceLayout.setId(STEP_LAYOUT_ID);
			spaceLayout.setGravity(Gravity.CENTER);
			
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);

			imageView.setId(THUMBNAIL_IMAGE_ID);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.FIT_XY);
			
			if(BitmapUtil.canUseImageCache(context)) {
				ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
				imageCache.loadImage(promotionModels.get(id).getDisplay().getMedia().getThumbnailUrl(), null, null, null, new com.igaworks.util.image.ImageViewTarget(promotionModels.get(id).getDisplay().getMedia().getThumbnailUrl(), null, ImageCacheManager.getInstance().getCache("imagecache"), null) {
					
					@Override
					public void onBitmapReady(Bitmap bitmap) {
						imageView.setImageBitmap(ScreenScale720.toRoundedBitmap(context, bitmap, thumbnailSize, thumbnailSize));
					}
				});
			} else {
				ThreadPools.executor.execute(new Runnable() {
					public void run() {
						final Bitmap bitmap = BitmapUtil.downloadBitmap(promotionModels.get(id).getDisplay().getMedia().getThumbnailUrl());
						Handler h = new Handler(context.getMainLooper());
						h.post(new Runnable() {
							public void run() {
								try {
									imageView.setImageBitmap(ScreenScale720.toRoundedBitmap(context, bitmap, thumbnailSize, thumbnailSize));
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
			}
			
			spaceLayout.addView(imageView);
			
			thumbLayout.addView(checkImage);
			thumbLayout.addView(spaceLayout);

			strip.addView(thumbLayout);

			thumbnailLayouts.put(id, thumbLayout);
		}
		
		thumbnailScroll.addView(strip);
	}
	
	/**
	 * Makes id the selected promotion, records its impression once, and restyles the strip. The
	 * selected thumbnail gets full color, the red frame and the check; the rest get grayscale, the
	 * gray frame and no check. The title and steps are not rebuilt here.
	 */
	public void selectPromotion(int id) {
		this.selectedPromotionId = id;
		
		recordImpression(context, selectedPromotionId, promotionModels.get(selectedPromotionId).getDisplay().getCampaignInfo().getKey(), promotionKey);
		
		if(thumbnailLayouts != null && thumbnailLayouts.size() > 0) {
			// Iterates promotionIds, so every id there must have a container in thumbnailLayouts;
			// buildThumbnailStrip makes them from the same ids.
			for(int i : promotionIds) {
				if(i == id) {
					ImageView thumbnail = (ImageView) thumbnailLayouts.get(i).findViewById(THUMBNAIL_IMAGE_ID);
					thumbnail.setColorFilter(null);
					
					LinearLayout thumbnailLayout = (LinearLayout) thumbnailLayouts.get(i).findViewById(STEP_LAYOUT_ID);
					thumbnailLayout.setBackgroundDrawable(selectedBackground);
					
					ImageView checkImage = (ImageView) thumbnailLayouts.get(i).findViewById(THUMBNAIL_CHECK_ID);
					checkImage.setVisibility(View.VISIBLE);
					
					// Clearing participation makes updateActionButton take the cached or freshly
					// requested result for the new id instead of the previous promotion's.
					participation = null;
					updateActionButton();
				} else {
					ImageView thumbnail = (ImageView) thumbnailLayouts.get(i).findViewById(THUMBNAIL_IMAGE_ID);
					grayscale(thumbnail);
					
					LinearLayout thumbnailLayout = (LinearLayout) thumbnailLayouts.get(i).findViewById(STEP_LAYOUT_ID);
					thumbnailLayout.setBackgroundDrawable(this.unselectedBackground);
					
					ImageView checkImage = (ImageView) thumbnailLayouts.get(i).findViewById(THUMBNAIL_CHECK_ID);
					checkImage.setVisibility(View.INVISIBLE);
				}
			}
		}
		else if (this.promotionModels.get(selectedPromotionId).getDisplay() != null &&
				 (this.promotionModels.get(selectedPromotionId).getDisplay().getSteps() == null ||
				 this.promotionModels.get(selectedPromotionId).getDisplay().getSteps().size() < 1)){
			// Without a strip, only promotions with no steps are wired here, to the direct launch.
			// For promotions with steps, the button is wired once a participation answer arrives
			// through onResult.
			updateActionButton();
		}
		if(mainLayout != null) {
			mainLayout.invalidate();
		}
	}
	
	/**
	 * Records an impression at most once per promotion for each view instance. It writes a
	 * tracking entry, increments a session counter and stores the current time in milliseconds as
	 * the last impression value. The int parameter promotionKey is the campaign key, and the field
	 * of that name arrives as impressionKey. The two try blocks fail independently, and the id is
	 * marked recorded even when both fail.
	 */
	private void recordImpression(Context context, int promotionId, int promotionKey, String impressionKey) {
		if(impressionIds.contains(promotionId)) return;
		
		try {
			TrackingDao trackingDao = TrackingDao.getInstance(context);
			
			trackingDao.addImpression(context,  promotionId, promotionKey, impressionKey, BitmapUtil.getCreatedAt(context), null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			ImpressionStore sessionImpStore = ImpressionStore.getStore("impression", "session_count", 1);
			sessionImpStore.increment(context, 1, promotionId + "", "session_count");
			
			ImpressionStore lastImpMinStore = ImpressionStore.getStore("impression", "last_imp_minute", 1);
			lastImpMinStore.setValue(context, 1, promotionId + "", "last_imp_minute", new Date().getTime() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		impressionIds.add(promotionId);
	}
	
	/**
	 * Called by both close buttons; any exception inside applyParticipationResult's posted work
	 * also calls it.
	 */
	abstract public void onCloseClicked();
	
	/**
	 * Called once the title container is attached, through buildTitle's post.
	 */
	abstract public void onLayoutReady();
	
	/**
	 * Called after a thumbnail tap has selected a different promotion.
	 */
	abstract public void onPromotionChanged();
	
	/**
	 * Wires the action button for the selected promotion. When steps exist and participation is
	 * unknown, the button shows a loading toast while the answer comes from participationCache or
	 * from a new request. If a request is already running, nothing more happens here until
	 * onResult calls back. In every other case the button launches directly.
	 */
	protected void updateActionButton() {
		try {
			AdbrixConfig config = AdbrixConfig.getInstance(context);
			
			// Promotions with steps need participation progress before launching. Without steps,
			// or once a result is held in participation, the button launches directly.
			if(promotionModels.get(selectedPromotionId).getDisplay().getSteps() != null && promotionModels.get(selectedPromotionId).getDisplay().getSteps().size() > 0 && participation == null) {
				buttonImage.setOnClickListener(loadingClickListener);
				
				// indexOfKey also finds cached null answers, which applyParticipationResult treats
				// as failure.
				if (participationCache != null && participationCache.indexOfKey(selectedPromotionId) > -1) {
					participation = participationCache.get(selectedPromotionId);
					applyParticipationResult();
				} else if(isRequesting == false) {
					AdBrixCore core = AdBrixCore.getInstance(context);
					AdIdProvider adIdProvider = AdIdProvider.getInstance(context);
					String adId = adIdProvider.getAdId(context);
					String userId = null;
					
					try { 
						// The user id is read from a private preferences file and stays null if it
						// is missing or the read fails.
						userId = context != null ? context.getSharedPreferences("persistantDemoForTracking", Context.MODE_PRIVATE).getString("userId", null) : null;
					} catch(Exception e) {
						e.printStackTrace();
					}
							
					// Set before the request so that onResult files the answer under this id, even
					// if the selection changes in the meantime.
					requestedPromotionId = selectedPromotionId;
					core.requestParticipation(config, context, config.getAppKey(), selectedPromotionId, adId, userId, this);

					// The spinner covers the reward frame until applyParticipationResult removes
					// it.
					showProgress(context, rewardFrame);
					isRequesting = true;
				}
			} else {
				buttonImage.setOnClickListener(launchClickListener);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Saturation 0 turns each pixel into its gray value. selectPromotion restores color by setting
	 * the filter to null.
	 */
	public void grayscale(ImageView imageView) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		imageView.setColorFilter(filter);
	}
	
	/**
	 * Applies the same zero-saturation filter to a Drawable instead of an ImageView.
	 */
	public void grayscaleDrawable(Drawable drawable) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		drawable.setColorFilter(filter);
	}
	
	/**
	 * Opens the selected promotion. If the package named by the promotion's title is installed,
	 * its launch intent starts. Otherwise the landing URL gets usn, agreement_key, src_appkey and
	 * r_key parameters and opens either in a WebView or through a view intent.
	 * actionListener.onReset runs after either path when the listener is set.
	 */
	private View.OnClickListener launchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if(InstallChecker.isInstalled(context, promotionModels.get(selectedPromotionId).getTitle())) {
					context.startActivity(context.getPackageManager().getLaunchIntentForPackage(promotionModels.get(selectedPromotionId).getTitle()));
				} else {
					AdbrixConfig config = AdbrixConfig.getInstance(context);
					
					AdIdStore store = AdIdStore.getInstance();
					String adid = store.getAdid(context);

					List<Pair<String, String>> optionList = config.getUserProperties();
					
					String landingUrl = promotionModels.get(selectedPromotionId).getDisplay().getLandingUrl();
					// The existing query decides the separator: a URL without one gets ?usn= and a
					// URL with parameters gets &usn=.
					String urlParamString = Uri.parse(landingUrl).getQuery();
					
					if(optionList != null) {
						Iterator<Pair<String, String>> it = optionList.iterator();
						
						String userId = null;
						
						// Takes the first userId property; when none is found, usn is left empty.
						while(it.hasNext()) {
							Pair<String, String> p = it.next();
							
							if(p.first.equals("userId")) {
								userId = p.second;
								break;
							}
						} 
						
						if(userId == null) userId = "";
						
						if(urlParamString == null || urlParamString.length() <= 0) {
							// For example, a landing URL with no query and user id abc gains
							// ?usn=abc. Uri.encode escapes any reserved characters in the id.
							landingUrl = landingUrl + "?usn=" + Uri.encode(userId);
						} else {
							landingUrl = landingUrl + "&usn=" + Uri.encode(userId);
						}
					} else {
						if(urlParamString == null || urlParamString.length() <= 0) {
							landingUrl = landingUrl + "?usn=";
						} else {
							landingUrl = landingUrl + "&usn=";
						}
					}

					// Joined with & because the usn parameter was added just above.
					landingUrl =  landingUrl + "&agreement_key=" + adid
					+ "&src_appkey=" + config.getAppKey() + "&r_key=" + promotionModels.get(selectedPromotionId).getDisplay().getCampaignInfo().getKey();
					
					CoreLogger.log(context, "IGAW_QA", "Adbrix > promotion landing url : " + landingUrl, CoreLogger.LEVEL_DEBUG);
					
					if(promotionModels.get(selectedPromotionId).getDisplay().isWebViewLanding()) {
						// The WebView is created here, given PromotionWebViewClient and loaded,
						// and is kept in webView along with webViewParams.
						webView = new WebView(context);
						webViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						
						webView.setVerticalScrollBarEnabled(false);
						webView.setHorizontalScrollBarEnabled(false);
						webView.setBackgroundColor(Color.WHITE);
						
						webView.setWebViewClient(new PromotionWebViewClient());
						webView.loadUrl(landingUrl);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
						
						context.startActivity(intent);
					}
				}

				CoreLogger.log(context, "IGAW_QA", "Adbrix > actionListener is null : " + (actionListener == null), CoreLogger.LEVEL_DEBUG);
				if(actionListener != null) {
					actionListener.onReset();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private class PromotionWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			CoreLogger.log(context, "IGAW_QA", String.format("IgawPromotionWebViewClient >> shouldOverrideUrlLoading : %s", url), CoreLogger.LEVEL_INFO, false);
			
			// A URL that does not start with http, such as a custom app scheme, goes to an
			// ACTION_VIEW intent, and the method returns true so the WebView skips it. http and
			// https URLs return false and load in place.
			if (url.startsWith("http") == false)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				
				context.startActivity(intent);
				
				return true;
			}

			return false;
		}
	}

	/**
	 * Set while participation is loading; shows a short toast with a fixed notice.
	 */
	private View.OnClickListener loadingClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Toast.makeText(context, "참여 정보를 가져오는 중입니다.", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Set by onResult when the answer is null; shows a short toast with a fixed failure notice.
	 */
	private View.OnClickListener failClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(context, "참여 정보를 가져오지 못했습니다. 잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Puts a centered ProgressBar in a new frame on target, first removing any earlier spinner
	 * from its parent so only one remains. Exceptions are swallowed, so a failure just leaves no
	 * spinner.
	 */
	private void showProgress(Context context, ViewGroup target) {
		try {
			if(this.progressContainer != null && this.rewardFrame != null) {
				((ViewGroup)this.progressContainer.getParent()).removeViewInLayout(this.progressContainer);
				this.progressContainer = null;
			}
			this.progressContainer = new FrameLayout(context);

			ProgressBar progressBar = new ProgressBar(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageParams.gravity = Gravity.CENTER;
			layoutParams.gravity = Gravity.CENTER;
			progressBar.setLayoutParams(imageParams);
			this.progressContainer.setLayoutParams(layoutParams);
			this.progressContainer.addView(progressBar);
			target.addView(progressContainer);
		} catch(Exception e) {	}
	}
	
	/**
	 * Asks again for the selected promotion's participation whenever it has steps and no request
	 * is running, even if an answer is already cached. onResult then replaces the cached answer
	 * and, if that id is still selected, refreshes participation and the steps.
	 */
	public void onResume() {
		try {
			if(promotionModels.get(selectedPromotionId).getDisplay().getSteps() != null && promotionModels.get(selectedPromotionId).getDisplay().getSteps().size() > 0) {
				if(isRequesting == false) {
					AdbrixConfig config = AdbrixConfig.getInstance(context);
					
					AdBrixCore core = AdBrixCore.getInstance(context);
					AdIdProvider adIdProvider = AdIdProvider.getInstance(context);
					String adId = adIdProvider.getAdId(context);
					String userId = null;
					
					try { 
						userId = context != null ? context.getSharedPreferences("persistantDemoForTracking", Context.MODE_PRIVATE).getString("userId", null) : null;
					} catch(Exception e) {
						e.printStackTrace();
					}
							
					// Same bookkeeping as in updateActionButton, so the answer is filed under this
					// id.
					requestedPromotionId = selectedPromotionId;
					core.requestParticipation(config, context, config.getAppKey(), selectedPromotionId, adId, userId, this);
					
					showProgress(context, rewardFrame);
					isRequesting = true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the work to handler, so the view changes run on that handler's thread whatever thread
	 * delivered the answer. The work removes the spinner and then shows either a message in place
	 * of the steps or the refreshed steps. Any exception closes the popup through onCloseClicked.
	 */
	public void applyParticipationResult() {
		this.handler.post(new Runnable() {
			public void run() {
				try {
					if(progressContainer != null && rewardFrame != null) {
						View parent = (View)progressContainer.getParent();
						((ViewGroup)progressContainer.getParent()).removeViewInLayout(progressContainer);
						progressContainer = null;
						parent.invalidate();
					}

					// Failure covers both a null answer and one whose isResult is false.
					if(participation == null || !participation.isResult()) { 		// fail
						stepContainer.setVisibility(View.GONE);
						messageText.setVisibility(View.VISIBLE);
						
						if(participation != null) {
							int resultCode = participation.getResultCode();
							String message = promotionContent.getTexts().getRetryMessage();
							
							// RESULT_CODE_NOT_ELIGIBLE shows the unavailable text,
							// RESULT_CODE_FAILED the in-use text, and any other code the retry
							// text. Each non-null failure also marks the promotion unavailable in
							// NotAvailableCampaignStore.
							switch(resultCode) {
							case RESULT_CODE_NOT_ELIGIBLE:
								message = promotionContent.getTexts().getUnavailableMessage();
								break;
							case RESULT_CODE_FAILED:
								message = promotionContent.getTexts().getInUseMessage();
								break;
							}
							
							if(messageText != null) messageText.setText(message);
							
							NotAvailableCampaignStore.getInstance().markCampaignUnavailable(context, selectedPromotionId);
						} else {
							// A null answer shows the retry text and does not mark the promotion
							// unavailable.
							if(messageText != null) messageText.setText(promotionContent.getTexts().getRetryMessage());
						}
					} else {
						stepContainer.setVisibility(View.VISIBLE);
						messageText.setVisibility(View.GONE);
						
						if(participation != null && participation.getItems() != null) {
							List<StepRewardModel> steps = promotionModels.get(selectedPromotionId).getDisplay().getSteps();

							// A step is complete when any returned Counter's count equals its step
							// id, and the break stops at the first match, so each step adds at
							// most one to maxCount. For example, step ids 1, 2, 3 with counts [1,
							// 2] mark two steps complete and give a maxCount of 2, so the steps
							// stay shown. With an empty item list, no step's flag is touched.
							int maxCount = 0;
							for(StepRewardModel step : steps) {
								for (Counter c : participation.getItems()) {
									if (c.getCount() == step.getStepId()) {
										step.setComplete(true);
										maxCount++;
										break;
									} else {
										step.setComplete(false);
									}
								}

							}
							
							// When all steps are complete, the completed text replaces the steps
							// and the promotion is marked unavailable.
							if(steps.size() > 0 && maxCount == steps.size()) {
								stepContainer.setVisibility(View.GONE);
								messageText.setVisibility(View.VISIBLE);
								if(messageText != null) messageText.setText(promotionContent.getTexts().getCompletedMessage());
								
								NotAvailableCampaignStore.getInstance().markCampaignUnavailable(context, selectedPromotionId);
							} 
						}
						
						// Rebuilt after the completion flags change so the rows pick up the
						// complete icon and colors. updateActionButton then finds participation set
						// and switches the button to the launch action.
						buildStepList();
						updateActionButton();
					}
				} catch(Exception e) {
					e.printStackTrace();
					onCloseClicked();
				}
			}
		});
		
	}

	
	

	public DialogCallback getActionListener() {
		return actionListener;
	}

	public void setActionListener(DialogCallback actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Receives the participation answer for requestedPromotionId. isRequesting is cleared first so
	 * that the updateActionButton call below can start a new request.
	 */
	@Override
	public void onResult(ParticipationResponse participation) {
		try {
			isRequesting = false;
			if(participationCache == null) {
				participationCache = new SparseArray<ParticipationResponse>();
			}
			// The result is filed under the id it was requested for. A null response is cached too,
			// so later selections of that id reuse it and show the default failure text.
			participationCache.append(requestedPromotionId, participation);
			
			// isRequesting blocks new requests, so if the user switched promotions while this one
			// was in flight, the selected promotion now gets its own cached or requested result.
			if(requestedPromotionId != selectedPromotionId) {
				updateActionButton();
				return;
			}
			this.participation = participation;
			
			// With no response the button gets the failure toast, and applyParticipationResult
			// removes the spinner and shows the retry message.
			if(participation == null) {
				CoreLogger.log(context, "IGAW_QA", "Adbrix > get participation progress failed.", CoreLogger.LEVEL_DEBUG);
				buttonImage.setOnClickListener(failClickListener);
			} else {
				CoreLogger.log(context, "IGAW_QA", "Adbrix > get participation progress result size = " + (participation.getItems() != null ? participation.getItems().size() : 0), CoreLogger.LEVEL_DEBUG);
			}
			applyParticipationResult();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws one row per step of the selected promotion, with the step name, the reward value and a
	 * complete or incomplete icon on alternating dark backgrounds. getCount and getView read
	 * promotionModels on every call rather than holding items.
	 */
	private class StepRewardAdapter extends ArrayAdapter<StepRewardModel> {
		public static final String	EVEN_ROW_COLOR	= "#242d3e";
		public static final String	ODD_ROW_COLOR	= "#20293b";

		public static final int		LABEL_ID		= 14745;
		public int					rowHeight, minRowHeight;
		private Context				context;

		public StepRewardAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.context = context;
			// rowHeight is the fixed height of each row's content line.
			rowHeight = ScreenScale480.scaleDimension(context, 39, false);
			minRowHeight = ScreenScale480.scaleDimension(context, 30, false);
		}

		public int getCount() {
			return promotionModels.get(selectedPromotionId).getDisplay().getSteps().size();
		}

		/**
		 * Builds a new row on every call without reusing convertView. The column widths copy the
		 * header's measured widths: the label under the mission title, the value under the icon
		 * and the step icon under the reward text. getWidth returns 0 until the header has been
		 * laid out.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout v = new LinearLayout(context);
			try {
				v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				v.setOrientation(LinearLayout.VERTICAL);
				
				// Position 0 gets the even color, 1 the odd color, and so on.
				v.setBackgroundColor(Color.parseColor((position % 2 == 0) ? EVEN_ROW_COLOR : ODD_ROW_COLOR));

				LinearLayout linearLayout = new LinearLayout(context);

				LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
				LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(headerLeftText.getWidth(), LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams valueParam = new LinearLayout.LayoutParams(headerIcon.getWidth(), LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(headerRightText.getWidth(), LayoutParams.MATCH_PARENT);

				linearLayout.setGravity(Gravity.CENTER);
				int padding = ScreenScale480.scaleDimension(context, 5, true);
				linearLayout.setPadding(0, padding, 0, padding);
				linearLayout.setLayoutParams(rowParam);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);

				TextView labelText = new TextView(context);
				labelText.setId(LABEL_ID);
				labelText.setLayoutParams(labelParam);
				labelText.setGravity(Gravity.CENTER);
				labelText.setText(promotionModels.get(selectedPromotionId).getDisplay().getSteps().get(position).getName());
				labelText.setTextColor(Color.parseColor("#657084"));
				labelText.setTypeface(null, Typeface.BOLD);
				ScreenScale480.setScaledTextSize(context, labelText, 15);
				
				TextView valueText = new TextView(context);
				valueText.setLayoutParams(valueParam);
				valueText.setGravity(Gravity.CENTER);
				valueText.setText(promotionModels.get(selectedPromotionId).getDisplay().getSteps().get(position).getReward() + "");
				valueText.setTextColor(Color.parseColor("#657084"));
				valueText.setTypeface(null, Typeface.BOLD);
				ScreenScale480.setScaledTextSize(context, valueText, 15);
				
				final ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(iconParam);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				String imageStr = promotionContent.getSettings().getIncompleteStepIconUrl();
				
				// Completed steps switch to the complete icon and white text.
				// applyParticipationResult sets these flags and then rebuilds the list through
				// buildStepList.
				if(promotionModels.get(selectedPromotionId).getDisplay().getSteps().get(position).isComplete()) {
					imageStr = promotionContent.getSettings().getCompleteStepIconUrl();
					labelText.setTextColor(Color.parseColor("#ffffff"));
					valueText.setTextColor(Color.parseColor("#ffffff"));
				}
				
				if(BitmapUtil.canUseImageCache(context)) {
					ImageLoader imageCache = ImageLoaderProvider.getImageLoader(context);
					imageCache.loadImage(imageStr, imageView, null, null, new com.igaworks.util.image.ImageViewTarget(imageStr, imageView, ImageCacheManager.getInstance().getCache("imagecache"), null) {
						@Override
						public void onBitmapReady(Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
				} else {
					final String imageUrl = imageStr;
					ThreadPools.executor.execute(new Runnable() {
						public void run() {
							final Bitmap bitmap = BitmapUtil.downloadBitmap(imageUrl);
							Handler h = new Handler(context.getMainLooper());
							h.post(new Runnable() {
								public void run() {
									try {
										imageView.setImageBitmap(bitmap);
									} catch(Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
				}

				linearLayout.addView(labelText);
				linearLayout.addView(valueText);
				linearLayout.addView(imageView);

				v.addView(linearLayout);
				// Each row ends with its own divider, standing in for the list divider turned off
				// in buildMultiStepHeader.
				v.addView(createDivider(LinearLayout.VERTICAL));
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			return v;
		}

	}
}
