/*
 * Holds the settings a game passes for initialization, as plain fields with accessors and no
 * validation.
 */
package com.mk.game.sdk.open.parameters;

/**
 * 初始化参数（assets 中的 monkey/configure.dat 存在时以其为准）
 * orientation：1 竖屏，其它为横屏；orientationSensor：是否随重力感应旋转
 */
public class InitializeParameters {
    /**
     * Any value other than 1, including the default 0, means landscape.
     */
    private int orientation;
    private boolean orientationSensor;
    private int gameId;
    private String gameName;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean getOrientationSensor() {
        return orientationSensor;
    }

    public void setOrientationSensor(boolean orientationSensor) {
        this.orientationSensor = orientationSensor;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}
