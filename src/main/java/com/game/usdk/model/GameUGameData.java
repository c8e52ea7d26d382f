/*
 * Holds the role data a game reports, filled one field at a time; toString writes all five fields
 * on one line.
 */
package com.game.usdk.model;

/**
 * Role data the game reports (dataType tells the moment, e.g. 1002, 1003, 1004).
 */
public class GameUGameData {
    /**
     * Zero until set, like roleLevel; the value is passed along as the game gives it.
     */
    private int dataType;
    private String zoneId;
    private int roleLevel;
    private String roleName;
    private String partyName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    @Override
    public String toString() {
        // Unset strings print as null, so the example's report gives {dataType=1002, zoneId=1,
        // roleLevel=1, roleName=Knight, partyName=null}.
        return "{dataType=" + dataType + ", zoneId=" + zoneId + ", roleLevel=" + roleLevel
                + ", roleName=" + roleName + ", partyName=" + partyName + "}";
    }
}
