/*
 * Verification plugin that asks OneTapService for a login token and reports it to the listener as
 * a VerificationResult for platform 33. Initialization and both availability checks defer to
 * OneTapService, so checkInitSuccess and checkVerifyEnable always agree. On any code other than
 * success, the listener is first told to offer another login method and then receives error code
 * 1.
 */
package com.mk.game.lib.core.plugin.verification.platform.jg;

import android.content.Context;

import com.mk.game.callback.VerificationListener;
import com.mk.game.lib.core.plugin.verification.base.VerificationPlugin;
import com.mk.game.lib.core.plugin.verification.exception.VerificationError;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.result.VerificationResult;
import com.mk.game.stubs.onetap.OneTapService;

/**
 * 本机号码一键登录插件（平台 33，配置名 "jg"）：向运营商一键登录服务取得登录 token，作为结果的 openId。
 * 服务不可用时提示（错误码 1）并让登录界面恢复其它登录方式。
 */
public class JgVerificationPlugin extends VerificationPlugin {

    @Override
    public void init(Context context) {
        super.init(context);
        OneTapService.init(context);
    }

    @Override
    public int getPlatform() {
        return 33;
    }

    @Override
    public boolean checkInitSuccess(Context context) {
        return OneTapService.isAvailable();
    }

    @Override
    public boolean checkVerifyEnable(Context context) {
        return OneTapService.isAvailable();
    }

    @Override
    public void login(Context context, final VerificationListener listener) {
        super.login(context, listener);
        // This callback runs once OneTapService answers; the operator value is only logged and
        // never goes into the result.
        OneTapService.getToken(new OneTapService.Callback() {
            @Override
            public void onResult(int code, String token, String operator) {
                LogUtil.debug("one-tap result: code = " + code + ", operator = " + operator);
                if (code == OneTapService.CODE_SUCCESS) {
                    listener.onSuccess(new VerificationResult(getPlatform(), new VerificationResult.Info(token, null)));
                } else {
                    // For every non-success code, the listener hears useOtherLogin before
                    // onFailure.
                    listener.useOtherLogin();
                    listener.onFailure(new VerificationError(1, "本机号码一键登录不可用，请使用其它方式登录"));
                }
            }
        });
    }
}
