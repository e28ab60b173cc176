package com.mk.game.size;

import com.mk.game.sdk.business.account.LoginViewType;

/**
 * 本地保存的账号信息（user 表的一行）。
 * account/username、type/loginType、time/loginTime/updateTime、token/accessToken、
 * source/loginFrom 各是同一个字段的两种叫法。
 */
public class LoginInfo {
    private String username;
    private String userId;
    private String token;
    private String phone;
    private long time;
    private int loginType;
    private String sourceId;
    private String gameId;
    private String password;
    private String nickname;
    private int loginFrom;
    private LoginViewType loginViewType;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccount() { return username; }
    public void setAccount(String account) { this.username = account; }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccessToken(String accessToken) { this.token = accessToken; }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLoginTime(long loginTime) { this.time = loginTime; }
    public void setUpdateTime(long updateTime) { this.time = updateTime; }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getType() { return loginType; }
    public void setType(int type) { this.loginType = type; }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLoginFrom(int loginFrom) {
        this.loginFrom = loginFrom;
    }

    public int getSource() { return loginFrom; }

    public void setLoginViewType(LoginViewType loginViewType) {
        this.loginViewType = loginViewType;
    }
}
