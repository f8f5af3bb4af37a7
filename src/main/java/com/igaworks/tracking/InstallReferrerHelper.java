/*
 * Asks the Install Referrer service for the install referrer and its two timestamps, saves them in
 * private SharedPreferences, and lets a caller block until that finishes or a time limit passes.
 * waitForReferrer starts the connection and then waits on lock. The service listener, the 5-second
 * main-looper fallback and cancel all report to the same lock. Finishing needs both
 * callbackReceived and readyToComplete. Any outcome sets callbackReceived, but readyToComplete
 * comes only from non-null ReferrerDetails or from markReferrerReady.
 */
package com.igaworks.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.igaworks.core.CoreLogger;

class InstallReferrerHelper {
	
    /**
     * Local error codes that sit beside the service's response codes; onReferrerError only logs
     * the code, so these values affect nothing but the log line.
     */
    private static final int ERROR_START_FAILED = -100;
    private static final int ERROR_REMOTE_EXCEPTION = -101;
    /**
     * Delay in ms before the main-looper fallback treats the service as silent; it is separate
     * from maxWaitMs, which bounds how long the caller blocks.
     */
    private static final int TIMEOUT_MS = 5000;
    
    private InstallReferrerClient referrerClient;
   
    /**
     * Both flags must be true before tryComplete finishes; an error or timeout sets only
     * callbackReceived.
     */
    private boolean callbackReceived;
    private boolean readyToComplete;
    
    /**
     * Volatile so isPending can read the value written under lock without taking the lock itself.
     */
    private volatile boolean finished;
    
    private final Object lock = new Object();
	
