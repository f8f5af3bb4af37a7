/*
 * Handles push setup for the app: it gets a GCM registration id, reports it to the backend with
 * the device ad id, schedules local notifications through AlarmManager, and tracks app sessions.
 * Registration flows from initialize or setAppKey through getRegistrationId, then
 * registerInBackground and storeRegistrationId, then sendRegistrationIdToBackend; a later one-shot
 * RegistrationSyncTask resends a newer id. Session state lives in static fields shared by every
 * instance; onConfigured raises sessionDepth and endSession lowers it, and both write their
 * results to LiveOpsPreferences. onNewIntent turns a tapped notification's extras into a deep link
 * launch or a JSON callback on the main thread.
 */
package com.igaworks.liveops.pushservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.igaworks.core.AdIdProvider;
import com.igaworks.core.AdbrixConfig;
import com.igaworks.dao.AdIdStore;
import com.igaworks.liveops.LiveOpsVersion;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.dao.LiveOpsPreferences;
import com.igaworks.liveops.dao.LiveOpsPushTrackingDAO;
import com.igaworks.liveops.dao.PushMsgStore;
import com.igaworks.liveops.network.BackendRequestManager;
import com.igaworks.liveops.network.LiveOpsConfig;
import com.igaworks.liveops.network.ResultCallback;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.liveops.utils.LiveOpsUtils;
import com.igaworks.tracking.AppContextProvider;
import com.igaworks.tracking.ModuleDetector;
import com.igaworks.tracking.ThreadPools;
import com.igaworks.tracking2.Callback;
import com.igaworks.tracking2.Dispatcher;
import bolts.Task;
import bolts.Continuation;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state here is static, so every instance shares the session counters, listeners and retry
 * count; only the tracking DAO, GCM client, timer and sync task belong to one instance.
 */
public class PushServiceImpl implements Callback, Dispatcher, PushServiceApi {

	private static final String TAG = "LiveOpsPushService";
	/**
	 * Comma-separated sender list that getGcmSenderId returns and registerInBackground passes to
	 * GoogleCloudMessaging.register; setAppKey appends one more entry after another comma.
	 */
	public static final String gcmSenderIds = "GCM_SENDER_ID_1,GCM_SENDER_ID_2"; 
	
	/**
	 * Read by onNewIntent to deliver a notification's JSON payload; it must be set before the
	 * intent arrives or the payload is only logged and dropped.
	 */
	public static PushJsonListener notificationCallback;
	public static PushStringListener eventListener;
	
	/**
	 * Loaded from LiveOpsPreferences at each onConfigured, then possibly advanced and saved back;
	 * the start time is SystemClock.elapsedRealtime milliseconds since boot, not wall-clock time.
	 */
	public static int sessionIndex;
    public static long sessionStartTime;

    /**
     * Both are elapsedRealtime values; lastActiveTime holds the end of the last session only when
     * endSession brought sessionDepth to 0, and is 0 otherwise.
     */
    protected static long sessionEndTime;
    protected static long lastActiveTime;
    protected static long reserveTime;
    
    /** The timeout, in milliseconds, before starting a new session (3 minutes) */
    protected static long sessionTimeoutMs = 3 * 60 * 1000;
    /** Tracks whether an Activity in the Application is presently running, to determine whether Application is running in foreground. */
    protected static int sessionDepth = 0;
    
	/**
	 * Created lazily by scheduleNotification and start; it must exist before either builds one of
	 * its inner task objects with trackingDao.new.
	 */
	protected LiveOpsPushTrackingDAO trackingDao;
	
	private AppContextProvider serviceRegistry;
	
	/**
	 * Set by initialize and setAppKey, and created on demand in registerInBackground if a
	 * registration runs before either.
	 */
	private GoogleCloudMessaging gcmClient;
	
	/**
	 * Counts failed logins started by track; it is only incremented, so across all track calls
	 * together retries stop once it reaches 5.
	 */
	private static int loginRetryCount;
	/**
	 * Replaced on every start call that gets past the push-enabled check; the previous Timer is
	 * cancelled first.
	 */
	private RegistrationSyncTask syncTask;
	private Timer timer;
	
	public static String lastMessage;
	
	/**
	 * Receives each new GCM registration id on the main thread once registerInBackground has
	 * stored it.
	 */
	private static TokenListener registrationIdListener;

	/**
	 * Registers this object with the ModuleDetector singleton, viewed as an AppContextProvider, so
	 * that the Callback methods of this class can be delivered to it.
	 */
	PushServiceImpl() {
		serviceRegistry = (AppContextProvider)ModuleDetector.getInstance();
		
		serviceRegistry.addCallback(this);
		
		Log.i("LiveOps", "Version: " + LiveOpsVersion.getVersion() + " >> Native Android SDK: " + LiveOpsConfig.trackingEnabled + " >> Live");
	}

