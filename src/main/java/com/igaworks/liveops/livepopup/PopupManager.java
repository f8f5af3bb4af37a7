/*
 * Picks and shows in-app popup campaigns for a named popup space. showSpacePopup calls
 * getSpaceInfo, which parses the popup-space JSON saved by storePopupSpaces and builds a
 * ContentItem for each campaign that passes its checks. Those checks are the stop-today flag,
 * status, the test-device list, the KST period and daily time window, the lifetime, daily, hourly
 * and per-session caps, the weekday list and a where-query. checkWhereString splits the
 * where-query into $or and $and groups and hands each key and value to checkWhereCondition, which
 * compares them with LiveOpsUser attributes. The passing campaigns are sorted, the first is shown
 * through showPopup, and the rest stay in the static campaignList, alongside the activity,
 * callback and dialog, which every call shares.
 */
package com.igaworks.liveops.livepopup;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.igaworks.core.AesCipher;
import com.igaworks.dao.AdIdStore;
import com.igaworks.liveops.dao.LiveOpsPreferences;
import com.igaworks.liveops.dao.PopupHistoryDao;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.model.ContentGroup;
import com.igaworks.liveops.model.ContentItem;
import com.igaworks.liveops.model.ItemDetail;
import com.igaworks.liveops.model.OrderComparator;
import com.igaworks.liveops.network.PopupTrackingHttpManager;
import com.igaworks.liveops.pushservice.PushServiceImpl;
import com.igaworks.liveops.utils.LiveOpsLogger;
import com.igaworks.liveops.utils.LiveOpsUtils;
import com.igaworks.util.image.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and methods, so at most one popup flow is tracked per process, and each
 * showSpacePopup call overwrites the fields left by the previous one.
 */
public class PopupManager {
	/**
	 * Activity that owns the current popup. showSpacePopup sets it, releaseMemory clears it, and
	 * the where-condition checks use it as their logging context.
	 */
	public static Activity activity;
	/**
	 * Sorted campaigns of the loaded space, minus the one removed for display. It is null before a
	 * space is loaded, after releaseMemory, and when the space has an empty campaigns array.
	 */
	public static List<ContentItem> campaignList;
	/**
	 * Campaign currently handed to showPopup. It is taken from the head of the sorted list.
	 */
	public static ContentItem currentCampaign;
	public static String spaceKey;
	/**
	 * Placement type read from the loaded space JSON and passed unchanged into LiveOpsPopup.
	 */
	public static int placementType;
	public static StringResultListener callback;
	public static PopupActionListener popupListener;
	/**
	 * Dialog now or last on screen. showSpacePopup and showPopup dismiss it before replacing it,
	 * and releaseMemory nulls it after dismissing.
	 */
	public static LiveOpsPopup currentPopup;
	/**
	 * Reset to false at the start of each campaign in getSpaceInfo and set to true when the
	 * device's encrypted id appears in that campaign's puids list.
	 */
	private static boolean isTestDevice = false;

	/**
	 * JSON key names read from each space and campaign object in the stored spaces array.
	 */
	public static final String nameKey = "name";
	/**
	 * Fixed GMT+9 offset. The calendar built from it supplies the weekday used by the noticeDay
	 * check.
	 */
	public static final String kstTimeZoneId = "GMT+9";
	public static final String imageKey = "img";
	public static final String popupSpaceKeyKey = "popupSpaceKey";
	public static final String placementTypeKey = "placementType";
	public static final String campaignsKey = "campaigns";

	public static final String idKey = "_id";        //LiveOps 캠페인 아이디
	public static final String popupSpaceIdKey = "popupSpaceId";
	public static final String orderKey = "order";
	public static final String whereKey = "where";

	/**
	 * Period values hold full date-times and go through LiveOpsUtils.toDateTimeString before
	 * parsing. Time values are parsed directly with the HH:mm:ss pattern.
	 */
	public static final String noticePeriodStartKey = "noticePeriodStart";    //문자열
	public static final String noticePeriodEndKey = "noticePeriodEnd";
	public static final String noticeTimeStartKey = "noticeTimeStart";      //문자열
	public static final String noticeTimeEndKey = "noticeTimeEnd";
	/**
	 * noticeMax is a lifetime cap on showings of one campaign, compared with the notice count in
	 * its stored history.
	 */
	public static final String noticeMaxKey = "noticeMax";
	/**
	 * noticeLimitTime selects the cap unit: 0 counts showings today and 1 counts showings this
	 * hour. The code applies no cap for any other value.
	 */
	public static final String noticeLimitTimeKey = "noticeLimitTime";
	public static final String noticeLimitMaxKey = "noticeLimitMax";
	/**
	 * noticeSessionMax caps showings within the current app session, as identified by
	 * PushServiceImpl's session index and start time.
	 */
	public static final String noticeSessionMaxKey = "noticeSessionMax";
	public static final String noticeViewTypeKey = "noticeViewType"; //노티스 타입
	public static final String webPageUrlKey = "webPageUrl";
	public static final String noticeLinkTypeKey = "noticeLinkType";
	public static final String buttonTextKey = "buttonText";
	public static final String linkUrlKey = "linkUrl";
	public static final String deepLinkKey = "deepLink";
	public static final String deepLinkUrlKey = "deepLinkUrl";
	public static final String stopTodayOptionKey = "stopTodayOption";
	public static final String ckKey = "ck";
	public static final String subCkKey = "sub_ck";
	public static final String noticeDayKey = "noticeDay";

	/**
	 * Created on first use by getImageCache and then reused by every later caller.
	 */
	private static ImageLoader imageCache = null;
	/**
	 * Both patterns are used with the default time zone. KST strings and campaign strings are
	 * parsed the same way, so their comparisons stay consistent with each other.
	 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat timeFormat =  new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Entry point for one space. It dismisses any visible popup, resets the per-request state,
	 * loads the filtered campaigns and shows the first one after sorting.
	 */
	public static void showSpacePopup(Activity activity, String spaceKey, StringResultListener listener) {
		// Read into a local variable so the null check and the dismiss act on the same dialog
		// object.
		LiveOpsPopup currentPopup = PopupManager.currentPopup;
		if (currentPopup != null && currentPopup.isShowing()) {
			currentPopup.dismiss();
		}

		PopupManager.activity = activity;
		PopupManager.callback = listener;
		// Clearing the list and the web view before the lookup means a space with no result does
		// not keep campaigns or a view from an earlier request.
		campaignList = null;
		LivePopupView.webView = null;

		// clear the keys tracked for duplicate checking
		if (PopupTrackingHttpManager.trackedConversionKeys != null &&
				PopupTrackingHttpManager.trackedConversionKeys.size() > 0) {
			PopupTrackingHttpManager.trackedConversionKeys.clear();
		}

		// Returns null when no spaces are stored, the key is not found, or the JSON is broken.
		// Returns an empty item list when campaigns exist but none passes, and null items when the
		// campaigns array itself is empty.
		ContentGroup group = getSpaceInfo(PopupManager.activity, spaceKey);

		// Only a null group releases state. A group whose list is empty or null leaves the
		// activity and callback set and shows nothing.
		if (group != null) {
			campaignList = group.getItems();
			PopupManager.spaceKey = spaceKey;
			placementType = group.getPlacementType();
			if(campaignList != null && campaignList.size() > 0) {
				// sort campaigns by order
				Collections.sort(campaignList, new OrderComparator());
				// Removing the head after reading it leaves campaignList holding only the
				// campaigns that have not been shown yet, still in sorted order.
				currentCampaign = campaignList.get(0);
				// take the first campaign out of the list before showing it
				campaignList.remove(0);
				// Passes the static fields just set, so the popup and later list handling see the
				// same activity, space and listener.
				showPopup(PopupManager.activity, placementType, PopupManager.spaceKey, currentCampaign, PopupManager.callback);
			}
		} else {
			Log.i("LiveOps", "No available popup campaign found");
			releaseMemory();
		}
	}

	/**
	 * Releases everything for the current flow and swallows any exception after logging it, so a
	 * failing teardown never reaches the caller.
	 */
	private static void releaseMemory() {
		try {
			// Must run first because releaseResources reads currentPopup to save the stop-today
			// choice. Once currentPopup is nulled below, that save would be skipped.
			releaseResources();

			LivePopupView.webView = null;
			currentCampaign = null;
			activity = null;
			campaignList = null;
			callback = null;
			// Dismisses before dropping the reference so the dialog is not left on screen after
			// its owner state is gone.
			if (currentPopup != null && currentPopup.isShowing()) {
				currentPopup.dismiss();
			}
			currentPopup = null;

		} catch (Exception ex) {
			Log.d("LiveOps", "releaseMemory >> Exception: "+ex.getMessage());
		}
	}

