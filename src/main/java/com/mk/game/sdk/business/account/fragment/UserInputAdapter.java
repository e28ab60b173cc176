/*
 * Adapter over a list supplied by the caller, used both to show accounts and to delete them.
 * Tapping a row only calls onUserSelected. The delete icon removes the account from the database
 * by userId, removes the same object from the list, refreshes the ListView and then calls
 * onUserRemoved, in that order, so the listener already sees the reduced getCount.
 */
package com.mk.game.sdk.business.account.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mk.game.sdk.database.UserDbHelper;
import com.mk.game.size.LoginInfo;
import com.mk.game.lib.core.utils.ResourceIdUtil;

import java.util.List;

/**
 * 历史账号下拉列表的适配器：点一行选中该账号，点删除图标把该账号从本地用户库中删掉。
 */
public class UserInputAdapter extends BaseAdapter {

    public interface UserInputeSelectListener {
        void onUserSelected(LoginInfo item);

        /**
         * Called after an account was deleted from the list and from the user database.
         */
        void onUserRemoved();
    }

    private Context context;
    private List<LoginInfo> users;
    private int itemHeight;
    private UserInputeSelectListener listener;

    public UserInputAdapter(Context context, List<LoginInfo> users, int itemHeight, UserInputeSelectListener listener) {
        this.context = context;
        // The list is kept by reference and changed in place when an account is deleted, so the
        // caller's list shrinks as well.
        this.users = users;
        this.itemHeight = itemHeight;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public LoginInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only newly inflated rows need the minimum height; recycled rows keep the one they
        // already have.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIdUtil.getLayoutId(context, "monkey_item_account_history"), parent, false);
            convertView.setMinimumHeight(itemHeight);
        }
        final LoginInfo item = users.get(position);
        TextView accountText = convertView.findViewById(ResourceIdUtil.getViewId(context, "monkey_tv_history_account"));
        View deleteIcon = convertView.findViewById(ResourceIdUtil.getViewId(context, "monkey_iv_history_delete"));
        accountText.setText(item.getUsername());
        // Both click handlers are set again on every bind; otherwise a recycled row would still
        // act on the account it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserSelected(item);
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every database row whose userId matches this account, in
                // UserDbHelper.tableName.
                UserDbHelper.getInstance(context).getWritableDatabase()
                        .delete(UserDbHelper.tableName, "userId=?", new String[]{item.getUserId()});
                // Removes the captured object rather than a position, so the right entry goes even
                // if rows have shifted since this one was bound.
                users.remove(item);
                // Refreshes the ListView before the listener runs, so a popup that stays open
                // already shows the shorter list.
                notifyDataSetChanged();
                listener.onUserRemoved();
            }
        });
        return convertView;
    }
}
