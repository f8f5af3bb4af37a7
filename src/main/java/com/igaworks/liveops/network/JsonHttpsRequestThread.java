/*
 * Sends one JSON POST on its own thread and reports the outcome through ResultCallback, either on
 * this thread or posted to the main looper. run opens the connection, gives HTTPS connections a
 * verifier and TLS socket factory that are cached in static fields for all instances, writes the
 * body as UTF-8 and reads the reply only on status 200. onResult then gets the reply text with a
 * null exception, or null with a LiveOpsException when the body is empty, the status is not 200,
 * or any step throws.
 */
package com.igaworks.liveops.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.igaworks.core.CoreLogger;
import com.igaworks.liveops.core.LiveOpsException;
import com.igaworks.liveops.utils.LiveOpsLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class JsonHttpsRequestThread extends Thread {

	private String url = "";
	private ResultCallback callback;
	private String requestBody;
	private String responseText = "";
	private HttpURLConnection connection;
	private Context context;
	/**
	 * When true, onResult runs on the main thread through a Handler; when false, it runs on this
	 * request thread.
	 */
	private boolean postToMainThread = true;
	
	/**
	 * Same as the five-argument constructor with postToMainThread set to true.
	 */
	@Deprecated
	public JsonHttpsRequestThread(Context context, String url, String requestBody, ResultCallback callback)
	{		
		this.url = url;
	    this.requestBody = requestBody;
	    this.callback = callback;
		this.context = context;
		this.postToMainThread = true;
	}

	public JsonHttpsRequestThread(Context context, String url, String requestBody, ResultCallback callback, boolean postToMainThread)
	{
		this.url = url;
		this.requestBody = requestBody;
		this.callback = callback;
		this.context = context;
		this.postToMainThread = postToMainThread;
	}

	@Override
	public void run() 
	{
		
		try {
	        Handler mainHandler = new Handler(context.getMainLooper());
			connection = (HttpURLConnection) new URL(url).openConnection();
	    	
	        // The prefix check is case-sensitive, so only a lowercase https URL, for which
	        // openConnection returns an HttpsURLConnection, gets the cached verifier and socket
	        // factory.
	        if (url.startsWith("https")) {
				((HttpsURLConnection) connection).setHostnameVerifier(getHostnameVerifier());
				((HttpsURLConnection) connection).setSSLSocketFactory(getSocketFactory());
			}
	    	
	    	// Both limits are 60000 ms, so a stalled connect or read fails after 60 seconds and
	    	// ends in the catch below.
	    	connection.setReadTimeout(60000);
	    	connection.setConnectTimeout(60000);
	    	connection.setRequestMethod("POST");
	    	connection.setDoInput(true);
	    	connection.setDoOutput(true);
	    	connection.setRequestProperty("Accept-Charset", "UTF-8");
	        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
	        // Redirects are not followed, so a 3xx reply takes the non-200 path and ends as an
	        // error result.
	        connection.setInstanceFollowRedirects(false);
	        disableKeepAliveOnOldSdk();

	        // Getting the output stream connects; a null requestBody makes write throw, which ends
	        // in the catch below.
	        OutputStream os = connection.getOutputStream();
	        BufferedWriter writer = new BufferedWriter(
	                new OutputStreamWriter(os, "UTF-8"));
	        writer.write(requestBody);
	        writer.flush();
	        writer.close();
	        os.close();
	        
	        
	        int responseCode=connection.getResponseCode();
	        String str = "";
	          
	        // Only 200 counts as success; any other code is logged and leaves str empty, which the
	        // check below turns into an error.
	        if (responseCode == HttpsURLConnection.HTTP_OK) {
	            String line;
	            BufferedReader br=new BufferedReader(new InputStreamReader(connection.getInputStream()));
	            // readLine drops line breaks, so a body with the lines a and b arrives as ab.
	            while ((line=br.readLine()) != null) {
	                str+=line;
	            }
	        } else {
	        	CoreLogger.log(context, "LiveOps", "JsonHttpsUrlConnectionForLiveOpsHTTP POST >> responseCode: " + responseCode, LiveOpsLogger.LEVEL_ERROR, false);
	        	str = "";
	        }

			responseText = str;
	        
	        // str starts as an empty string, so this branch catches an empty 200 body or a non-200
	        // status, and both give onResult(null, LiveOpsException).
	        if(responseText == null || responseText.equals("")){
	        	final Exception e = new LiveOpsException("LiveOpsHTTPSThread Response >> httpEntity == null");
	        	try{
	        		if (postToMainThread){
	        			mainHandler.post(new Runnable() {				
	        				@Override
	        				public void run() {
	        					callback.onResult(null, e);
	        				}
	        			});
	        		}else{
	        			callback.onResult(null, e);
	        		}
	        	}catch(Exception ex){
	        		// Catches a failing post or, when not posting, an exception thrown by the
	        		// callback itself; either is only logged.
	        		ex.printStackTrace();
	        		Log.e("LiveOps", "Internal Handler.post Error:" + ex.getMessage());
	        	}
	        	Log.e("LiveOps", "LiveOpsHTTPSThread Response >> httpEntity == null");
	        }else{
	        	try{
	        		if (postToMainThread){
	        			mainHandler.post(new Runnable() {				

	        				@Override
	        				public void run() {
	        					// Reads the field when the main thread runs this; run assigns it
	        					// only once, before posting.
	        					callback.onResult(responseText, null);
	        				}
	        			});
	        		}else{
	        			callback.onResult(responseText, null);
	        		}

	        	}catch(Exception ex){
	        		ex.printStackTrace();
	        		Log.e("LiveOps", "Internal Handler.post Error:" + ex.getMessage());
	        	}
	        }
		} catch (Exception failure) {
	        // Any failure from URL parsing to reading the reply lands here, and the callback
	        // receives it as a LiveOpsException with the same message.
	        final Exception e = new LiveOpsException(failure.getMessage());
	        // The try block's handler is out of scope here, so a new one is made for the failure
	        // report.
	        Handler mainHandler = new Handler(context.getMainLooper());
			if (postToMainThread) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						callback.onResult(null, e);
					}
				});
			} else {
				callback.onResult(null, e);
			}
			Log.e("LiveOps", "LiveOpsHTTPSThread Exception : " + e.getMessage());
		}
			
	}//end of run()

	private void disableKeepAliveOnOldSdk(){
        // Build.VERSION.SDK is the API level as a string; below FROYO (API 8) keep-alive is
        // switched off through a system property, which affects every HttpURLConnection in the
        // process.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
	}

	/**
	 * Shared by all instances and filled on first use, so later requests reuse one verifier and
	 * one socket factory.
	 */
	private static HostnameVerifier hostnameVerifier;
	private static SSLSocketFactory sslSocketFactory;
	private static final String TAG = "JsonHttpsUrlConnectionForLiveOps";

	private HostnameVerifier getHostnameVerifier() {

		if (hostnameVerifier == null) {
			hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		}

		return hostnameVerifier;
	}

	/**
	 * Builds a TLS context from the platform's default trust managers with no client keys and
	 * caches its factory. On a GeneralSecurityException it logs, leaves the cache null so the next
	 * call tries again, and returns null.
	 */
	private static SSLSocketFactory getSocketFactory() {

		if (sslSocketFactory == null) {

			try {

				// system trust store
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init((KeyStore) null);

				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
				sslSocketFactory = sc.getSocketFactory();

			} catch (GeneralSecurityException e) {
				Log.e("LiveOps", "SSL Error: " + e.getMessage());
			}
		}

		return sslSocketFactory;
	}
}
