/*
 * Holds the openid, access_token and expires_in strings of a login authorization. QQTokenKeeper
 * saves each one to preferences under a key of the same name.
 */
package com.fenvalix.lib.pojo;

/**
 * QQ登录授权信息
 */
public class TencentQQToken {

    private String openid;
    private String access_token;
    /**
     * Kept as a String, so any arithmetic on it needs parsing first.
     */
    private String expires_in;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }
}
