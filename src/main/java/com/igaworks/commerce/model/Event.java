/*
 * Holds a named event as an ordered list of key/value pairs plus a time value, and converts it to
 * and from a JSON object with keys "name", "value" and "mtime". The string constructor reads
 * whichever of those keys are present. toJson writes all three, folding the pair list into a
 * nested object, and toString returns that JSON text.
 */
package com.igaworks.commerce.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Event {

	private String name;
	private List<Pair<String, Object>> value;
	private long mtime;
	
	public Event(String eventName, List<Pair<String, Object>> value, long mtime) {
		this.name = eventName;
		this.value = value;
		this.mtime = mtime;
	}
	
	@SuppressWarnings("unchecked")
	public Event(String jsonString){
		
		// Any parse failure is printed and swallowed, keeping fields read so far; a "value" that
		// is not an object throws at getJSONObject, so mtime stays 0 even when present.
		try{
			JSONObject jso = new JSONObject(jsonString);
			
			if(jso.has("name")){
				this.name = jso.getString("name");
			}
			if(jso.has("value")){
				List<Pair<String, Object>> list = new ArrayList<Pair<String, Object>>();
				
				JSONObject jsoValue = jso.getJSONObject("value");
				if(jsoValue != null){
					// Pair order follows the JSONObject key iterator, which need not match the
					// order in the text.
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
	
	public Event() {}
	
	public String getName() {
		return name;
	}
	
	public void setName(String eventName) {
		this.name = eventName;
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
		JSONObject jsoEvent = new JSONObject();
		
		try{
			jsoEvent.put("name", name);
			
			JSONObject jsoValue = new JSONObject();
			
			// A null list still produces an empty "value" object rather than omitting the key.
			if(value != null){
				Iterator<Pair<String, Object>> pairs = value.iterator(); 
				while (pairs.hasNext()) {
					Pair<String, Object> pair = pairs.next();
					// If two pairs share a key, the later pair's value replaces the earlier one.
					jsoValue.put(pair.first, pair.second);
				}
			}
			jsoEvent.put("value", jsoValue);
			
			jsoEvent.put("mtime", mtime);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return jsoEvent;
	}
	
}
