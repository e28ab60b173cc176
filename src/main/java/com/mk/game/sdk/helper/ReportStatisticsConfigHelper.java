/*
 * Decides on each launch whether the caller should report an activation, and asks the server only
 * on the first launch. The first launch fetches the report config, caches both flags in
 * ConfigWrapper and then either calls needReportActive or saves a preference that suppresses it.
 * Later launches decide from that preference alone.
 */
package com.mk.game.sdk.helper;

import android.content.Context;

import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.response.GetConfigResponse;

public class ReportStatisticsConfigHelper {
  /**
   * Holds the most recent listener. The response callback reads this field, so a later call
   * redirects a pending response to the newer listener.
   */
  OnGetConfigListener listener;

    public static ReportStatisticsConfigHelper getInstance(){
        return GetConfigHelperHolder.instance;
    }

    public interface OnGetConfigListener {
        void needReportActive();
    }


    private static class GetConfigHelperHolder{
        private static final ReportStatisticsConfigHelper instance = new ReportStatisticsConfigHelper();
    }


    public void checkReportConfig(final Context context, OnGetConfigListener onGetConfigListener){
        this.listener = onGetConfigListener;
        boolean isFirstStartApp = PreferenceUtil.getBoolean("FIRST_START_APP",true);
        boolean isFocusNotReport = PreferenceUtil.getBoolean("FOCUS_NOT_REPORT_STATISTICS",false);

        if(isFirstStartApp){   // 发出是否上报统计配置的请求
            // Cleared before the request goes out, so a failed request is not repeated on later
            // launches.
            PreferenceUtil.put("FIRST_START_APP",Boolean.FALSE);
            LogUtil.warn("request report");
            NetworkAPI.fetchReportConfig(context, new ResponseCallback<GetConfigResponse>() {
                @Override
                public void onResponse(HttpResult<GetConfigResponse> httpResult) {
                    if(httpResult.isSucceed()){
                        GetConfigResponse response = httpResult.getData();
                        //获取配置成功
                        ConfigWrapper.getInstance().put(32,response.getReportActiveFlag());
                        ConfigWrapper.getInstance().put(33,response.getFocusReportStatisticsFlag());
                        // Only a report-active flag of 1 combined with a focus flag other than 1
                        // suppresses reporting. For example, flags 1 and 0 save
                        // FOCUS_NOT_REPORT_STATISTICS, and this launch and later ones skip
                        // needReportActive while that preference stays true. Flags 1 and 1, or a
                        // first flag other than 1, call needReportActive.
                        if(response.getReportActiveFlag()==1){
                            if(response.getFocusReportStatisticsFlag()==1){
                                listener.needReportActive();
                            }else{
                                PreferenceUtil.put("FOCUS_NOT_REPORT_STATISTICS",Boolean.TRUE);
                                LogUtil.warn("focus not report to statistics");
                            }
                        }else{
                            listener.needReportActive();
                        }
                    }else{
                        LogUtil.error("getConfig error code = " + httpResult.getCode() + " msg = " + httpResult.getMessage());
                        // A failed request still calls needReportActive when a listener is set.
                        if(listener!=null){
                            listener.needReportActive();
                        }
                    }
                }
            });
        }else{
            if(isFocusNotReport){
                LogUtil.warn("focus not report to statistics flag");
            }else{
                LogUtil.warn("normal report");
                onGetConfigListener.needReportActive();
            }
        }
    }
}
