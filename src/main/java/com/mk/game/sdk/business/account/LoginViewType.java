/*
 * Only the ordinal is persisted, so reordering or inserting constants would change what already
 * saved values mean.
 */
package com.mk.game.sdk.business.account;

/**
 * 最近一次登录所用的界面类型。
 * Stored as its ordinal under LATEST_LOGIN_VIEW_TYPE, so the order is fixed: NORMAL, PHONE and WX
 * match the screen types 0, 1 and 2 of LocalViewManager.ViewItem; JG (one-tap) has no screen.
 */
public enum LoginViewType {
    NORMAL,
    PHONE,
    WX,
    JG
}
