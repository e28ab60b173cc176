/*
 * Process-wide holder for at most one pending PostLoginProcessing. The single instance is reached
 * through the nested holder class, and the private constructor prevents any other instance.
 */
package com.mk.game.sdk.business.account;

/**
 * Keeps the PostLoginProcessing whose login waits for real-name verification. PostLoginProcessing
 * sets it before starting MKAddictionActivity and clears it once the login is finished; a
 * successful verification calls finishPendingProcessing to complete that login.
 */
public class PostLoginProcessingStub {

    private PostLoginProcessing pendingProcessing;

    private PostLoginProcessingStub() {}

    /**
     * Holder idiom: the JVM creates INSTANCE exactly once, the first time this nested class is
     * used.
     */
    public static class PostLoginProcessingStubHolder {
        public static final PostLoginProcessingStub INSTANCE = new PostLoginProcessingStub();
    }

    /**
     * Passing null clears the pending login, after which finishPendingProcessing does nothing.
     */
    public void setPendingProcessing(PostLoginProcessing processing) {
        this.pendingProcessing = processing;
    }

    /**
     * 实名认证通过后完成挂起的登录（正式化用户、发布事件 4、恢复订单）。没有挂起的登录时不做任何事。
     */
    public void finishPendingProcessing() {
        // The field is copied to a local, so the null check and the call use the same reference.
        PostLoginProcessing processing = pendingProcessing;
        if (processing != null) {
            processing.finishLogin();
        }
    }
}
