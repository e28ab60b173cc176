/*
 * Floating helper button added directly to the attached activity's decor view, so it exists only
 * as long as that activity's views. attach has to come before show. show creates the 48 dp
 * TextView on its first call and positions it; destroy removes the button and forgets the
 * activity, so the next attach and show start over. Placement by show and dragging both go through
 * moveTo, which keeps the button inside the screen.
 */
package com.mk.game.sdk.business.floater.widget;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mk.game.lib.core.utils.DensityUtil;
import com.mk.game.lib.core.utils.ResourceIdUtil;

/**
 * 悬浮球：游戏页面之上的一个可拖动按钮，点击时回调 OnClickAssistorListener。
 */
public class Assistor {

    private Activity activity;
    private TextView button;
    private OnClickAssistorListener onClickAssistorListener;
    // 悬浮球已放置（显示过或被拖动过）
    private boolean placed = false;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void setOnClickAssistorListener(OnClickAssistorListener listener) {
        this.onClickAssistorListener = listener;
    }

    /**
     * Shows the button over the attached activity. With keepPosition a button that is already
     * placed stays where it is (where the player dragged it); otherwise it moves to (x, y) in
     * pixels, a negative y meaning the middle of the screen height.
     */
    public void show(double x, double y, boolean keepPosition) {
        // Nothing is shown without an attached activity that is not finishing; show can simply be
        // called again after attach.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (button == null) {
            button = createButton();
            int size = DensityUtil.dpToPx(activity, 48);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(button, new FrameLayout.LayoutParams(size, size));
            // A new button has never been positioned, so it is moved even when keepPosition is
            // set.
            placed = false;
        }
        // With keepPosition true, a placed button stays where the player dragged it; with
        // keepPosition false, it moves to (x, y) on every call.
        if (!keepPosition || !placed) {
            moveTo((float) x, (float) y);
            placed = true;
        }
        button.setVisibility(View.VISIBLE);
        // Brought to the front because other views may have been added to the decor view after the
        // button.
        button.bringToFront();
    }

    public void destroy() {
        // Removes the button from whatever parent holds it. The fields are reset even when there
        // was no button.
        if (button != null && button.getParent() instanceof ViewGroup) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        button = null;
        activity = null;
        placed = false;
    }

    private void moveTo(float x, float y) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int size = DensityUtil.dpToPx(activity, 48);
        // A negative y centres the button vertically. For example, with a screen height of 1920 px
        // and a size of 144 px, y = (1920 - 144) / 2 = 888.
        if (y < 0) {
            y = (metrics.heightPixels - size) / 2f;
        }
        // 保持在屏幕内
        button.setX(Math.max(0, Math.min(x, metrics.widthPixels - size)));
        button.setY(Math.max(0, Math.min(y, metrics.heightPixels - size)));
    }

    private TextView createButton() {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(13f);
        view.setText(ResourceIdUtil.getString(activity, "monkey_assistor_text"));
        view.setBackgroundResource(ResourceIdUtil.getDrawableId(activity, "monkey_assistor_bg"));
        // This listener consumes every touch event, so the click listener runs only through
        // performClick on ACTION_UP.
        view.setOnTouchListener(new DragTouchListener(ViewConfiguration.get(activity).getScaledTouchSlop()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickAssistorListener != null) {
                    onClickAssistorListener.onClick();
                }
            }
        });
        return view;
    }

    /**
     * Drags the button with the finger; a touch that moves less than the touch slop is a click.
     */
    private class DragTouchListener implements View.OnTouchListener {
        private final int touchSlop;
        private float downRawX;
        private float downRawY;
        private float downX;
        private float downY;
        private boolean dragging;

        DragTouchListener(int touchSlop) {
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are relative to the screen, so they stay valid while the
                    // view moves under the finger; the view's own position is saved as the
                    // starting point.
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = v.getX();
                    downY = v.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Once the finger has moved past the slop, the touch stays a drag until the
                    // next ACTION_DOWN, even if the finger comes back.
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                    }
                    // The activity is checked because moveTo needs it for the display metrics, and
                    // destroy may have cleared it during the gesture.
                    if (dragging && activity != null) {
                        // The offset is always added to the position saved at touch-down rather
                        // than accumulated step by step, so small moves do not drift.
                        moveTo(downX + dx, Math.max(0, downY + dy));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // ACTION_CANCEL goes to the default branch, so a cancelled touch never clicks.
                    if (!dragging) {
                        v.performClick();
                    }
                    return true;
                default:
                    return true;
            }
        }
    }

    public interface OnClickAssistorListener {
        void onClick();
    }
}
