/*
 * Explains the requested permissions in a dialog. On confirm, it requests only those whose
 * meta-data switches are on, then reports completion through the listener given in
 * setOnPermissionDone. The listener must be set before the dialog is shown; when it is null,
 * completion is dropped without notice.
 */
package com.mk.game.sdk.ui.dialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.sdk.manager.PermissionManager;

/**
 * 权限说明对话框：说明游戏要申请的权限，确认后按 meta-data 开关申请权限，完成后回调 onPermissionDone。
 */
public class PermissionDialogFragment extends DialogFragment {

    private PermissionManager.OnPermissionListener onPermissionDone;

    public void setOnPermissionDone(PermissionManager.OnPermissionListener onPermissionDone) {
        this.onPermissionDone = onPermissionDone;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Dialog dialog = new Dialog(activity, ResourceIdUtil.getStyleId(activity, "monkey_dialog_permission_style"));
        dialog.setContentView(ResourceIdUtil.getLayoutId(activity, "monkey_dialog_permission"));
        TextView content = dialog.findViewById(ResourceIdUtil.getViewId(activity, "monkey_tv_permission_content"));
        content.setText(ResourceIdUtil.getString(activity, "monkey_permission_content"));
        dialog.findViewById(ResourceIdUtil.getViewId(activity, "monkey_btn_permission_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        return dialog;
    }

    private void onConfirm() {
        // Taken before dismissing, so the permission request still has the activity after the
        // fragment goes away.
        Activity activity = getActivity();
        // dismissAllowingStateLoss does not throw if the activity's state was already saved.
        dismissAllowingStateLoss();
        boolean phoneState = Hardware.getBoolean(activity, "MK_IS_OPEN_PERMISSION_APPLY_PHONE_STATE");
        boolean storage = Hardware.getBoolean(activity, "MK_IS_OPEN_PERMISSION_APPLY_STORAGE");
        // Same choice as Initialize makes without the tips: request only what the flags allow.
        if (phoneState || storage) {
            // For example, phone state on and storage off passes (true, false); requestPermissions
            // then runs and calls onDone when it is finished.
            PermissionManager.requestPermissionsByFlags(phoneState, storage);
            PermissionManager.requestPermissions(activity, new PermissionManager.OnPermissionListener() {
                @Override
                public void onDone() {
                    notifyDone();
                }
            });
        } else {
            // With both switches off, nothing is requested and the listener is called at once.
            notifyDone();
        }
    }

    private void notifyDone() {
        if (onPermissionDone != null) {
            onPermissionDone.onDone();
        }
    }
}
