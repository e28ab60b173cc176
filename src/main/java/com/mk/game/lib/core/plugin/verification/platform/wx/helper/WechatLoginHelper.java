/*
 * Process-wide singleton that holds the WeChat API handle and the callback for the pending
 * authorization. init creates and registers the handle. login stores the caller's callback before
 * sending a SendAuth request, and WeChat's reply reaches resultCallback from outside this class.
 * Each new login overwrites resultCallback, so only the latest request's callback is kept.
 */
package com.mk.game.lib.core.plugin.verification.platform.wx.helper;

import android.content.Context;

import com.mk.game.lib.core.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录：向微信发起 SendAuth 请求，微信的应答经 MKVerificationActionActivity 交给 resultCallback。
 */
public class WechatLoginHelper {

    /**
     * Null until init has run. MKVerificationActionActivity hands WeChat's intents to it.
     */
    public IWXAPI wxApi;

    /**
     * The callback of the latest login request; each login replaces it.
     */
    public ResultCallback resultCallback;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization guarantees it is created exactly once.
     */
    private static class WechatLoginHelperHolder {
        private static final WechatLoginHelper INSTANCE = new WechatLoginHelper();
    }

    public static WechatLoginHelper getInstance() {
        return WechatLoginHelperHolder.INSTANCE;
    }

    private WechatLoginHelper() {
    }

    /**
     * 以应用的微信 AppID 注册到微信
     */
    public void init(Context context, String appId) {
        LogUtil.debug("wechat appId = " + appId);
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        wxApi.registerApp(appId);
    }

    /**
     * 发起授权请求，返回请求是否已交给微信
     */
    public boolean login(ResultCallback callback) {
        resultCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state field carries the send time in milliseconds.
        req.state = String.valueOf(System.currentTimeMillis());
        return wxApi.sendReq(req);
    }

    public interface ResultCallback {
        void processResult(BaseResp baseResp);
    }
}
