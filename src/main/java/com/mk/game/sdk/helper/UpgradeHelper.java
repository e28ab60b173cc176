/*
 * Asks the server for update info and, when an upgrade is due, opens MKUpdateActivity with the
 * download URL and the force flag as extras. checkUpgrade handles the response and isShouldUpgrade
 * makes the decision. A forced update always shows. An optional one shows unless the opt-out
 * preference is set and the stored URL hash matches the hash of the new URL.
 */
package com.mk.game.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.response.UpgradeInfoResponse;
import com.mk.game.sdk.ui.activity.MKUpdateActivity;

/**
 *   版本更新帮助类
 */
public class UpgradeHelper {

    public static UpgradeHelper getInstance(){
        return UpgradeHelperHolder.instance;
    }

    private UpgradeHelper(){

    }


    private static class UpgradeHelperHolder{
        private static final UpgradeHelper instance = new UpgradeHelper();
    }

    public void checkUpgrade(final Activity activity){
        NetworkAPI.checkUpgrade(activity, new ResponseCallback<UpgradeInfoResponse>() {
            @Override
            public void onResponse(HttpResult<UpgradeInfoResponse> httpResult) {

                if(httpResult.isSucceed()){

                    // A null AdvUpdateInfo is passed on to isShouldUpgrade, which counts it as no
                    // upgrade.
                    UpgradeInfoResponse.AdvUpdateInfo info =   httpResult.getData().getAdvUpdateInfo();
                    if(isShouldUpgrade(activity,info)){
                        boolean forceUpdate = info.isForceUpdate();
                        String updateUrl = info.getUpdateUrl();
                        if (activity != null) {
                            // Any exception from building or starting the activity is caught and
                            // only printed, so a failed launch just shows no screen.
                            try {
                                Bundle extras = new Bundle();
                                extras.putString("DOWNLOAD_URL", updateUrl);
                                extras.putBoolean("FORCE_UPGRADE", forceUpdate);
                                Intent intent = new Intent(activity, MKUpdateActivity.class);
                                intent.putExtras(extras);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else{
                    LogUtil.error("getLastApkInfo error code="+httpResult.getCode()+",message="+httpResult.getMessage());
                }
            }
        });
    }

    private boolean isShouldUpgrade(Context context, UpgradeInfoResponse.AdvUpdateInfo info){
        boolean isShouldUpgrade = false;
        // A null info returns before any preference is read.
        if(info==null){
            LogUtil.info("no upgrade");
            return false;
        }
        if(info.isForceUpdate()){
            isShouldUpgrade = true;
            LogUtil.info("force upgrade");
        }else {
            LogUtil.warn("url md5:"+VerificationPlatform.getMD5(info.getUpdateUrl()));
            // With the opt-out flag set, the prompt comes back only when the MD5 of the new URL
            // differs from the one read from MD5_UPGRADE_URL. If the server keeps the same URL,
            // both hashes match and nothing shows; if it publishes a different URL, the hashes
            // differ and the prompt shows again.
            boolean isNoLongerUpgradeTipsFlag = PreferenceUtil.getBoolean("IS_NO_LONGER_UPGRADE_TIPS",false);
            LogUtil.warn("is no longer upgrade tips:"+isNoLongerUpgradeTipsFlag);
            if(isNoLongerUpgradeTipsFlag){
                String localUrlMd5 = PreferenceUtil.getString("MD5_UPGRADE_URL","");
                LogUtil.warn("local url md5:"+localUrlMd5);
                if(!localUrlMd5.equals(VerificationPlatform.getMD5(info.getUpdateUrl()))){
                    isShouldUpgrade = true;
                }
            }else{
                // Without the opt-out flag, every optional update is offered.
                isShouldUpgrade = true;
            }
        }
        if(isShouldUpgrade){
            return true;
        }else{
            return false;
        }
    }

}
