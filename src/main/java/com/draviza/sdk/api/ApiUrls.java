/*
 * Builds every endpoint URL by appending a fixed path to one shared base URL. init stores the base
 * URL and the game info in static fields, so every caller of the single instance sees the same
 * values. init must run before any getter is used. Most getters append their path directly to the
 * base, while the v2 getters first drop the base's last two characters and then append a v2 path.
 */
package com.draviza.sdk.api;

import com.draviza.sdk.api.model.GameInfo;

public class ApiUrls {
    /**
     * Static, so a later init call replaces this value for every user of ApiUrls.
     */
    private static String baseUrl;
    private static GameInfo gameInfo;

    /**
     * An instance method that writes the static fields, so calling it again overwrites both
     * values.
     */
    public void init(GameInfo info, String baseurl) {
        gameInfo = info;
        baseUrl = baseurl;
    }

    private ApiUrls() {
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public static ApiUrls getInstance() {
        return InstanceHolder.instance;
    }

    public String getRolesUrl() {
        return baseUrl + "/users/roles";
    }

    public String getConfigUrl() {
        return baseUrl + "/system/client/configure";
    }

    public String getRegisterUrl() {
        return baseUrl + "/users/register";
    }

    public String getLoginUrl() {
        return baseUrl + "/users/login";
    }

    public String getAccountsUrl() {
        return baseUrl + "/users/accounts";
    }

    /**
     * Returns the same string as getLoginUrl.
     */
    public String getAccountLoginUrl() {
        return baseUrl + "/users/login";
    }

    public String getOrdersUrl() {
        return baseUrl + "/orders";
    }

    /**
     * Ends with a slash so callers can append an id. For example, "/orders/" + "A1" gives
     * "/orders/A1".
     */
    public String getOrderDetailUrl() {
        return baseUrl + "/orders/";
    }

    public String getRefreshTokenUrl() {
        return baseUrl + "/users/refresh_token";
    }

    public String getExpPackagesUrl() {
        return baseUrl + "/users/exppackages";
    }

    public String getExpPackageReportUrl() {
        return baseUrl + "/users/exppackages/report";
    }

    public String getReplicationsUrl() {
        return baseUrl + "/complaints/replications";
    }

    /**
     * Returns the same string as getReplicationItemUrl, and both end with a slash for an appended
     * id.
     */
    public String getReplicationDetailUrl() {
        return baseUrl + "/complaints/replications/";
    }

    public String getReplicationItemUrl() {
        return baseUrl + "/complaints/replications/";
    }

    public String getFilesTokenUrl() {
        return baseUrl + "/system/client/filesToken";
    }

    public String getComplaintsUrl() {
        return baseUrl + "/complaints";
    }

    /**
     * Returns the same string as getComplaintsUrl.
     */
    public String getComplaintListUrl() {
        return baseUrl + "/complaints";
    }

    /**
     * Ends with a slash, like getComplaintItemUrl, so an id can be appended.
     */
    public String getComplaintDetailUrl() {
        return baseUrl + "/complaints/";
    }

    public String getComplaintItemUrl() {
        return baseUrl + "/complaints/";
    }

    public String getCipherRetrieveUrl() {
        return baseUrl + "/users/ciphercodes/retrieves";
    }

    public String getMobileRetrieveUrl() {
        return baseUrl + "/users/mobiles/retrieves";
    }

    public String getEmailsUrl() {
        return baseUrl + "/users/emails/";
    }

    public String getMobilesUrl() {
        return baseUrl + "/users/mobiles/";
    }

    /**
     * Drops the last two characters of baseUrl and appends the v2 path. For example, a base ending
     * in "/api/v1" yields ".../api/v2/users/ciphercodes". init must have set a baseUrl at least
     * two characters long, or substring throws. The getters below use the same rule.
     */
    public String getV2CipherCodesUrl() {
        return baseUrl.substring(0, baseUrl.length() - 2) + "v2/users/ciphercodes";
    }

    public String getV2MobilesUrl() {
        return baseUrl.substring(0, baseUrl.length() - 2) + "v2/users/mobiles/";
    }

    public String getV2ValidateBindMobileUrl() {
        return baseUrl.substring(0, baseUrl.length() - 2) + "v2/users/validateBindMobile";
    }

    public String getV2BindEmailStatusUrl() {
        return baseUrl.substring(0, baseUrl.length() - 2) + "v2/users/getBindEmailStatus";
    }

    public String getV2BindPhoneStatusUrl() {
        return baseUrl.substring(0, baseUrl.length() - 2) + "v2/users/getBindPhoneStatus";
    }

    public String getV2SendBindMobileCodeUrl() {
        return baseUrl.substring(0, baseUrl.length() - 2) + "v2/users/sendBindMobileValidateCode";
    }

    public String getV2SendBindEmailCodeUrl() {
        return baseUrl.substring(0, baseUrl.length() - 2) + "v2/users/sendBindEmailValidateCode";
    }

    public String getV2EmailsUrl() {
        return baseUrl.substring(0, baseUrl.length() - 2) + "v2/users/emails";
    }

    public String getV2ValidateBindEmailUrl() {
        return baseUrl.substring(0, baseUrl.length() - 2) + "v2/users/validateBindEmail";
    }

    private static class InstanceHolder {
        private static final ApiUrls instance = new ApiUrls();
    }

}