	/**
	 * Only ConnectionResult.SUCCESS counts; any other result code from GooglePlayServicesUtil
	 * makes this return false.
	 */
	private boolean isPlayServicesAvailable(Context context)
	{
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	    return resultCode == ConnectionResult.SUCCESS;
	}
	
	/**
	 * Probes for the GCM and support libraries by name first and returns after a log line if
	 * either is absent, so no later GCM reference runs without its class.
	 */
	@Override
	public void initialize(Context context) {
		try{
			Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
		}catch (Exception e){
			Log.e("LiveOps","Pls include com.google.android.gms.gcm.GoogleCloudMessaging library");
			return;
		}
		
		try{
			Class.forName("android.support.v4.content.WakefulBroadcastReceiver");
		}catch (Exception e){
			Log.e("LiveOps","Pls include android.support.v4 library");
			return;
		}
		
		try {
			if (isPlayServicesAvailable(context)) {
				
				gcmClient = GoogleCloudMessaging.getInstance(context);
				// An empty result means either no stored id or a stale one (app version changed or
				// expiry passed); both cases lead to a fresh registration.
				String regId = getRegistrationId(context);
				
				if (regId.isEmpty()) {
					registerInBackground(context, getGcmSenderId());
					
				} else {
					LiveOpsLogger.log(context, "LiveOps >> PushService", "Register with GCM server alreadly! regId= "+regId, LiveOpsLogger.LEVEL_DEBUG);
					// The id is known locally but the backend has not confirmed it, so it is sent
					// again rather than re-registered with GCM.
					if (!LiveOpsPreferences.getInstance().isRegisteredOnLiveOps(context)) {
						sendRegistrationIdToBackend(context, regId);
					}else{
						LiveOpsLogger.log(context, "LiveOps >> PushService", "Register with LiveOps server alreadly!", LiveOpsLogger.LEVEL_DEBUG);
					}
				}
			} else {
				Log.i("LiveOps", "No valid Google Play Services found.");
			}
		}catch (Exception e){
			// Any failure in the flow above, including the RuntimeException that getVersionCode
			// can throw, is logged here and not rethrown.
			Log.e("LiveOps", "GCM Push message function is not supported by this device because your device does not have required GooglePlay Packages or something is wrong in Manifest File. Details: "+e.getMessage().toString());
		}
	}
	
	/**
	 * Follows the same flow as initialize, except a fresh registration uses the sender list plus
	 * the given key; for key K the list becomes getGcmSenderId() + ",K". When a valid id is
	 * already stored the key is not used at all.
	 */
	@Override
	public void setAppKey(Context context, String key) {
		
		try{
			Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
		}catch (Exception e){
			Log.e("LiveOps","Pls include com.google.android.gms.gcm.GoogleCloudMessaging library");
			return;
		}
		
		try{
			Class.forName("android.support.v4.content.WakefulBroadcastReceiver");
		}catch (Exception e){
			Log.e("LiveOps","Pls include android.support.v4 library");
			return;
		}
		
		try {
			if (isPlayServicesAvailable(context)) {
				
				gcmClient = GoogleCloudMessaging.getInstance(context);
				String regId = getRegistrationId(context);
				
				if (regId.isEmpty()) {
					registerInBackground(context, getGcmSenderId() + "," + key);
				} else {
					LiveOpsLogger.log(context, "LiveOps >> PushService", "Register with GCM server alreadly! regId= "+regId, LiveOpsLogger.LEVEL_DEBUG);
					if (!LiveOpsPreferences.getInstance().isRegisteredOnLiveOps(context)) {
						sendRegistrationIdToBackend(context, regId);
					}else{
						LiveOpsLogger.log(context, "LiveOps >> PushService", "Register with LiveOps server alreadly!", LiveOpsLogger.LEVEL_DEBUG);
					}
				}
			} else {
				Log.i("LiveOps", "No valid Google Play Services found.");
			}
		}catch (Exception e){
			Log.e("LiveOps", "GCM Push message function is not supported by this device because your device does not have required GooglePlay Packages or something is wrong in Manifest File.");
		}
	}
	
	@Override
	public void scheduleNotification(Context context, String contentText, String style, long seconds, String bigContentTitle, String summaryText) {
		// Each call starts its own thread for the tracking task instead of reusing one.
		if(trackingDao == null) trackingDao = new LiveOpsPushTrackingDAO(context);
		
		new Thread(trackingDao.new PushTrackingTask(contentText, style, seconds, bigContentTitle, summaryText)).start();
	}

