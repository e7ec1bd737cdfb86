/*
 * Read-only user data with getters only. Nothing in the class assigns the fields, so they stay
 * null unless filled by reflection, such as JSON parsing.
 */
package com.pritatix.jbz.task.model;

public class UserInfo {
    private String channelNo;
    private String zoneId;
    private String username;
    private String roleId;
    private String token;

    public String getChannelNo() {
        return channelNo;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getUsername() {
        return username;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getToken() {
        return token;
    }
}
