/*
 * Builds and runs a full-screen popup for one campaign item. The popup is either an image with a
 * bottom bar (a "stop today" checkbox, an action button and a close button) or a web page with
 * back and forward arrows, the checkbox and a close button. The constructor copies the item's
 * fields and loads the bitmaps and button backgrounds; getRootView then builds the layout for the
 * notice type and hides controls the item does not use. A click on the image or the action button
 * runs handleLinkClick after a short delay, which opens a referral URL or a deeplink. Close hands
 * the shared PopupManager queue to its next campaign or clears it. recordImpression runs once the
 * content is shown and writes tracking plus per-notice history with date, hour and session counts.
 */
package com.igaworks.liveops.livepopup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.core.AdbrixConfig;
import com.igaworks.core.AdIdProvider;
import com.igaworks.core.adid.IdCallback;
import com.igaworks.core.adid.IdInfo;
import com.igaworks.dao.tracking.TrackingDao;
import com.igaworks.liveops.dao.LiveOpsPreferences;
import com.igaworks.liveops.dao.PopupHistoryDao;
import com.igaworks.liveops.model.ContentItem;
import com.igaworks.liveops.model.ItemDetail;
import com.igaworks.liveops.network.LiveOpsConfig;
import com.igaworks.liveops.network.PopupTrackingHttpManager;
import com.igaworks.liveops.pushservice.PushServiceImpl;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.liveops.utils.LiveOpsUtils;
import com.igaworks.liveops.utils.LocalizedStrings;
import com.igaworks.util.BitmapUtil;
import com.igaworks.util.image.ImageCacheManager;
import com.igaworks.util.image.ImageViewTarget;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields set in the constructor describe the item and do not change afterwards. The view fields
 * are filled by whichever create*Layout method getRootView calls, so the views that belong to the
 * other layout type stay null.
 */
public class LivePopupView {

    // State_normal, State_pressed button resources
    protected Bitmap btnNormalBitmap;
    /**
     * Both bitmaps feed two StateListDrawables in loadResources, one for the action button and one
     * for the close button.
     */
    protected Bitmap btnPressedBitmap;

    // Layout variables
    protected FrameLayout rootLayout;
    protected LinearLayout bodyLayout;

    /**
     * Arrow icons for the web layout. onPageFinished swaps between the normal and disabled bitmap
     * according to whether the WebView can go back or forward.
     */
    private Bitmap backNormalBitmap = null;
    private Bitmap backDisabledBitmap = null;
    private Bitmap forwardNormalBitmap = null;
    private Bitmap forwardDisabledBitmap = null;

    //이미지 view
    protected LinearLayout imageContainer;
    protected ImageView imageView;

    /**
     * Static, so it is one field for the whole class rather than one per instance. The back and
     * forward listeners and the WebView client read this field, not a view owned by the instance.
     */
    public static WebView webView;
    protected Button closeButton;
    protected ImageView backButton;
    protected ImageView forwardButton;

    /**
     * Both drawables are built in loadResources from the same pressed and normal bitmaps and
     * assigned in the layout builders.
     */
    private StateListDrawable actionButtonBackground;
    private StateListDrawable closeButtonBackground;

    /**
     * Set from imageSource at the start of createImageLayout. The load callbacks read it for their
     * failure log.
     */
    private String imageUrl;

    protected CustomCheckBox stopTodayCheckBox;
    protected TextView stopTodayText;
    protected Button actionButton;

    private Activity activity;
    private LiveOpsUtils.CommonProgressDialog progressDialog;
    private int placementType;
    
	/**
	 * 0 builds the image layout, 1 builds the web layout, and any other value makes getRootView
	 * release resources and return null.
	 */
	private int noticeType;
	private String webUrl;
	private String imageSource;
	private String buttonText;
	/**
	 * 0 means no link, so getRootView hides the action button. 1 opens a referral URL and 2 opens
	 * a deeplink, both in handleLinkClick.
	 */
	private int linkType;
	private String linkUrl;
	private String deeplinkJson;
	private String deeplinkUrl;
	private boolean stopTodayEnabled;
	private String campaignKey;
	private String spaceId;
	private String noticeId;
	private StringResultListener deeplinkCallback;
	/**
	 * Static and replaced with a new PopupTrackingHttpManager on every loadResources call, so
	 * every constructor call swaps it. handleLinkClick uses it to report deeplink clicks.
	 */
	private static PopupTrackingHttpManager tracker;
	/**
	 * Set at the end of loadResources from LiveOpsUtils.getDialogTheme and passed to the progress
	 * dialog in showProgress.
	 */
	private int progressTheme = 0;
	
	
	/**
	 * Language code of the default locale. The layout builders use it to pick text size 32 for
	 * codes containing "ko" and 28 otherwise.
	 */
	private String language = "";
	/**
	 * contentItem must not be null, and its button text must not be null because equals is called
	 * on it and getRootView later calls isEmpty on the stored value.
	 */
	public LivePopupView(Activity activity, int placementType, String spaceKey, ContentItem contentItem, StringResultListener cb){
        this.activity = activity;
        this.placementType = placementType;
        this.noticeType = contentItem.getNoticeViewType();
        this.imageSource = contentItem.getImageUrl();
        this.webUrl = contentItem.getWebPageUrl();
        
        // The default button label "바로가기" and an empty label are replaced by the localized default in createImageLayout.
        this.buttonText = contentItem.getButtonText();
        if(contentItem.getButtonText().equals("바로가기")){
        	this.buttonText = "";
        }
        
        this.linkType = contentItem.getNoticeLinkType();
        this.linkUrl = contentItem.getLinkUrl();
        // handleLinkClick reads the deeplink JSON and deeplink URL for link type 2.
        this.deeplinkJson = contentItem.getDeepLink();
        this.deeplinkUrl = contentItem.getDeepLinkUrl();
        this.stopTodayEnabled = contentItem.isStopTodayOption();
        this.campaignKey = contentItem.getCk();
        this.spaceId = spaceKey;
        this.noticeId = contentItem.getId();
        this.deeplinkCallback = cb;
        // Must run before any layout is built, because the layouts use the bitmaps and state lists
        // and showProgress uses progressTheme.
        loadResources();
        prepareExtras();
        
        // Read only by the layout builders, which run later from getRootView, so it is ready in
        // time even though it is assigned last.
        language = Locale.getDefault().getLanguage();
        
    }
	
