/*
 * Holds the string keys and method names exchanged over the JavaScript bridge, plus three integer
 * status codes. Values are matched as exact, case-sensitive strings, so changing one here without
 * the same change on the page breaks that field or call. Several constants in different groups
 * share one value, so a key alone cannot tell which group a name came from.
 */
package com.lorneren.h5.jsbridge;

public class JsBridgeKeys {
  public static final String KEY_LANGUAGE = "LanguageType";
  public static final String AND2_WEB = "AND2Web";
  public static final String WEB2_AND = "Web2AND";
  /**
   * Equals SuperH5SDK.JAVASCRIPT_INTERFACE; if both name the one bridge object, the two must stay
   * equal.
   */
  public static final String H5_SDK_LISTENER = "H5SdkListener";

  /**
   * Lowercase, unlike most keys here, as is STATUS further down.
   */
  public static final String MSG = "msg";
  /**
   * The three status values are 0, 1 and 2; a new status needs a value not already taken.
   */
  public static final int STATUS_OK = 0;
  public static final int STATUS_FAILED = 1;
  public static final int STATUS_CANCELED = 2;

  //method
  public static final String LOGIN = "Login";
  public static final String PAY = "Pay";
  public static final String SAVE_U_GAME_DATA = "SaveUGameData";
  public static final String HAS_SWITCH_ACCOUNT = "HasSwitchAccount";
  public static final String SHOW_UC_ICON = "ShowUcIcon";
  public static final String SWITCH_ACCOUNT = "SwitchAccount";
  public static final String ENTER_USER_CENTER = "EnterUserCenter";
  public static final String EXIT = "Exit";
  public static final String GET_TP_UID = "GetTpUid";
  public static final String TOAST = "Toast";
  public static final String GET_SYS_INFO = "GetSysInfo";
  public static final String GET_LOCATION = "GetLocation";
  public static final String SHARE = "Share";
  public static final String BACK_PRESS = "BackPress";
  public static final String SHOW_EXIT_DIALOG = "ShowExitDialog";
  public static final String CHANGE_LANGUAGE = "ChangeLanguage";
  public static final String GET_CUSTOM_SERVICE = "GetCustomService";
  public static final String QUERY_PRODUCT_LIST = "QueryProductList";
  public static final String GOTO_REVIEW = "GotoReview";

  //saveUGameData 参数
  public static final String ROLE_LEVEL = "RoleLevel";
  public static final String VIP_LEVEL = "VipLevel";
  public static final String PROPERTIES = "Properties";
  public static final String COMBAT_VALUE = "CombatValue";
  public static final String GAME_VERSION = "GameVersion";

  //toast
  public static final String TOAST_TEXT = "Text";
  public static final String DELAY = "Delay";

  //sysinfo
  public static final String DEVICE_MODEL = "DeviceModel";
  public static final String DEVICE_ID = "DeviceId";
  public static final String NETWORK_TYPE = "NetworkType";
  public static final String MAC_ADDRESS = "MacAddress";
  public static final String APP_VERSION_CODE = "AppVersionCode";
  public static final String APP_VERSION_NAME = "AppVersionName";
  public static final String OS_VERSION_NAME = "OSVersionName";
  public static final String OS_VERSION_CODE = "OSVersionCode";
  public static final String RESOLUTION = "Resolution";
  public static final String LANGUAGE = "Language";

  //location
  public static final String LONGITUDE = "Longitude";
  public static final String LATITUDE = "Latitude";

  //share
  public static final String TITLE = "Title";
  public static final String SHARE_TEXT = "Text";
  public static final String TAG = "Tag";
  public static final String IMG_URL = "ImgUrl";
  public static final String SHARE_URL = "ShareUrl";
  public static final String PLATFORM = "Platform";
  public static final String URL = "Url";

  //openCommunity
  public static final String OPEN_COMMUNITY = "OpenCommunity";

  //is first open game
  public static final String FIRST_OPEN = "FirstOpen";

  //login callback
  public static final String OPEN_ID = "OpenId";
  public static final String TOKEN = "Token";
  public static final String SIGN = "Sign";
  public static final String AREA_ID = "AreaId";
  public static final String TIMESTAMP = "Timestamp";
  public static final String AGE = "Age";
  /**
   * Same value as FIRST_OPEN, so the two names produce one key.
   */
  public static final String LOGIN_FIRST_OPEN = "FirstOpen";

  // pay
  public static final String BILL = "Bill";
  public static final String PRODUCT_NUM = "ProductNum";
  public static final String PRODUCT_ID = "ProductId";
  public static final String SERVER_ID = "ServerId";
  public static final String SERVER_NAME = "ServerName";
  public static final String ROLE_ID = "RoleId";
  public static final String ROLE_NAME = "RoleName";
  public static final String CUSTOM_INFO = "CustomInfo";
  public static final String CURRENCY = "Currency";
  public static final String EXTEND = "Extend";
  public static final String MARK = "Mark";

  //getTpUid
  public static final String DATA_TYPE = "Datatype";
  /**
   * The TP_UID_ keys repeat the values of EXTEND, SERVER_ID, SERVER_NAME, ROLE_ID and ROLE_NAME
   * from the pay group, so either name yields the same key.
   */
  public static final String TP_UID_EXTEND = "Extend";
  public static final String TP_UID_SERVER_ID = "ServerId";
  public static final String TP_UID_SERVER_NAME = "ServerName";
  public static final String TP_UID_ROLE_ID = "RoleId";
  public static final String TP_UID_ROLE_NAME = "RoleName";

  /**
   * Keys outside the groups above; SHARE_PLATFORM repeats the value of PLATFORM.
   */
  public static final String PRODUCT_ID_LIST = "ProductIdList";
  public static final String STATUS = "status";
  public static final String TYPE = "Type";
  public static final String SHARE_PLATFORM = "Platform";
  public static final String PRODUCT_NAME = "ProductName";
}
