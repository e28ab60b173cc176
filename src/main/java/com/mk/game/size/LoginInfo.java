/*
 * Plain holder for one stored account, read and written field by field with no checks. A new
 * instance starts with null strings, 0 for time, loginType and loginFrom, and a null
 * loginViewType, so a reader cannot tell an unset int from a stored 0.
 */
package com.mk.game.size;

import com.mk.game.sdk.business.account.LoginViewType;

/**
 * 本地保存的账号信息（user 表的一行）。
 */
public class LoginInfo {
    private String username;
    private String userId;
    private String token;
    private String phone;
    /**
     * The only long field; this class does not fix its unit.
     */
    private long time;
    /**
     * loginType and loginFrom are separate ints, and this class sets no range for either.
     */
    private int loginType;
    private String sourceId;
    private String gameId;
    /**
     * Kept as whatever string the caller sets; nothing here transforms it.
     */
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

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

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

    public int getLoginFrom() {
        return loginFrom;
    }

    public void setLoginViewType(LoginViewType loginViewType) {
        this.loginViewType = loginViewType;
    }
}
