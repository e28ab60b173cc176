/*
 * Returns an asset file's text by delegating to VerificationPlatform.readAssetFile and converting
 * its result with toString.
 */
package com.mk.game.sdk.helper;

import android.content.Context;

import com.mk.game.lib.core.base.constant.VerificationPlatform;

/**
 * 读取 assets 中的 SDK 配置文件（monkey/configure.dat，JSON 文本）。
 */
public class ConfigureHelper {

    /**
     * 返回文件内容；文件不存在或读取失败时返回已读到的部分（可能为空串），由调用方按 JSON 解析。
     */
    public static String getConfigure(Context context, String path) {
        return VerificationPlatform.readAssetFile(context, path).toString();
    }
}
