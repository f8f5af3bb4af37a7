/*
 * Receives a request's outcome: response text, or null and an exception.
 */
package com.igaworks.liveops.network;

public interface ResultCallback 
{
	public abstract void onResult(String json, Exception e);


}
