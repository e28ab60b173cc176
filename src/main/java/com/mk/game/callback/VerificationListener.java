/*
 * Receives the outcome of a verification plugin login: a result, an error, a cancel, the user's
 * choice of another login method, or an integer platform.
 */
package com.mk.game.callback;

import com.mk.game.lib.core.plugin.verification.exception.VerificationError;
import com.mk.game.result.VerificationResult;

/**
 * 认证插件（微信、一键登录）的登录回调
 */
public interface VerificationListener {

    void onSuccess(VerificationResult result);

    void onFailure(VerificationError error);

    void onCancel();

    /**
     * 用户选择其它登录方式
     */
    void useOtherLogin();

    void onPlatform(int platform);
}
