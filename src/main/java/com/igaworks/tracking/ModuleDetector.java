/*
 * Creates one shared Tracker on first use and, on every call, uses Class.forName to set public
 * static flags for optional modules. A flag becomes true only when its class loads. Any Exception
 * from the lookup sets it false.
 */
package com.igaworks.tracking;

import com.igaworks.tracking2.Tracker;

public class ModuleDetector {

	private static Tracker instance = null;
	
	public static boolean adbrixAvailable = false;
	public static boolean liveOpsAvailable = false;
	public static boolean adpopcornAvailable = false;
	public static boolean plusLockAvailable = false;
	public static boolean displayAdAvailable = false;
	
	public static Tracker getInstance() {
		
		if (instance == null) {
			instance = new AppContextProvider(){
			};			
		}
		
		try {
			Class.forName("com.igaworks.adbrix.b");
			adbrixAvailable = true;
		} catch (Exception e) {
			adbrixAvailable = false;
		}	
		
		// This probe overwrites the result of the one above, so adbrixAvailable follows only
		// whether this second class is found.
		try {
			Class.forName("com.igaworks.adbrix.c.a");
			adbrixAvailable = true;
		} catch (Exception e) {
			adbrixAvailable = false;
		}
		
		try {
			Class.forName("com.igaworks.liveops.pushservice.h");
			liveOpsAvailable = true;
		} catch (Exception e) {
			liveOpsAvailable = false;
		}
		
		// The result is not recorded; the lookup still loads and initializes the class when it
		// exists.
		try {
			Class.forName("com.igaworks.commerce.impl.a");
		} catch (Exception e) {
		}
		
		try {
			Class.forName("com.igaworks.adpopcorn.IgawAdpopcorn");
			adpopcornAvailable = true;
		} catch (Exception e) {
			adpopcornAvailable = false;
		}
		
		try {
			Class.forName("com.igaworks.adpopcorn.pluslock.IgawPlusLock");
			plusLockAvailable = true;
		} catch (Exception e) {
			plusLockAvailable = false;
		}
		
		try {
			Class.forName("com.igaworks.displayad.IgawDisplayAd");
			displayAdAvailable = true;
		} catch (Exception e) {
			displayAdAvailable = false;
		}
		
		return instance;

		
	}
	
	
	

}
