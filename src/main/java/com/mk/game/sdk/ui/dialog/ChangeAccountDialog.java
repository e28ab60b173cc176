/*
 * Builds its content in the constructor, so setMessage can be called before show. Every way out
 * goes through cancel, and so through the caller's cancel listener.
 */
package com.mk.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mk.game.lib.core.utils.ResourceIdUtil;

/**
 * 上次账号自动登录的倒计时提示框。显示正在登录的账号；“切换账号”取消对话框，
 * 取消监听由调用方给出（取消挂起的自动登录）。返回键同样取消。
 */
public class ChangeAccountDialog extends Dialog {

    private final TextView messageText;

    public ChangeAccountDialog(Context context, int themeResId, OnCancelListener cancelListener) {
        super(context, themeResId);
        // Inflated with no parent, so the layout root's own layout parameters are not applied.
        View contentView = LayoutInflater.from(context).inflate(ResourceIdUtil.getLayoutId(context, "monkey_dialog_change_account"), null);
        setContentView(contentView);
        messageText = contentView.findViewById(ResourceIdUtil.getViewId(context, "monkey_tv_change_account_message"));
        Button changeButton = contentView.findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_change_account"));
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel rather than dismiss, so the caller's OnCancelListener runs.
                cancel();
            }
        });
        // Touching outside does nothing; only the button or back cancels.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancelListener);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }
}
