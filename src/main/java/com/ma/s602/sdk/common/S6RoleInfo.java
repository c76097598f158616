/*
 * A mutable holder with setters and no getters. The game fills it, and SDK602 logs its toString
 * before passing the object on to the adapter.
 */
package com.ma.s602.sdk.common;

/**
 * A role event for the channel adapter.
 */
public class S6RoleInfo {
    private String roleId;
    private String roleLevel;
    private String roleName;
    private S6SubmitType submitType;
    private String zoneId;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setSubmitType(S6SubmitType submitType) {
        this.submitType = submitType;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        // Unset fields print as null. For example, setting only roleId r1 gives
        // "S6RoleInfo{roleId=r1, roleLevel=null, roleName=null, submitType=null, zoneId=null}".
        return "S6RoleInfo{roleId=" + roleId + ", roleLevel=" + roleLevel + ", roleName=" + roleName
                + ", submitType=" + submitType + ", zoneId=" + zoneId + "}";
    }
}
