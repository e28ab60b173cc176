/*
 * Phone and SMS captcha login screen that only checks input and reports clicks; all network work
 * is done by the OnPhoneLoginListener that is set. A captcha request or a login is sent only when
 * the trimmed phone number is 11 digits, and a login also needs a non-empty captcha. Once the
 * listener knows the captcha was sent, it calls startCoolDown. The ticks come back through
 * onCoolDownTimerTick on a timer thread. Because setCoolDown changes views, it has to be called on
 * the UI thread rather than directly from the tick.
 */
package com.mk.game.sdk.business.account.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.lib.core.utils.ToastUtil;
import com.mk.game.sdk.business.account.LoginParams;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号 + 短信验证码登录界面，另有微信、一键登录和账号登录入口。getView 只在第一次调用时创建视图，
 * 其余方法需在 getView 之后调用。
 */
public class PhoneLogin {

    private Context context;
    private View rootView;
    private EditText focusInput;
    EditText phoneInput;
    EditText captchaInput;
    private Button captchaButton;
    private Button loginButton;
    /**
     * Timer of the running countdown. It is cancelled only when a new countdown starts; the task
     * itself stops after its 0 tick.
     */
    private Timer coolDownTimer;
    OnPhoneLoginListener loginListener;

    public interface OnPhoneLoginListener {
        void onWechatLoginClick();

        void onJGLoginClick();

        void onAccountLoginClick();

        void onLogin(LoginParams params);

        void onRequestDynamicCaptchaClick(String phone);

        /**
         * Called on the timer thread once a second with the seconds left, the last time with 0.
         */
        void onCoolDownTimerTick(int countdown);
    }

    public PhoneLogin(Context context) {
        this.context = context;
    }

    public void setLoginListener(OnPhoneLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public View getView() {
        // Views and click handlers are created only on the first call; later calls return the same
        // tree. The handlers read loginListener at click time, so the listener can be set before
        // or after getView.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(ResourceIdUtil.getLayoutId(context, "monkey_fragment_phone_login"), null);

            focusInput = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_et_focus"));
            phoneInput = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_et_phone"));
            captchaInput = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_et_captcha"));
            captchaButton = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_captcha"));
            loginButton = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_login"));
            View wxLoginButton = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_wx_login"));
            View jgLoginButton = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_jg_login"));
            View accountLoginButton = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_account_login"));

            //默认焦点在et_focus，作用：让edittext不获取焦点
            focusInput.setFocusable(true);
            // Called before any listener is attached, so opening the screen never focuses a
            // visible field.
            focusInput.requestFocus();

            captchaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked first, so with no listener the phone is not
                    // validated and no toast is shown.
                    if (loginListener != null && validatePhone(PhoneLogin.this)) {
                        loginListener.onRequestDynamicCaptchaClick(phoneInput.getText().toString().trim());
                    }
                }
            });

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone is checked before the captcha, so with a bad phone number only the
                    // phone toast appears, even if the captcha is also empty.
                    if (loginListener != null && validatePhone(PhoneLogin.this)) {
                        String captcha = captchaInput.getText().toString().trim();
                        if (TextUtils.isEmpty(captcha)) {
                            ToastUtil.getInstance().showWithDuration(context, "请输入验证码", Toast.LENGTH_SHORT);
                            return;
                        }
                        // 1 手机验证码登录，来源 5
                        LoginParams params = new LoginParams.Builder().setLoginType(1).setLoginFrom(5).build();
                        // The phone is read and trimmed again here; validatePhone checked the same
                        // trimmed text a moment earlier.
                        params.phone = phoneInput.getText().toString().trim();
                        params.captcha = captcha;
                        loginListener.onLogin(params);
                    }
                }
            });

            wxLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginListener != null) {
                        loginListener.onWechatLoginClick();
                    }
                }
            });

            jgLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginListener != null) {
                        loginListener.onJGLoginClick();
                    }
                }
            });

            accountLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginListener != null) {
                        loginListener.onAccountLoginClick();
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * 焦点回到隐藏的焦点输入框。
     */
    public void refresh() {
        // Does nothing before getView has created the views.
        if (focusInput != null) {
            focusInput.setFocusable(true);
            focusInput.requestFocus();
        }
    }

    /**
     * 验证码发送成功后开始冷却：每秒经 onCoolDownTimerTick 报告剩余秒数，直到 0。
     */
    public void startCoolDown(int seconds) {
        // Cancelling the old timer stops a second captcha request from running two countdowns into
        // the same listener.
        if (coolDownTimer != null) {
            coolDownTimer.cancel();
        }
        // Daemon timer, so a countdown still running does not keep the JVM alive.
        coolDownTimer = new Timer(true);
        // The first tick runs at once with the full count, then one tick per second. For seconds =
        // 3 the listener sees 3, 2, 1, 0, and the task cancels itself after reporting 0. For
        // seconds of 0 or less it reports that value once and stops.
        coolDownTimer.scheduleAtFixedRate(new TimerTask() {
            // The count lives in the task, so each countdown starts from its own value even if the
            // timer is replaced.
            private int left = seconds;

            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.onCoolDownTimerTick(left);
                }
                if (left <= 0) {
                    // Cancels only this task, and the current run still finishes; the Timer object
                    // is left as it is.
                    cancel();
                }
                left--;
            }
        }, 0, 1000);
    }

    /**
     * 大于 0 时验证码按钮不可点并显示剩余秒数；否则恢复为可点的“获取验证码”。
     */
    public void setCoolDown(int seconds) {
        // Zero or less restores the button, which is what the final tick of 0 delivers.
        if (seconds > 0) {
            captchaButton.setEnabled(false);
            // The string resource is a format pattern that takes the remaining seconds as its only
            // argument.
            captchaButton.setText(String.format(ResourceIdUtil.getString(context, "monkey_login_captcha_countdown"), seconds));
        } else {
            captchaButton.setEnabled(true);
            captchaButton.setText(ResourceIdUtil.getString(context, "monkey_login_get_captcha"));
        }
    }

    /**
     * 手机号须为 11 位数字，否则提示并返回 false。
     */
    static boolean validatePhone(PhoneLogin phoneLogin) {
        String phone = phoneLogin.phoneInput.getText().toString().trim();
        // Trimming removes only outer spaces. An inner space, a leading plus sign or a dash fails
        // isDigitsOnly, and an empty field fails the length test.
        if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            ToastUtil.getInstance().showWithDuration(phoneLogin.context, "请输入正确的手机号", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
}
