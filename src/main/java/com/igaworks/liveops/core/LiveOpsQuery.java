package com.igaworks.liveops.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.igaworks.liveops.network.BackendRequestManager;
import com.igaworks.liveops.network.LiveOpsConfig;
import com.igaworks.liveops.network.ResultCallback;
import com.igaworks.liveops.utils.LiveOpsLogger;

/**
 * Builds a query for one server class and sends it with findInBackground or getInBackground.
 * Filters, limit, skip and order stay on the instance and are reused by every later find;
 * getInBackground asks for its object id alone.
 */
public class LiveOpsQuery<T extends LiveOpsObject> {
	
	private String className = "";
	
	private int limit = 0;
	private int skip = 0;
	private String order = "";
	private JSONObject where;
	/**
	 * Used by newObject to create each result row.
	 */
	private Class<T> objectClass;
	
	private LiveOpsQuery(Class<T> objectClass, String className) {
		
		this.objectClass = objectClass;
		this.className = className;
		where = new JSONObject();
	}
	
	/**
	 * Create LiveOpsQuery instance based on LiveOpsObject.
	 * @param objClass : LiveOpsObject class type. Ex) ScoreBoardRecord.class
	 * @return result LiveOpsQuery instance
	 */
	public static <T extends LiveOpsObject> LiveOpsQuery<T> create(Class<T> objClass) {
		
		// get class name
		String id = objClass.getSimpleName();
		
		return new LiveOpsQuery<T>(objClass, id);
	}
	
	/**
	 * Create LiveOpsQuery instance based on class name.
	 * @param id : LiveOpsObject class name(id). Ex) "ScoreBoardRecord"
	 * @return result LiveOpsQuery instance
	 */
	public static LiveOpsQuery<LiveOpsObject> createForClassName(String id) {
		
		// Rows are built as plain LiveOpsObject instances, whatever subclass the server class has.
		return new LiveOpsQuery<LiveOpsObject>(LiveOpsObject.class, id);
	}
	
	public static LiveOpsQuery<LiveOpsUser> createForUser(){
		// "_User" is the fixed class id for user rows.
		return new LiveOpsQuery<LiveOpsUser>(LiveOpsUser.class, "_User");
	}
	
	@SuppressWarnings("unchecked")
	private T newObject() throws InstantiationException, IllegalAccessException {
		
		// Throws if objectClass is abstract or has no accessible no-argument constructor.
		return objectClass.newInstance();
	}
	
	/**
	 * Set current query instance to get documents with order in descending order.
	 * @param fieldName : field name for order to query
	 */
	public void orderByDescending(String fieldName) {
		
		// The leading "-" marks descending order, so "score" becomes "-score".
		order = "-"+fieldName;
	}
	
	/**
	 * Set current query instance to get documents with order in descending order of created date
	 */
	public void orderByDescendingCreatedAt() {
		
		order = "-createdAt";
	}
	
	/**
	 * Set current query instance to get documents with order in descending order of updated date
	 */
	public void orderByDescendingUpdatedAt() {
		
		order = "-updatedAt";
	}
	
	/**
	 * Set current query instance to get documents with order in ascending order of created date
	 */
	public void orderByCreatedAt() {
		
		order = "createdAt";
	}
	
	/**
	 * Set current query instance to get documents with order in ascending order of updated date
	 */
	public void orderByUpdatedAt() {
		
		order = "updatedAt";
	}
	
	/**
	 * Set report-query order field
	 * @param fieldName Report-Query order field name
	 */
	public void setOrder(String fieldName) {
		order = fieldName;
	}
	
	/**
	 * Set report-query limit
	 * @param count Report-Query limit count
	 */
	public void setLimit(int count) {
		limit = count;
	}
	
	/**
	 * Set report-query skip
	 * @param count Report-Query skip count
	 */
	public void setSkip(int count) {
		skip = count;
	}
	
