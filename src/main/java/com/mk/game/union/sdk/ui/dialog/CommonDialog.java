/*
 * Shows a modal confirmation dialog whose message comes from a string resource and whose two
 * buttons report reject or accept to an optional listener. Construction only stores the context,
 * inflater and listener, and the view is built in onCreate when the dialog is first shown. It uses
 * the same show-time focus flag handling and the same blocking of outside taps and the back key as
 * the agreement dialog, so the user leaves it through a button.
 */
package com.mk.game.union.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mk.game.union.sdk.common.utils_base.utils.DynamicResource;

/**
 * 普通弹窗
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    // 拒绝按钮
    private Button mBtnReject;
    // 同意按钮
    private Button mBtnAgree;
    private CommonDialogListener mListener;

    public CommonDialog(Context context, int themeResId, CommonDialogListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    /**
     * 创建普通弹窗
     */
    public static CommonDialog createCommonDialog(Context context, CommonDialogListener listener) {
        // The theme id is looked up from its resource name at runtime rather than from a compiled
        // constant.
        return new CommonDialog(context, DynamicResource.style(context, "monkey_union_style_common_dialog"), listener);
    }

    @Override
    public void show() {
        //设置弹窗不可获取焦点（沉浸式）
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // The flag set above is in force only while the window is added, and clearing it
        // afterwards lets the dialog take focus and key events again.
        super.show();
        //取消弹窗不可获取焦点（沉浸式）
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside taps are ignored, so the dialog cannot be closed by touching around it.
        setCanceledOnTouchOutside(false);
        View contentView = mInflater.inflate(DynamicResource.layout(mContext, "monkey_union_dialog_common"), null);
        setContentView(contentView);
        TextView tvTipsContent = findViewById(DynamicResource.id(mContext, "monkey_union_tv_tips_content"));
        // The message text comes only from this resource; the class offers no way to change it
        // after creation.
        tvTipsContent.setText(DynamicResource.getString(mContext, "monkey_union_string_cancel_account_content"));

        mBtnReject = findViewById(DynamicResource.id(mContext, "monkey_union_btn_reject"));
        mBtnAgree = findViewById(DynamicResource.id(mContext, "monkey_union_btn_agree"));

        mBtnReject.setOnClickListener(this);
        mBtnAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click first dismisses the dialog and then calls the listener if one is set, so with
        // a null listener the click only closes the dialog.
        if (v.getId() == mBtnReject.getId()) {
            dismiss();
            if (mListener != null) {
                mListener.onClickReject();
            }
        } else if (v.getId() == mBtnAgree.getId()) {
            dismiss();
            if (mListener != null) {
                mListener.onClickAgree();
            }
        }
    }

    /**
     * 屏蔽物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back here stops the dialog's default handling of the back key, which would
            // otherwise close it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface CommonDialogListener {
        void onClickReject();

        void onClickAgree();
    }
}
