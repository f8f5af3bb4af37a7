/*
 * Hosts an HTML5 game in a web view. onCreate reads config lines into InitParams, sets up the
 * splash, the pause overlay and the web view, then starts the SDK. After the optional splash
 * animation, initSdkGame initializes SuperH5SDK. A URL in the success result may replace the
 * configured game URL, and the chosen URL is then loaded. Init failures and page load errors open
 * dialogs that offer exit or retry. Most lifecycle, result and permission callbacks are forwarded
 * to the SDK, and the web view reports loads back through PageCallback.
 */
package com.ew.rich.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bbgamekr.srm.google.R;
import com.ew.rich.game.util.ActivityUtils;
import com.ew.rich.game.util.SplashAnimator;
import com.ew.rich.game.util.ActivityNavigator;
import com.ew.rich.game.util.ResultCallback;
import com.ew.rich.game.util.AppUtils;
import com.ew.rich.game.util.LogUtils;
import com.ew.rich.game.util.StringUtils;
import com.ew.rich.game.ui.BaseActivity;
import com.ew.rich.game.ui.GameWebView;
import com.lorneren.h5.open.SuperH5SDK;
import com.lorneren.h5.open.SuperH5WebViewCallback;
import com.lorneren.open.InitConfig;
import com.lorneren.open.InitListener;
import com.lorneren.open.InitResult;

public class GameActivity extends BaseActivity implements View.OnClickListener, GameWebView.PageCallback {

    private static final String TAG = LogUtils.makeLogTag("GameActivity");

    private InitParams params;
    private GameWebView webView;
   
    private View pauseView;
    private View splashBackground;

