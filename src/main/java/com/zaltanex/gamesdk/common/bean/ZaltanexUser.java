/*
 * Holds one game user's open id, display name, avatar address, Facebook id and account-server
 * token as plain mutable fields with getters and setters; nothing is checked or copied.
 */
package com.zaltanex.gamesdk.common.bean;

/**
 * The game user after a Facebook login: open id, account-server token and profile.
 */
public class ZaltanexUser {
    /**
     * Every field may be null; the no-argument constructor leaves all of them unset.
     */
    private String openId;
    private String name;
    private String avatarUrl;
    private String facebookId;
    private String accessToken;

    public ZaltanexUser() {
    }

    /**
     * Fills everything except the access token, which stays null until setAccessToken is called.
     */
    public ZaltanexUser(String openId, String name, String avatarUrl, String facebookId) {
        this.openId = openId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.facebookId = facebookId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