	/**
	 * Starts the push session task, clears stored push messages, and, when push is enabled,
	 * schedules one RegistrationSyncTask; any exception is logged and swallowed.
	 */
	@Override
	public void start(Context context) {
		try {
			if(trackingDao == null)
				trackingDao = new LiveOpsPushTrackingDAO(context);

			// push session
			new Thread(trackingDao.new PushSessionTask(context)).start();
			
			// The session task runs on its own thread, so clearing the list and setting up the
			// timer do not wait for it.
			PushMsgStore.clearPushMsgList(context);
			if (!LiveOpsUtils.isPushEnabled(context))	return;
			if (timer != null) timer.cancel();   // 이전 작업 존재하면 삭제
			// A cancelled java.util.Timer cannot schedule again, so a new Timer is made each time
			// and the task gets a fresh Context.
			timer = new Timer();
			syncTask = new RegistrationSyncTask(context);
			// One-shot run 30 seconds after start; it does not repeat.
			timer.schedule(syncTask, 30000);

		} catch (Exception e) {
			Log.e("LiveOps", "Error onLiveOps Resume: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Toggles server-side push for this user; every outcome reaches the listener through onFlag on
	 * the main looper, with false for a missing user, a missing or changed ad id, an exception, a
	 * bad code or unreadable JSON.
	 */
	@Override
	public void setPermissionListener(final Context context, final boolean enable, final PushFlagListener listener) {
		if (LiveOpsUser.getInstance() == null) {
			Log.d("LiveOps", "enableService failed because LiveOpsUser is null.");
			if (listener != null) {
				try {
					new Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) listener.onFlag(false);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
		// Reconciles the stored ad id with the current one. Stored "" and current "A": adopt and
		// persist "A". Both "": fail. Stored "A" and current "B": report the change and fail.
		// Stored "A" with current "A" or "": proceed with "A".
		String adid = LiveOpsPreferences.getInstance().getAdid(context);
		String currentAdid = com.igaworks.dao.AdIdStore.getInstance().getAdid(context);
		if (adid.equals("") && !currentAdid.equals("")) {
			adid = currentAdid;
			LiveOpsPreferences.getInstance().setAdid(context, currentAdid);
		}
		if (adid.equals("") && currentAdid.equals("")) {
			Log.d("LiveOps", "enableService failed because adid is not avaialbe");
			if (listener != null) {
				try {
					new Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) listener.onFlag(false);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
		if (!adid.equals("") && !currentAdid.equals("") && !adid.equals(currentAdid)) {
			Log.d("LiveOps", "enableService failed because user changed adid");
			// The ad id update is sent with a null callback, and this call reports false whatever
			// the update's outcome.
			BackendRequestManager.getInstance().updateAdId(context, adid, currentAdid, null);
			if (listener != null) {
				try {
					new Handler(context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) listener.onFlag(false);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
		
		// The response is read as JSON with an integer "code": 0 reports true, 8 also reports true
		// after a log line, any other code reports false.
		BackendRequestManager.getInstance().enableUserPushService(context, adid, enable, new ResultCallback() {
			@Override
			public void onResult(String responseData, Exception e) {
				if (e != null) {
					Log.e("PushService", "! Exception raised : " + e.getMessage());
					if (listener != null) {
						try {
							new Handler(context.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) listener.onFlag(false);
								}
							});
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} else {
					try {
						JSONObject js = new JSONObject(responseData);
						final int returnCode = js.getInt("code");
						if (returnCode == 0) {
							LiveOpsLogger.log(context, "LiveOps", "LiveOps>> GCM PushService isGcmEnable State Variable Update: From "+!enable+" to "+enable,
									LiveOpsLogger.LEVEL_DEBUG);
							
							if (listener != null) {
								try {
									new Handler(context.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											if (listener != null) listener.onFlag(true);
										}
									});
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						} else {
							if (listener != null) {
								try {
									new Handler(context.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											// Code 8 means the server has no registration for this
											// device, and the listener still receives true.
											if (returnCode == 8) {
												Log.d(TAG, "Expecting Enable value = "+enable+". Return Code:" +returnCode+". Registration doesn't exist on server."); 
												if (listener != null) listener.onFlag(true);
											} else {
												Log.d(TAG, "! Failed to enableUserPushService >> Return Code:" +returnCode);
												if (listener != null) listener.onFlag(false);
											}
										}
									});
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						if (listener != null) {
							try {
								new Handler(context.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (listener != null) listener.onFlag(false);
									}
								});
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				}
			}
		});
		
		
	}
	
	
	/**
	 * Schedules a plain notification (style 0) as a broadcast to LiveOpsReceiver; a negative delay
	 * only logs and schedules nothing, and 0 fires as soon as the alarm runs.
	 */
	@Override
	public void showNotification(Context context, long seconds, String contentText, int tag, boolean alwaysShown) {
		if (seconds < 0L) {
			Log.e("IgawLiveOps", "Wrong input parameters! Second parmeter must be positive integer.");
		}else {
			Intent alarmIntent = new Intent("com.igaworks.liveops.pushservice.CLIENT_PUSH_RECEIVE");
			alarmIntent.setClass(context, LiveOpsReceiver.class);
			alarmIntent.putExtra("alwaysIsShown", alwaysShown);
			alarmIntent.putExtra("contentText", contentText);
			alarmIntent.putExtra("eventId", tag);
			alarmIntent.putExtra("style", 0);
			
			// The tag is the request code and FLAG_CANCEL_CURRENT drops any earlier PendingIntent
			// for it, so scheduling the same tag again replaces the earlier alarm and its extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
			// Wall-clock trigger time: with seconds = 60 the alarm is set for now + 60000 ms, and
			// RTC_WAKEUP wakes the device when it comes due.
			long triggerAtMillis = System.currentTimeMillis() + seconds * 1000l;
			
			// From KitKat, AlarmManager.set may deliver late to batch alarms, so setExact is used
			// there to keep the requested time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
			  } else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
			  }
		}
	}
	
	/**
	 * Same scheduling as showNotification, with style 1 and big title, big text and summary
	 * extras; it shares the tag space, so a tag used by another style is replaced too.
	 */
	@Override
	public void showRichNotification(Context context, long seconds, String contentText, String bigContentTitle, String bigText, String summaryText, int tag, boolean alwaysShown) {
		
		if (seconds < 0L) {
			Log.e("IgawLiveOps", "Wrong input parameters! Second parmeter must be positive integer.");
		}else {
			Intent alarmIntent = new Intent("com.igaworks.liveops.pushservice.CLIENT_PUSH_RECEIVE");
			alarmIntent.setClass(context, LiveOpsReceiver.class);
			alarmIntent.putExtra("alwaysIsShown", alwaysShown);
			alarmIntent.putExtra("contentText", contentText);
			alarmIntent.putExtra("eventId", tag);
			alarmIntent.putExtra("bigContentTitle", bigContentTitle);
			alarmIntent.putExtra("bigText", bigText);
			alarmIntent.putExtra("summaryText", summaryText);
			alarmIntent.putExtra("style", 1);
			
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
			long triggerAtMillis = System.currentTimeMillis() + seconds * 1000l;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
			  } else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
			  }
		}
	}
	
	/**
	 * Same scheduling with style 2, carrying a picture URL in place of big text; a negative delay
	 * is only logged.
	 */
	@Override
	public void scheduleRichNotification(Context context, long seconds,
			String contentText, String bigContentTitle, String summaryText, String bigPictureUrl, int tag, boolean alwaysShown) {
		if (seconds < 0L) {
			Log.e("IgawLiveOps", "Wrong input parameters! Second parmeter must be positive integer.");
		}else {
			Intent alarmIntent = new Intent("com.igaworks.liveops.pushservice.CLIENT_PUSH_RECEIVE");
			alarmIntent.setClass(context, LiveOpsReceiver.class);
			alarmIntent.putExtra("alwaysIsShown", alwaysShown);
			alarmIntent.putExtra("contentText", contentText);
			alarmIntent.putExtra("eventId", tag);
			alarmIntent.putExtra("bigContentTitle", bigContentTitle);
			alarmIntent.putExtra("summaryText", summaryText);
			alarmIntent.putExtra("bigPictureUrl", bigPictureUrl);
			alarmIntent.putExtra("style", 2);
			
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			long triggerAtMillis = System.currentTimeMillis() + seconds * 1000l;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
			  } else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
			  }
		}
		
	}
	/**
	 * PendingIntent matching ignores extras, so an intent with the same action, receiver class and
	 * request code tag identifies the scheduled alarm and cancel removes it.
	 */
	@Override
	public void cancelNotification(Context context, int tag) {
		Intent cancelIntent = new Intent("com.igaworks.liveops.pushservice.CLIENT_PUSH_RECEIVE");
		cancelIntent.setClass(context, LiveOpsReceiver.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Marks the app as background and closes one level of session nesting. With two starts and no
	 * end, depth is 2: the first end leaves 1 and stores 0, the second leaves 0 and stores the
	 * current elapsedRealtime for onConfigured to compare.
	 */
	@Override
	public void endSession(Context context) {
		LiveOpsLogger.logMessage(context, "LiveOps", "End session... ", LiveOpsLogger.LEVEL_INFO, true);
		LiveOpsReceiver.isInForeground = false;
		sessionEndTime = SystemClock.elapsedRealtime();
		
		// Keeps the depth from going negative when endSession is called more often than
		// onConfigured.
		if (sessionDepth > 0) sessionDepth--;
		if (sessionDepth != 0) {
        	lastActiveTime = 0;
        	LiveOpsPreferences.getInstance().setEndTimer(context, 0);
        }else {
            lastActiveTime = sessionEndTime;
            LiveOpsPreferences.getInstance().setEndTimer(context, lastActiveTime);
        }
	}
	
	/**
	 * Saves the user id at once, then logs in on the shared executor only when no LiveOpsUser
	 * exists yet.
	 */
	@Override
	public void track(final Context context, final String userId) {
		
		LiveOpsPreferences.getInstance().setUserId(context, userId);
		
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				if (LiveOpsUser.getInstance() == null) {
					Log.d("LiveOps", "OnsetUsn: LiveOps User Login");
					PushToggleListener listener = new PushToggleListener() {
						@Override
						public void onToggle(boolean loggedIn) {
							if (!loggedIn) {
								loginRetryCount++;
								if (loginRetryCount < 5) {
									Log.d("LiveOps", "OnSetUsn: Retry to login >> Count = "+loginRetryCount);
									// Passing this listener again means each retry's result comes
									// back here, so the shared count limits the chain.
									LiveOpsUser.login(context, userId, this);
								}
							}
						}
					};
					LiveOpsUser.login(context, userId, listener);
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void registerInBackground(final Context context, final String gcmSenderIds) {
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
            	try{
            		// The handler is bound to the main looper so registrationIdListener is always
            		// called on the main thread.
            		final Handler handler = new Handler(context.getMainLooper());
            		if (gcmClient == null) gcmClient = GoogleCloudMessaging.getInstance(context);
	                Log.i("LiveOps", "Start to request to GCM server to get registration id ...");
	                final String regId = gcmClient.register(gcmSenderIds);
	                Log.i("LiveOps", "Get registration id successfully. Registration is " + regId);
	                // A null or empty id returns before anything is stored, so the next initialize
	                // or setAppKey finds no stored id and registers again.
	                if (regId == null) {
	                	Log.d("LiveOps", "Registration is null. Try again later.");
	                	return;
	                }
	                if (regId.equals("")) {
	                	Log.d("LiveOps", "Registration is empty. Try again later.");
	                	return;
	                }
                
	                // Store the registration ID and send it to the LiveOps server.
	                LiveOpsPreferences.getInstance().setRegisteredOnLiveOps(context, false);
	                storeRegistrationId(context, regId);
	                sendRegistrationIdToBackend(context, regId);
                
	                try {
	                	handler.post(new Runnable() {
							@Override
							public void run() {
								if (registrationIdListener != null) {
									registrationIdListener.onToken(regId);
								}
							}
						});
	                }catch(Exception e) {
	                	e.printStackTrace();
	                	Log.e("LiveOps", "mRegistrationIdEventListener Error: "+e.getMessage().toString());
	                }
            	}catch(Exception e) {
            		Log.e("LiveOps", "registerInBackground Error: " + e.getMessage().toString());
            	}
            }
         });
    }
	
    /**
     * Reads the app's own versionCode; NameNotFoundException for its own package name is rethrown
     * as a RuntimeException.
     */
    private static int getVersionCode(Context context) {
        try {
          PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
          return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
          // should never happen
          throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Storing the app version beside the id lets getRegistrationId reject the id after an upgrade.
     * This runs after a GCM registration and again after the backend accepts the id, which pushes
     * the expiry a week forward each time.
     */
    private void storeRegistrationId(Context context, String registrationId) {
        final int appVersion = getVersionCode(context);
        Log.i("LiveOps", "Store Registration ID in local storage");
        LiveOpsPreferences.getInstance().setAppVersion(context, appVersion);
        LiveOpsPreferences.getInstance().setGcmRegistrationId(context, registrationId);
        // Registration expires after 7 days.
        long expirationTime = System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS;
        LiveOpsPreferences.getInstance().setRegisteredOnLiveOpsExpire(context, expirationTime);
    }
    
    /**
     * Returns the stored id, or "" when none is stored, the stored app version differs from the
     * installed one, or the expiry has passed; in the last two cases it also clears
     * IsRegisteredOnLiveOps directly in SharedPreferences but leaves the old id in place until a
     * new one overwrites it.
     */
    @Override
    public String getRegistrationId(Context context) {
        final String registrationId = LiveOpsPreferences.getInstance().getGcmRegistrationId(context);
        if (registrationId.isEmpty()) {
            Log.i("LiveOpsPushService", "Registration not found.");
            return "";
        }
        final int registeredVersion = LiveOpsPreferences.getInstance().getAppVersion(context);
        final int currentVersion = getVersionCode(context);
        if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
            Log.i("LiveOpsPushService", "App version changed or RegistrationId on server expired");
            final SharedPreferences prefs = context.getSharedPreferences("Igaworks_Liveops_Common_SharePrefs", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("IsRegisteredOnLiveOps", false);
            editor.commit();
            return "";
        }
        return registrationId;
    }
    
    @Override
    public void sendRegistrationIdToBackend(final Context context, final String registrationId) {
    	// The registration id is sent with the puid and the adid. Nothing is sent until an adid is
    	// available and unchanged.
    	final String puid = AdIdProvider.getInstance(context).getAdId(context);
    	// Here a changed ad id is checked first and ends the call after sending the change; a
    	// stored "" is then replaced by the current id, and two empty ids end the call.
    	String adid = LiveOpsPreferences.getInstance().getAdid(context);
		String currentAdid = com.igaworks.dao.AdIdStore.getInstance().getAdid(context);
		if (!adid.equals(currentAdid) && !adid.equals("") && !currentAdid.equals("")) {
			BackendRequestManager.getInstance().updateAdId(context, adid, currentAdid, null);
			Log.i("LiveOps", "sendRegistrationIdToBackend fail because of updating adid. Retry later ");
			return;
		}
		if (adid.equals("") && !currentAdid.equals("")) {
			adid = currentAdid;
			LiveOpsPreferences.getInstance().setAdid(context, currentAdid);
		}
		if (adid.equals("") && currentAdid.equals("")) {
			Log.i("LiveOps", "sendRegistrationIdToBackend: waiting for adid... Retry to send registrationID later ");
			return;
		}
		if (adid == null || adid.equals("")) {
			return;
		}
		// The anonymous continuation can only capture effectively final variables, so the
		// reconciled ad id is copied first.
		final String finalAdid = adid;
    	// The request starts about 3 seconds later on the shared executor, so this method returns
    	// before anything is sent.
    	Task.delay(3000L).continueWith(new Continuation<Void, Void>() {
			@Override
			public Void then(Task<Void> task) throws Exception {
				BackendRequestManager.getInstance().updateRegistration(context, puid, finalAdid, registrationId, new ResultCallback() {
					@Override
					public void onResult(String responseData, Exception e) {
						if(e == null && responseData != null) {
							try {
								JSONObject jObj = new JSONObject(responseData);
				                // A code other than 0, an exception or a null response stores
				                // nothing and leaves the registered flag false, so a later
				                // initialize or setAppKey sends the id again.
				                if (jObj.getInt("code") == 0) {
				                	storeRegistrationId(context, registrationId);
				                	LiveOpsPreferences.getInstance().setRegisteredOnLiveOps(context, true);
				                	Log.i("LiveOps", "Successfully registered with LiveOps server: regId = "+registrationId);
				            
				                }
							} catch (JSONException e1) {
								Log.i("LiveOps", "Fail to send registration Id to LiveOps Server. SDK will try again later. Error: "+e1.getMessage().toString());
								e1.printStackTrace();
							}
			                
						}else {
							Log.i("LiveOps", "Fail to send registration Id to LiveOps Server. SDK will try again later");
						}
					}
				});
				return null;
			}
		}, ThreadPools.executor);
    }
    
    /**
     * Checks if registration has expired.
     *
     * <p> To avoid the scenario where the device sends the registration to the
     * server but the server loses it, this code checks for registration expiration
     * and periodically renew registration.
     */
    private boolean isRegistrationExpired(Context context) {
        // The comparison is strict: with an expiry of 1000 a check at 1000 is still valid and one
        // at 1001 is expired.
        final long expirationTime = LiveOpsPreferences.getInstance().getRegisteredOnLiveOpsExpire(context);
        return System.currentTimeMillis() > expirationTime;
    }
    
	
	@Override
	public void onRequest(Context context, String appKey, String liveOpsKey,
			AdbrixConfig adbrixConfig) {
		
	}

	/**
	 * Compares the stored GCM id with the latest id in LiveOpsPreferences and sends the latest one
	 * when it differs and is not empty. It stores nothing itself; once the backend accepts,
	 * storeRegistrationId makes the two ids equal and later runs send nothing.
	 */
	class RegistrationSyncTask extends TimerTask{
		Context ctx;
		public RegistrationSyncTask(Context ctx){
			this.ctx = ctx;
		}
		@Override
		public void run() {
			try{
				String reg_id = LiveOpsPreferences.getInstance().getGcmRegistrationId(ctx);				
				String new_id = LiveOpsPreferences.getInstance().getLatestRegistrationId(ctx);
				
				if(!new_id.equals(reg_id) && !new_id.equals("")){
					Log.i("LiveOps", "Send latest registration to LiveOps Server");
					sendRegistrationIdToBackend(this.ctx, new_id);
				}
				
				
			}catch(Exception e){
				Log.e("IGAW_QA", "UpdateRegisrationIDTask Error: " + e.getMessage());
			}	
		}
		
	}

	@Override
	public void onNewIntent(Context context, Intent intent) {
		final String DEEP_LINK_EXTRA = "com.igaworks.liveops.deepLink";
		final String DEEP_LINK_URL_EXTRA = "com.igaworks.liveops.deepLinkUrl";
		String deepLinkJson = intent.getStringExtra(DEEP_LINK_EXTRA);
		String deepLinkUrl = intent.getStringExtra(DEEP_LINK_URL_EXTRA);
		try{
			if(deepLinkUrl != null && !deepLinkUrl.equals("")){
				if(deepLinkUrl.startsWith("http://")|| deepLinkUrl.startsWith("https://")){
					try{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(deepLinkUrl));
						context.startActivity(browserIntent);
					}catch(Exception e){
						Log.e("LiveOps", "com.igaworks.liveops.PushServiceImpl" + e.getMessage());
					}

				}else{
					try{
						Intent deepLinkIntent = new Intent();
						deepLinkIntent.setAction(Intent.ACTION_VIEW);
						deepLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						deepLinkIntent.setData(Uri.parse(deepLinkUrl));
						context.startActivity(deepLinkIntent);
					}catch(Exception e){
						Log.e("LiveOps", "com.igaworks.liveops.PushServiceImpl" + e.getMessage());
					}
					
				}
			}else if (deepLinkJson != null && !deepLinkJson.equals("")) {
				
				
				final JSONObject payload;
				
				try {
					
					// Malformed JSON is printed and dropped without reaching the callback.
					payload = new JSONObject(deepLinkJson);
					
					if (notificationCallback == null) {
						Log.e("LiveOps", "com.igaworks.liveops.pushservice.PushServiceImpl.onNewIntent: IgawLiveOps.setLiveOpsNotificationCallback must be not null and called before onNewIntent() !");
					}else{
						// The callback runs on the main looper, so a caller on any thread gets the
						// payload on the main thread.
						new Handler(context.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								notificationCallback.onJson(payload);
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		}catch(Exception e){
			Log.e("LiveOps", "com.igaworks.liveops.pushservice.PushServiceImpl.onNewIntent" + e.getMessage());
		}
	}

	@Override
	public String getGcmSenderId() {
		return gcmSenderIds;
	}
	@Override
	public void setStringListener(PushStringListener listener) {
		eventListener = listener;
	}
	@Override
	public void setJsonListener(PushJsonListener notificationCallback) {
		this.notificationCallback = notificationCallback;
	}

	/**
	 * Expects {"Result": true, "Data": ...}; a false Result or a null Data returns quietly, and
	 * any parse failure, such as a missing referralKey, is caught below.
	 */
	@Override	
	public void onAcknowledge(final Context context, String responseResult){
		try{
			if (responseResult == null) {
				Log.e("LiveOps", "LiveOpsTracer, responseResult null Error");
				return;
			}	
			Log.d("LiveOps", "LiveOpsTracer, getReferral response String : "+responseResult);
			
			JSONObject jsonObj = new JSONObject(responseResult);
			boolean result = jsonObj.getBoolean("Result");

			if (!result) {
					return;
			}
			else {
					if(jsonObj.isNull("Data")){
						return;
					}else{
						final String data = jsonObj.getString("Data");
										
						// JSONObject.getString returns the JSON text of a nested object, so Data
						// may arrive either as an object or as a string of JSON and is parsed here
						// in both cases.
						JSONObject dataObj = new JSONObject(data);				

						final long referralKey = dataObj.getLong("referralKey");
						long tempSubreferralKey = -1;
						
						
						if (dataObj.has("subreferralKey")) {
							// The sub-key arrives as a string: "12" gives 12, while "abc" or an
							// absent key gives -1.
							String strSubreferralKey = dataObj.getString("subreferralKey");
							
							try{
								// Parsed as a long, as the referral key is; a value that is not
								// numeric leaves the key at -1.
								tempSubreferralKey = Long.parseLong(strSubreferralKey);
							}catch(Exception e){}
							
							Log.d("LiveOps", "LiveOpsTracer, callbackReferrerADBrix > subreferralKey : " + tempSubreferralKey);
						}

						final long subreferralKey = tempSubreferralKey;			
						
								 
						// updateConversion is delayed 3 seconds and runs on the shared executor.
						Task.delay(3000L).continueWith(new Continuation<Void,Void>() {
							
							@Override
							public Void then(Task<Void> task) throws Exception {
								LiveOpsUser.updateConversion(context, referralKey, subreferralKey);
								return null;
							} 
						}, ThreadPools.executor);							
						
					}
					
					return;
			}
							
		}catch(Exception e){
			e.printStackTrace();
			return;			
		}

		
	}

	/**
	 * Opens or continues a session. Stored end time, index and start time are loaded, then the
	 * index and start time change only when sessionDepth is 0, that is, when no other start is
	 * still open.
	 */
	@Override
	public void onConfigured(final Context context, AdbrixConfig adbrixConfig, boolean isDomesticUser) {
		LiveOpsLogger.logMessage(context, "LiveOps", "Start session... ", LiveOpsLogger.LEVEL_INFO, true);
	
		LiveOpsReceiver.isInForeground = true;	
		lastActiveTime = LiveOpsPreferences.getInstance().getEndTimer(context);
		sessionIndex = LiveOpsPreferences.getInstance().getSessionIndex(context);
		sessionStartTime = LiveOpsPreferences.getInstance().getStartSessionTime(context);
		
		// Four starts without an end push the depth to 4; the fifth resets depth, end time and
		// index to 0, so it falls into the new-session branch below with index 1.
		if (sessionDepth >= 4) {
            Log.i("LiveOps", "Call startSession() continuously without endSessionn()");
            sessionDepth = 0;
            lastActiveTime = 0;
            sessionIndex = 0;
        }
		
		// logic for updating new session index and session start time.
		if (sessionDepth == 0) {
            // An end time of 0 means no end was recorded, as on first launch or after an end that
            // left the depth above 0, so a new session always starts.
            if (lastActiveTime > 0) {
                final long diff = SystemClock.elapsedRealtime() - lastActiveTime;
                // Example with the 180000 ms timeout: if the app ended at 100000 and resumes at
                // 250000, the gap is 150000 and the session continues. If it resumes at 400000,
                // the gap is 300000 and a new session starts. The clock counts from boot, so an
                // end time later than now means the device restarted since: a new session too.
                if(diff >= 0 && diff <= sessionTimeoutMs) {
                	LiveOpsLogger.logMessage(context, "LiveOps", "Session continues >> Index: " + sessionIndex + " At: " + sessionStartTime, LiveOpsLogger.LEVEL_INFO, true);
                }else{
                	sessionStartTime = SystemClock.elapsedRealtime();
                	sessionIndex++;
                	// Keeps the index positive: once an increment reaches Integer.MAX_VALUE it
                	// restarts at 1.
                	if(sessionIndex == Integer.MAX_VALUE) sessionIndex = 1; 
                	LiveOpsLogger.logMessage(context, "LiveOps", "New session >> Index: " + sessionIndex + " At: " + sessionStartTime, LiveOpsLogger.LEVEL_INFO, true);
                	
                }
            	
            }else {
            	sessionStartTime = SystemClock.elapsedRealtime();
            	sessionIndex++;
            	LiveOpsLogger.logMessage(context, "LiveOps", "New session >> Index: " + sessionIndex + " At: " + sessionStartTime, LiveOpsLogger.LEVEL_INFO, true); 
            }
            
        }
		// Zeroed while in the foreground, and saved as 0, so only endSession can store a real end
		// time.
		lastActiveTime = 0;
		
		// Count nested session starts.
        sessionDepth++;
 
		// Saved after the depth change with lastActiveTime already 0, so a restart while in the
		// foreground reads no end time and begins a new session.
		LiveOpsPreferences.getInstance().saveSessionInfo(context, sessionIndex, sessionStartTime, lastActiveTime);
		
	}

	/**
	 * Stores the listener that registerInBackground calls with each new registration id; a null
	 * listener turns that call off.
	 */
	@Override
	public void setKeyListener(TokenListener listener) {
		registrationIdListener = listener;
		
	}
}
