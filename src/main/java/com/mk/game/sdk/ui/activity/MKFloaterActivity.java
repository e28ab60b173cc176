/*
 * Edits account data through the view model and keeps the menu in step with CurrentLoginedUser.
 * One of five panels is visible at a time: showMenu rebuilds the menu from stored values, and
 * goBack, used by close and back, returns from a panel to the menu or finishes from the menu. A
 * phone change has two steps: a captcha for the stored number is verified, then a captcha for the
 * new number goes through unbindPhone, and the returned number is saved under key 19. A password
 * change updates the local login record and logs out. Captcha countdowns come from the view model
 * and tick on one main-thread Handler.
 */
package com.mk.game.sdk.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mk.game.event.CallbackEvent;
import com.mk.game.event.CaptchaParams;
import com.mk.game.event.PhoneCaptchaParams;
import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.listener.DebounceOnClickListener;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.lib.core.utils.ToastUtil;
import com.mk.game.sdk.base.activity.MKSdkBaseActivity;
import com.mk.game.sdk.business.floater.model.MKFloaterModel;
import com.mk.game.sdk.business.floater.vm.MKFloaterViewModel;
import com.mk.game.sdk.database.UserDao;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.utils.LoadingUtil;
import com.mk.game.size.LoginInfo;

/**
 * 用户中心（悬浮球点开）：修改密码、绑定手机、更换手机（先验证原手机，再验证新手机），显示客服QQ。
 * 菜单之外同一时间只显示一个面板，关闭按钮和返回键从面板回到菜单，在菜单时关闭页面。
 * 验证码动作：1 原手机，2 绑定手机，3 新手机，各有自己的 60 秒冷却。
 */
public class MKFloaterActivity extends MKSdkBaseActivity<MKFloaterModel, MKFloaterViewModel> {

    /**
     * Sent as the dynamic_captcha_action extra, so each captcha request states which flow it
     * belongs to.
     */
    private static final int CAPTCHA_ACTION_OLD_PHONE = 1;
    private static final int CAPTCHA_ACTION_BIND_PHONE = 2;
    private static final int CAPTCHA_ACTION_NEW_PHONE = 3;

    /**
     * Main-looper handler shared by all three CoolDowns, so ticks touch views on the UI thread;
     * cleared in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView closeView;
    private View menuPanel;
    private View passwordPanel;
    private View bindPanel;
    private View oldPhonePanel;
    private View newPhonePanel;

    private TextView accountView;
    private TextView phoneView;
    private TextView serviceQqView;
    private Button modifyPasswordButton;
    private Button bindPhoneButton;
    private Button changePhoneButton;

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button passwordSubmitButton;

    private EditText bindPhoneInput;
    private EditText bindCaptchaInput;
    private Button bindCaptchaButton;
    private Button bindSubmitButton;

    private TextView oldPhoneView;
    private EditText oldCaptchaInput;
    private Button oldCaptchaButton;
    private Button oldSubmitButton;

    private EditText newPhoneInput;
    private EditText newCaptchaInput;
    private Button newCaptchaButton;
    private Button newSubmitButton;

    /**
     * One CoolDown per captcha button, so a countdown in one flow leaves the other buttons usable.
     */
    private CoolDown oldPhoneCoolDown;
    private CoolDown bindPhoneCoolDown;
    private CoolDown newPhoneCoolDown;

