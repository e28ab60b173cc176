/*
 * Shows the stored accounts in a focusable PopupWindow under the anchor, using a ListView backed
 * by UserInputAdapter. A wrapper listener sits between the adapter and the caller. It closes the
 * popup before forwarding a selection. After a deletion it closes the popup only when no accounts
 * are left, and it always forwards the removal.
 */
package com.mk.game.sdk.business.account.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mk.game.lib.core.helper.ApplicationContextHelper;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.sdk.database.UserDao;
import com.mk.game.size.LoginInfo;

import java.util.List;

/**
 * 账号输入框下方的历史账号下拉框，列出本地保存的账号（最近登录的在前）。
 * 选中一项或删光所有账号后关闭。
 */
public class AccountHistoryDialog {

    /**
     * width 为下拉框宽度，height 为每一行的最小高度。没有保存的账号时不弹出。
     */
    public static void showPopupAsDropDown(Context context, View anchor, int width, int height,
                                           final UserInputAdapter.UserInputeSelectListener listener) {
        // The accounts are queried from the user database on every call, so accounts deleted in an
        // earlier popup do not reappear.
        List<LoginInfo> users = new UserDao(ApplicationContextHelper.getInstance().getContext()).queryAllUsers();
        if (users.isEmpty()) {
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(ResourceIdUtil.getLayoutId(context, "monkey_dialog_account_history"), null);
        ListView listView = contentView.findViewById(ResourceIdUtil.getViewId(context, "monkey_lv_account_history"));
        // Width comes from the caller and height wraps the rows. Focusable true lets the popup
        // take input and, together with setOutsideTouchable, close when the user touches outside
        // it.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable is set because older Android versions dismiss a popup
        // on an outside touch only when it has a background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);

        // A one-element array lets the anonymous listener reach the adapter, which is assigned
        // only after the listener object has been created.
        final UserInputAdapter[] adapter = new UserInputAdapter[1];
        adapter[0] = new UserInputAdapter(context, users, height, new UserInputAdapter.UserInputeSelectListener() {
            @Override
            public void onUserSelected(LoginInfo item) {
                popupWindow.dismiss();
                listener.onUserSelected(item);
            }

            @Override
            public void onUserRemoved() {
                // The adapter removes the row before calling back, so a count of 0 here means the
                // last account was just deleted.
                if (adapter[0].getCount() == 0) {
                    popupWindow.dismiss();
                }
                listener.onUserRemoved();
            }
        });
        listView.setAdapter(adapter[0]);
        popupWindow.showAsDropDown(anchor);
    }
}