    /**
     * paused is set by onPauseGame and cleared by onResumeGame; pausedInBackground is set in
     * onStop when the app is found in the background.
     */
    private volatile boolean pausedInBackground;
    private volatile boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_normal);
        LogUtils.d(TAG,"GameVer: 103");
        ActivityUtils.setup(this);
        // The order matters: initWebView reads cache settings from params, and startSdk uses
        // splashBackground, which initSplash assigns.
        initParams();
        initViews();
        startSdk();
    }
    
	private void initParams() {
    	params = new InitParams(AppUtils.getConfigLines(this));
    	pausedInBackground = false;
    	paused = false;
	}

	private void initViews() {
		initSplash();
		initPauseView();
        initWebView();
	}

	private void initSplash() {
		splashBackground = findViewById(R.id.ew_game_splash_bg);
		ImageView splashImageView = findViewById(R.id.ew_game_splash_iv);
		// A resource id of 0 is taken to mean no splash image, and then the splash background is
		// hidden at once.
		int resId = AppUtils.getSplashResId(this);
		if (resId != 0) {
			splashImageView.setImageResource(resId);
			showView(splashBackground);
		} else {
			hideView(splashBackground, true);
		}
	}
	
	private void initPauseView() {
		pauseView = findViewById(R.id.ew_game_pause_view);
		pauseView.setOnClickListener(this);
		// The overlay starts hidden, and only a click on it, handled in onClick, resumes the game.
		paused = false;
		hideView(pauseView, true);
	}

    private void initWebView() {
        webView = findViewById(R.id.ew_game_webview);
        // Passes the cache flags from the config, the SDK's JavaScript bridge object and its
        // interface name, and this activity as the page callback.
        webView.configure(R.drawable.game_bg, params.isEnableCache(), params.isClearCache(), params.getMaxCacheSize(), AppUtils.getWebViewCachePath(this), AppUtils.isWebViewDebuggable(this), SuperH5SDK.getInstance().getJS2AndroidClient(),SuperH5SDK.JAVASCRIPT_INTERFACE, this);
    }

    private void startSdk() {
    	SuperH5SDK.getInstance().onCreate(this);
    	// This repeats the check in initSplash. With a splash, the game starts only from the
    	// animation's callback; without one, it starts right away.
    	if (AppUtils.getSplashResId(this) != 0) {
    		SplashAnimator.play(this, splashBackground, new ResultCallback<Void>() {

				@Override
				public void callback(Void object) {
					hideView(splashBackground, true);
					showGame();
				}
			});
    	} else {
    		hideView(splashBackground, true);
    		showGame();
    	}
    }

    private void showGame() {
    	// The main background is set only once the splash is gone.
    	findViewById(R.id.ew_game_main_bg).setBackgroundResource(R.drawable.game_bg);
    	initSdkGame();
    }
    
	private void initSdkGame() {
		// The retry button in showErrorDialog calls this again, so each retry builds a new config
		// and initializes the SDK again.
		InitConfig initConfig = new InitConfig(params.getAppId(), params.getSignKey(), params.getPacketId());
		showLoadingMessage(getString(R.string.app_init_loading));
		SuperH5SDK.getInstance().initSDK(this, initConfig, new InitListener() {

					@Override
					public void onSuccess(InitResult result) {
						handleInitResult(result);
					}

					@Override
					public void onFailed(String msg) {
						hideLoading();
						showErrorDialog(msg);
					}
				}, new SuperH5WebViewCallback() {

					@Override
					public void onLoadUrl(final String url) {
						// Posting runs loadUrl on the web view's thread, because WebView methods
						// must run on the UI thread whatever thread the SDK calls from.
						webView.post(new Runnable() {
							
							@Override
							public void run() {
								webView.loadUrl(url);
							}
						});
					}

					@Override
					public void onShowExitDialog() {
						showExitDialog();
					}

					@Override
					public void onReloadGame() {
						showRestartDialog();
					}

		            @Override
		            public void beforeLogin() { }
		        });
	}

	private void showWebView() {
	    showView(webView);
	}

    private void handleInitResult(InitResult result) {
    	// The SDK's URL replaces the configured GameUrl only when it is not empty. For example,
    	// with GameUrl=a and an empty H5 URL in the result, a is still used.
    	if (result != null && !StringUtils.isEmpty(result.getH5Url())) {
    		params.setGameUrl(result.getH5Url());
    	}
    	String url = AppUtils.buildGameUrl(this, params.getGameUrl());
    	// An empty built URL is treated as an init failure, and the user gets the same exit or
    	// retry dialog.
    	if (TextUtils.isEmpty(url)) {
    		showErrorDialog(getString(R.string.app_init_failed));
    	} else {
    		webView.loadUrl(url);
    	}
	}

	private void showErrorDialog(String msg) {
		showDialogWithButtons(msg, 
				getString(R.string.app_btn_exit), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exit();
					}
				}, 
				getString(R.string.app_btn_retry),  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Init restarts before the dialog is dismissed, and a new loading message
						// is shown.
						initSdkGame();
						dialog.dismiss();
					}
				});
	}
	
    private void onPauseGame() {
        paused = true;
        // The web view is made visible before it is paused.
        showWebView();
        webView.onPause();
    }

    private void onResumeGame() {
    	paused = false;
    	hideView(pauseView, true);
    	webView.onResume();
    }
    
	@Override
	public void onClick(View view) {
		// Only the pause overlay registers this listener in initPauseView, so the check keeps any
		// other view from resuming the game.
		if (view.equals(pauseView)) {
        	onResumeGame();
        }
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not finish the activity by itself; what
		// happens is left to the SDK, which can ask for showExitDialog.
		SuperH5SDK.getInstance().onBackPressed(this);
	}
    
    private void showExitDialog() {
        showDialogWithCancel(getString(R.string.app_exit_tip),  
                getString(R.string.app_btn_submit), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The SDK is told the game is exiting before the activity's own exit runs.
                        SuperH5SDK.getInstance().exitGame();
                        exit();
                    }
                });
    }
    
    private void showRestartDialog() {
    	showSingleButtonDialog(getString(R.string.app_will_restart),  
    			getString(R.string.app_btn_exit_game), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Starts a fresh GameActivity and finishes this one, so the whole setup
						// runs again from onCreate.
						ActivityNavigator.start(GameActivity.this, GameActivity.class);
						finish();
					}
				});
    }

    //#####activity lifecycle start#####

    @Override
    protected void onStart() {
        super.onStart();
        SuperH5SDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SuperH5SDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");        
        // Resumes the web view on each return to the foreground; it is the counterpart of the
        // pause done in onStop.
        webView.onResume();
        // The soft input adjust mode is turned on here and turned off again in onPause.
        setSoftInputModeAdjust(true);
        SuperH5SDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setSoftInputModeAdjust(false);
        SuperH5SDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
        // The web view is paused only when AppUtils reports the whole app in the background, not
        // when another activity merely covers this one.
        boolean runningInBackground = AppUtils.isRunningInBackground();        
        LogUtils.d(TAG, "onStop runningInBackground: " + runningInBackground);
        if (runningInBackground) {
            webView.onPause();
            pausedInBackground = true;
        }
        SuperH5SDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SuperH5SDK.getInstance().onDestroy(this);
        // The null check lets destroy be skipped when no web view was assigned.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SuperH5SDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called here, so the result goes only to the SDK.
        SuperH5SDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SuperH5SDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
  	
    //#####activity lifecycle end#####

	@Override
	public void onPageLoaded(WebView view, String url, boolean success) {
		// A failed load does nothing here; errors come through onReceivedError, which shows its
		// own dialog.
		if (success) {
            hideLoading();
			showWebView();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The web view is hidden while the load error dialog is up.
		hideView(webView, false);
		showDialogWithButtons(getString(R.string.app_load_error), 
				 getString(R.string.app_btn_exit_game), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exit();
					}
				}, 
				 getString(R.string.app_btn_retry_immediately), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				    	// Reloads and shows a reconnecting message, which onPageLoaded hides once
				    	// a load succeeds.
				    	webView.reload();
				    	showLoadingMessage(getString(R.string.app_reconnecting));
					}
				});
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
		// A certificate error stops the load and is reported like any other load error
		handler.cancel();
		// The SSL primary error is passed where a load error code is expected, together with a
		// fixed SSL error message and the failing URL.
		onReceivedError(view, error.getPrimaryError(), getString(R.string.app_ssl_error), error.getUrl());
	}
}
