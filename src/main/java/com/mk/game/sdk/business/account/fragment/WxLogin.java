/*
 * WeChat-only login screen with one button. A click is forwarded to OnWxLoginListener, and the
 * actual login is left to that listener. isJustOpenWxLogin lets the caller decide from the host
 * app's configuration whether this screen is shown on its own.
 */
package com.mk.game.sdk.business.account.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.ResourceIdUtil;

/**
 * 仅微信登录界面：一个微信登录按钮。getView 只在第一次调用时创建视图。
 */
public class WxLogin {

    private Context context;
    private View rootView;
    OnWxLoginListener loginListener;

    public interface OnWxLoginListener {
        void onClickWxLogin();
    }

    public WxLogin(Context context) {
        this.context = context;
    }

    public void setLoginListener(OnWxLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * 宿主 meta-data 设置 MK_JUST_OPEN_WX_LOGIN 时只打开微信登录界面。
     */
    public boolean isJustOpenWxLogin() {
        return Hardware.getBoolean(context, "MK_JUST_OPEN_WX_LOGIN");
    }

    public View getView() {
        // Inflated only once; later calls return the same view. The handler reads loginListener at
        // click time, so the listener can be set before or after this call.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(ResourceIdUtil.getLayoutId(context, "monkey_fragment_wx_login"), null);
            View wxLoginButton = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_wx_login"));
            wxLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginListener != null) {
                        loginListener.onClickWxLogin();
                    }
                }
            });
        }
        return rootView;
    }
}
