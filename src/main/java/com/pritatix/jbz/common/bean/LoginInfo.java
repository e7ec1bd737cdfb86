/*
 * Login data that AccountManager saves and restores as JSON through Gson. Gson fills the private
 * fields directly, so fields without setters still get their values, and renaming a field changes
 * its JSON key, so saved logins load with that field null.
 */
package com.pritatix.jbz.common.bean;

public class LoginInfo {
    private String username;
    /**
     * AccountManager.isLoggedIn checks for a non-empty token.
     */
    private String token;
    private String sessionId;
    private String channelNo;
    private String zoneName;
    private String roleName;
    private String icon;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getIcon() {
        return icon;
    }
}
