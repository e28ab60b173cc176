/*
 * Singleton whose holder class creates the instance, through class initialization, on the first
 * getInstance call. getGameId reads the stored value anew on every call and holds nothing itself.
 */
package com.mk.game.union.sdk.common.utils_business.cache;

import com.mk.game.lib.core.helper.HardwareWrapper;

/**
 * 联运层读取的 SDK 运行数据。
 */
public class UnionSDKCache {

    private UnionSDKCache() {
    }

    public static UnionSDKCache getInstance() {
        return UnionSDKCacheHolder.instance;
    }

    /**
     * 游戏ID：ModuleManager.init 从 meta-data MK_GAME_ID（或渠道信息）读出后存于 HardwareWrapper 键 1。
     */
    public String getGameId() {
        return HardwareWrapper.getInstance().getValue(1);
    }

    private static class UnionSDKCacheHolder {
        private static final UnionSDKCache instance = new UnionSDKCache();
    }
}
