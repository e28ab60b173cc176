/*
 * Verification plugin for platform 17 that logs in with WeChat through the shared
 * WechatLoginHelper singleton. init registers the helper with the app ID read from the host's
 * meta-data, and the availability checks read the helper's wxApi, so init must run before login.
 * login either fails at once with code 1 or hands a callback to the helper. WeChat's response
 * later arrives at that callback and becomes either a success or code 2 or 3.
 */
package com.mk.game.lib.core.plugin.verification.platform.wx;

import android.content.Context;

import com.mk.game.callback.VerificationListener;
import com.mk.game.lib.core.base.constant.Constants;
import com.mk.game.lib.core.plugin.verification.base.VerificationPlugin;
import com.mk.game.lib.core.plugin.verification.exception.VerificationError;
import com.mk.game.lib.core.plugin.verification.platform.wx.helper.WechatLoginHelper;
import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.result.VerificationResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信登录插件（平台 17，配置名 "wx"）：经 WechatLoginHelper 向微信请求授权，授权码作为结果的 token。
 * 错误码：1 微信不可用（未初始化或未安装），2 用户取消或拒绝授权，3 其它失败。
 */
public class WxVerificationPlugin extends VerificationPlugin {

    @Override
    public void init(Context context) {
        super.init(context);
        // 宿主在 meta-data 中配置的微信 AppID
        String appId = Hardware.getMetaData(context, Constants.ThirdSDK.KEY_WX_APP_ID);
        WechatLoginHelper.getInstance().init(context, appId);
    }

    @Override
    public int getPlatform() {
        return 17;
    }

    @Override
    public boolean checkInitSuccess(Context context) {
        // wxApi stays null until WechatLoginHelper.init has run.
        return WechatLoginHelper.getInstance().wxApi != null;
    }

    @Override
    public boolean checkVerifyEnable(Context context) {
        // The null check comes first, so isWXAppInstalled is never called on a null wxApi.
        return checkInitSuccess(context) && WechatLoginHelper.getInstance().wxApi.isWXAppInstalled();
    }

    @Override
    public void login(Context context, final VerificationListener listener) {
        super.login(context, listener);
        if (!checkVerifyEnable(context)) {
            listener.onFailure(new VerificationError(1, "请先安装微信"));
            return;
        }
        boolean sent = WechatLoginHelper.getInstance().login(new WechatLoginHelper.ResultCallback() {
            @Override
            public void processResult(BaseResp baseResp) {
                LogUtil.debug("wechat auth resp: errCode = " + baseResp.errCode);
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // Only a successful response is cast to SendAuth.Resp to read the
                        // authorization code. The code becomes the second field of Info, and the
                        // first field stays null.
                        String code = ((SendAuth.Resp) baseResp).code;
                        listener.onSuccess(new VerificationResult(getPlatform(), new VerificationResult.Info(null, code)));
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        listener.onFailure(new VerificationError(2, "已取消微信登录"));
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        listener.onFailure(new VerificationError(2, "微信授权被拒绝"));
                        break;
                    default:
                        listener.onFailure(new VerificationError(3, "微信登录失败：" + baseResp.errStr));
                        break;
                }
            }
        });
        // A false return means the request did not reach WeChat, so failure is reported here with
        // code 1 instead of waiting for the callback.
        if (!sent) {
            listener.onFailure(new VerificationError(1, "无法打开微信"));
        }
    }
}