    @Override
    protected int getLayoutId() {
        return ResourceIdUtil.getLayoutId(this, "monkey_activity_floater");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        closeView = findView("monkey_tv_floater_close");
        menuPanel = findView("monkey_ll_floater_menu");
        passwordPanel = findView("monkey_ll_floater_password");
        bindPanel = findView("monkey_ll_floater_bind");
        oldPhonePanel = findView("monkey_ll_floater_old_phone");
        newPhonePanel = findView("monkey_ll_floater_new_phone");

        accountView = findView("monkey_tv_floater_account");
        phoneView = findView("monkey_tv_floater_phone");
        serviceQqView = findView("monkey_tv_floater_service_qq");
        modifyPasswordButton = findView("monkey_btn_floater_modify_password");
        bindPhoneButton = findView("monkey_btn_floater_bind_phone");
        changePhoneButton = findView("monkey_btn_floater_change_phone");

        oldPasswordInput = findView("monkey_et_floater_old_password");
        newPasswordInput = findView("monkey_et_floater_new_password");
        confirmPasswordInput = findView("monkey_et_floater_confirm_password");
        passwordSubmitButton = findView("monkey_btn_floater_password_submit");

        bindPhoneInput = findView("monkey_et_floater_bind_phone");
        bindCaptchaInput = findView("monkey_et_floater_bind_captcha");
        bindCaptchaButton = findView("monkey_btn_floater_bind_captcha");
        bindSubmitButton = findView("monkey_btn_floater_bind_submit");

        oldPhoneView = findView("monkey_tv_floater_old_phone");
        oldCaptchaInput = findView("monkey_et_floater_old_captcha");
        oldCaptchaButton = findView("monkey_btn_floater_old_captcha");
        oldSubmitButton = findView("monkey_btn_floater_old_submit");

        newPhoneInput = findView("monkey_et_floater_new_phone");
        newCaptchaInput = findView("monkey_et_floater_new_captcha");
        newCaptchaButton = findView("monkey_btn_floater_new_captcha");
        newSubmitButton = findView("monkey_btn_floater_new_submit");

        // Built after the buttons are found, since each CoolDown keeps a reference to its button.
        oldPhoneCoolDown = new CoolDown(oldCaptchaButton);
        bindPhoneCoolDown = new CoolDown(bindCaptchaButton);
        newPhoneCoolDown = new CoolDown(newCaptchaButton);
    }

    /**
     * Unchecked cast to the type of the assigned field: a view of another type fails with
     * ClassCastException at the assignment, and a view not found gives null.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(String name) {
        return (T) findViewById(ResourceIdUtil.getViewId(this, name));
    }

    @Override
    protected void initView() {
        // Starts on the menu, filled from the stored account, phone and service values.
        showMenu();

        // Loading and the view model's messages are handled by MKMvvmBaseActivity.

        viewModel.oldPhoneCountdown.observe(this, seconds -> oldPhoneCoolDown.start(seconds));
        // Each countdown value restarts only its own button's CoolDown; for example, 60 disables
        // that button for 60 seconds.
        viewModel.bindPhoneCountdown.observe(this, seconds -> bindPhoneCoolDown.start(seconds));
        viewModel.newPhoneCountdown.observe(this, seconds -> newPhoneCoolDown.start(seconds));

        // An empty value means the change failed.
        viewModel.modifyPasswordResult.observe(this, newPassword -> {
            // The non-empty value is the new password, which is then written to the saved login
            // record.
            if (!TextUtils.isEmpty(newPassword)) {
                onPasswordModified(newPassword);
            }
        });
        // The stored number is read from the bind input at the moment the result arrives.
        viewModel.bindPhoneResult.observe(this, bound -> {
            if (bound) {
                onPhoneChanged(bindPhoneInput.getText().toString().trim());
            }
        });
        // Only a successful check of the stored number moves on to the new-number panel; a failure
        // leaves the old-number panel showing.
        viewModel.verifyPhoneResult.observe(this, verified -> {
            if (verified) {
                showPanel(newPhonePanel);
            }
        });
        // Null means the change failed.
        viewModel.unbindPhoneResult.observe(this, phone -> {
            // The value is the number now on the account; storing it also returns to the menu.
            if (phone != null) {
                onPhoneChanged(phone);
            }
        });
    }

    @Override
    protected void bindListeners() {
        closeView.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                goBack();
            }
        });
        // Fields are cleared on every entry so an earlier attempt's values never carry over.
        modifyPasswordButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                oldPasswordInput.setText("");
                newPasswordInput.setText("");
                confirmPasswordInput.setText("");
                showPanel(passwordPanel);
            }
        });
        // Only the captcha is cleared; the phone input keeps what was typed last time.
        bindPhoneButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                bindCaptchaInput.setText("");
                showPanel(bindPanel);
            }
        });
        // Clears the inputs of both steps, since the change flow always restarts at the old-number
        // step.
        changePhoneButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                oldPhoneView.setText(String.format(ResourceIdUtil.getString(MKFloaterActivity.this, "monkey_floater_phone"), currentPhone()));
                oldCaptchaInput.setText("");
                newPhoneInput.setText("");
                newCaptchaInput.setText("");
                showPanel(oldPhonePanel);
            }
        });

        passwordSubmitButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                submitPassword();
            }
        });

        bindCaptchaButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                requestCaptcha(bindPhoneInput.getText().toString().trim(), CAPTCHA_ACTION_BIND_PHONE);
            }
        });
        bindSubmitButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                String phone = bindPhoneInput.getText().toString().trim();
                String captcha = bindCaptchaInput.getText().toString().trim();
                if (checkPhoneAndCaptcha(phone, captcha)) {
                    viewModel.bindPhone(MKFloaterActivity.this, new PhoneCaptchaParams(phone, captcha, new Bundle()));
                }
            }
        });

        // The captcha goes to the stored number, never to anything typed.
        oldCaptchaButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                requestCaptcha(currentPhone(), CAPTCHA_ACTION_OLD_PHONE);
            }
        });
        oldSubmitButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                // With no stored number currentPhone is empty, so the phone check fails and a
                // toast shows instead of a request.
                String phone = currentPhone();
                String captcha = oldCaptchaInput.getText().toString().trim();
                if (checkPhoneAndCaptcha(phone, captcha)) {
                    viewModel.verifyPhone(MKFloaterActivity.this, new PhoneCaptchaParams(phone, captcha, new Bundle()));
                }
            }
        });

        newCaptchaButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                requestCaptcha(newPhoneInput.getText().toString().trim(), CAPTCHA_ACTION_NEW_PHONE);
            }
        });
        // The new number is submitted through unbindPhone; the unbindPhoneResult observer saves
        // it.
        newSubmitButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                String phone = newPhoneInput.getText().toString().trim();
                String captcha = newCaptchaInput.getText().toString().trim();
                if (checkPhoneAndCaptcha(phone, captcha)) {
                    viewModel.unbindPhone(MKFloaterActivity.this, new PhoneCaptchaParams(phone, captcha, new Bundle()));
                }
            }
        });
    }

    /**
     * Null becomes empty, so String.format and the phone check never receive null.
     */
    private String currentPhone() {
        String phone = CurrentLoginedUser.getInstance().getValue(19);
        return phone == null ? "" : phone;
    }

