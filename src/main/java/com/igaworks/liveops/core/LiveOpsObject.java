package com.igaworks.liveops.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igaworks.liveops.network.BackendRequestManager;
import com.igaworks.liveops.network.LiveOpsConfig;
import com.igaworks.liveops.network.ResultCallback;
import com.igaworks.liveops.utils.LiveOpsLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveOpsObject {

	private String objectId = "";
	private String className = "";
	/**
	 * Shared by create, update and delete. put only adds or replaces keys, so keys set for one
	 * request stay in the body of every later request from this object.
	 */
	private JSONObject requestBody = new JSONObject();
	private JSONObject attributes = new JSONObject();

	public LiveOpsObject() {
		this.className = "";
	}

	/**
	 * Constructor of LiveOpsObject class
	 * 
	 * @param classname
	 *            className of the table in backend server
	 */
	public LiveOpsObject(String classname) {
		this.className = classname;
	}

	/**
	 * Set Object value to LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            Object value
	 */
	public void put(String key, Object value) {
		// In org.json, putting a null value removes the key instead of storing null.
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("LiveOps",
					"IGAWORKS_LiveOps >> LiveOpsObject >> putInvalid input value!");
		}
	}

	/**
	 * Set String value to LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            String value
	 */
	public void put(String key, String value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("LiveOps",
					"IGAWORKS_LiveOps >> LiveOpsObject >> putInvalid input value!");
		}
	}

	/**
	 * Set int value to LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            int value
	 */
	public void put(String key, int value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("LiveOps",
					"IGAWORKS_LiveOps >> LiveOpsObject >> putInvalid input value!");
		}
	}

	/**
	 * Set long value to LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            long value
	 */
	public void put(String key, long value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("LiveOps",
					"IGAWORKS_LiveOps >> LiveOpsObject >> putInvalid input value!");
		}
	}

	/**
	 * Set double value to LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            double value
	 */
	public void put(String key, double value) {
		// org.json rejects NaN and infinite doubles with JSONException. The value is then dropped
		// and only logged.
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("LiveOps",
					"IGAWORKS_LiveOps >> LiveOpsObject >> put: Invalid input value!");
		}
	}

	/**
	 * Set boolean value to LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            boolean value
	 */
	public void put(String key, boolean value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("LiveOps",
					"IGAWORKS_LiveOps >> LiveOpsObject >> putInvalid input value!");
		}
	}

	/**
	 * Get String value from LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @return String value of input key
	 */
	public String getString(String key) throws JSONException {
		// Throws JSONException when the key is missing or its value cannot be converted. org.json
		// converts where it can, for example the string "5" for getInt.
		return attributes.getString(key);
	}

	/**
	 * Get int value from LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @return int value of input key
	 */
	public int getInt(String key) throws JSONException {
		return attributes.getInt(key);
	}

	/**
	 * Get long value from LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @return long value of input key
	 */
	public long getLong(String key) throws JSONException {
		return attributes.getLong(key);
	}

	/**
	 * Get double value from LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @return double value of input key
	 */
	public double getDouble(String key) throws JSONException {
		return attributes.getDouble(key);
	}

	/**
	 * Get boolean value from LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @return boolean value of input key
	 */
	public boolean getBoolean(String key) throws JSONException {
		return attributes.getBoolean(key);
	}

	/**
	 * Get JSONObject value from LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @return JSONObject value of input key
	 */
	public JSONObject getJSONObject(String key) throws JSONException {
		return attributes.getJSONObject(key);
	}

	/**
	 * Get Object from LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @return Object value of input key
	 */
	public Object get(String key) throws JSONException {
		return attributes.get(key);
	}

	/**
	 * Verifies whether a key exists in LiveOpsObject or not
	 * 
	 * @param key
	 *            key
	 * @return true if this key exists in LiveOpsObject, false otherwise
	 */
	public boolean has(String key) {
		// True for a key holding JSONObject.NULL as well.
		return attributes.has(key);
	}

	/**
	 * Check the null value of a key in LiveOpsObject
	 * 
	 * @param key
	 *            key
	 * @return true if this key has null value, false otherwise
	 */
	public boolean isNull(String key) {
		// Also true when the key is missing altogether.
		return attributes.isNull(key);
	}

	/**
	 * get object ID of this LiveOpsObject
	 * 
	 */
	public String getObjectId() {
		return objectId;
	}

	/**
	 * set object ID of this LiveOpsObject ("" means not created yet)
	 * 
	 */
	public void setObjectId(String objectId) {
		// "" marks an object that save will create. Any other value makes save update that row.
		this.objectId = objectId;
	}

	/**
	 * set Classname of this LiveOpsObject
	 * 
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * get class name of this LiveOpsObject
	 * 
	 * @return class name
	 */
	public String getClassName() {
		return this.className;
	}

	/**
	 * Populate LiveOpsObject from a JSONObject
	 * 
	 * @param context
	 *            Context of Application
	 * @param response
	 *            JSONObject response from backend server
	 */
	public void populateFromJson(Context context, JSONObject response) {
		try {
			setObjectId(response.getString("objectId"));
			// The ID is set first. If the response has no "objectId", getString throws and the
			// attributes stay as they were. Otherwise the response itself becomes the attributes,
			// "objectId" included, and is sent back under "attrs" on update.
			attributes = response;
		} catch (Exception e) {
			Log.e("LiveOpsObject", "! Exception Raised: "
					+ e.getMessage());
		}
	}

	/**
	 * Get all Attributes(JSONObjects) from this LiveOpsObject
	 * 
	 * @return JSONObject
	 */
	public JSONObject getAttributes() {
		// Returns the field itself, so changes made through it change what the next save sends.
		return attributes;
	}

	/**
	 * Send a DELETE request to the backend server to delete corresponding row
	 * 
	 * @param context
	 *            Context of Application
	 * @param deleteCallback
	 *            deleteCallback ErrorCallback
	 */
	public void delete(final Context context, final ErrorCallback deleteCallback) {
		// The app key comes from manifest meta-data. "adbrix_app_key" wins over
		// "igaworks_app_key". Missing meta-data ends in a RuntimeException thrown to the caller,
		// not in the callback.
		String appKey = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				if (ai.metaData.containsKey("adbrix_app_key"))
					appKey = String.valueOf(ai.metaData
							.get("adbrix_app_key"));
				else if (ai.metaData.containsKey("igaworks_app_key")) {
					appKey = String.valueOf(ai.metaData
							.get("igaworks_app_key"));
				} else {
					throw new Exception(
							"LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
				}
			} else {
				throw new Exception(
						"LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(
					new Exception(
							"LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}

		// Reached only when a key is present with an empty value. It returns without calling the
		// callback. A present key holding null becomes the text "null" through String.valueOf, not
		// "".
		if (appKey.equals("")) {
			Log.e("LiveOps", "LiveOps Object >> delete: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
			return;
		}

		// Only null is rejected here. The initial "" ID is sent as it is.
		if (objectId == null) {
			LiveOpsException liveopserror = new LiveOpsException("Object ID is null");
			deleteCallback.onError(liveopserror);
			return;
		}

		try {
			JSONObject edit = new JSONObject();
			// The delete goes through the batch endpoint as a single entry in "requests". The
			// class name is sent under "id".
			edit.put("method", "DELETE");
			edit.put("objectId", this.objectId);
			edit.put("id", this.className);
			JSONArray editArray = new JSONArray();
			editArray.put(edit);

			requestBody.put("appKey", appKey);
			requestBody.put("requests", editArray);
			/* Request */
			String reqBody = requestBody.toString();
			// Logs the outgoing body at level 3, before the request is sent.
			LiveOpsLogger.log(context, "IGAWORKS_LiveOps >> LiveOpsObject >> Request", reqBody, LiveOpsLogger.LEVEL_DEBUG);

			BackendRequestManager.getInstance().batchCollection(context, reqBody,
					new ResultCallback() {

						@Override
						public void onResult(String response, Exception error) {
							try {
								if (error == null) {
									JSONObject responseJson = new JSONObject(response);

									// A response without "code" reaches no callback.
									if (responseJson.has("code")) {
										int code = responseJson.getInt("code");
										// Code 0 is success. Other codes are turned into a message
										// through LiveOpsConfig.getErrorCodeName.
										if (code == LiveOpsConfig.SUCCESS)
											deleteCallback.onError(null);
										else {
											LiveOpsException liveopserror = new LiveOpsException(
													"Message from server: "
															+ LiveOpsConfig
																	.getErrorCodeName(code));
											deleteCallback.onError(liveopserror);
										}
									}

								} else {
									deleteCallback.onError((LiveOpsException) error);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								LiveOpsException liveopserror = new LiveOpsException(
										"DeleteRow Response ERROR: CONVERT_to_LiveOpsObject_FAILURE");
								deleteCallback.onError(liveopserror);
							}
						}
					});
		} catch (JSONException e) {
			// JSON errors while building the body are reported through the callback, not thrown.
			LiveOpsException liveopserror = new LiveOpsException("DeleteRow REQ: JSON Error");
			e.printStackTrace();
			deleteCallback.onError(liveopserror);
		} catch (Exception e) {
			e.printStackTrace();
			deleteCallback.onError(new LiveOpsException(e.getMessage()));
		}
	}

	/**
	 * Send an update request to backend server to update this LiveOpsObject
	 * 
	 * @param context
	 *            Context of Application
	 */
	private void update(final Context context, final LiveOpsErrorListener saveCallback) {

		String appKey = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				if (ai.metaData.containsKey("adbrix_app_key"))
					appKey = String.valueOf(ai.metaData
							.get("adbrix_app_key"));
				else if (ai.metaData.containsKey("igaworks_app_key")) {
					appKey = String.valueOf(ai.metaData
							.get("igaworks_app_key"));
				} else {
					throw new Exception(
							"LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
				}
			} else {
				throw new Exception(
						"LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(
					new Exception(
							"LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}

		if (appKey.equals("")) {
			Log.e("LiveOps", "LiveOps Object >> update: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
			return;
		}

		if (this.objectId == null || this.objectId.isEmpty()) {
			LiveOpsException liveopserror = new LiveOpsException(
					"updateRow REQ ERROR: Object ID is null");
			saveCallback.onError(liveopserror);
			return;
		}

		try {
			// The update body is flat: app key, class name under "id", row ID, and all attributes
			// under "attrs".
			requestBody.put("appKey", appKey);
			requestBody.put("id", this.className);
			requestBody.put("objectId", this.objectId);
			requestBody.put("attrs", attributes);

			/* Request */
			String reqBody = requestBody.toString();
			LiveOpsLogger.log(context, "IGAWORKS_LiveOps >> LiveOpsObject >> Request", reqBody, LiveOpsLogger.LEVEL_DEBUG);

			BackendRequestManager.getInstance().saveCollection(context, reqBody,
					new ResultCallback() {

						@Override
						public void onResult(String response, Exception error) {
							try {
								if (error == null) {
									JSONObject responseJson = new JSONObject(response);

									if (responseJson.has("code")) {
										int code = responseJson.getInt("code");
										if (code == LiveOpsConfig.SUCCESS)
											saveCallback.onError(null);
										else {
											LiveOpsException liveopserror = new LiveOpsException(
													"Message from server: "
															+ LiveOpsConfig
																	.getErrorCodeName(code));
											saveCallback.onError(liveopserror);
										}
									}
								} else {
									saveCallback.onError((LiveOpsException) error);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								LiveOpsException liveopserror = new LiveOpsException(
										"updateRow ERROR: CONVERT2LiveOpsObject_FAILURE");
								saveCallback.onError(liveopserror);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			LiveOpsException liveopserror = new LiveOpsException("UpdateRow: JSON Error");
			saveCallback.onError(liveopserror);
		} catch (Exception e) {
			e.printStackTrace();
			saveCallback.onError(new LiveOpsException(e.getMessage()));
		}
	}

	/**
	 * Save this LiveOpsObject (UPDATE or CREATE according to LiveOpsobject
	 * object Id)
	 * 
	 * @param context
	 *            Context of Application
	 * @param saveCallback
	 *            saveCallback LiveOpsErrorListener
	 */
	public void save(Context context, LiveOpsErrorListener saveCallback) {
		// Create or update and their responses report to the callback of this call. Anything
		// they throw at once, such as the RuntimeException for missing manifest
		// meta-data, is reported here as "Save ERROR" rather than thrown.
		try {
			// No ID yet means a create, and the server assigns the ID. Any other value means an
			// update of that row.
			if (this.objectId == null || this.objectId.isEmpty())
				this.create(context, saveCallback);
			else
				this.update(context, saveCallback);
		} catch (Exception e) {
			e.printStackTrace();
			LiveOpsException liveopserror = new LiveOpsException("Save ERROR");
			saveCallback.onError(liveopserror);
		}
	}

	/**
	 * Send a create request to backend server to create this
	 * LiveOpsObject
	 * 
	 * @param context
	 *            Context of Application
	 */
	private void create(final Context context, final LiveOpsErrorListener saveCallback) {
		String appKey = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				if (ai.metaData.containsKey("adbrix_app_key"))
					appKey = String.valueOf(ai.metaData
							.get("adbrix_app_key"));
				else if (ai.metaData.containsKey("igaworks_app_key")) {
					appKey = String.valueOf(ai.metaData
							.get("igaworks_app_key"));
				} else {
					throw new Exception(
							"LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
				}
			} else {
				throw new Exception(
						"LiveOps SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(
					new Exception(
							"LiveOps >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
		}

		if (appKey.equals("")) {
			Log.e("LiveOps", "LiveOps Object >> create: LiveOps SDK can not find meta-data tag named 'igaworks_app_key'. please check a menifest file and add 'igaworks_app_key'. ");
			return;
		}
		
		try {

			// An object from the no-argument constructor has class name "". It is rejected before
			// any request and its ID is cleared.
			if ("".equals(this.className)) {
				this.setObjectId("");
				LiveOpsException liveopserror = new LiveOpsException("Save ERROR: ClassName is null");
				saveCallback.onError(liveopserror);
				return;
			}

			try {
				// The create body has no "objectId"; the server returns it in "createdRow".
				requestBody.put("appKey", appKey);
				requestBody.put("id", this.className);
				requestBody.put("attrs", attributes);
			} catch (JSONException e) {
				e.printStackTrace();
				LiveOpsException liveopserror = new LiveOpsException("Save ERROR: JSON Error");
				saveCallback.onError(liveopserror);
				return;
			}
			
			/* Create Request Body*/
			String reqBody = requestBody.toString();
			/* Request to backend System */
			LiveOpsLogger.log(context, "IGAWORKS_LiveOps >> LiveOpsObject >> Request", reqBody, LiveOpsLogger.LEVEL_DEBUG);

			BackendRequestManager.getInstance().createCollectionRow(context, reqBody,
					new ResultCallback() {

						@Override
						public void onResult(String response, Exception error) {
							/* Response */
							LiveOpsLogger.log(context, "IGAWORKS_LiveOps >> LiveOpsObject >> Response", response, LiveOpsLogger.LEVEL_DEBUG);
							try {
								if (error == null) {
									JSONObject resp = new JSONObject(response);

									// A non-zero code is the server refusing the row: the error is
									// reported and the ID is left unset, so the next save creates.
									if (resp.has("code") && resp.getInt("code") != LiveOpsConfig.SUCCESS) {
										LiveOpsException liveopserror = new LiveOpsException(
												"Message from server: "
														+ LiveOpsConfig
																.getErrorCodeName(resp.getInt("code")));
										saveCallback.onError(liveopserror);
										return;
									}

									JSONObject jsonForObjectId = new JSONObject();

									// A success response without "createdRow" or without
									// "objectId" still ends in onError(null) but leaves the ID "".
									// The next save then creates another row.
									if (resp.has("createdRow")) {
										jsonForObjectId = resp
												.getJSONObject("createdRow");
									}

									String createdObjectId = "";

									if (jsonForObjectId.has("objectId")) {
										createdObjectId = jsonForObjectId.getString("objectId");
										
									}

									setObjectId(createdObjectId);
									saveCallback.onError(null);
								} else {
									// The ID is cleared on a transport error so the next save
									// tries a create again.
									setObjectId("");
									saveCallback.onError((LiveOpsException) error);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								LiveOpsException liveopserror = new LiveOpsException(
										"Save ERROR: JSON Error");
								saveCallback.onError(liveopserror);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			this.setObjectId("");
			saveCallback.onError(new LiveOpsException(e.getMessage()));
		}
	}

}
