/*
 * An activity that hands its intent to the shared API object in WechatLoginHelper, which calls
 * back onReq or onResp on this instance. onResp passes the response to the helper's result
 * callback, if one is set, and then finishes the activity with no transition animation.
 */
package com.mk.game.lib.core.plugin.verification.platform.wx.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.mk.game.lib.core.plugin.verification.platform.wx.helper.WechatLoginHelper;
import com.mk.game.lib.core.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class MKVerificationActionActivity extends Activity implements IWXAPIEventHandler {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // onCreate does not close the activity; closing waits for onResp.
      WechatLoginHelper.getInstance().wxApi.handleIntent(getIntent(), this);
      logMessage("onCreate");
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      logMessage("onNewIntent");
      // Replacing the stored intent first makes getIntent return the newest intent from now on.
      setIntent(intent);
      WechatLoginHelper.getInstance().wxApi.handleIntent(intent, this);
      // closeActivity may already have run from onResp; its finishing checks make this second call
      // do nothing.
      closeActivity();
   }

   @Override
   public void onReq(BaseReq baseReq) {
      logMessage("onReq");
   }

   @Override
   public void onResp(BaseResp baseResp) {
      WechatLoginHelper.ResultCallback resultCallback = WechatLoginHelper.getInstance().resultCallback;
      if (null != resultCallback) {
         resultCallback.processResult(baseResp);
      }

      logMessage("onResp");
      closeActivity();
   }

   private void logMessage(String message) {
      LogUtil.warn("MKVerificationActionActivity - " + message + "  " + this.hashCode());
   }

   private void closeActivity() {
      // isDestroyed exists only from API 17, so older versions check isFinishing alone.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         if (!isFinishing() && !isDestroyed()) {
            finish();
            overridePendingTransition(0, 0);
         }
      } else {
         if (!isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
         }
      }
   }
}