	 /**
	  * Returns null only for an unknown notice type. An exception while building is printed and
	  * the root is returned as far as it was filled. The stop-today and link-type checks run after
	  * the layout exists, so they act on the views the layout just created.
	  */
	 public View getRootView(){

	        rootLayout = new FrameLayout(getActivity());
	        
	        try{
	        
	        	
	        	// Maps noticeType 0 to "Image" and 1 to "Web", and any other value to "Error", for
	        	// the debug log.
	        	LiveOpsLogger.logMessage( getActivity(), "LiveOps", String.format("NoticeType: %s", (noticeType == 0) ? "Image" : (noticeType == 1) ? "Web" : "Error"), LiveOpsLogger.LEVEL_DEBUG, true);	

	        	// Web impressions are recorded as soon as the layout is built. Image impressions
	        	// wait in createImageLayout until the bitmap has been decoded and shown.
	        	if(noticeType == 1){
					rootLayout.addView(createWebLayout());                //웹 화면
					
					recordImpression(getActivity(), campaignKey,spaceId,noticeId);
				}else if(noticeType == 0){
					rootLayout.addView(createImageLayout());
				}else{
					PopupManager.releaseResources();
					return null;
				}   

				LiveOpsLogger.logMessage( getActivity(), "LiveOps", String.format("stopTodayOption: %s", stopTodayEnabled), LiveOpsLogger.LEVEL_INFO, true);
				   	
					// INVISIBLE rather than GONE keeps the space of the checkbox and label, so the
					// other buttons in the bar do not shift.
					if(!this.stopTodayEnabled){
						
						if (this.stopTodayCheckBox != null) {
							this.stopTodayCheckBox.setVisibility(View.INVISIBLE);
						}

						if (this.stopTodayText != null) {
							this.stopTodayText.setVisibility(View.INVISIBLE);
						}
				    }
				
		        // buttonText is non-null here because the constructor stores either the item's
		        // text or "", so isEmpty is safe.
		        LiveOpsLogger.logMessage( getActivity(), "LiveOps", String.format("Button text: %s", (buttonText.isEmpty()) ? "Empty" : buttonText), LiveOpsLogger.LEVEL_DEBUG, true);	
				LiveOpsLogger.logMessage( getActivity(), "LiveOps", String.format("noticeLinkType: %s", (linkType == 0)? "링크없음" : (linkType == 1) ? "URL" : "deeplink"), LiveOpsLogger.LEVEL_INFO, true);
					
		      
					// The web layout never creates actionButton, so the null check covers web
					// popups with link type 0.
					if(linkType == 0){
						if(this.actionButton != null) {
							this.actionButton.setVisibility(View.INVISIBLE);
						}
					}
	        }catch(Exception ex){
		    	ex.printStackTrace();
	        }
	        
			
	        return rootLayout;
	            
	}
	 
