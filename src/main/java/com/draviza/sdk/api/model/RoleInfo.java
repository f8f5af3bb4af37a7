/*
 * Holds the last reported role as plain strings with no checks; each field stays null until its
 * setter runs, and roleLevel has a setter but no getter, so only role id, role name, zone id and
 * zone name can be read back.
 */
package com.draviza.sdk.api.model;

/** The game role last reported with submitRoleInfo; the pay screens put it on their orders. */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    private String roleLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
