package com.mk.game.lib.core.proguard;

/**
 * 标记接口：实现它的类在混淆时保持名称不变。
 */
public interface ProguardInterface {
}
