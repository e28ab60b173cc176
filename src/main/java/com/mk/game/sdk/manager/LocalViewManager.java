/*
 * Data for the login screen stack; the stack itself is managed elsewhere. ViewItem ties a view to
 * its type, title and close-icon flag. ViewPair groups the items of one layer and remembers which
 * of them was last made visible, so the right view can be shown again when the layer is uncovered.
 */
package com.mk.game.sdk.manager;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面栈的元素：ViewPair 是栈中的一层界面，由一个或多个 ViewItem 组成。
 */
public class LocalViewManager {

    /**
     * 一个界面视图。viewType：0 账号密码，1 手机，2 微信；showCloseIcon 表示该界面在栈顶时是否显示关闭图标。
     */
    public static class ViewItem {
        private final View view;
        private final int viewType;
        private final String title;
        private final boolean showCloseIcon;

        public ViewItem(View view, int viewType, String title, boolean showCloseIcon) {
            this.view = view;
            this.viewType = viewType;
            this.title = title;
            this.showCloseIcon = showCloseIcon;
        }
    }

    /**
     * 栈中的一层。lastVisibilityIndex 记住最后一个被设为可见的视图，
     * 这一层被上层盖住（整体隐藏）后，出栈时据此恢复原来显示的视图。
     */
    public static class ViewPair {
        private final List<ViewItem> items = new ArrayList<>();
        /**
         * Starts at 0, so a layer that was never made visible reports its first view.
         */
        private int lastVisibilityIndex = 0;

        public void addViewItem(ViewItem item) {
            items.add(item);
        }

        public void setViewsVisibility(int visibility) {
            for (ViewItem item : items) {
                item.view.setVisibility(visibility);
            }
            // Showing the whole layer records the last item as visible; three items give index 2.
            // Hiding leaves the index alone, so it still names the view to restore.
            if (visibility == View.VISIBLE && !items.isEmpty()) {
                lastVisibilityIndex = items.size() - 1;
            }
        }

        public void setViewVisibility(int index, int visibility) {
            // The index has to be inside the item list, or List.get throws
            // IndexOutOfBoundsException.
            items.get(index).view.setVisibility(visibility);
            // Only showing a view moves the index; hiding a single view keeps whatever index was
            // recorded before.
            if (visibility == View.VISIBLE) {
                lastVisibilityIndex = index;
            }
        }

        public int getLastVisibilityIndex() {
            return lastVisibilityIndex;
        }

        public View getView(int index) {
            return items.get(index).view;
        }

        public int getViewType(int index) {
            return items.get(index).viewType;
        }

        public boolean isShowCloseIcon(int index) {
            return items.get(index).showCloseIcon;
        }
    }
}