	/**
	 * Shared by imageContainer and actionButton. It tells popupListener about the click, then
	 * opens the link 400 ms later. It does not close the popup itself.
	 */
	private View.OnClickListener linkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			
        	try{
            // Posting to the main looper delays onPopupClicked until after the current click has
            // been handled, instead of calling it inside onClick.
            if (PopupManager.popupListener != null && activity != null){
    		       Handler handler = new Handler(activity.getMainLooper());
                   try{
                       handler.post(new Runnable(){
                           @Override
                           public void run(){
                           	PopupManager.popupListener.onPopupClicked();
                           }
                           });
                   }catch(Exception we){
                       we.printStackTrace();
                   }
    		  }
            
            if(activity == null){
            		Log.e("LiveOps", "LiveOps Popup Activity is null");
            }else{
            		// Both posts go to the same main looper and this one is delayed 400 ms, so
            		// onPopupClicked runs before handleLinkClick.
            		new Handler(activity.getMainLooper()).postDelayed(new Runnable(){  
            			@Override
            			public void run(){

            				handleLinkClick();  
            			}
            		}, 400);
            }
        	}catch(Exception ex){
		    	ex.printStackTrace();
		    	Log.e("LiveOps", "error: " + ex.getMessage().toString());
		    	// On any failure the notice is marked as converted, so a later referral URL for it
		    	// carries doConversion=false.
		    	PopupHistoryDao.getInstance(getActivity()).updateDoConversionTrue(LivePopupView.this.spaceId, LivePopupView.this.noticeId);
	        }
        }
    };
    
    /**
     * Release and progress hiding come first. The listener then either shows the head of
     * PopupManager.campaignList or, when the queue is empty, clears the shared state and dismisses
     * the current popup, and last it posts onPopupClosed.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	
        	try{
        		PopupManager.releaseResources();       
                LivePopupView.this.hideProgress();  
        		
                if(PopupManager.campaignList != null && PopupManager.campaignList.size() > 0){
                	
        			// Takes the head and removes it, so queued campaigns are shown in list order.
        			// With three queued, three closes show them one by one and the fourth close
        			// empties the state.
        			ContentItem campaign = PopupManager.campaignList.get(0);
    				PopupManager.campaignList.remove(0);

    				PopupManager.showPopup(PopupManager.activity, PopupManager.placementType, PopupManager.spaceKey, campaign, PopupManager.callback);
    				
        		}else{
        			
        			// Clearing the campaign, activity and list together means the next popup
        			// request finds no leftover queue.
        			PopupManager.currentCampaign = null;
            		PopupManager.activity = null;
            		PopupManager.campaignList = null;
    				
    				if(PopupManager.currentPopup != null)
    					PopupManager.currentPopup.dismiss();
    				
    				PopupManager.currentPopup = null;
        		}
                
        		
            // Posted after the queue handling, so onPopupClosed runs after the next popup has been
            // requested or the last one dismissed.
            if (PopupManager.popupListener != null && activity != null){
        		       Handler handler = new Handler(activity.getMainLooper());
                       try{
                           handler.post(new Runnable(){
                               @Override
                               public void run(){
                              	PopupManager.popupListener.onPopupClosed();
                               }
                               });
                       }catch(Exception we){
                           we.printStackTrace();
                       }
        		  }
        	
        	}catch(Exception ex){
        		ex.printStackTrace();
        	}
        }
    };
	
    
    // 이전 화면 button Click Listener (Web Popup only)
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	try{
        		// canGoBack keeps a tap on the arrow from doing anything when there is no earlier
        		// page in the history.
        		if(webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
        	}catch(Exception ex){
        		ex.printStackTrace();
        	}
        }
    };

  //다음 화면 button Click Listener (Web Popup only)
    private View.OnClickListener forwardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	try{
        		
        		// Same guard for the forward history. A tap with nothing ahead does nothing.
        		if(webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
        	}catch(Exception ex){
        		ex.printStackTrace();
        	}
        }
    };
    
//WebView client class
    private class LivePopupWebViewClient extends WebViewClient{

        /**
         * Returning false lets the WebView load every link inside the popup itself rather than
         * handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url){
            // Runs after each page load, including back and forward moves, so the arrow icons
            // follow the current history state.
            super.onPageFinished(view, url);
            try{
		        if(webView != null) { 
                	if(webView.canGoBack()){
		                if(backButton != null){
		                	backButton.setImageBitmap(backNormalBitmap);
		                }
		            }else{
		                if(backButton != null){
		                	backButton.setImageBitmap(backDisabledBitmap);
		                }
		            }
                
                	if(webView.canGoForward()){
		                if(forwardButton != null){
		                	forwardButton.setImageBitmap(forwardNormalBitmap);
		                }
		            }else{
		                if(forwardButton != null){
		                	forwardButton.setImageBitmap(forwardDisabledBitmap);
		                }
		            }
		        }else{
		        	// With no WebView both arrows show their disabled icons.
		        	if(backButton != null){
		                backButton.setImageBitmap(backDisabledBitmap);
		            }
		            if(forwardButton != null){
		                forwardButton.setImageBitmap(forwardDisabledBitmap);
		            }
		        }
            }catch(Exception ex){
            	ex.printStackTrace();
            }
        }

    }


	/**
	 * Creates the click tracker, loads the localized strings, the six asset bitmaps and the two
	 * button state lists. Any exception is logged and leaves later fields null.
	 */
	private void loadResources(){

			
	        try{
	            tracker = new PopupTrackingHttpManager();

	            // The layouts read "not_show_today_anymore", "Land_btn_text" and "close_btn_text"
	            // from LocalizedStrings, so the strings are loaded here first.
	            LocalizedStrings.getInstance(getActivity()).loadStrings();

	            backNormalBitmap = LiveOpsUtils.loadAssetBitmap(getActivity(), "ic_arrow_left_normal.png");
	            backDisabledBitmap = LiveOpsUtils.loadAssetBitmap(getActivity(), "ic_arrow_left_disabled.png");
	            forwardNormalBitmap = LiveOpsUtils.loadAssetBitmap(getActivity(), "ic_arrow_right_normal.png");
	            forwardDisabledBitmap = LiveOpsUtils.loadAssetBitmap(getActivity(), "ic_arrow_right_disabled.png");

	            btnNormalBitmap = LiveOpsUtils.loadAssetBitmap(getActivity(), "btn_long_normal.png");
	            btnPressedBitmap = LiveOpsUtils.loadAssetBitmap(getActivity(), "btn_long_pressed.png");

	           

	            // The pressed entry is added before the empty state set. StateListDrawable uses
	            // the first entry that matches, and an empty set matches any state, so in reverse
	            // order the pressed bitmap would never show.
	            this.actionButtonBackground = new StateListDrawable();
	            this.actionButtonBackground.addState(new int[]{ android.R.attr.state_pressed }, new BitmapDrawable(getActivity().getResources(), btnPressedBitmap));
	            this.actionButtonBackground.addState(new int[]{}, new BitmapDrawable(getActivity().getResources(), btnNormalBitmap));

	            // A second StateListDrawable built from the same bitmaps, so the action and close
	            // buttons each hold their own drawable instance.
	            this.closeButtonBackground = new StateListDrawable();
	            this.closeButtonBackground.addState(new int[]{ android.R.attr.state_pressed }, new BitmapDrawable(getActivity().getResources(), btnPressedBitmap));
	            this.closeButtonBackground.addState(new int[]{}, new BitmapDrawable(getActivity().getResources(), btnNormalBitmap));
	        }catch(Exception e){
	        	Log.e("LiveOps", "Create live dialog error: " + e.getMessage().toString());
	        }

 
			// Outside the try, so the progress theme is set even when the bitmap loading above
			// fails.
			progressTheme = LiveOpsUtils.getDialogTheme(getActivity());        
	    }
	 
	 
	 /**
	  * Returns the layout right away while the image loads in the background. The load callback
	  * fills imageView, records the impression and hides the progress dialog. Returns null if
	  * building the views throws.
	  */
	 private View createImageLayout(){
	    	
		 
		 
			FrameLayout popupLayout = null;
	        try{
	        	
	        	// The dialog stays up until a load callback or the catch block below hides it.
	        	showProgress("Loading image", true); 
                  
	        	
	            this.imageUrl = this.imageSource;

	            popupLayout = new FrameLayout(getActivity());
	            popupLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

	            LinearLayout mainPanel = new LinearLayout(getActivity());
	            mainPanel.setOrientation(LinearLayout.VERTICAL);
	            mainPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

	            ScrollView scroll = new ScrollView(getActivity());
	            // Height 0 with weight 1 gives the scroll view all the height left above the
	            // 80-unit button bar.
	            scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	            // fillViewport stretches imageContainer to the visible height, so a short image
	            // still leaves the whole area clickable.
	            scroll.setFillViewport(true);

	            imageContainer = new LinearLayout(getActivity());
	            imageContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	            // The whole container, not only the image, opens the link.
	            imageContainer.setOnClickListener(this.linkClickListener);

	            imageView = new ImageView(getActivity());
	            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	            imageView.setLayoutParams(imageParams);
	           

	            
                // Load through the image cache when possible, otherwise download on a worker thread
                if( LiveOpsUtils.isImageCacheAvailable(getActivity()))
                {

			          // Loads through the cache named "imagecache". onBitmapReady receives the
			          // decoded bitmap or null on failure.
			          PopupManager.getImageCache(getActivity()).loadImage(this.imageUrl, null, null, null, new ImageViewTarget(this.imageUrl, null, ImageCacheManager.getInstance().getCache("imagecache"), null) {

				           @Override
				           public void onBitmapReady(Bitmap viewBitmap)
				           {
				              // On failure no impression is recorded. Resources are released and
				              // the next queued campaign, if any, is shown instead of this one.
				              if (viewBitmap == null) {
								Log.e("LiveOps", "Fail to download image, url = " + LivePopupView.this.imageUrl);
								PopupManager.releaseResources();         
			                	
		                		if(PopupManager.campaignList != null && PopupManager.campaignList.size() > 0){
				                	
				        			ContentItem campaign = PopupManager.campaignList.get(0);
				    				PopupManager.campaignList.remove(0);

				    				PopupManager.showPopup(PopupManager.activity, PopupManager.placementType, PopupManager.spaceKey, campaign, PopupManager.callback);
				        		}
		                		LivePopupView.this.hideProgress();
					
					   }else{
								int width = viewBitmap.getWidth();
		                        int height = viewBitmap.getHeight();

		                        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		                        Display display = wm.getDefaultDisplay();
		                        DisplayMetrics metrics = new DisplayMetrics();
		                        display.getMetrics(metrics);

		                        // Scales the image to the full screen width and keeps its aspect
		                        // ratio. Example: a 720x1280 image on a 1080-pixel-wide screen
		                        // gives 1280*1080/720 = 1920 pixels of height. The multiplication
		                        // comes first so integer division does not lose the ratio.
		                        int new_width = metrics.widthPixels;
		                        int new_height = ((height * new_width) / width);

		                       Bitmap image = Bitmap.createScaledBitmap(viewBitmap,new_width,new_height,true);

		                       imageView.setImageBitmap(image);
	
					
		                        // WRAP_CONTENT height lets the scaled image be taller than the
		                        // screen, and the ScrollView then scrolls it.
		                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					                imageView.setLayoutParams(imageParams);
					                imageView.setAdjustViewBounds(true);
					                imageView.postInvalidate();
					 
					                // Called only after the bitmap is in the view, so a failed
					                // download is never counted as shown.
					                recordImpression(LivePopupView.this.getActivity(), LivePopupView.this.campaignKey, LivePopupView.this.spaceId, LivePopupView.this.noticeId);
					  
					                LivePopupView.this.hideProgress();
					   			}
				      }
			});
				   
		}else
		       {
				        // Used when the cache is not available. The download runs on a new thread
				        // because it is network work.
				        new Thread(new Runnable()
				        {
				        	@Override
				        	public void run()
				            {
				            	final Bitmap bitmap = LiveOpsUtils.downloadBitmap(LivePopupView.this.imageUrl);
	
				                // The result is posted to the main looper, because the views below
				                // may only be changed on the UI thread.
				                new Handler(LivePopupView.this.getActivity().getMainLooper()).post(new Runnable()
				                {
				                	@Override
				                	public void run()
				                    {
				                		// The failure branch matches the cache path: log, release,
				                		// show the next queued campaign if any, then hide the
				                		// progress dialog.
				                		if (bitmap == null) {
											Log.e("LiveOps", "Fail to download image, url = " + LivePopupView.this.imageUrl);
											PopupManager.releaseResources();         
							                	
				                    		if(PopupManager.campaignList != null && PopupManager.campaignList.size() > 0){
									                	
									        			ContentItem campaign = PopupManager.campaignList.get(0);
									    				PopupManager.campaignList.remove(0);
	
									    				PopupManager.showPopup(PopupManager.activity, PopupManager.placementType, PopupManager.spaceKey, campaign, PopupManager.callback);
									        		}
										    LivePopupView.this.hideProgress();
					      
						   } else{
							                   int width = bitmap.getWidth();
							                   int height = bitmap.getHeight();

							                    WindowManager wm = (WindowManager) LivePopupView.this.getActivity().getSystemService(Context.WINDOW_SERVICE);
							                    Display display = wm.getDefaultDisplay();
							                    DisplayMetrics metrics = new DisplayMetrics();
							                    display.getMetrics(metrics);
	
							                   int new_width = metrics.widthPixels;
							                   // Same width-fit scaling as the cache path. For
							                   // example 600x400 on 1440 pixels gives 400*1440/600
							                   // = 960.
							                   int new_height = height * new_width / width;
	
									                    Bitmap image = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
									                    
									                    LivePopupView.this.imageView.setImageBitmap(image);



									                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									                    LivePopupView.this.imageView.setLayoutParams(imageParams);
									                    LivePopupView.this.imageView.setAdjustViewBounds(true);
									                    LivePopupView.this.imageView.postInvalidate();
									         

									                    LivePopupView.this.recordImpression(LivePopupView.this.getActivity(), LivePopupView.this.campaignKey, LivePopupView.this.spaceId, LivePopupView.this.noticeId);
									                    LivePopupView.this.hideProgress();
									}
				                    }
				                 });
				                }
				              }).start();
				            }
				                   
		        // Layout for buttons
		        LinearLayout buttonLayout = new LinearLayout(getActivity());
		        // The bottom bar is 80 units high after PopupUtils.scaleDimension. Its children
		        // below are 60 and 63 units, centered vertically.
		        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PopupUtils.scaleDimension(getActivity(), 80, true)));
		        buttonLayout.setBackgroundColor(Color.parseColor("#262626"));
		        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		        // CheckBox Layout
		        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(PopupUtils.scaleDimension(getActivity(), 60, true), PopupUtils.scaleDimension(getActivity(), 60, true));
		        checkBoxParams.gravity = Gravity.CENTER_VERTICAL;
		        checkBoxParams.leftMargin = PopupUtils.scaleDimension(getActivity(), 20, true);
		        
		        stopTodayCheckBox = new CustomCheckBox(getActivity());
		        stopTodayCheckBox.setLayoutParams(checkBoxParams);
		        stopTodayCheckBox.setScaleType(ImageView.ScaleType.FIT_XY);

		        // Width 0 with weight 1 lets the label fill the space between the checkbox and the
		        // action button.
		        LinearLayout.LayoutParams stopTodayTextParams  = new LinearLayout.LayoutParams(0,PopupUtils.scaleDimension(getActivity(), 60, true), 1);
		        stopTodayTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		        stopTodayTextParams.leftMargin = PopupUtils.scaleDimension(getActivity(), 12, true);
		            
		        stopTodayText = new TextView(getActivity());
		        stopTodayText.setLayoutParams(stopTodayTextParams);
		        // Korean text gets size 32 and other languages 28, both through
		        // PopupUtils.scaleOffset in pixel units.
		        if (language.contains("ko")) {
		        	stopTodayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupUtils.scaleOffset(getActivity(), 32, false));
				}else{
					stopTodayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupUtils.scaleOffset(getActivity(), 28, false));
				}
		        
		        stopTodayText.setTypeface(Typeface.DEFAULT);
		        stopTodayText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		        stopTodayText.setTextColor(Color.WHITE);

		        stopTodayText.setText(LocalizedStrings.getInstance(getActivity()).getString("not_show_today_anymore"));

		        stopTodayText.setPadding(0, 0, 0, 0);

		        actionButton = new Button(getActivity());
		        LinearLayout.LayoutParams actionButtonParams = new LinearLayout.LayoutParams(PopupUtils.scaleDimension(getActivity(), 192, true), PopupUtils.scaleDimension(getActivity(), 63, true));
		        actionButtonParams.gravity = Gravity.CENTER_VERTICAL;
		        actionButton.setLayoutParams(actionButtonParams);
		        actionButton.setGravity(android.view.Gravity.CENTER);
		        actionButton.setBackgroundDrawable(this.actionButtonBackground);
		        
		        // An empty text, which includes the constructor's replacement of the default
		        // label, falls back to the localized "Land_btn_text".
		        if(!buttonText.isEmpty()){
		        	actionButton.setText(buttonText);
		        }else{
		        	actionButton.setText(LocalizedStrings.getInstance(getActivity()).getString("Land_btn_text"));
		        }
		        
		        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupUtils.scaleOffset(getActivity(), 28, false));
		        actionButton.setTextColor(Color.WHITE);
		        actionButton.setPadding(0, 0, 0, 0);
		        actionButton.setOnClickListener(this.linkClickListener);

		        this.closeButton = new Button(getActivity());
		        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(PopupUtils.scaleDimension(getActivity(), 122, true), PopupUtils.scaleDimension(getActivity(), 63, true));
		        closeButtonParams.gravity = Gravity.CENTER_VERTICAL;
		        closeButtonParams.rightMargin = PopupUtils.scaleDimension(getActivity(), 20, true);
		        closeButtonParams.leftMargin = PopupUtils.scaleDimension(getActivity(), 14, true);
		        this.closeButton.setLayoutParams(closeButtonParams);
		        this.closeButton.setGravity(android.view.Gravity.CENTER);
		        this.closeButton.setBackgroundDrawable(this.closeButtonBackground);
		        this.closeButton.setText(LocalizedStrings.getInstance(getActivity()).getString("close_btn_text"));
		        this.closeButton.setTextColor(Color.WHITE);
		        if (language.contains("ko")) {
		        	this.closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupUtils.scaleOffset(getActivity(), 32, false));
				}else{
					this.closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupUtils.scaleOffset(getActivity(), 28, false));
				}
		        this.closeButton.setPadding(0, 0, 0, 0);
		        this.closeButton.setOnClickListener(this.closeClickListener);

 
		        // Left-to-right order in the bar: checkbox, label, action button, close button.
		        buttonLayout.addView(stopTodayCheckBox);
		        buttonLayout.addView(stopTodayText);
		        buttonLayout.addView(actionButton);
		        buttonLayout.addView(this.closeButton);

		       

		        // Builds the tree from the inside out: image in container, container in scroll,
		        // scroll and bar in the vertical panel, panel in the frame.
		        imageContainer.addView(imageView);
				scroll.addView(imageContainer);

		        mainPanel.addView(scroll);
		        mainPanel.addView(buttonLayout);
		        popupLayout.addView(mainPanel);

	        }catch(Exception ex){
	        	// The image's callbacks hide the progress once it has loaded or failed.
	        	LivePopupView.this.hideProgress();
	            Log.e("LiveOps", "Live Popup Layout Error: " + ex.getMessage().toString());
	            return null;
	        }
	        
	        return popupLayout;
	    }
	 
	 /**
	  * Empty. The constructor calls it after loadResources.
	  */
	 private void prepareExtras() {
	    }
	 
	 
	 /**
	  * Builds the web popup and starts loading webUrl. The finally block hides any progress dialog
	  * whether building succeeds or fails. Returns null on an exception.
	  */
	 private View createWebLayout(){
	    	
		 FrameLayout popupLayout = null;
	        try{
	            popupLayout = new FrameLayout(getActivity());
	            popupLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

	            LinearLayout mainPanel = new LinearLayout(getActivity());
	            mainPanel.setOrientation(LinearLayout.VERTICAL );
	            mainPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	         
	            LinearLayout bodyLayout = new LinearLayout(getActivity());
	            bodyLayout.setBackgroundColor(Color.TRANSPARENT);
	            bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

	            webView = new WebView(getActivity());
	            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	            webView.setVerticalScrollBarEnabled(false);
	            webView.setHorizontalScrollBarEnabled(false);
	            webView.setBackgroundColor(Color.WHITE);
	            // JavaScript is enabled, so scripts on the loaded page run inside the popup.
	            webView.getSettings().setJavaScriptEnabled(true);
	    		webView.setWebChromeClient(new WebChromeClient() {
	    			@Override
	    			public void onProgressChanged(
	    					android.webkit.WebView view, int newProgress) {
	    				 // The WebChromeClient reports 0 to 100 and Activity.setProgress expects 0
	    				 // to 10000, so 50 percent becomes 5000.
	    				 LivePopupView.this.activity.setProgress(newProgress * 100);
	    			}
	    		});
	            
	            // The client is set before loadUrl, so the first page's onPageFinished already
	            // updates the arrow icons.
	            webView.setWebViewClient(new LivePopupWebViewClient());
	            webView.loadUrl(this.webUrl);

	            LinearLayout buttonLayout = new LinearLayout(getActivity());
	            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PopupUtils.scaleDimension(getActivity(), 80, true)));
	            buttonLayout.setBackgroundColor(Color.parseColor("#262626"));
	            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

	            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(PopupUtils.scaleDimension(getActivity(), 60, true),PopupUtils.scaleDimension(getActivity(), 60, true));
	            buttonParams.gravity = Gravity.CENTER_VERTICAL;
	            buttonParams.leftMargin = PopupUtils.scaleDimension(getActivity(), 10, true);
	            backButton = new ImageView(getActivity());
	            // Both arrows start with disabled icons until the first page has finished.
	            backButton.setImageBitmap(backDisabledBitmap);
	            backButton.setLayoutParams(buttonParams);
	            backButton.setScaleType(ImageView.ScaleType.FIT_XY);
	            backButton.setOnClickListener(backClickListener);

	            LinearLayout.LayoutParams forwardButtonParams = new LinearLayout.LayoutParams(PopupUtils.scaleDimension(getActivity(), 60, true),
	            		PopupUtils.scaleDimension(getActivity(), 60, true));
	            forwardButtonParams.gravity = Gravity.CENTER_VERTICAL;
	            forwardButtonParams.leftMargin = PopupUtils.scaleDimension(getActivity(), 20, true);
	            forwardButton = new ImageView(getActivity());
	            forwardButton.setImageBitmap(forwardDisabledBitmap);
	            forwardButton.setLayoutParams(forwardButtonParams);
	            forwardButton.setScaleType(ImageView.ScaleType.FIT_XY);
	            forwardButton.setOnClickListener(forwardClickListener);

	            // An empty view with weight 1 pushes the checkbox, the label and the close button
	            // to the right end of the bar.
	            View separator = new View(getActivity());
	            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
	            separator.setLayoutParams(separatorParams);

	            
	             LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(PopupUtils.scaleDimension(getActivity(), 60, true), PopupUtils.scaleDimension(this.getActivity(), 60, true));
		        		
	            checkBoxParams.gravity = Gravity.CENTER_VERTICAL;

	            stopTodayCheckBox = new CustomCheckBox(getActivity());
	            stopTodayCheckBox.setLayoutParams(checkBoxParams);
	            stopTodayCheckBox.setScaleType(ImageView.ScaleType.FIT_XY);

	            // Unlike the image layout, the label here wraps its text. The right margin keeps
	            // it apart from the close button.
	            LinearLayout.LayoutParams stopTodayTextParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,PopupUtils.scaleDimension(getActivity(), 60, true));
	            
	            stopTodayTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	            stopTodayTextParams.leftMargin = PopupUtils.scaleDimension(getActivity(), 12, true);
	            stopTodayTextParams.rightMargin = PopupUtils.scaleDimension(getActivity(), 30, true);
	            stopTodayText = new TextView(getActivity());
	            stopTodayText.setLayoutParams(stopTodayTextParams);
	            
	            if (language.contains("ko")) {
		        	stopTodayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupUtils.scaleOffset(getActivity(), 32, false));
				}else{
					stopTodayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupUtils.scaleOffset(getActivity(), 28, false));
				}
	            
	            stopTodayText.setTypeface(Typeface.DEFAULT);
	            stopTodayText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	            stopTodayText.setTextColor(Color.WHITE);

	            stopTodayText.setText(LocalizedStrings.getInstance(getActivity()).getString("not_show_today_anymore"));
	              stopTodayText.setPadding(0, 0, 0, 0);


	            this.closeButton = new Button(getActivity());
	            LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(PopupUtils.scaleDimension(getActivity(), 122, true), PopupUtils.scaleDimension(getActivity(), 63, true));
	            closeButtonParams.gravity = Gravity.CENTER_VERTICAL;
	            closeButtonParams.rightMargin = PopupUtils.scaleDimension(getActivity(), 20, true);
	            this.closeButton.setLayoutParams(closeButtonParams);
	            this.closeButton.setGravity(android.view.Gravity.CENTER);
	            this.closeButton.setBackgroundDrawable(this.closeButtonBackground);
	            this.closeButton.setText(LocalizedStrings.getInstance(getActivity()).getString("close_btn_text"));
	            this.closeButton.setTextColor(Color.WHITE);
	            if (language.contains("ko")) {
		        	this.closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupUtils.scaleOffset(getActivity(), 32, false));
				}else{
					this.closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopupUtils.scaleOffset(getActivity(), 28, false));
				}
	            this.closeButton.setPadding(0, 0, 0, 0);
	            this.closeButton.setOnClickListener(this.closeClickListener);
	            	            
	            
	            // The WebView fills bodyLayout, which takes the height left above the button bar
	            // through weight 1.
	            bodyLayout.addView(webView);


	            buttonLayout.addView(backButton);
	            buttonLayout.addView(forwardButton);
	            buttonLayout.addView(separator);

	            buttonLayout.addView(stopTodayCheckBox);
	            buttonLayout.addView(stopTodayText);

	            buttonLayout.addView(this.closeButton);

	            mainPanel.addView(bodyLayout);
	            mainPanel.addView(buttonLayout);

	            popupLayout.addView(mainPanel);

	        }catch(Exception ex){
	            Log.e("LiveOps", "Live Popup Layout Error: " + ex.getMessage().toString());
	            return null;
	        }finally{
	        	 // Runs on success as well. This layout never shows a progress dialog itself, so
	        	 // it only dismisses a dialog that was already open.
	        	 LivePopupView.this.hideProgress();
	        }

	        return popupLayout;
	    }

    public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	
	/**
	 * Link type 1 opens a referral URL built from the app key, campaign key, advertising id and
	 * user id. Type 2 reports the click and opens the deeplink URL or hands the deeplink JSON to
	 * the callback. Any other type does nothing.
	 */
	private void handleLinkClick(){
		
		if(linkType == 1){//URL
		       		   
			   AdbrixConfig  adbrixConfig= AdbrixConfig.getInstance(getActivity());
			   
			   // The user id comes from the "persistantDemoForTracking" preferences. A missing id
			   // becomes "", so the usn parameter is empty.
			   SharedPreferences userPrefs = getActivity().getSharedPreferences("persistantDemoForTracking", Context.MODE_PRIVATE); 
			   String userId = userPrefs.getString("userId", null);
			   if(userId==null)userId="";
			   
			   boolean doConversion = false;
			   // doConversion is true when there is no history row or the row's conversion flag is
			   // not 1. After the first launch the flag is set, so later clicks send false.
			   ItemDetail itemDetail = PopupHistoryDao.getInstance(getActivity()).getPopupHistory(spaceId,noticeId);
			   
			   if(itemDetail == null) doConversion=true;
			   else if(itemDetail.getDoConversionTrue() != 1) doConversion=true;
			   
			   // A stored non-empty advertising id builds the URL right away. Otherwise the id is
			   // requested and the URL is built in the callback.
			   String adID = LiveOpsPreferences.getInstance().getAdid(getActivity());
			   if(!adID.equals("")){
				   String url = "";
				   // doConversion=true is sent only when there is no history row or its
				   // getDoConversionTrue() is not 1.
				   if( doConversion == true ){
						// Example query: ?ak=<app key>&ck=<campaign key>&agreement_key=<ad
						// id>&usn=<user id>&doConversion=true. Only usn goes through Uri.encode,
						// so a user id "a b" is sent as "a%20b".
						url = LiveOpsConfig.resolve(getActivity(), LiveOpsConfig.REFERRAL_LINK_URL) + "?ak="+adbrixConfig.getAppKey()+"&ck="+campaignKey+"&agreement_key="+adID+"&usn="+Uri.encode(userId)+"&doConversion=true";
					}else{
						url = LiveOpsConfig.resolve(getActivity(), LiveOpsConfig.REFERRAL_LINK_URL) + "?ak="+adbrixConfig.getAppKey()+"&ck="+campaignKey+"&agreement_key="+adID+"&usn="+Uri.encode(userId)+"&doConversion=false";
					}
				  
					  LiveOpsLogger.logMessage(getActivity(), "LiveOps", "LiveOps > popup landing url : " + url, LiveOpsLogger.LEVEL_DEBUG, true);
						 	
	            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            	// The history is marked converted before the launch, so the next click on this
	            	// notice sends doConversion=false even if the launch does not go through.
	            	PopupHistoryDao.getInstance(getActivity()).updateDoConversionTrue(spaceId, noticeId);
		           	getActivity().startActivity(i);
		           	this.onLinkOpened();
			   }else{
			 		
			 		AdIdProvider idProvider = AdIdProvider.getInstance(getActivity());
			 		// Copies kept for the anonymous callback, which runs after this method has
			 		// returned.
			 		boolean doConversionFinal = doConversion;
		           	final String userIdFinal = userId;
		           	idProvider.requestAdId(getActivity(), new IdCallback() {
		           		
		           		@Override
		           		public void onIdInfo(IdInfo idinfo) {
		           			
		           			
			           			// Without an id, only an error is logged. No URL is opened and the
			           			// history is not marked.
			           			if(idinfo != null){
			           				String url = "";
									if( doConversionFinal == true ){
										url = LiveOpsConfig.resolve(getActivity(), LiveOpsConfig.REFERRAL_LINK_URL) + "?ak="+adbrixConfig.getAppKey()+"&ck="+campaignKey+"&agreement_key="+idinfo.getId()+"&usn="+Uri.encode( userIdFinal )+"&doConversion=true";
									}else{
										url = LiveOpsConfig.resolve(getActivity(), LiveOpsConfig.REFERRAL_LINK_URL) + "?ak="+adbrixConfig.getAppKey()+"&ck="+campaignKey+"&agreement_key="+idinfo.getId()+"&usn="+Uri.encode( userIdFinal )+"&doConversion=false";
									}
									
									LiveOpsLogger.logMessage(getActivity(), "LiveOps", "LiveOps > popup landing url : " + url, LiveOpsLogger.LEVEL_DEBUG, true);
									
				            		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				            		PopupHistoryDao.getInstance(getActivity()).updateDoConversionTrue(spaceId,noticeId);
					           		getActivity().startActivity(i);
					           		LivePopupView.this.onLinkOpened();
					           		
			           			}else{
			           				Log.e("LiveOps", "@trackPopupClick: google_ad_id is null");
			           			}
		           			}
		           		});
			   }
				   
				   
				   
			
		}else if (linkType == 2)
		{//딥링크
			
			// The click is reported before any link is tried, so it is counted even when no app
			// can open the deeplink.
			tracker.trackPopupClick(getActivity(),campaignKey,spaceId,noticeId); 

			try {
				// A non-empty deeplink URL takes priority over the deeplink JSON.
				if(deeplinkUrl != null && !deeplinkUrl.isEmpty()){  //URL
					
					LiveOpsLogger.logMessage(getActivity(), "LiveOps", "Deeplink URL: " +  deeplinkUrl, LiveOpsLogger.LEVEL_DEBUG, true);
					// http and https links are opened as a plain VIEW intent. Other schemes also
					// get CATEGORY_BROWSABLE, so only activities that accept browsable links can
					// match.
					if(deeplinkUrl.startsWith("http://") || deeplinkUrl.startsWith("https://")){
						try{ 
							Intent myIntent = new Intent(Intent.ACTION_VIEW);
							myIntent.setData(Uri.parse( deeplinkUrl ));
							getActivity().startActivity(myIntent);
							this.onLinkOpened();
						}catch(Exception ex){
							Log.e("LiveOps", "LiveOps Popup >> Deeplink URL: " + deeplinkUrl + " >> Error: " + ex.getMessage().toString());
						}
					}else{
						try{ 
							Intent deeplinkIntent = new Intent();
							deeplinkIntent.setAction(Intent.ACTION_VIEW);
							deeplinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							deeplinkIntent.setData(Uri.parse(deeplinkUrl));
							getActivity().startActivity(deeplinkIntent);
							this.onLinkOpened();
						}catch(Exception ex){
							Log.e("LiveOps", "LiveOps Popup >> Deeplink Shema: " + deeplinkUrl + " >> Error: " + ex.getMessage().toString());
						}
					} 
				}else{ 
					try{ 
						// If the string parses as JSON, the raw JSON goes to deeplinkCallback on
						// the main thread, and no activity is started and onLinkOpened is not
						// called. If parsing fails, the catch treats the string as a URI.
						JSONObject obj_DeeplinkDic = new JSONObject(this.deeplinkJson);
								
						LiveOpsLogger.logMessage(getActivity(), "LiveOps", "Deeplink JSON: " + deeplinkJson, LiveOpsLogger.LEVEL_DEBUG, true);
						
						if (deeplinkCallback != null && activity != null){
						       Handler handler = new Handler(activity.getMainLooper());
		                       try{
		                           handler.post(new Runnable(){
		                               @Override
		                               public void run(){                                 
		                            	 deeplinkCallback.onResult(deeplinkJson); 
		                               }
		                               });
		                       }catch(Exception we){
		                           we.printStackTrace();
		                       }
		                      
						}
						
					}catch(JSONException e) {
						// A string that is not JSON is opened as a browsable VIEW intent, the same
						// way as a non-http deeplink URL.
						Log.d("LiveOps", "Deeplink schema: " + this.deeplinkJson);
						try{ 
							Intent deeplinkIntent = new Intent();
							deeplinkIntent.setAction(Intent.ACTION_VIEW);
							deeplinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							deeplinkIntent.setData(Uri.parse(deeplinkJson));
							getActivity().startActivity(deeplinkIntent);
							this.onLinkOpened();
						}catch(Exception ex){
							Log.e("LiveOps", "IgawLiveOpsPushMessageLauncherActivity >> Deeplink Shema: " + deeplinkJson + " >> Error: " + ex.getMessage());
						}
					}
				}
			}catch(ActivityNotFoundException ex) {
				Log.e("LiveOps", "Deeplink URL: Wrong format! >> Error: " + ex.getMessage().toString());
				//update doConversion is true
            	PopupHistoryDao.getInstance(getActivity()).updateDoConversionTrue(spaceId,noticeId);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Empty. It is called after each successful startActivity in handleLinkClick.
	 */
	private void onLinkOpened() {
	  }
	
	/**
	 * Reads this notice's history, carries its date and hour lists forward or resets them, adds a
	 * tracking impression, then inserts or updates the history row. Any exception is printed and
	 * ends the method.
	 */
	private void recordImpression(Context context, final String campaignKey, final String spaceId,final String noticeId) {
		try{
			 Calendar today = Calendar.getInstance();
		        // With no context, the timestamp comes from LiveOpsUtils.getCreatedAt. Otherwise
		        // BitmapUtil.getCreatedAt(context) supplies it.
		        String createAtStr = (context != null)?BitmapUtil.getCreatedAt(context):LiveOpsUtils.getCreatedAt();
		        
	        ItemDetail history = PopupHistoryDao.getInstance(context).getPopupHistory(spaceId,noticeId);
	        
	        // Formatted with PopupManager.dateTimeFormat and appended below to both the date and
	        // the hour lists.
	        String todayStr = PopupManager.dateTimeFormat.format(today.getTime());
	      
	        JSONObject todayObj = new JSONObject();
	        JSONArray dateHistory = new JSONArray();
	        JSONArray hourHistory = new JSONArray();
	        
	        // firstTime is true when there is no history row or its getFirstTimeImpression() is not 1. It picks the
	        // log wording and is passed on to addImpression.
	        boolean firstTime = true;
	        
	        if(history == null){
	        	firstTime = true;
	        }else{
	        	
	        	if(history.getFirstTimeImpression() == 1){
	        		firstTime = false;
	        	}else{
	        		firstTime = true;
	        	}
	        
	        	// Only JSONException is caught here, which keeps the empty arrays. Any other
	        	// exception while reading the saved date reaches the outer catch, and then no
	        	// impression or history is written.
	        	try{
	        		String savedPopupShownDate = history.getLastTimeShown();
	        		Calendar prevDate = Calendar.getInstance();
	        		Date savedTime = LiveOpsUtils.parseDate(savedPopupShownDate);
	        		prevDate.setTime(savedTime);
	    
	        	
	        		int sameDay = 0; 
        	
	        		// Date history carries over only when the last shown date (getLastTimeShown) is the
	        		// same calendar day. Hour history carries over only when it is also the same
	        		// hour of day. Otherwise the arrays start empty and hold just the current time
	        		// after the appends below. Example: last shown at 10:15 and now 10:40 the same
	        		// day extends both; now 11:05 resets hour history to one entry; the next day
	        		// resets both.
	        		if(today.get(Calendar.YEAR) == prevDate.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == prevDate.get(Calendar.DAY_OF_YEAR)){         
        				sameDay = 1;
        			}
	         		    
        			if(sameDay == 1){								

        				// The stored history is a JSON object with the keys
        				// "popup_shown_date_history" and "popup_shown_hour_history", the same keys
        				// written below.
        				JSONObject jsonObj = new JSONObject(history.getTodayNoticeHistory());
        				dateHistory		= jsonObj.getJSONArray("popup_shown_date_history");
        				
        				int sameHour = 0;
        				if(today.get(Calendar.HOUR_OF_DAY) == prevDate.get(Calendar.HOUR_OF_DAY)){
    						sameHour = 1;
    					}
        				if(sameHour == 1){
        					
        					hourHistory		= jsonObj.getJSONArray("popup_shown_hour_history");
        				}
	            	
        			}
	        	}catch(JSONException je){  
	        		Log.e("LiveOps", "Fail to get popup impression history : " + je.getMessage().toString());
					je.printStackTrace();
	        	}
	        }
	        if(firstTime){
	            LiveOpsLogger.logMessage(context, "LiveOps", String.format("Add impression for Adbrix for the first time CK = %s, spaceId = %s, creatAt = %s", campaignKey, spaceId, createAtStr), LiveOpsLogger.LEVEL_INFO, true);
	        }else{
	            LiveOpsLogger.logMessage(context, "LiveOps", String.format("Add new impression for Adbrix CK = %s, spaceId = %s, creatAt = %s", campaignKey, spaceId, createAtStr), LiveOpsLogger.LEVEL_INFO, true);
	        }
	         
	        // The tracking impression is added before the history is written, with firstTime
	        // passed through.
	        TrackingDao.getInstance(context).addImpression(context, 0, 0, spaceId,createAtStr,campaignKey,firstTime);
	        try {
				// Appending the current time here means that after a reset each list holds exactly
				// one entry.
				dateHistory.put(todayStr);
				hourHistory.put(todayStr);
				
				todayObj.put("popup_shown_date_history", dateHistory);
				todayObj.put("popup_shown_hour_history", hourHistory);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

	        // The first impression inserts a row. Later ones update the same spaceId and noticeId
	        // row.
	        if(history == null){
	        	PopupHistoryDao.getInstance(context).insertPopupHistory(spaceId,noticeId,todayStr, todayObj.toString());
	        }else{
	        	int historySessionIndex = history.getPreviousSessionIndex();
	        	long historySessionStartTime = history.getPreviousStartSessionTime();
	        	
	        	// The notice count always goes up by one. The session count goes up by one only if
	        	// the stored session index and start time both equal PushServiceImpl's current
	        	// values, and otherwise it restarts at 1. Example: count 3 in the same session
	        	// becomes 4, and in a new session it becomes 1.
	        	if(historySessionIndex == PushServiceImpl.sessionIndex && historySessionStartTime == PushServiceImpl.sessionStartTime){
	        		PopupHistoryDao.getInstance(context).updatePopupHistory(spaceId,noticeId, history.getNoticeCount() + 1, todayStr, todayObj.toString(), history.getNoticeSessionCount() + 1);
	        	}else{
	        		PopupHistoryDao.getInstance(context).updatePopupHistory(spaceId,noticeId, history.getNoticeCount() + 1, todayStr, todayObj.toString(), 1);
	        	}
	        }
	        
	        LiveOpsLogger.logMessage(getActivity(), "LiveOps", "Update todayObj.toString(): " +  todayObj.toString(), LiveOpsLogger.LEVEL_INFO, true);

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Writes the show-today flag 0 only when the checkbox is checked, and nothing when it is
	 * unchecked. A layout must have been built first so stopTodayCheckBox exists.
	 */
	public void saveStopToday(){
	
	    if(this.stopTodayCheckBox.isChecked()){
	    	PopupHistoryDao.getInstance(getActivity()).updateShowTodayOnly(this.spaceId,this.noticeId,0);
	    }
	}
	
	public void showProgress(String message, boolean cancelable){
		try{

            // Hiding first keeps at most one dialog open, because this field only tracks the
            // latest one.
            hideProgress();
            // No dialog is shown for an activity that is finishing. Any exception here is ignored,
            // so the popup still appears without a progress dialog.
            if(!getActivity().isFinishing()){
                progressDialog = new LiveOpsUtils.CommonProgressDialog(getActivity(), progressTheme);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        }catch(Exception e){
        	
        }
		
	}
	
	/**
	 * Can be called repeatedly. The field is set to null after dismissing, so later calls do
	 * nothing, and exceptions from dismiss are ignored.
	 */
	private void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }
}
