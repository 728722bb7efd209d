/*
 * Holds one user's login and profile settings as plain fields with getters and setters: the
 * connection target (host, port, service name), credentials, profile details and several boolean
 * flags. It has no logic of its own. Every field starts at Java's default (null, 0 or false) until
 * a setter runs. StringUtil.getJidByName reads the service name from the instance returned by
 * ApplicationContext.getLoginConfig to build a full jid.
 */
package com.fenvalix.lib.model;

/**
 * 登录配置信息
 */
public class LoginConfig {

    /**
     * The host, port and service name stay null, 0 and null until set. The port has no range
     * check, so any int is stored as given.
     */
    private String xmppHost;
    private int xmppPort;
    private String xmppServiceName;
    private String username;
    private String password;
    private String uname;
    private String avatar;
    private String phone;
    private String nick;
    /**
     * sex and utype are raw ints. No values are defined or checked here, so callers decide what
     * each number means.
     */
    private int sex;
    private int utype;
    /**
     * Each boolean flag defaults to false, so a fresh instance has auto-login, remember and the
     * other flags all off.
     */
    private boolean autoLogin;
    private boolean novisible;
    private boolean remember;
    private boolean firstStart;
    private boolean other;
    private boolean online;
    private boolean isOutLine;

    public String getXmppHost() {
        return xmppHost;
    }

    public void setXmppHost(String xmppHost) {
        this.xmppHost = xmppHost;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    public void setXmppPort(int xmppPort) {
        this.xmppPort = xmppPort;
    }

    public String getXmppServiceName() {
        return xmppServiceName;
    }

    public void setXmppServiceName(String xmppServiceName) {
        this.xmppServiceName = xmppServiceName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getUtype() {
        return utype;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isNovisible() {
        return novisible;
    }

    public void setNovisible(boolean novisible) {
        this.novisible = novisible;
    }

    public boolean isRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public boolean isFirstStart() {
        return firstStart;
    }

    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
    }

    public boolean isOther() {
        return other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean getIsOutLine() {
        return isOutLine;
    }

    public void setIsOutLine(boolean isOutLine) {
        this.isOutLine = isOutLine;
    }
}
