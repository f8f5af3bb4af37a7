/*
 * Mutable bean describing the player's current server and role, used inside CollectInfo and
 * PayConfig and passed to SuperSDK's user-center and customer-service calls. Every field, levels,
 * combat value and version included, is a String, so numbers arrive as text and no getter converts
 * or checks them. Unset fields stay null.
 */
package com.lorneren.open;

public class GameInfo {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Kept as text, for example "12", not as an int; a caller that needs a number must parse it.
     */
    private String roleLevel;
    private String vipLevel;
    /**
     * Free-form text; no format is enforced here.
     */
    private String properties;
    private String combatValue;
    private String gameVersion;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getCombatValue() {
        return combatValue;
    }

    public void setCombatValue(String combatValue) {
        this.combatValue = combatValue;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    /**
     * Quotes each field, so an unset one prints as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "GameInfo{" +
                "serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", properties='" + properties + '\'' +
                ", combatValue='" + combatValue + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                '}';
    }
}
