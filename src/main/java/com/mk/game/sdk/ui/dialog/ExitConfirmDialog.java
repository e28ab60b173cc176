/*
 * Two-button exit prompt whose buttons only report to the listener. Neither button dismisses the
 * dialog, so closing it or leaving the game is up to the listener's onExit and onContinue.
 */
package com.mk.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mk.game.lib.core.utils.ResourceIdUtil;

/**
 * 退出游戏确认对话框：退出游戏 / 继续游戏
 */
public class ExitConfirmDialog extends Dialog {

    private final ExitConfirmDialogListener listener;

    public ExitConfirmDialog(Context context, int themeResId, ExitConfirmDialogListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content and click handlers are set up in onCreate, which Dialog runs on first show, so
        // these views exist only from then on.
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(ResourceIdUtil.getLayoutId(context, "monkey_dialog_exit"));
        findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_exit_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the buttons then do nothing.
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_exit_continue")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });
    }

    public interface ExitConfirmDialogListener {
        void onExit();

        void onContinue();
    }
}
