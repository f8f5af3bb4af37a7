/*
 * Holds one permission with its three tip texts and its necessary flag, for a batch request.
 * requestNext reads each field and passes them to PermissionHelper.requestPermission, which hands
 * them on to PermissionActivity. The class does not override equals or hashCode, so list lookups
 * compare instances by identity.
 */
package com.lorneren.permission;

public class PermissionInfo {

    private String permission;
    private String beforeRequestTips;
    private String rationaleTips;
    private String missingTips;
    private boolean necessary;

    /**
     * The argument order differs from requestPermission, where necessary comes second; the tips
     * are ordered before-request, rationale, missing in both. No argument is checked here.
     */
    public PermissionInfo(String permission, String beforeRequestTips, String rationaleTips, String missingTips, boolean necessary) {
        this.permission = permission;
        this.beforeRequestTips = beforeRequestTips;
        this.rationaleTips = rationaleTips;
        this.missingTips = missingTips;
        this.necessary = necessary;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getBeforeRequestTips() {
        return beforeRequestTips;
    }

    public void setBeforeRequestTips(String beforeRequestTips) {
        this.beforeRequestTips = beforeRequestTips;
    }

    public String getRationaleTips() {
        return rationaleTips;
    }

    public void setRationaleTips(String rationaleTips) {
        this.rationaleTips = rationaleTips;
    }

    public String getMissingTips() {
        return missingTips;
    }

    public void setMissingTips(String missingTips) {
        this.missingTips = missingTips;
    }

    public boolean isNecessary() {
        return necessary;
    }

    public void setNecessary(boolean necessary) {
        this.necessary = necessary;
    }

    @Override
    public String toString() {
        // Prints every field, including the tip texts.
        return "PermissionInfo{" +
                "permission='" + permission + '\'' +
                ", beforeRequestTips='" + beforeRequestTips + '\'' +
                ", rationaleTips='" + rationaleTips + '\'' +
                ", missingTips='" + missingTips + '\'' +
                ", isNecessary=" + necessary +
                '}';
    }
}
