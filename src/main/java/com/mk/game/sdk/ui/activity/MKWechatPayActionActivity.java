/*
 * Receives WeChat's callback intent, lets the WeChat SDK parse it into onReq or onResp, and turns
 * a pay response into an in-app broadcast before closing. The IWXAPI is built in onCreate with the
 * stored AppID and is reused for intents that arrive while the page is still open.
 */
package com.mk.game.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this page (as &lt;package&gt;.wxapi.WXPayEntryActivity) with its pay answer. The answer is
 * broadcast, inside this app only, to the receiver MKPaymentViewModel registers; then the page
 * closes.
 */
public class MKWechatPayActionActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AppID of the pay request, kept by MKPaymentViewModel when it started WeChat.
        wxApi = WXAPIFactory.createWXAPI(this, ConfigWrapper.getInstance().getValue(21));
        handleWechatIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback.
        setIntent(intent);
        handleWechatIntent(intent);
    }

    private void handleWechatIntent(Intent intent) {
        // An intent that is not WeChat's gets no answer, so the page closes here.
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not handled; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.warn("wechat pay resp: type = " + baseResp.getType() + ", errCode = " + baseResp.errCode);
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The action and the extra keys must match what the registered receiver filters on and
            // reads, or the answer is dropped without any error.
            Intent intent = new Intent("com.monkey.android.cf6c84607854c3d4ac70ba2e5184c110.action");
            // The receiver is not exported, so the broadcast must name this app.
            intent.setPackage(getPackageName());
            intent.putExtra("_action_type_", 1);
            // errCode is passed on exactly as WeChat reports it; the prepay ID is added only when
            // the response is a PayResp.
            intent.putExtra("_action_parameter_1_", baseResp.errCode);
            if (baseResp instanceof PayResp) {
                intent.putExtra("_action_parameter_5_", ((PayResp) baseResp).prepayId);
            }
            sendBroadcast(intent);
        }
        // Closes for every response type, not only for pay.
        finish();
    }
}