	/**
	 * Set current query instance to get only documents whose 'key' has 'value'.
	 * Filed value type is String. 
	 * @param key : field name
	 * @param value : field value
	 */
	public void whereEqualTo(String key, String value) {
		
		try {
			
			where.put(key, value);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set current query instance to get only documents whose 'key' has 'value'.
	 * Filed value type is not String but numeric type. 
	 * @param key : field name
	 * @param value : field value
	 */
	public void whereEqualToValue(String key, Object value) {
		
		try {
			
			where.put(key, value);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set current query instance to get only documents whose 'key' doesn't have 'value'.
	 * Filed value type is String. 
	 * @param key : field name
	 * @param value : field value
	 */
	public void whereNotEqualTo(String key, String value) {

		JSONObject ne = new JSONObject();
		
		try {
			
			// The condition is nested as {key: {"$ne": value}}; a matching equality on the same
			// key is overwritten.
			ne.put("$ne", value);
			where.put(key, ne);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set current query instance to get only documents whose 'key' doesn't have 'value'.
	 * Filed value type is not String but numeric type. 
	 * @param key : field name
	 * @param value : field value
	 */
	public void whereNotEqualToValue(String key, Object value) {
		
		JSONObject ne = new JSONObject();
		
		try {
			
			ne.put("$ne", value);
			where.put(key, ne);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set current query instance to get only documents whose 'key' value contains 'phrase'.
	 * Filed value type is String. 
	 * @param key : field name
	 * @param phrase : phrase
	 */
	public void whereContains(String key, String phrase) {
		
		JSONObject regex = new JSONObject();
		
		try {
			
			regex.put("$regex", "^.*"+phrase+".*");
			where.put(key, regex);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Set current query instance to get only documents which have field named 'key'.
	 * @param key : field name
	 */
	public void whereExists(String key) {
		
		JSONObject exist = new JSONObject();

		try {
			// Stored as {key: {"$exists": true}}, replacing any other condition on key.
			exist.put("$exists", true);
			where.put(key, exist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set current query instance to get only documents which don't have field named 'key'.
	 * @param key : field name
	 */
	public void whereNotExists(String key) {
		
		JSONObject exist = new JSONObject();

		try {
			exist.put("$exists", false);
			where.put(key, exist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The operators already set on key ({"$gt": ..., "$lt": ...}), or a new object where key has none,
	 * so the range methods add their bound beside the others.
	 */
	private JSONObject operatorsOf(String key) {
		JSONObject operators = where.optJSONObject(key);
		return operators != null ? operators : new JSONObject();
	}

	/**
	 * Set current query instance to get only documents whose 'key' value is greater than 'value'.
	 * Filed value type is Numeric. 
	 * @param key : field name
	 * @param value : field value
	 */
	public void whereGreaterThan(String key, Object value) {

		JSONObject gt = operatorsOf(key);
		
		try {
			
			// Added to key's operators, {key: {"$gt": value}}, so another bound on key (such as
			// "$lt") stays; the comparison and the type of value are left to the server.
			gt.put("$gt", value);
			where.put(key, gt);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set current query instance to get only documents whose 'key' value is greater than or equal to 'value'.
	 * Filed value type is Numeric. 
	 * @param key : field name
	 * @param value : field value
	 */
	public void whereGreaterThanOrEqual(String key, Object value) {

		JSONObject gte = operatorsOf(key);
		
		try {
			
			gte.put("$gte", value);
			where.put(key, gte);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set current query instance to get only documents whose 'key' value is less than 'value'.
	 * Filed value type is Numeric. 
	 * @param key : field name
	 * @param value : field value
	 */
	public void whereLessThan(String key, Object value) {

		JSONObject lt = operatorsOf(key);
		
		try {
			
			lt.put("$lt", value);
			where.put(key, lt);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set current query instance to get only documents whose 'key' value is less than or equal to 'value'.
	 * Filed value type is Numeric. 
	 * @param key : field name
	 * @param value : field value
	 */
	public void whereLessThanOrEqual(String key, Object value) {

		JSONObject lte = operatorsOf(key);
		
		try {
			
			lte.put("$lte", value);
			where.put(key, lte);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetch rows (documents) with query options asynchronously.
	 * The onListResult Function gets List of wrapper type instance, which stores each row.
	 * Therefore, you should store those rows in LiveOpsObject List.
	 * If an exception occurs, a LiveOpsException is passed to the callback.
	 * @param context : Activity
	 * @param listCallback : list callback
	 */
	public void findInBackground(final Context context, final ListCallback<T> listCallback) {
		
		String appKey = "";
		
		//check igaworks_app_key
        try {
		  	ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		  	
		  	if(ai.metaData == null){
		  		throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
		  	}else{
		  		// adbrix_app_key wins over igaworks_app_key when both are present. String.valueOf
		  		// turns a numeric meta-data value into its decimal text.
		  		if(ai.metaData.containsKey("adbrix_app_key")){
		  			appKey = String.valueOf(ai.metaData.get("adbrix_app_key"));
		  		}else{
		  			if(ai.metaData.containsKey("igaworks_app_key")){
		  				appKey = String.valueOf(ai.metaData.get("igaworks_app_key"));
		  			}else{
		  				throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");	
		  			}
		  		}
		  	}
		  	
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}
		// An empty key only logs and returns, and the callback is never called.
		if(appKey.equals("")){
			Log.e("LiveOps", "LiveOps Query >> findInBackground: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
			return;
		}
		
		JSONObject req = new JSONObject();
		
		try {
			req.put("appKey", appKey);
			req.put("id", className);
			
			// Zero or negative limit and skip are left out of the request, so the server uses its
			// own defaults.
			if(limit >0)
				req.put("limit", limit);
			
			if(skip > 0)
				req.put("skip", skip);
			
			// order starts as "" and the order setters never set null, so the key is sent on every
			// request, as an empty string when no order was chosen.
			if(order != null)
				req.put("order", order);
			
			req.put("where", where);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			
			// The callback gets null rows and this exception, and no request is sent.
			LiveOpsException ex = new LiveOpsException("JSONObject exception !");
			listCallback.onListResult(null, ex);
			return;
		}
	
		String param = req.toString();
		
		try {
			
			BackendRequestManager.getInstance().getCollectionRow(context, param, new ResultCallback() {
				
				@Override
				public void onResult(String res, Exception ex) {
					try {
						
						if(ex == null) {
						
                            LiveOpsLogger.log(context, "IGAWORKS_LiveOps >> LiveOpsQuery >> findInBackground", res, LiveOpsLogger.LEVEL_DEBUG);

							JSONObject resObj = new JSONObject(res);
							
							// A response with no "code", or with code 0 but no "rows", reaches no
							// branch, and the callback is never called.
							if(resObj.has("code")) {
								
								int code = resObj.getInt("code");
								
								if(code != LiveOpsConfig.SUCCESS) {
									String msg = LiveOpsConfig.getErrorCodeName(code);
									LiveOpsException error = new LiveOpsException("Message from server: "+msg);
									
									// Each call's response answers the callback given to that call.
									listCallback.onListResult(null, error);
								}
								else {
									if(resObj.has("rows")) {
										
										List<T> rowList = new ArrayList<T>();
										
										JSONArray rows = resObj.getJSONArray("rows");
										
										if(rows.length() == 0) {
											
											listCallback.onListResult(rowList, null);
										}
										else {
											
											for(int i=0;i<rows.length();i++) {
												
												// Needs a public no-argument constructor on
												// objectClass; if instantiation fails, the outer
												// catch reports "JSON convert error!" and the rows
												// built so far are dropped.
												T obj = newObject();
												
												JSONObject row = rows.getJSONObject(i);
												
												obj.setClassName(className);
												obj.populateFromJson(context, row);
												
												rowList.add(obj);
											}
											
											listCallback.onListResult(rowList, null);
										}
									}
								}
							}
						}
						else {
							
							LiveOpsException error = (LiveOpsException) ex;
							
							listCallback.onListResult(null, error);
						}
					}
					catch(Exception e) {
						
						LiveOpsException error = new LiveOpsException("JSON convert error!");
						listCallback.onListResult(null, error);
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			
			LiveOpsException error = new LiveOpsException("Something went wrong when connecting to server !");
			listCallback.onListResult(null, error);
		}
	}
	
	/**
	 * Fetch a row (document). objectId param is a objectId string of the document.
	 * The onResult Function gets the matching object.
	 * If an exception occurs, a LiveOpsException is passed to the callback.
	 * @param objectId : objectId, which each row (document) has
	 * @param context : Activity
	 * @param objectCallback : object callback
	 */
	public void getInBackground(String objectId, final Context context, final ObjectCallback<T> objectCallback) {
		
		String appKey = "";
		
		//check igaworks_app_key
        try {
		  	ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		  	
		  	if(ai.metaData == null){
		  		throw new Exception("LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
		  	}else{
		  		if(ai.metaData.containsKey("adbrix_app_key")){
		  			appKey = String.valueOf(ai.metaData.get("adbrix_app_key"));
		  		}else{
		  			if(ai.metaData.containsKey("igaworks_app_key")){
		  				appKey = String.valueOf(ai.metaData.get("igaworks_app_key"));
		  			}else{
		  				throw new Exception("LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");	
		  			}
		  		}
		  	}
		  	
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(new Exception("LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}
		if(appKey.equals("")){
			Log.e("LiveOps", "LiveOps Query >> getInBackground: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
			return;
		}
		
		JSONObject req = new JSONObject();
		
		// This local shadows the field, so conditions added through the where methods are not sent
		// here; the only filter is objectId.
		JSONObject where = new JSONObject();
		
		// Only the empty string is rejected; a null objectId passes this check. The manifest
		// lookup above runs first, so a missing key still throws before this point.
		if("".equals(objectId)) {
			
			LiveOpsException ex = new LiveOpsException("Empty Object ID!");
			objectCallback.onResult(null, ex);
			return;
		}
		
		try {
			
			req.put("appKey", appKey);
			req.put("id", className);
			
			// The id alone is asked for: the query's limit, skip and order are not sent.
			where.put("objectId", objectId);
			req.put("where", where);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			
			LiveOpsException ex = new LiveOpsException("JSONObject exception in LiveOpsQuery !");
			objectCallback.onResult(null, ex);
			return;
			
		}
		
		String param = req.toString();
		
		try {
			
			BackendRequestManager.getInstance().getCollectionRow(context, param, new ResultCallback() {
				
				@Override
				public void onResult(String res, Exception ex) {
					try {

                        LiveOpsLogger.log(context, "IGAWORKS_LiveOps >> LiveOpsQuery >> getInBackground", res, LiveOpsLogger.LEVEL_DEBUG);

						if(ex == null) {
							
							JSONObject resObj = new JSONObject(res);
							
							// As in findInBackground, a response without "code" or "rows" leaves
							// the callback uncalled.
							if(resObj.has("code")) {
								
								int code = resObj.getInt("code");
								
								if(code != LiveOpsConfig.SUCCESS) {
									Log.e("LiveOps", "IGAWORKS_LiveOps >> LiveOpsQuery >> getInBackground: Result Code != 0");
									
									String msg = LiveOpsConfig.getErrorCodeName(code);
									LiveOpsException error = new LiveOpsException("Message from server: "+msg);
									
									objectCallback.onResult(null, error);
								}
								else {
									if(resObj.has("rows")) {
										
										JSONArray rows = resObj.getJSONArray("rows");
										
										if(rows.length() == 0) {
											
											// "Not found" is reported as a null object with a null
											// exception, so callers must check both.
											objectCallback.onResult(null, null);
										}
										else {
											
											T obj = newObject();
											
											// Only the first row is used.
											JSONObject row = rows.getJSONObject(0);
											
											obj.setClassName(className);
											obj.populateFromJson(context, row);
											
											objectCallback.onResult(obj, null);
										}
									}
								}
							}
						}
						else {
							Log.e("LiveOps", "IGAWORKS_LiveOps >> LiveOpsQuery >> getInBackground: Fail to convert receive response string to LiveOpsObject");
							LiveOpsException error = (LiveOpsException) ex;
							objectCallback.onResult(null, error);
						}
					}
					catch(Exception e) {
						Log.e("LiveOps", "IGAWORKS_LiveOps >> LiveOpsQuery >> getInBackground: Fail to convert receive response string to LiveOpsObject");
						LiveOpsException error = new LiveOpsException("JSON convert error!");
						objectCallback.onResult(null, error);
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			
			LiveOpsException error = new LiveOpsException("Something went wrong when connecting to server !");
			objectCallback.onResult(null, error);
		}
	}
}
