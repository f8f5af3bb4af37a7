/*
 * Holds a typed log entry as an ordered list of key/value pairs plus a time value, and converts it
 * to and from a JSON object with keys "event_type", "value" and "mtime". The string constructor
 * fills only the fields whose keys are present. toJson always writes all three, nesting the pairs
 * as an object, and toString returns that JSON text.
 */
package com.igaworks.commerce.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EventLog {

	private String eventType;
	private List<Pair<String, Object>> value;
	private long mtime;
	
	public EventLog(String eventType, List<Pair<String, Object>> value, long mtime) {
		this.eventType = eventType;
		this.value = value;
		this.mtime = mtime;
	}
	
	@SuppressWarnings("unchecked")
	public EventLog(String jsonString){
		// Errors are printed and swallowed, so fields read before the failure stay set; a
		// non-object "value" throws at getJSONObject and skips the mtime read, leaving it 0.
		try{
			JSONObject jso = new JSONObject(jsonString);
			
			if(jso.has("event_type")){
				this.eventType = jso.getString("event_type");
			}
			if(jso.has("value")){
				List<Pair<String, Object>> list = new ArrayList<Pair<String, Object>>();
				
				JSONObject jsoValue = jso.getJSONObject("value");
				if(jsoValue != null){
					// Pairs are added in the JSONObject key iterator's order, not necessarily the
					// source text's order.
					Iterator<String> iter = jsoValue.keys();
					while(iter.hasNext()){
						String key = iter.next();
						list.add(new Pair<String, Object>(key, jsoValue.get(key)));
					}
					
					this.value = list; 
				}
			}
			if(jso.has("mtime")){
				this.mtime = jso.getLong("mtime");
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	public EventLog() {}
	
	public String getEventType() {
		return eventType;
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	
	public List<Pair<String, Object>> getValue() {
		return value;
	}
	
	public void setValue(List<Pair<String, Object>> value) {
		this.value = value;
	}
	
	public long getMtime() {
		return mtime;
	}
	
	public void setMtime(long mtime) {
		this.mtime = mtime;
	}
	
	@Override
	public String toString(){
		return this.toJson().toString();
	}
	
	public JSONObject toJson(){
		JSONObject jsoEventLog = new JSONObject();
		
		try{
			jsoEventLog.put("event_type", eventType);
			
			JSONObject jsoValue = new JSONObject();
			
			// With a null list, "value" is still written as an empty object.
			if(value != null){
				Iterator<Pair<String, Object>> pairs = value.iterator(); 
				while (pairs.hasNext()) {
					Pair<String, Object> pair = pairs.next();
					// Duplicate keys collapse: the last pair with a given key wins.
					jsoValue.put(pair.first, pair.second);
				}
			}
			jsoEventLog.put("value", jsoValue);
			
			jsoEventLog.put("mtime", mtime);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return jsoEventLog;
	}
	
}
