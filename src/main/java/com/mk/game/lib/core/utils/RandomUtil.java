/*
 * Builds random strings from a 36-character alphabet with SecureRandom, picking each character
 * independently and uniformly; length 8 gives one of 36^8 strings, and length 0 gives an empty
 * string.
 */
package com.mk.game.lib.core.utils;

import java.security.SecureRandom;

public class RandomUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * 生成指定长度的随机串（小写字母与数字）。
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