	// Builds, from the stored popup spaces, the campaigns of the given space that may be shown on this device.
	public static ContentGroup getSpaceInfo(Context context, String spaceKey) {
		
		// Prefers the ad id kept in LiveOps preferences. When that is empty and the shared store
		// has one, it is copied into LiveOps preferences, so later calls take the first value
		// directly.
		String google_ad_id = LiveOpsPreferences.getInstance().getAdid(context);
		String adPlatform_google_ad_id = AdIdStore.getInstance().getAdid(context);
		
		if(google_ad_id.equals("") && !adPlatform_google_ad_id.equals("")) {
			google_ad_id = adPlatform_google_ad_id;
			LiveOpsPreferences.getInstance().setAdid(context, adPlatform_google_ad_id);
		} 
		
		// An empty id is only logged. The lookup continues and the id still goes through
		// encryption.
		if(google_ad_id.equals("")) {
			Log.i("LiveOps", "@getSpaceInfo: google_ad_id is null");
		}

		// Encrypted id compared with each campaign's puids list. If encryption throws, the
		// variable keeps its initial value for those comparisons.
		String aes_puid = "";
		try {
			aes_puid = AesCipher.encrypt(google_ad_id);
		} catch (Exception e) {
			Log.e("LiveOps", "get AES puid ERROR : "+ e.getMessage().toString());
		}
		
		// kstCalendar supplies only the weekday and log text. deviceCalendar drives the same-day
		// checks, which compare in device local time.
		Calendar kstCalendar = Calendar.getInstance(TimeZone.getTimeZone(kstTimeZoneId));
		Calendar deviceCalendar = Calendar.getInstance();

		// For a 19-character string of the form yyyy-MM-dd HH:mm:ss, index 11 is the first hour
		// digit, so substring(11) keeps only HH:mm:ss.
		String kstTime_str = LiveOpsUtils.getKstTimeString();
		String kstTime_str_onlyTime = kstTime_str.substring(11);

		// Both start at device now and are overwritten with the parsed KST values. If parsing
		// throws, they keep the device time.
		Calendar kstCurrentDatetime_calendar = Calendar.getInstance();
		Calendar kstCurrentTime_calendar = Calendar.getInstance();

		// 파싱한 날짜 Calendar에 설정
		try {
			// Parsing only HH:mm:ss puts the time on the formatter's base date. The result is
			// therefore comparable only with other values parsed the same way, as the noticeTime
			// values are.
			kstCurrentTime_calendar.setTime(timeFormat.parse(kstTime_str_onlyTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			kstCurrentDatetime_calendar.setTime(dateTimeFormat.parse(kstTime_str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		LiveOpsLogger.logMessage(context, "LiveOps", ("Now KST time: "+kstTime_str+" Date: "+kstCalendar.get(Calendar.DAY_OF_WEEK)), LiveOpsLogger.LEVEL_INFO, true);

		LiveOpsLogger.logMessage(context, "LiveOps", ("Now local time: "+dateTimeFormat.format(deviceCalendar.getTime())+" Date: "+deviceCalendar.get(Calendar.DAY_OF_WEEK)), LiveOpsLogger.LEVEL_INFO, true);

		try{
			// JSON array string of spaces that storePopupSpaces saved from the server response.
			String spaceJSONStr = LiveOpsPreferences.getInstance().getPopupSpaces(context);

			JSONArray spaceJSONS = null;

			// An empty string or an empty array falls through to the final return null.
			if (!spaceJSONStr.isEmpty()) {
				spaceJSONS = new JSONArray(spaceJSONStr);

				if (spaceJSONS.length() > 0) {

					JSONObject spaceJSON = null;
					// The first space whose popupSpaceKey equals the request wins, and later
					// duplicates are ignored. An entry without that key makes getString throw,
					// which ends the whole lookup with null.
					for (int i = 0; i < spaceJSONS.length(); i++) {
						if(spaceJSONS.getJSONObject(i).getString(popupSpaceKeyKey).equals(spaceKey)){
							spaceJSON = spaceJSONS.getJSONObject(i);
							break;
						}
					}

					if(spaceJSON == null) {
						return null;
					}

					// getInt throws if the space has no placementType, so such a space yields
					// null.
					int placementType = spaceJSON.getInt(placementTypeKey);

					JSONArray campaigns = spaceJSON.getJSONArray(campaignsKey);

					List<ContentItem> resultItems = new ArrayList<ContentItem>();

					// An empty campaigns array yields a group whose item list is null rather than
					// empty.
					if (campaigns.length() > 0) {
						LiveOpsLogger.logMessage(context, "LiveOps", ("At spaceKey: "+spaceKey+". Checking campaign list..."), LiveOpsLogger.LEVEL_DEBUG, true);

						for (int j = 0; j < campaigns.length(); j++) {
							isTestDevice = false;
							LiveOpsLogger.logMessage(context, "LiveOps", ("At spaceKey: "+spaceKey+". Checking campaign: "+(j+1)), LiveOpsLogger.LEVEL_DEBUG, true);
							JSONObject popupJSON = campaigns.getJSONObject(j);

							LiveOpsLogger.logMessage(activity, "LiveOps", ("CP: " + popupJSON.toString()), LiveOpsLogger.LEVEL_DEBUG, true);

							ContentItem item = new ContentItem();

							String campaign_key = popupJSON.getString(idKey);

							//CampaignKey single detail info.
							ItemDetail cHistory;
							// Stored showing history for this space and campaign. It is null when
							// nothing has been recorded, and most caps below are checked only when
							// it exists.
							cHistory = PopupHistoryDao.getInstance(context).getPopupHistory(spaceKey, campaign_key);

							Calendar flagCalendar = Calendar.getInstance();
							String popup_showing_time_str = "";
							// is it include 오늘 하루 그만보기
							if(cHistory != null) {
								popup_showing_time_str = cHistory.getLastTimeShown();
								// A showTodayOnly value of 0 is treated as an active stop-today
								// mark. The mark holds only for the device calendar day of the
								// last showing.
								if(cHistory.getShowTodayOnly() == 0){
									flagCalendar.setTime(LiveOpsUtils.parseDate(popup_showing_time_str));

									// get year,day of year
									int diff_year = deviceCalendar.get(Calendar.YEAR) - flagCalendar.get(Calendar.YEAR);
									int diff_day_of_year = deviceCalendar.get(Calendar.DAY_OF_YEAR) - flagCalendar.get(Calendar.DAY_OF_YEAR);

									//check Year and Day
									boolean is_same_day = false;

									if( diff_year == 0 && diff_day_of_year == 0) {
										is_same_day = true;
									}

									if(is_same_day == false) {	// not today
										//set time is expired, need to reset dismissFlag value
										PopupHistoryDao.getInstance(activity).updateShowTodayOnly(spaceKey, campaign_key, 1);
										
										LiveOpsLogger.logMessage(context, "LiveOps", ("At spaceKey: "+spaceKey+". Campaign: "+(j+1)+" : 오늘 하루 그만보기 Expire. Reset flag."), LiveOpsLogger.LEVEL_INFO, true);
									} else {	// is same day
										LiveOpsLogger.logMessage(context, "LiveOps", ("At spaceKey: "+spaceKey+". Campaign: "+(j+1)+" : 오늘 하루 그만보기 option is set and still valid"), LiveOpsLogger.LEVEL_INFO, true);
										// The stop-today mark from today drops the campaign before
										// any other check runs.
										continue;
									}
								}
							}

							// A missing or null status counts as active. Any non-zero value drops
							// the campaign.
							if(popupJSON.isNull("status") == false) {
								int status = popupJSON.getInt("status");
								if(status != 0) {	
									LiveOpsLogger.logMessage(context, "LiveOps", ("At spaceKey: "+spaceKey+". Campaign: "+(j+1)+" : Expire or pause. Status code: "+popupJSON.getInt("status")), LiveOpsLogger.LEVEL_INFO, true);
									continue;
								}
							}

							// A non-empty puids list makes the campaign test-only, and only
							// devices whose encrypted id is listed pass. An absent or empty list
							// leaves the campaign open to everyone.
							if (popupJSON.isNull("puids") == false) {
								JSONArray testPuids = popupJSON.getJSONArray("puids");
								if (testPuids.length() > 0) {
									for (int x = 0; x < testPuids.length(); x++) {
										if (aes_puid.equals(testPuids.getString(x))) {
											isTestDevice = true;
											LiveOpsLogger.logMessage(context, "LiveOps", "This is test device", LiveOpsLogger.LEVEL_INFO, true);
											break;
										}
									}

									if(isTestDevice == false) {
										LiveOpsLogger.logMessage(context, "LiveOps", "This is a test campaign but this device is not a test device", LiveOpsLogger.LEVEL_INFO, true);
										continue;
									}
								}
							}

							// A listed test device gets the item built at once and skips the
							// schedule, caps, weekday and where checks. The stop-today and status
							// checks above still apply.
							if(isTestDevice) {
								if(popupJSON.isNull(idKey) == false) item.setId(popupJSON.getString(idKey));
								if(popupJSON.isNull(popupSpaceIdKey) == false) item.setPopupSpaceId(popupJSON.getString(popupSpaceIdKey));
								if(popupJSON.isNull(nameKey) == false) item.setName(popupJSON.getString(nameKey));
								if(popupJSON.isNull(orderKey) == false) item.setOrder(popupJSON.getInt(orderKey));
								if(popupJSON.isNull(noticeViewTypeKey) == false) item.setNoticeViewType(popupJSON.getInt(noticeViewTypeKey));
								if(popupJSON.isNull(imageKey) == false) item.setImageUrl(popupJSON.getString(imageKey));
								if(popupJSON.isNull(webPageUrlKey) == false) item.setWebPageUrl(popupJSON.getString(webPageUrlKey));
								if(popupJSON.isNull(noticeLinkTypeKey) == false) item.setNoticeLinkType(popupJSON.getInt(noticeLinkTypeKey));
								if(popupJSON.isNull(buttonTextKey) == false) item.setButtonText(popupJSON.getString(buttonTextKey));
								if(popupJSON.isNull(linkUrlKey) == false) item.setLinkUrl(popupJSON.getString(linkUrlKey));
								if(popupJSON.isNull(deepLinkKey) == false) item.setDeepLink(popupJSON.getString(deepLinkKey));
								if(popupJSON.isNull(deepLinkUrlKey) == false) item.setDeepLinkUrl(popupJSON.getString(deepLinkUrlKey));
								if(popupJSON.isNull(stopTodayOptionKey) == false) item.setStopTodayOption(popupJSON.getBoolean(stopTodayOptionKey));
								if(popupJSON.isNull(ckKey) == false) item.setCk(popupJSON.getString(ckKey));
								if(popupJSON.isNull(subCkKey) == false) item.setSubCk(popupJSON.getString(subCkKey));

								resultItems.add(item);
								continue;
							}

							Calendar noticePeriodStart_calendar = Calendar.getInstance();
							Calendar noticePeriodEnd_calendar = Calendar.getInstance();
							Calendar noticeTimeStart_calendar = Calendar.getInstance();
							Calendar noticeTimeEnd_calendar = Calendar.getInstance();

							// Missing or null keys leave empty strings, and an empty string means
							// that bound is not checked.
							String noticePeriodStart_str = "";
							String noticePeriodEnd_str = "";
							String noticeTimeStart_str = "";
							String noticeTimeEnd_str = "";

							if(popupJSON.isNull(noticePeriodStartKey)== false) noticePeriodStart_str = popupJSON.getString(noticePeriodStartKey);
							if(popupJSON.isNull(noticePeriodEndKey)== false) noticePeriodEnd_str = popupJSON.getString(noticePeriodEndKey);
							if(popupJSON.isNull(noticeTimeStartKey)== false) noticeTimeStart_str = popupJSON.getString(noticeTimeStartKey);
							if(popupJSON.isNull(noticeTimeEndKey)== false) noticeTimeEnd_str = popupJSON.getString(noticeTimeEndKey);

							LiveOpsLogger.logMessage(context, "LiveOps", "noticePeriodStart_str: " + noticePeriodStart_str + " noticePeriodEnd_str: " + noticePeriodEnd_str + " noticeTimeStart: " + noticeTimeStart_str+" noticeTimeEnd: "+noticeTimeEnd_str, LiveOpsLogger.LEVEL_DEBUG, true);
							boolean isMatchTimeSchedule = false;

							// a value that fails to parse counts as a match, as do the checks after it
							boolean noticePeriodStart_isMatch = true;
							boolean noticePeriodEnd_isMatch = true;
							boolean noticeTimeStart_isMatch = true;
							boolean noticeTimeEnd_isMatch = true;

							//check null
							try {

								// The start bound is exclusive. A start equal to the current KST
								// time makes after() false, and the campaign is dropped.
								if(noticePeriodStart_str != null ){
									if(noticePeriodStart_str.isEmpty() == false)
									{
										noticePeriodStart_calendar.setTime(dateTimeFormat.parse(LiveOpsUtils.toDateTimeString(noticePeriodStart_str)));
										if(kstCurrentDatetime_calendar.after(noticePeriodStart_calendar) == true){
											noticePeriodStart_isMatch = true;
										} else
											noticePeriodStart_isMatch = false;

										LiveOpsLogger.logMessage(activity, "LiveOps", "noticePeriodStart_isMatch: "+String.valueOf(noticePeriodStart_isMatch), LiveOpsLogger.LEVEL_INFO, true);
									} else
										noticePeriodStart_isMatch = true;

								} else
									noticePeriodStart_isMatch = true;

								if(noticePeriodEnd_str != null){
									if(noticePeriodEnd_str.isEmpty() == false)
									{
										noticePeriodEnd_calendar.setTime(dateTimeFormat.parse(LiveOpsUtils.toDateTimeString(noticePeriodEnd_str)));
										// The end bound is exclusive as well: a campaign whose end
										// equals now no longer matches.
										if(kstCurrentDatetime_calendar.before(noticePeriodEnd_calendar) == true){
											noticePeriodEnd_isMatch = true;
										} else
											noticePeriodEnd_isMatch = false;

										LiveOpsLogger.logMessage(activity, "LiveOps", "noticePeriodEnd_isMatch: "+noticePeriodEnd_isMatch, LiveOpsLogger.LEVEL_INFO, true);
									} else
										noticePeriodEnd_isMatch = true;
								} else
									noticePeriodEnd_isMatch = true;

								if(noticeTimeStart_str != null)
								{
									if(noticeTimeStart_str.isEmpty() == false)
									{
										// Window example: with a start of 09:00:00, an end of
										// 18:00:00 and a KST time of 12:30:00, both time checks
										// are true and the campaign passes.
										noticeTimeStart_calendar.setTime(timeFormat.parse(noticeTimeStart_str));
										if(kstCurrentTime_calendar.after(noticeTimeStart_calendar) == true){
											noticeTimeStart_isMatch = true;
										} else
											noticeTimeStart_isMatch = false;

										LiveOpsLogger.logMessage(activity, "LiveOps", "noticeTimeStart_isMatch: "+noticeTimeStart_isMatch, LiveOpsLogger.LEVEL_INFO, true);
									} else
										noticeTimeStart_isMatch = true;

								} else
									noticeTimeStart_isMatch = true;

								if(noticeTimeEnd_str != null)
								{
									if(noticeTimeEnd_str.isEmpty() == false)
									{
										noticeTimeEnd_calendar.setTime(timeFormat.parse(noticeTimeEnd_str));
										if(kstCurrentTime_calendar.before(noticeTimeEnd_calendar) == true){
											noticeTimeEnd_isMatch = true;
										} else
											noticeTimeEnd_isMatch = false;

										LiveOpsLogger.logMessage(activity, "LiveOps", "noticePeriodEnd_isMatch: "+noticeTimeEnd_isMatch, LiveOpsLogger.LEVEL_INFO, true);
									} else
										noticeTimeEnd_isMatch = true;
								} else
									noticeTimeEnd_isMatch = true;

							} catch( ParseException ex)
							{
								ex.printStackTrace();
								Log.e("LiveOps", "Notice Time Parser error:" + ex.getMessage().toString());
							}

							// All four bounds must hold. Any false one drops the campaign before
							// the caps are checked.
							if(noticePeriodStart_isMatch == true && noticePeriodEnd_isMatch == true && noticeTimeStart_isMatch == true && noticeTimeEnd_isMatch ==true )
							{
								LiveOpsLogger.logMessage(context, "LiveOps", " This device matches schedule, isMatchTimeSchedule = true", LiveOpsLogger.LEVEL_INFO, true);
								isMatchTimeSchedule = true;
							}
							else{
								isMatchTimeSchedule = false;
								LiveOpsLogger.logMessage(context, "LiveOps", "Not match schedule, isMatchTimeSchedule = false", LiveOpsLogger.LEVEL_INFO, true);
								continue;
							}

							if(isMatchTimeSchedule == true) {
								// here, need to set NoticeMaxTime
								if(cHistory != null) {
									// Lifetime cap. With noticeMax 3 and a stored count of 3 the
									// campaign is dropped, and with a count of 2 it passes.
									if (popupJSON.isNull(noticeMaxKey) == false){
										int notice_max_time = popupJSON.getInt(noticeMaxKey);
										LiveOpsLogger.logMessage(activity, "LiveOps", String.format("NoticeMax = %s,  notice count per campaign = %s", notice_max_time, cHistory.getNoticeCount()), LiveOpsLogger.LEVEL_DEBUG, true);

										if (cHistory.getNoticeCount() >= notice_max_time) {    // over max_count
											LiveOpsLogger.logMessage(activity, "LiveOps", "This device reached NOTICE_MAX TIME", LiveOpsLogger.LEVEL_INFO, true);
											continue;
										}
									}
								}
								
								// set NoticeLimitTime
								int set_notice_limit_time = -1;
								int set_notice_limit_max = -1;
								
								// The per-day and per-hour caps are checked only when history
								// exists and noticeLimitTime is present.
								if(cHistory != null && popupJSON.isNull(noticeLimitTimeKey) == false) {
									set_notice_limit_time = popupJSON.getInt(noticeLimitTimeKey);
									if(popupJSON.isNull(noticeLimitMaxKey) == false) {
										set_notice_limit_max = popupJSON.getInt(noticeLimitMaxKey);
									} 

									// JSON text holding the arrays popup_shown_date_history and
									// popup_shown_hour_history, whose lengths are the counts
									// compared with noticeLimitMax.
									String description = cHistory.getTodayNoticeHistory();

									// is same day, check limit
									flagCalendar.setTime(LiveOpsUtils.parseDate(popup_showing_time_str));

									int diff_year = deviceCalendar.get(Calendar.YEAR) - flagCalendar.get(Calendar.YEAR);
									int diff_day_of_year = deviceCalendar.get(Calendar.DAY_OF_YEAR) - flagCalendar.get(Calendar.DAY_OF_YEAR);

									//check same day in the year
									boolean is_same_day = false;
									if( diff_year == 0 && diff_day_of_year == 0) {
										is_same_day=true;
									}

									if(is_same_day == true) {
										if(description != null && description.isEmpty() == false){
											JSONObject old_json = new JSONObject(description);
											// Per-day unit. With noticeLimitMax 2 and two entries
											// in the date history the campaign is dropped, and
											// with one entry it passes.
											if(set_notice_limit_time == 0) // day
											{
												if(old_json.isNull("popup_shown_date_history") == false) {
													JSONArray dayHistory = old_json.getJSONArray("popup_shown_date_history");
													LiveOpsLogger.logMessage(activity, "LiveOps", String.format("NoticeLimitMax = %s,  notice count per day = %s", set_notice_limit_max, dayHistory.length()), LiveOpsLogger.LEVEL_DEBUG, true);
													if(dayHistory.length() >= set_notice_limit_max) {
														LiveOpsLogger.logMessage(context, "LiveOps", "At spaceKey: "+spaceKey+". Campaign: "+(j+1)+" : isNoticeLimitMaxOk = false >> Reach max quota per day", LiveOpsLogger.LEVEL_INFO, true);
														continue;
													}
												} else {
													LiveOpsLogger.logMessage(context, "LiveOps", "At spaceKey: "+spaceKey+". Campaign: "+(j+1)+" : isNoticeLimitMaxOk = true >> Less than max quota today", LiveOpsLogger.LEVEL_INFO, true);
												}
											} else if(set_notice_limit_time == 1) {	//hour
												// Per-hour unit: the hour array is counted only when
												// the last showing was in the current hour of the
												// day, and any other hour passes.
												if((deviceCalendar.get(Calendar.HOUR_OF_DAY) == flagCalendar.get(Calendar.HOUR_OF_DAY)) == true)
												{
													if(old_json.isNull("popup_shown_hour_history") == false) {
														JSONArray hourHistory = old_json.getJSONArray("popup_shown_hour_history");
														LiveOpsLogger.logMessage(activity, "LiveOps", String.format("NoticeLimitMax = %s,  notice count per hour = %s", set_notice_limit_max, hourHistory.length()), LiveOpsLogger.LEVEL_DEBUG, true);
														if(hourHistory.length() >= set_notice_limit_max) {
															LiveOpsLogger.logMessage(context, "LiveOps", "At spaceKey: "+spaceKey+". Campaign: "+(j+1)+" : isNoticeLimitMaxOk = false >> Reached max quota this hour", LiveOpsLogger.LEVEL_DEBUG, true);
															continue;
														}
													} else {
														LiveOpsLogger.logMessage(context, "LiveOps", "At spaceKey: "+spaceKey+". Campaign: "+(j+1)+" : isNoticeLimitMaxOk = true >> Less than max quota this hour", LiveOpsLogger.LEVEL_DEBUG, true);
													}
												}
											}
										}
									}
								}

								// check the number of impressions in the current session
								boolean isValidSession = false;
								// The session cap needs history and a noticeSessionMax value, and
								// otherwise passes.
								if(cHistory != null && popupJSON.isNull(noticeSessionMaxKey) == false) {
									int notice_session_max = popupJSON.getInt(noticeSessionMaxKey);
									int historySessionIndex = cHistory.getPreviousSessionIndex();
									long historySessionStartTime = cHistory.getPreviousStartSessionTime();
									// The session matches only when both the index and the start
									// time recorded at the last showing equal those in
									// PushServiceImpl.
									if(historySessionIndex == PushServiceImpl.sessionIndex &&
											historySessionStartTime == PushServiceImpl.sessionStartTime){
										isValidSession = true;
									} else {
										isValidSession = false;
										// In a new session, the stored session impressions are
										// cleared and the cap is not checked in this pass.
										PopupHistoryDao.getInstance(context).clearSessionImpressions(spaceKey, campaign_key);
									}

									if(isValidSession == true){
										int sessionCount = cHistory.getNoticeSessionCount();
										LiveOpsLogger.logMessage(activity, "LiveOps", String.format("noticeSessionMax = %s,  notice count in this session = %s", notice_session_max, sessionCount), LiveOpsLogger.LEVEL_DEBUG, true);
										// sessionCount holds the number of showings in this session. With
										// noticeSessionMax 2, a third showing is blocked.
										if(sessionCount >= notice_session_max){
											LiveOpsLogger.logMessage(activity, "LiveOps", "This device reached noticeSessionMax in this session", LiveOpsLogger.LEVEL_INFO, true);
											continue;
										}
									}
								}
								// set NoticeDay
								boolean isPass_NoticeDay = false;
								// noticeDay holds weekday numbers from 0 to 6. An absent list lets
								// every day pass.
								if(popupJSON.isNull(noticeDayKey) == false)
								{
									JSONArray noticeList = popupJSON.getJSONArray(noticeDayKey);
									int count = noticeList.length();
									// Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so
									// subtracting 1 gives Sunday=0. For example, a Wednesday in
									// KST becomes 3.
									int today_day_of_week = kstCalendar.get(Calendar.DAY_OF_WEEK) - 1;
									LiveOpsLogger.logMessage(activity, "LiveOps", "Today date index:"+today_day_of_week+"NoticeList: "+noticeList.toString(), LiveOpsLogger.LEVEL_DEBUG, true);

									for(int x=0;x<count;x++)
									{
										if(today_day_of_week == noticeList.getInt(x))
										{
											LiveOpsLogger.logMessage(context, "LiveOps", "At spaceKey: "+spaceKey+". Campaign: "+(j+1)+" : isPass_NoticeDay = true >> Pass", LiveOpsLogger.LEVEL_INFO, true);
											isPass_NoticeDay = true;
											break;
										}
									}
									if(!isPass_NoticeDay)
									{
										LiveOpsLogger.logMessage(context, "LiveOps", "At spaceKey: "+spaceKey+". Campaign: "+(j+1)+" : isPass_NoticeDay = false >> Fail", LiveOpsLogger.LEVEL_INFO, true);
										continue;			// go next
									}
								}
								else{	// there is no noticeDay, so default value is pass
								}

								// set "where" condition start
								boolean whereConditionOk = false;
								String whereString = "";
								// An empty object "{}" is turned into an empty string, so
								// checkWhereString takes its no-condition path and returns true.
								if(popupJSON.isNull(whereKey) == false) {
									whereString = popupJSON.getString(whereKey);
									if(whereString.equals("{}")) whereString = "";
								}
								if(checkWhereString(activity, whereString) == true) {
									whereConditionOk = true;
								} else {
									whereConditionOk = false;
								}
								LiveOpsLogger.logMessage(activity, "LiveOps", "WhereString = "+whereString+".isWhereConditionOk = "+String.valueOf(whereConditionOk), LiveOpsLogger.LEVEL_INFO, true);

								// COMPLETE WHERE CONDITION PARSING
								if(whereConditionOk == true) {

									// Copies the same fields as the test-device branch. Absent or
									// null keys leave the ContentItem's own defaults.
									if(popupJSON.isNull(idKey) == false) item.setId(popupJSON.getString(idKey));
									if(popupJSON.isNull(popupSpaceIdKey) == false) item.setPopupSpaceId(popupJSON.getString(popupSpaceIdKey));
									if(popupJSON.isNull(nameKey) == false) item.setName(popupJSON.getString(nameKey));
									if(popupJSON.isNull(orderKey) == false) item.setOrder(popupJSON.getInt(orderKey));
									if(popupJSON.isNull(noticeViewTypeKey) == false) item.setNoticeViewType(popupJSON.getInt(noticeViewTypeKey));
									if(popupJSON.isNull(imageKey) == false) item.setImageUrl(popupJSON.getString(imageKey));
									if(popupJSON.isNull(webPageUrlKey) == false) item.setWebPageUrl(popupJSON.getString(webPageUrlKey));
									if(popupJSON.isNull(noticeLinkTypeKey) == false) item.setNoticeLinkType(popupJSON.getInt(noticeLinkTypeKey));
									if(popupJSON.isNull(buttonTextKey) == false) item.setButtonText(popupJSON.getString(buttonTextKey));
									if(popupJSON.isNull(linkUrlKey) == false) item.setLinkUrl(popupJSON.getString(linkUrlKey));
									if(popupJSON.isNull(deepLinkKey) == false) item.setDeepLink(popupJSON.getString(deepLinkKey));
									if(popupJSON.isNull(deepLinkUrlKey) == false) item.setDeepLinkUrl(popupJSON.getString(deepLinkUrlKey));
									if(popupJSON.isNull(stopTodayOptionKey) == false) item.setStopTodayOption(popupJSON.getBoolean(stopTodayOptionKey));
									if(popupJSON.isNull(ckKey) == false) item.setCk(popupJSON.getString(ckKey));
									if(popupJSON.isNull(subCkKey) == false) item.setSubCk(popupJSON.getString(subCkKey));

									resultItems.add(item);
								} else {
									continue;		// go to next
								}
							} else {
								continue;
							}
						}
					} else {
						// The group is still built below, carrying the space's placementType with
						// a null item list.
						resultItems = null;
					}
					ContentGroup contentGroup = new ContentGroup(spaceKey, placementType, resultItems);
					if (resultItems == null) {
						LiveOpsLogger.logMessage(activity, "LiveOps", "Null campaign >> No campaign matches condition or found", LiveOpsLogger.LEVEL_INFO, false);
					} else {
						LiveOpsLogger.logMessage(activity, "LiveOps", "spaceKey: "+spaceKey+" . Campagin size: "+resultItems.size(), LiveOpsLogger.LEVEL_INFO, false);
					}

					return contentGroup;
				}
			}
		} catch (JSONException e){
			e.printStackTrace();
			Log.e("LiveOps", "JSON Parser Error: " + e.getMessage().toString());
		}

		return null;
	}

	/**
	 * Tests one where key against LiveOpsUser. A JSONObject value holds operator and operand pairs
	 * that must all hold. A String, Boolean, Integer, Long or Double value means equality, and any
	 * other type fails.
	 */
	private static boolean checkWhereCondition(Context context, String key, Object value) {
		boolean isMatch = false;
		if(value instanceof JSONObject){	//when LiveOps where condition is period i.e. $lte -OR- $gte type. GT, LT relates with JSONObject too.
			try {
				JSONObject rhs = (JSONObject)value;
				Iterator<String> rhs_iterator = rhs.keys();
				// Starting at true means an empty operator object matches. Each operator that
				// fails returns false at once.
				isMatch = true;

				while(rhs_iterator.hasNext()) {
					String operator = rhs_iterator.next();
					Object rhs_value = rhs.get(operator);

					// A right-hand "0" makes an unset user attribute count as zero. It writes 0
					// into LiveOpsUser for that key before the operator runs, so {$gte: 0} on an
					// unset key compares 0 with 0.
					if(rhs_value != null && rhs_value.toString().equals("0")){
						if(LiveOpsUser.getInstance().isNull(key)) {
							LiveOpsUser.getInstance().put(key, 0);
						}
					}

					// Not-equal. Slashes are turned into dashes so a slash-separated date parses
					// with the dash pattern. A condition that is not a date raises ParseException
					// and is compared by ConditionEvaluator.
					if (operator.equals("$ne")) {
						try {
							Calendar conditionCalendar = Calendar.getInstance();
							Calendar userCalendar = Calendar.getInstance();
							String conditionValue = rhs.getString(operator);
							String conditionDate = conditionValue.replaceAll("\\/", "\\-");
							if(LiveOpsUser.getInstance().isNull(key)) {
								LiveOpsLogger.logMessage(activity, "LiveOps", String.format("NOT EQUAL OP >> Type Date: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, value.toString()), LiveOpsLogger.LEVEL_DEBUG, true);
								// An unset user value skips this operator and leaves isMatch as it
								// was, so the operator does not fail the key.
								continue;
							}
							conditionCalendar.setTime(dateTimeFormat.parse(conditionDate));
							userCalendar.setTime(dateTimeFormat.parse(LiveOpsUtils.toDateTimeString(LiveOpsUser.getInstance().getString(key))));
							if(userCalendar.equals(conditionCalendar) != true){
								isMatch = true;
							} else
								isMatch = false;
							LiveOpsLogger.logMessage(activity, "LiveOps", String.format("NOT EQUAL OP >> Type Date: key = %s; value=%s >> isMatch =%s >> UserValue: %s", key, value.toString(), String.valueOf(isMatch), LiveOpsUser.getInstance().getString(key)), LiveOpsLogger.LEVEL_DEBUG, true);
							if (!isMatch) return false;
						} catch (ParseException e) {
							Object rhs_op_value = rhs.get(operator);
							isMatch = ConditionEvaluator.evaluate(context, "not_equal", LiveOpsUser.getInstance().get(key), rhs_op_value);
							LiveOpsLogger.logMessage(activity, "LiveOps", String.format("NOT EQUAL OP >> Type Object: key = %s; value=%s >> isMatch =%s", key, value.toString(), String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
							if (!isMatch) return false;
						}
					} 
					else if (operator.equals("$gte")) {    // >=
						// parsing date type
						try {
							Calendar conditionCalendar = Calendar.getInstance();
							Calendar userCalendar = Calendar.getInstance();
							conditionCalendar.setTime(dateTimeFormat.parse(rhs.getString(operator).replaceAll("\\/", "\\-")));
							userCalendar.setTime(dateTimeFormat.parse(LiveOpsUtils.toDateTimeString(LiveOpsUser.getInstance().getString(key))));
							if(userCalendar.after(conditionCalendar) == true || userCalendar.equals(conditionCalendar))
								isMatch = true;
							else
								isMatch = false;
							LiveOpsLogger.logMessage(activity, "LiveOps", String.format("GTE OP >>Type Date: key = %s; value=%s >> isMatch =%s", key, value.toString(), String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
							if (!isMatch) return false;
						} catch ( ParseException e) {
							// not a date, compare as generic value
							try {

								Object rhs_op_value = rhs.get(operator);

								// With a right-hand "0", a missing user value matches. With a
								// missing user value and any other threshold, the condition fails.
								if (rhs_op_value != null && rhs_op_value.toString().equals("0") && LiveOpsUser.getInstance().isNull(key) == true) {
									isMatch = true;
								} else if(LiveOpsUser.getInstance().isNull(key) == false) {
									isMatch = ConditionEvaluator.evaluate(context, "greater_or_equal", LiveOpsUser.getInstance().get(key), rhs_op_value);
									LiveOpsLogger.logMessage(activity, "LiveOps", String.format("GTE OP >>Type Generic: key = %s; value=%s >> isMatch =%s", key, value.toString(), String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
									if (!isMatch) return false;
								} else {
									return false;
								}
							} catch(Exception ex) {
								Log.e("LiveOps", "Check $gte operation error: "+ex.getMessage());
							}
						}
					} else if (operator.equals("$lte")) {                        //<=
						// date type
						try {
							Calendar conditionCalendar = Calendar.getInstance();
							Calendar userCalendar = Calendar.getInstance();

							if(LiveOpsUser.getInstance().isNull(key) == true){ 
								Object lteValue = rhs.get("$lte");	// can be String, integer ,long
								if(lteValue != null && lteValue.toString().equals("0")){
									if(LiveOpsUser.getInstance().isNull(key)){
										isMatch = true;
									} else {
										isMatch = false;
										LiveOpsLogger.logMessage(activity, "LiveOps", String.format("LTE OP >> Type Date: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, value.toString()), LiveOpsLogger.LEVEL_DEBUG, true);	
										return false;
									}
								} else {
									isMatch = false;
									LiveOpsLogger.logMessage(activity, "LiveOps", String.format("LTE OP >> Type Date: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, value.toString()), LiveOpsLogger.LEVEL_DEBUG, true);
									return false;
								}
							}else { // handle date type
								conditionCalendar.setTime(dateTimeFormat.parse(rhs.getString(operator).replaceAll("\\/", "\\-")));
								userCalendar.setTime(dateTimeFormat.parse(LiveOpsUtils.toDateTimeString(LiveOpsUser.getInstance().getString(key))));
								if(userCalendar.before(conditionCalendar) == true || userCalendar.equals(conditionCalendar))
									isMatch = true;
								else
									isMatch = false;
								LiveOpsLogger.logMessage(activity, "LiveOps", String.format("LTE OP >>Type Date: key = %s; value=%s >> isMatch =%s", key, value.toString(), String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
								if (!isMatch) return false;
							}

						} catch (ParseException e) {

							Object lte_op_value = rhs.get("$lte");
							isMatch = ConditionEvaluator.evaluate(context, "less_or_equal", LiveOpsUser.getInstance().get(key), lte_op_value);
							LiveOpsLogger.logMessage(activity, "LiveOps", String.format("LTE OP >>Type Generic: key = %s; value=%s >> isMatch =%s", key, value.toString(), String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
							if (!isMatch) return false;
						}
					} else if (operator.equals("$gt")) {    // >
						// date type
						try {
							Calendar conditionCalendar = Calendar.getInstance();
							Calendar userCalendar = Calendar.getInstance();
							// The condition is parsed as given. A value not in yyyy-MM-dd HH:mm:ss
							// form raises ParseException and is compared by ConditionEvaluator.
							conditionCalendar.setTime(dateTimeFormat.parse(rhs.getString(operator)));
							if(LiveOpsUser.getInstance().isNull(key) == true){ 
								isMatch = false;
								LiveOpsLogger.logMessage(activity, "LiveOps", String.format("GT OP >> Type Date: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, value.toString()), LiveOpsLogger.LEVEL_DEBUG, true);
								return false;
							} else{
								userCalendar.setTime(dateTimeFormat.parse(LiveOpsUtils.toDateTimeString(LiveOpsUser.getInstance().getString(key))));
								// Strict comparison: equal date-times do not match.
								isMatch = userCalendar.after(conditionCalendar);
								LiveOpsLogger.logMessage(activity, "LiveOps", String.format("GT OP >>Type Date: key = %s; value=%s >> isMatch =%s", key, value.toString(), String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
								if (!isMatch) return false;
							}
						} catch (ParseException e) {
							Object rhs_op_value = rhs.get("$gt");
							Object userValue = LiveOpsUser.getInstance().get(key);
							isMatch = ConditionEvaluator.evaluate(context, "greater", userValue, rhs_op_value);
							LiveOpsLogger.logMessage(activity, "LiveOps", String.format("GT OP >>Type Object: key = %s; value=%s >> isMatch =%s >> UserValue: %s >> RHS: %s", key, value.toString(), String.valueOf(isMatch), String.valueOf(userValue), String.valueOf(rhs_op_value)), LiveOpsLogger.LEVEL_DEBUG, true);
							if (!isMatch) return false;
						}
					} else if (operator.equals("$lt")) {        //<
						// but still can be String or Date type
						try {
							Calendar conditionCalendar = Calendar.getInstance();
							Calendar userCalendar = Calendar.getInstance();

							// Parsed as given, like $gt. A non-date condition goes to
							// ConditionEvaluator, and a user date equal to the condition does not
							// match.
							conditionCalendar.setTime(dateTimeFormat.parse(rhs.getString(operator)));
							if(LiveOpsUser.getInstance().isNull(key) == true){ 
								isMatch = false;
								LiveOpsLogger.logMessage(activity, "LiveOps", String.format("LT OP >> Type Date: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, value.toString()), LiveOpsLogger.LEVEL_DEBUG, true);
								return false;

							}else {
								userCalendar.setTime(dateTimeFormat.parse(LiveOpsUtils.toDateTimeString(LiveOpsUser.getInstance().getString(key))));
								isMatch = userCalendar.before(conditionCalendar);
								LiveOpsLogger.logMessage(activity, "LiveOps", String.format("LT OP >>Type Date: key = %s; value=%s >> isMatch =%s", key, value.toString(), String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
								if (!isMatch) return false;
							}
						} catch (ParseException e) {
							Object rhs_op_value = rhs.get("$lt");
							isMatch = ConditionEvaluator.evaluate(context, "less", LiveOpsUser.getInstance().get(key), rhs_op_value);
							LiveOpsLogger.logMessage(activity, "LiveOps", String.format("LT OP >>Type Generic: key = %s; value=%s >> isMatch =%s", key, value.toString(), String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
							if (!isMatch) return false;
						}
					} 
					else if (operator.equals("$regex")) {
						String regex = rhs.getString(operator);
						if(LiveOpsUser.getInstance().isNull(key) == true) {
							LiveOpsLogger.logMessage(activity, "LiveOps", String.format("REGEX OP >> Type Date: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, value.toString()), LiveOpsLogger.LEVEL_DEBUG, true);
							return false;
						}else {
							Object deviceValue = LiveOpsUser.getInstance().get(key);
							if (deviceValue instanceof String) {
								String source = (String)deviceValue;

								isMatch =  Pattern.compile(regex).matcher(source).find();
								LiveOpsLogger.logMessage(activity, "LiveOps", "Regex: Source_value and regex: " + source + " >> " + regex, LiveOpsLogger.LEVEL_DEBUG, true);
								LiveOpsLogger.logMessage(activity, "LiveOps", String.format("REGEX OP >>Type String: key = %s; value=%s >> isMatch =%s", key, value.toString(), String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
								if (!isMatch) return false;
							}else {
								LiveOpsLogger.logMessage(activity, "LiveOps", "REGEX OP: >> Not String type", LiveOpsLogger.LEVEL_DEBUG, true);
								return false;
							}
						}
					} else if(operator.equals("$exists")){		
						// {$exists: false} matches when the user lacks the key, and {$exists:
						// true} matches when the user has it.
						boolean shouldExist = rhs.getBoolean(operator);
						boolean exists = LiveOpsUser.getInstance().has(key);
						if(shouldExist == exists) isMatch = true;
						else 
							isMatch = false;

						LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EXIST OP >>Type All: key = %s; value=%s >> isMatch =%s", key, value.toString(), String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
						if (!isMatch) return false;
					} 				
					else {
						// An unknown operator fails the whole key, so a misspelled operator never
						// matches.
						Log.e("LiveOps", "Where Condition >> JSONObject >> operation type not check: "+operator);
						return false;
					}
				}
			} catch (Exception ex) {
				Log.e("LiveOps", "Where Condition >> JSONOjbject >> Parser Error:"+ex.getMessage().toString());
				return false;
			}
		} 

		else if (value instanceof String){
			if(value != null && value.equals("0")){
				if(LiveOpsUser.getInstance().isNull(key)) {
					LiveOpsUser.getInstance().put(key, 0);
				}
			}
			try {
				Calendar conditionCalendar = Calendar.getInstance();
				Calendar userCalendar = Calendar.getInstance();
				conditionCalendar.setTime(dateTimeFormat.parse((String)value));

				// A date condition on an unset user key fails at once.
				if(LiveOpsUser.getInstance().isNull(key) == true){
					isMatch = false;
					LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >> Type Date: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, value), LiveOpsLogger.LEVEL_DEBUG, true);
					return false;
				}
				try{
					userCalendar.setTime(dateTimeFormat.parse(LiveOpsUtils.toDateTimeString(LiveOpsUser.getInstance().getString(key))));
					isMatch = userCalendar.equals(conditionCalendar);

					LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >>Type Date: key = %s; value=%s >> isMatch =%s", key, value, String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);

				}catch(JSONException e){
					e.printStackTrace();
					return false;
				}
				if (!isMatch) return false;
			} catch (ParseException ex){
				// The text comparison uses getString. Any exception while reading the user value
				// makes the key fail.
				String text = (String)value;
				try{
					String device_text = LiveOpsUser.getInstance().getString(key);
					isMatch = device_text.equals(text);
					LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >>Type String: key = %s; value=%s >> isMatch =%s", key, value, String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
				} catch( Exception exp) {
					LiveOpsLogger.logMessage(activity, "LiveOps",  "Error when getting user data: " + exp.getMessage(), LiveOpsLogger.LEVEL_DEBUG, true);
					return false;
				}
				if(!isMatch) return false;
			}
		} 
		else if(value instanceof Boolean){
			try {
				// The user value must be present and equal to the expected boolean. A read error
				// makes the key fail.
				boolean expected = (boolean)value;
				if(LiveOpsUser.getInstance().isNull(key) == true){
					isMatch = false;
					LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >> Type Boolean: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, value.toString()), LiveOpsLogger.LEVEL_DEBUG, true);
					return false;
				}
				else{
					if(LiveOpsUser.getInstance().getBoolean(key) == expected) isMatch = true;
					else isMatch = false;
				}
				LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >>Type Boolean: key = %s; value=%s >> isMatch =%s", key, value, String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
			}catch(Exception e){
				LiveOpsLogger.logMessage(activity, "LiveOps", "Error when getting user data: " + e.getMessage(), LiveOpsLogger.LEVEL_DEBUG, true);
				return false;
			}
			if(!isMatch) return false;
		}
		else if(value instanceof Integer){
			try {
				if(value != null && value.toString().equals("0")){
					if(LiveOpsUser.getInstance().isNull(key)) {
						LiveOpsUser.getInstance().put(key, 0);
					}
				}

				int expected = (int)value;
				if(LiveOpsUser.getInstance().isNull(key) == true){
					isMatch = false;
					LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >> Type Integer: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, String.valueOf(value)), LiveOpsLogger.LEVEL_DEBUG, true);
					return false;
				}
				else{
					// Equality is read through getInt, so the user value is compared as an int.
					if(LiveOpsUser.getInstance().getInt(key) == expected) 
						isMatch = true;
					else isMatch = false;
					LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >>Type Integer: key = %s; value=%s >> isMatch =%s", key, value, String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
				}
			}
			catch(Exception e)
			{
				LiveOpsLogger.logMessage(activity, "LiveOps", "Error when getting user data: " + e.getMessage(), LiveOpsLogger.LEVEL_DEBUG, true);
				return false;
			}
			if(!isMatch) return false;
		}
		else if(value instanceof Long){
			try {
				if(value != null && value.toString().equals("0")){
					if(LiveOpsUser.getInstance().isNull(key)) {
						LiveOpsUser.getInstance().put(key, 0);
					}
				}

				long expected = (long)value;
				if(LiveOpsUser.getInstance().isNull(key) == true){
					isMatch = false;
					LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >> Type Long: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, String.valueOf(value)), LiveOpsLogger.LEVEL_DEBUG, true);
					return false;
				}
				else{
					if(LiveOpsUser.getInstance().getLong(key) == expected) isMatch = true;
					else isMatch = false;
				}
				LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >>Type Long: key = %s; value=%s >> isMatch =%s", key, value, String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
			}
			catch(Exception e){
				LiveOpsLogger.logMessage(activity, "LiveOps", "Error when getting user data: " + e.getMessage(), LiveOpsLogger.LEVEL_DEBUG, true);
				return false;
			}
			if(!isMatch) return false;
		}
		else if(value instanceof Double){
			// Same flow as the Integer case, comparing with exact equality through getDouble.
			try {
				if(value != null && value.toString().equals("0")){
					if(LiveOpsUser.getInstance().isNull(key)) {
						LiveOpsUser.getInstance().put(key, 0);
					}
				}

				double expected = (double)value;
				if(LiveOpsUser.getInstance().isNull(key) == true){
					isMatch = false;
					LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >> Type Double: key = %s; value=%s >> isMatch = false >> LiveOpsUser lhs = null", key, String.valueOf(value)), LiveOpsLogger.LEVEL_DEBUG, true);
					return false;
				}
				else{
					if(LiveOpsUser.getInstance().getDouble(key) == expected) isMatch = true;
					else isMatch = false;
				}
				LiveOpsLogger.logMessage(activity, "LiveOps", String.format("EQUAL OP >>Type Double: key = %s; value=%s >> isMatch =%s", key, value, String.valueOf(isMatch)), LiveOpsLogger.LEVEL_DEBUG, true);
			}
			catch(Exception e){
				LiveOpsLogger.logMessage(activity, "LiveOps", "Error when getting user data: " + e.getMessage(), LiveOpsLogger.LEVEL_DEBUG, true);
				return false;
			}
			if(!isMatch) return false;
		}
		else
		{
			try{
				Log.e("LiveOps", "Uncheck where condition: Key = "+key + " value = " + value.toString());
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return false;
		}
		// Reached only when no branch returned false, so a true here means every check for the key
		// held.
		return isMatch;
	}

	/**
	 * Evaluates a where-query. Top-level keys are combined with AND. $or needs one element whose
	 * keys all hold, and $and needs every key of every element to hold.
	 */
	private static boolean checkWhereString(Context context, String where_str) {


		LiveOpsUser user = LiveOpsUser.getInstance();
		// Without a user object no condition can be read, so every targeted campaign fails.
		if(user == null)
		{
			Log.e("LiveOps", "LiveOpsUser is null. Make sure to call IgawCommon.setUserId()");
			return false;
		}

		if(where_str.isEmpty() == false) {		//set where condition if true
			try {			
				// Keeps the text from the first '{' through the last '}', so any characters around
				// the object are dropped before parsing.
				String whereJson = where_str.substring(where_str.indexOf("{"), where_str.lastIndexOf("}")+1);
				JSONObject where = new JSONObject(whereJson);
				Iterator<String> iterator = where.keys();

				while(iterator.hasNext()) {
					String key = iterator.next();
					Object value = where.get(key);

					LiveOpsLogger.logMessage(context, "LiveOps", String.format("Where Condition Check Start: key =%s; value=%s;", key, value.toString()), LiveOpsLogger.LEVEL_DEBUG, true);

					if(key.equals("$or"))
					{
						JSONArray orArray = where.getJSONArray(key);

						int count = orArray.length();
						// An empty $or array is skipped and therefore does not fail the query.
						if(count > 0) {
							boolean anyElementMatches = false;
							for(int j = 0;j<count;j++)		//all JSONobject at this step
							{

								Object orConditionElement = orArray.get(j);

								// A non-object element fails the whole query, even if another
								// element would match.
								if(orConditionElement instanceof JSONObject == false)
								{
									Log.e("LiveOps", "Error >> OR condition type unknown:"+orConditionElement.toString());
									return false;
								}

								JSONObject orConditionJSONObject = (JSONObject)orConditionElement;

								Iterator<String> iterOr = orConditionJSONObject.keys();
								boolean isMatchElement = true;

								while(iterOr.hasNext())
								{
									String orKey = iterOr.next();
									Object orConditionValue = orConditionJSONObject.get(orKey);

									LiveOpsLogger.logMessage(context, "LiveOps", "Where >> $OR: Checking <key;value> :" + orConditionJSONObject.toString(), LiveOpsLogger.LEVEL_DEBUG, true);
									// One $or element holds only when all its keys hold; the $or
									// passes when one element holds.
									if(checkWhereCondition(activity, orKey, orConditionValue)== false){
										isMatchElement = false;
										break;
									}
								}
								// The loop does not stop at the first matching element, so every
								// element is still evaluated and logged.
								if (isMatchElement) anyElementMatches = true;

							}
							if (anyElementMatches)
							{
								LiveOpsLogger.logMessage(context, "LiveOps", "Where >> $OR: True. Pass!", LiveOpsLogger.LEVEL_INFO, true);
							}
							else{
								LiveOpsLogger.logMessage(context, "LiveOps", "Where >> $OR: False. This device not match this user group.", LiveOpsLogger.LEVEL_INFO, true);
								return false;
							}

						}
					}
					else if(key.equals("$and"))
					{
						JSONArray andArray = where.getJSONArray(key);

						int count = andArray.length();
						// An empty $and array is skipped and passes. The first failing key returns
						// false.
						if(count > 0) {
							for(int j = 0;j<count;j++)		//all JSONobject at this step of where condition
							{
								Object andConditionElement = andArray.get(j);

								if(andConditionElement instanceof JSONObject == false) {
									Log.e("LiveOps", "Error: AND condition type unknown:"+andConditionElement.toString());

									return false;
								}

								JSONObject andConditionJSONObject = (JSONObject)andConditionElement;

								Iterator<String> iterAnd = andConditionJSONObject.keys();

								while(iterAnd.hasNext())
								{
									String andKey = iterAnd.next();
									Object andValue = andConditionJSONObject.get(andKey);

									LiveOpsLogger.logMessage(context, "LiveOps", "Where >> $AND: Checking <key;value> :" + andConditionJSONObject.toString(), LiveOpsLogger.LEVEL_DEBUG, true);

									if(checkWhereCondition(activity, andKey, andValue)== true){
										LiveOpsLogger.logMessage(context, "LiveOps", String.format("Where >> $AND: True >>  At key =%s; value=%s; >> Next ", andKey, andValue.toString()), LiveOpsLogger.LEVEL_INFO, true);
										continue;	// 이 condition만족하면 다음 단계로
									}
									else{
										LiveOpsLogger.logMessage(context, "LiveOps", String.format("Where >> $AND: False >> Not match >> At key =%s; value=%s;", andKey, andValue.toString()), LiveOpsLogger.LEVEL_INFO, true);
										return false;
									}
								}
							}
						}
					}
					else
					{	
						// Any other top-level key is a single condition, and its failure ends the
						// query.
						if(checkWhereCondition(activity, key, value)== false){
							LiveOpsLogger.logMessage(context, "LiveOps", "Where >> GENERIC: False. This device not match", LiveOpsLogger.LEVEL_INFO, true);
							
							return false;
						}
						else{
							LiveOpsLogger.logMessage(context, "LiveOps", "Where >> GENERIC: True >> Next", LiveOpsLogger.LEVEL_INFO, true);
							continue;	// 이 condition만족하면 다음 단계로
						}
					}
				}
			} catch(JSONException e){
				e.printStackTrace();
				LiveOpsLogger.logMessage(activity, "LiveOps", "Interate where_keys error:"+e.getMessage().toString(), LiveOpsLogger.LEVEL_ERROR, true);

				return false;
			}
		}
		// if where == "" then there is no condition to check, which is true
		return true;
	}

	/**
	 * Creates the loader once and reuses it, so only the context of the first call is passed to
	 * ImageLoader.
	 */
	public static ImageLoader getImageCache(Context context){
		if(imageCache == null)
		{
			imageCache = new ImageLoader(context, "imagecache");
		}
		return imageCache;
	}

	/**
	 * Shows the item in a full-screen LiveOpsPopup over the activity, replacing any visible one.
	 * If the activity is not in the foreground, all flow state is released instead.
	 */
	public static void showPopup(Activity activity, int placementType, String spaceKey, ContentItem item, StringResultListener listener) {
		try {
			if (LiveOpsUtils.isActivityInForeground(activity)) {
				LiveOpsPopup currentPopup = PopupManager.currentPopup;
				if (currentPopup != null && currentPopup.isShowing()) {
					currentPopup.dismiss();
				}

				PopupManager.currentPopup = new LiveOpsPopup(activity, placementType, spaceKey, item, listener);
				// Copies the dialog's current window attributes, then sets width and height to
				// MATCH_PARENT so the popup covers the screen.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

				lp.copyFrom(PopupManager.currentPopup.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;

				if (PopupManager.currentPopup != null) {
					// Foreground is checked again just before show(), since building the dialog
					// happens between the two checks.
					if (LiveOpsUtils.isActivityInForeground(activity)) {
						PopupManager.currentPopup.getWindow().setAttributes(lp);
						PopupManager.currentPopup.show();
					} else Log.w("LiveOps", "IgwaLiveOps: Invalid state!");
				} else Log.w("LiveOps", "IgwaLiveOps: Invalid state!");
			} else {
				Log.i("LiveOps", "Skipping showPopup API because caller Activity looses foreground");
				releaseMemory();
			}
		} catch (Exception e) {
			Log.w("LiveOps", "Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Drops the web view reference and asks the popup view to save the stop-today choice. It does
	 * nothing without a popup and neither dismisses nor clears currentPopup.
	 */
	public static void releaseResources() {

		if (currentPopup != null) {
			LivePopupView.webView = null;

			if (currentPopup.popupView != null) {
				currentPopup.popupView.saveStopToday();
			}
		}
	}

	/**
	 * Hides the dialog but keeps currentPopup and activity, so restorePopup can show the same
	 * dialog again.
	 */
	public static void dismissPopup() {
		LiveOpsPopup currentPopup = PopupManager.currentPopup;
		if (currentPopup != null && currentPopup.isShowing()) {
			currentPopup.dismiss();
		}
	}

	/**
	 * Shows the current popup again when it is hidden and an activity is set. A popup already on
	 * screen is left as it is.
	 */
	public static void restorePopup(){
		if(PopupManager.currentPopup != null)
		{
			if(activity != null)
			{
				if(currentPopup.isShowing())
				{
					Log.e("LiveOps", "LiveOps Unity >> Please call IgaworksUnityPluginAOS.LiveOps.pause() on OnApplicationPause()");
				}
				else{
					LiveOpsLogger.logMessage(activity.getApplicationContext(), "LiveOps","Unity >> restore popup", LiveOpsLogger.LEVEL_DEBUG, true);
					currentPopup.show();
				}
			}
		}
	}

	/**
	 * Handles a server response with code, revision and popupSpaces fields. It returns true for
	 * code 0 even when the stored copy is kept. It returns false for null input, missing fields, a
	 * non-zero code or a parse error.
	 */
	public static boolean storePopupSpaces(Context context, String popupInfo){
		if(popupInfo == null) return false;
		try{
			JSONObject jobject = new JSONObject(popupInfo);
			// Missing code or revision makes getInt throw, which the catch below turns into false.
			int code = jobject.getInt("code");
			int current_revision = jobject.getInt("revision");

			if(jobject.has("popupSpaces") == false)  return false;

			String popupSpaces = jobject.getString("popupSpaces");

			if(code != 0) return false;

			// Saves only when the revision differs from the stored one and is positive. With 5
			// stored, receiving 6 saves, while receiving 5 or 0 keeps the old spaces. Spaces and
			// revision are written together so they stay paired.
			if(current_revision != LiveOpsPreferences.getInstance().getPopupInfoRevision(context) && current_revision > 0) {
				LiveOpsPreferences.getInstance().setPopupSpaces(context, popupSpaces);
				LiveOpsPreferences.getInstance().setPopupInfoRevision(context, current_revision);
			}
			return true;
		} catch(Exception e){
			e.printStackTrace();
			Log.e("LiveOps", "storePopUpSpaces2SP >> JSONObject Parser Error: " + e.getMessage().toString());
		}
		return false;
	}
}
