package com.igaworks.tracking;

import com.igaworks.core.CoreLogger;

public class SessionTrackingIntegration {

	
	/**
	 * Holds a session flag and an install flag that decide whether an event is new.
	 * At most one of the two flags may be set.
	 * */
	
    public class SessionFlag {      
        public final static int ON = 0b01;
        public final static int OFF = 0b00;
    }
    
    public class InstallFlag {      
        public final static int NONE = 0b00;
    }

	public int sessionFlag;	
	public int installFlag;
		
	
	private static int lastSessionFlag = SessionFlag.OFF;
	private static int lastInstallFlag = InstallFlag.NONE;	
	
	/**
	 * Each flag must be 0 or 1, and not both 1. Otherwise both fall back to 0.
	 */
	public SessionTrackingIntegration (int sessionFlag, int installFlag){
		if(sessionFlag > 1 || sessionFlag < 0 || 
				installFlag > 1 || installFlag < 0 ||
				sessionFlag == 1 && installFlag == 1)
		{
			CoreLogger.log(AppContextProvider.getContext(), "IGAW_QA", "SessionTrackingIntegration: Invalid object" , CoreLogger.LEVEL_WARN, true);	
			this.sessionFlag = 0;
			this.installFlag = 0;
		}else{
			this.sessionFlag =  sessionFlag; 
			this.installFlag =  installFlag; 			
		}		
	}
	
	/**
	 * This function returns a boolean indicating if the event is new or not
	 * @return true if event is new, false if event has already been logged
	 * */
	public boolean isNewEvent(){
		
		// An event is new if the previous call had no flag set or shares no set flag with this
		// one. Example: last session 1 and this session 1 gives 1, not new. Last session 1 and
		// this install 1 gives 0, new.
		boolean newEvent = (lastSessionFlag == SessionFlag.OFF && lastInstallFlag == InstallFlag.NONE) || (computeDotProduct(this) == 0);
		
		// These static fields are shared by all instances, and each call replaces them.
		lastSessionFlag = this.sessionFlag;
		lastInstallFlag = this.installFlag;
		
		return newEvent;
	}
	
	private int computeDotProduct(SessionTrackingIntegration other){
		return (lastSessionFlag * other.sessionFlag)  + (lastInstallFlag * other.installFlag);    
	}

	
}