    /**
     * 菜单：账号、绑定的手机（决定显示“绑定手机”还是“更换手机”）、客服QQ
     */
    private void showMenu() {
        // A missing account shows as an empty value in the format string.
        String account = CurrentLoginedUser.getInstance().getValue(2);
        accountView.setText(String.format(ResourceIdUtil.getString(this, "monkey_floater_account"), account == null ? "" : account));
        String phone = currentPhone();
        boolean hasPhone = !TextUtils.isEmpty(phone);
        phoneView.setText(hasPhone ? String.format(ResourceIdUtil.getString(this, "monkey_floater_phone"), phone)
                : ResourceIdUtil.getString(this, "monkey_floater_phone_none"));
        // Exactly one of bind and change is visible, chosen by whether a phone is stored.
        bindPhoneButton.setVisibility(hasPhone ? View.GONE : View.VISIBLE);
        changePhoneButton.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        // 客服QQ来自初始化
        String serviceQq = ConfigWrapper.getInstance().getValue(31);
        // The service line is hidden when config value 31 is missing or empty.
        if (TextUtils.isEmpty(serviceQq)) {
            serviceQqView.setVisibility(View.GONE);
        } else {
            serviceQqView.setVisibility(View.VISIBLE);
            serviceQqView.setText(String.format(ResourceIdUtil.getString(this, "monkey_floater_service_qq"), serviceQq));
        }
        // Showing the menu last hides whichever panel was open.
        showPanel(menuPanel);
    }

    /**
     * Exactly one panel ends up visible when one of the five is passed; any other view hides all
     * of them.
     */
    private void showPanel(View panel) {
        menuPanel.setVisibility(panel == menuPanel ? View.VISIBLE : View.GONE);
        passwordPanel.setVisibility(panel == passwordPanel ? View.VISIBLE : View.GONE);
        bindPanel.setVisibility(panel == bindPanel ? View.VISIBLE : View.GONE);
        oldPhonePanel.setVisibility(panel == oldPhonePanel ? View.VISIBLE : View.GONE);
        newPhonePanel.setVisibility(panel == newPhonePanel ? View.VISIBLE : View.GONE);
    }

