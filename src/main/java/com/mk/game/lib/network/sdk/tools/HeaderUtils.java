package com.mk.game.lib.network.sdk.tools;

import java.util.TimeZone;

/**
 * 头部相关工具
 */
public class HeaderUtils {

    /**
     * HTTP 头中的日期均为 GMT 时间
     */
    public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT");
}
