package com.mk.game.size;

/**
 * The login type and loginFrom are set once in the constructor and have no setters.
 */
public class Size {
    private int loginType;
    private int loginFrom;
    public Size(int loginType, int loginFrom,int code, String message){
        this.loginType = loginType;
        this.loginFrom = loginFrom;
    }
    public int getLoginFrom() {
        return loginFrom;
    }

    public int getLoginType() {
        return loginType;
    }
}