    /**
     * Either branch records an outcome first and then ends the connection, so referrerClient is
     * not used again after the callback.
     */
    private InstallReferrerStateListener referrerStateListener =
			new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {	
					CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", "FirstRun::onInstallReferrerSetupFinished() CODE: "  + responseCode , CoreLogger.LEVEL_DEBUG, true);
					switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						handleReferrerResponse(referrerClient);
						referrerClient.endConnection();
						break;
					default:
						onReferrerError(responseCode);
						referrerClient.endConnection();
					}
				}

				@Override
				public void onInstallReferrerServiceDisconnected() {
					// A disconnect counts as a received callback with code -1 but does not supply
					// readiness.
					onReferrerError(-1);
				}
			};
			
			/**
			 * Supplies the second completion condition from outside, so a waiter can finish before
			 * maxWaitMs even when no referrer details arrived.
			 */
			void markReferrerReady() {
				readyToComplete = true;
				tryComplete();
			}
			
			/**
			 * The parameter shadows the field; true raises readyToComplete, while false never
			 * clears an earlier true.
			 */
			void markCallbackReceived(boolean readyToComplete) {
				this.callbackReceived = true;
				if (readyToComplete) {
					this.readyToComplete = true;
				}
				tryComplete();
			}
			
			/**
			 * The finished check makes this fire once, so a late service answer after the timeout,
			 * or the reverse, changes nothing.
			 */
			private void tryComplete() {
				synchronized (lock) {
					if (!finished && callbackReceived && readyToComplete){
						lock.notifyAll();
						finished = true;
						CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", "FirstRun::(COMPLETE)", CoreLogger.LEVEL_DEBUG, true);
					}
				}
			}
			
			/**
			 * Blocks the calling thread; if that thread is the main looper, the timeout Runnable
			 * posted in connectReferrerClient cannot run until this wait returns.
			 */
			void waitForReferrer(Context context, int maxWaitMs) {
				CoreLogger.log(context, "IGAW_QA", "FirstRun::(START)", CoreLogger.LEVEL_DEBUG, true);
				connectReferrerClient(context);
				synchronized (lock) {
					try {
						// Skipping the wait when already finished avoids blocking the full
						// maxWaitMs; with maxWaitMs 0, Object.wait waits until notified.
						if (!finished) lock.wait(maxWaitMs);
					} catch (InterruptedException e) {
						// Restores the interrupt status and returns without waiting further,
						// leaving finished unchanged.
						Thread.currentThread().interrupt();
					}
				}
			}

			boolean isPending() {
				return !finished;
			}
			
			/**
			 * Wakes any waiter and marks the work finished without data, so later calls to
			 * tryComplete do nothing.
			 */
			void cancel() {
				synchronized (lock) {
					if (!finished) {
						lock.notifyAll();
						finished = true;
					}
				}
			}
			
			private void connectReferrerClient(final Context context){
				
				try{
				    this.referrerClient = InstallReferrerClient.newBuilder(context).build();	
				}catch(Exception e){
					CoreLogger.log(context, "IGAW_QA", "FirstRun::Exception" + e.getMessage() , CoreLogger.LEVEL_ERROR, false);
				}	
				
				this.referrerClient = InstallReferrerClient.newBuilder(context).build();

		        try {
		        	// A failed start goes through the error path, but the timeout below is still
		        	// posted.
		        	this.referrerClient.startConnection(referrerStateListener);
		        } catch (Exception e) {
		        	CoreLogger.log(context, "IGAW_QA", "FirstRun::Exception" + e.getMessage() , CoreLogger.LEVEL_ERROR, false);		        	
		            onReferrerError(ERROR_START_FAILED);
		        } 
		        
		        // Runs on the main looper so the fallback fires even if the service never answers.
		        // After TIMEOUT_MS (5000 ms) it counts the callback as received with no data and ends
		        // the connection.
		        Handler timeoutHandler = new Handler(Looper.getMainLooper());
		        timeoutHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// If the service answered first, for example after 2 s, callbackReceived
						// is already true and this run at 5 s does nothing.
						if (!callbackReceived) {
							CoreLogger.log(context, "IGAW_QA", "FirstRun::Install Referrer Service Callback Timeout" , CoreLogger.LEVEL_DEBUG, true);	
							markCallbackReceived(false);
							referrerClient.endConnection();
						}
					}
				}, TIMEOUT_MS);
			}

			
	        private void handleReferrerResponse(InstallReferrerClient referrerClient) {
	        	CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", "FirstRun::onInstallReferrerResponseOK()", CoreLogger.LEVEL_INFO, true);

	            try {
	                // A RemoteException here skips the saves and goes to the error path with
	                // ERROR_REMOTE_EXCEPTION.
	                ReferrerDetails details = referrerClient.getInstallReferrer();
	                if (details != null) {
	                	CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", "FirstRun::Install Referrer: " + details.getInstallReferrer() , CoreLogger.LEVEL_DEBUG, true);	
	                	
	                	this.saveInstallReferrer(details.getInstallReferrer());

	                	long installBeginTimestampSeconds = details.getInstallBeginTimestampSeconds();                	
	                	// A zero timestamp counts as absent, so nothing is written and any earlier
	                	// stored value stays.
	                	if(installBeginTimestampSeconds != 0L) saveInstallBeginTimestamp(installBeginTimestampSeconds);
	                	
	                	long referrerClickTimestampSeconds = details.getReferrerClickTimestampSeconds();
	                	if(referrerClickTimestampSeconds != 0L) saveReferrerClickTimestamp(referrerClickTimestampSeconds);

	                	CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", "FirstRun::Install Referrer Timestamps: [" + referrerClickTimestampSeconds + "," +installBeginTimestampSeconds + "]" , CoreLogger.LEVEL_DEBUG, true);
	                }
	                // Non-null details also provide readiness, so this call alone can finish the
	                // wait; null only marks the callback.
	                markCallbackReceived(details != null);

	            } catch (RemoteException e) {
	            	CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", "FirstRun::ReferrerDetails exception " + e.getMessage() , CoreLogger.LEVEL_ERROR, false);		            	
	                onReferrerError(ERROR_REMOTE_EXCEPTION);
	            }
	        }

	        private void onReferrerError(int responseCode) {
	        	CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", "FirstRun::onInstallReferrerResponseError(" + responseCode + ")", CoreLogger.LEVEL_DEBUG, true);
	            markCallbackReceived(false);
	        }
	        
	        /**
	         * All three save methods write to the same preferences file under separate keys;
	         * commit writes synchronously and its result is ignored.
	         */
	        private void saveInstallBeginTimestamp(long timestampSeconds) {
	        	SharedPreferences sp = AppContextProvider.getContext().getSharedPreferences("igaworks_InstallReferrerClient", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor ed = sp.edit();
	        	ed.putLong("install_begin_timestamp", timestampSeconds);
	        	ed.commit();
	        }	  
	        
	        private void saveReferrerClickTimestamp(long timestampSeconds) {
	        	SharedPreferences sp = AppContextProvider.getContext().getSharedPreferences("igaworks_InstallReferrerClient", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor ed = sp.edit();
	        	ed.putLong("referrer_click_timestamp", timestampSeconds);
	        	ed.commit();
	        }	
	        
	        private void saveInstallReferrer(String referrer) {
	        	SharedPreferences sp = AppContextProvider.getContext().getSharedPreferences("igaworks_InstallReferrerClient", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor ed = sp.edit();
	        	ed.putString("install_referrer", referrer);
	        	ed.commit();
	        }	

	        

}