    /**
     * 面板回到菜单，菜单时关闭页面
     */
    private void goBack() {
        // Menu visibility is the only navigation state, so there is no separate field to keep in
        // step.
        if (menuPanel.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            showMenu();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default finish never runs from a sub-panel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void submitPassword() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        // Inputs are trimmed, so a password of only spaces counts as empty.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            toast("monkey_floater_toast_password_empty");
            return;
        }
        // A mismatch is caught locally and no request is sent.
        if (!newPassword.equals(confirmPassword)) {
            toast("monkey_floater_toast_password_mismatch");
            return;
        }
        // The confirmation goes too, even though it already equals the new password.
        viewModel.modifyPassword(this, new CallbackEvent(oldPassword, newPassword, confirmPassword, new Bundle()));
    }

    /**
     * The saved password of this account follows the change; the server asks for a new login, so
     * the user is logged out.
     */
    private void onPasswordModified(String newPassword) {
        // Looks up the saved login record by the current user id; if none exists the update is
        // skipped and logout still happens.
        String userId = CurrentLoginedUser.getInstance().getValue(1);
        UserDao userDao = new UserDao(this);
        LoginInfo info = userDao.findByUserId(userId);
        if (info != null) {
            info.setPassword(newPassword);
            userDao.updateUser(info);
        }
        finish();
        ModuleManager.getInstance().logout(this);
    }

    private void onPhoneChanged(String phone) {
        // Key 19 is updated before showMenu reads it back, so after a first bind the menu swaps
        // the bind button for the change button.
        CurrentLoginedUser.getInstance().setValue(19, phone);
        showMenu();
    }

    private void requestCaptcha(String phone, int captchaAction) {
        // Checked before any request, so an invalid number never reaches the view model and starts
        // no countdown.
        if (!VerificationPlatform.isPhoneNumber(phone)) {
            toast("monkey_floater_toast_phone_invalid");
            return;
        }
        Bundle extras = new Bundle();
        // The action number travels in the extras alongside the phone.
        extras.putInt("dynamic_captcha_action", captchaAction);
        viewModel.requestCaptcha(this, new CaptchaParams(phone, extras));
    }

    private boolean checkPhoneAndCaptcha(String phone, String captcha) {
        // The phone is checked first, so an invalid phone with an empty captcha shows only the
        // phone toast.
        if (!VerificationPlatform.isPhoneNumber(phone)) {
            toast("monkey_floater_toast_phone_invalid");
            return false;
        }
        if (TextUtils.isEmpty(captcha)) {
            toast("monkey_floater_toast_captcha_empty");
            return false;
        }
        return true;
    }

    private void toast(String stringName) {
        ToastUtil.getInstance().show(this, ResourceIdUtil.getString(this, stringName));
    }

    @Override
    protected void onDestroy() {
        // Drops pending CoolDown ticks so none run against a destroyed page.
        handler.removeCallbacksAndMessages(null);
        // Closes a loading dialog left showing if the page is destroyed mid-request.
        LoadingUtil.getInstance().dismiss();
        super.onDestroy();
    }

    /**
     * 验证码按钮的冷却：每秒显示剩余秒数，结束后恢复可点
     */
    private class CoolDown implements Runnable {
        private final Button button;
        /**
         * The next number to display; only touched on the main thread.
         */
        private int remaining;

        CoolDown(Button button) {
            this.button = button;
        }

        void start(int seconds) {
            // Removing pending ticks first keeps a restart from running two chains, which would
            // count down twice per second.
            handler.removeCallbacks(this);
            remaining = seconds;
            // Runs at once: start(60) shows 60 now, 59 one second later, down to 1, and the next
            // tick re-enables the button 60 seconds after start; start(0) re-enables immediately.
            run();
        }

        @Override
        public void run() {
            // Zero or negative ends the countdown and restores the default label.
            if (remaining <= 0) {
                button.setEnabled(true);
                button.setText(ResourceIdUtil.getString(MKFloaterActivity.this, "monkey_floater_get_captcha"));
                return;
            }
            button.setEnabled(false);
            button.setText(String.format(ResourceIdUtil.getString(MKFloaterActivity.this, "monkey_floater_captcha_countdown"), remaining));
            remaining--;
            // Reposts itself every second until remaining reaches zero.
            handler.postDelayed(this, 1000);
        }
    }
}
