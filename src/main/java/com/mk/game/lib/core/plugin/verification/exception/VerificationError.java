/*
 * Immutable pair of an error code and a message that verification plugins pass to a listener's
 * onFailure; each plugin decides what its codes mean.
 */
package com.mk.game.lib.core.plugin.verification.exception;

/**
 * 认证插件返回的错误：错误码与错误信息。
 */
public class VerificationError {
    private final int errorCode;
    private final String errorMsg;

    public VerificationError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
