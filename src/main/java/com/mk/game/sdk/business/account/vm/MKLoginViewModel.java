/*
 * Drives a login screen: it turns a login request into one of five model calls and reports
 * loading, messages, results and failures through observable fields. tryAutoLogin checks a
 * one-shot config flag and a preference, then loads the latest saved account from the local user
 * database. It shows a mask and has a worker thread post three countdown messages to uiHandler.
 * The message that brings pendingCount to zero or below posts a login message, which routes back
 * into login as a token login. Each per-type method shows loading and calls the model; success
 * goes through notifyLoginSuccess, and failure publishes the message and a Size event.
 */
package com.mk.game.sdk.business.account.vm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mk.game.callback.LoginCallback;
import com.mk.game.event.ActionPayload;
import com.mk.game.event.CaptchaParams;
import com.mk.game.event.NamedPayload;
import com.mk.game.event.PasswordLoginParams;
import com.mk.game.event.TaggedEvent;
import com.mk.game.event.TitledPayload;
import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.helper.ApplicationContextHelper;
import com.mk.game.lib.core.helper.GameActivityHelper;
import com.mk.game.lib.core.mvvm.observer.ObservableData;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.lib.core.utils.ThreadPoolUtil;
import com.mk.game.viewmodel.BaseViewModel;
import com.mk.game.sdk.business.account.InternalAccountPreference;
import com.mk.game.sdk.business.account.LoginParams;
import com.mk.game.sdk.business.account.LoginViewType;
import com.mk.game.sdk.business.account.model.MKLoginModel;
import com.mk.game.sdk.database.UserDao;
import com.mk.game.sdk.network.response.DynamicCaptchaResponse;
import com.mk.game.sdk.network.response.InternalLoginResponse;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.size.LoginInfo;
import com.mk.game.size.LoginResult;
import com.mk.game.size.Size;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 登录界面 ViewModel
 */
public class MKLoginViewModel extends BaseViewModel<MKLoginModel> {

    /**
     * Each failed login publishes a Size built from the login type, loginFrom, the error code and
     * the error message.
     */
    public ObservableData<Size> failureEvents;
    /**
     * Receives the LoginResult built by notifyLoginSuccess after any successful login, manual or
     * automatic.
     */
    public ObservableData<LoginResult> loginStateEvents;
    /**
     * Set to 60 when a captcha request succeeds; nothing else writes it.
     */
    public ObservableData<Integer> captchaCountdown;
    /**
     * Set true when the auto-login countdown starts, and false when the countdown ends or any
     * login succeeds.
     */
    public ObservableData<Boolean> autoLoginMaskVisible;
    /**
     * Label for the account being auto-logged in: phone, username, a fixed WeChat text, or the
     * user id as a fallback.
     */
    public ObservableData<String> autoLoginAccount;

    public MKLoginViewModel() {
        failureEvents = new ObservableData<Size>();
        loginStateEvents = new ObservableData<LoginResult>();
        captchaCountdown = new ObservableData<Integer>();
        autoLoginMaskVisible = new ObservableData<Boolean>();
        autoLoginAccount = new ObservableData<String>();
    }

    /**
     * @see MKLoginViewModel#tryAutoLogin()
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);

    // 标记自动登录流程是否已结束或被取消
    final AtomicBoolean handled = new AtomicBoolean(false);

    /**
     * Built with no Looper argument, so it runs messages on the looper of the thread that
     * constructs this view model; countdown ticks posted from the pool thread are handled there.
     */
    UIHandler uiHandler = new UIHandler(this);

    /**
     * Holds the view model only through a WeakReference, so delayed countdown messages still in
     * the queue do not keep it reachable.
     */
    static class UIHandler extends Handler {

        private WeakReference<MKLoginViewModel> viewModelRef = null;

        public UIHandler(MKLoginViewModel viewModel) {
            this.viewModelRef = new WeakReference<MKLoginViewModel>(viewModel);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view model has already been collected, the message is dropped and no login
            // happens.
            MKLoginViewModel viewModel = viewModelRef.get();
            if (viewModel != null) {
                handleUiMessage(viewModel, msg);
            }
        }
    }

    /**
     * 0x01 is a countdown tick and 0x02 performs the login carried in msg.obj. The first tick that
     * finds the count at or below zero removes the other ticks, hides the mask and queues the login.
     */
    static void handleUiMessage(MKLoginViewModel viewModel, Message msg) {
        switch (msg.what) {
            case 0x01:
                // tryAutoLogin sets the count to 3, so ticks at about 2 s, 5 s and 8 s leave 2, 1
                // and 0, and the third tick sends the login. After resetPendingCount the next tick
                // leaves -1 and sends it at once.
                int leftCount = viewModel.pendingCount.decrementAndGet();
                if (leftCount <= 0) {
                    // The remaining ticks are dropped, so one countdown sends one login.
                    viewModel.uiHandler.removeMessages(0x01);

                    viewModel.autoLoginMaskVisible.setValue(Boolean.FALSE);

                    // Reuses the LoginParams object carried by the tick. The message is queued
                    // rather than run inline, so cancelPendingLogin can still remove it before it
                    // is handled.
                    Message directLogin = viewModel.uiHandler.obtainMessage(0x02, msg.obj);
                    viewModel.uiHandler.sendMessage(directLogin);

                    viewModel.handled.set(true);
                }
                break;

            case 0x02:
                LoginParams params = (LoginParams) msg.obj;
                // The context is whatever activity GameActivityHelper holds when this message
                // runs, not one captured when the countdown started.
                viewModel.login(GameActivityHelper.getInstance().getActivity(), params);
                break;

            default:
                break;
        }
    }

    /**
     * Removes queued ticks and any queued login message, so no auto login runs if this is called
     * before the login message is handled. It neither hides the mask nor resets pendingCount.
     */
    public void cancelPendingLogin() {
        handled.set(true);
        uiHandler.removeMessages(0x01);
        uiHandler.removeMessages(0x02);
    }

    /**
     * Returns true only when a countdown was started. It returns false when the config flag is
     * missing or zero, auto login is disallowed, no stored account is found, or its token is
     * empty.
     */
    public boolean tryAutoLogin() {
        boolean canAutoLogin;
        // Config key 2 holds the flag as text; only a numeric, non-zero value passes. For example
        // "1" passes, while "0" or an empty value returns false.
        String action = ConfigWrapper.getInstance()
                .getValue(2);
        // 存在自动登录操作配置
        canAutoLogin = !TextUtils.isEmpty(action)
                && VerificationPlatform.isNumeric(action)
                && Integer.valueOf(action).intValue() != 0;
        if (!canAutoLogin) {
            return false;
        }

        // 确认完成之后抹除操作配置
        ConfigWrapper.getInstance().putInt(2, 0);

        // The flag was cleared just above, before this check, so a disallowed attempt still uses
        // it up. The preference counts as allowed when it is absent.
        if (!PreferenceUtil.getBoolean("ALLOW_AUTO_LOGIN", true)) {
            LogUtil.warn("disallow auto login");
            return false;
        }

        // Defaults to PHONE and is replaced by the stored view type when a latest-login record
        // exists.
        LoginViewType[] loginViewTypes = new LoginViewType[1];
        loginViewTypes[0] = LoginViewType.PHONE;

        LoginInfo user = null;
        Object[] latestLogin = new Object[2];
        // Expects slot 0 to be filled with the uid as a String and slot 1 with a LoginViewType;
        // the casts below rely on those types.
        boolean hasLatestLogin = InternalAccountPreference.getInstance().readLatestLogin(latestLogin);
        if (hasLatestLogin) {
            String uid = (String) latestLogin[0];
            loginViewTypes[0] = (LoginViewType) latestLogin[1];
            if (!TextUtils.isEmpty(uid)) {
                LogUtil.warn("MKLoginViewModel getLatestLoginAccount uid:" + uid);
                // 按 uid 查询账号信息
                Context context = ApplicationContextHelper.getInstance().getContext();
                // The account is looked up locally by uid. A null result falls through to the user
                // == null check and returns false.
                user = new UserDao(context).findByUserId(uid);
                if (user != null) {
                    user.setLoginViewType(loginViewTypes[0]);
                }
            }
        }

        if (user == null) {
            return false;
        }

        // A token is required because the countdown ends in a token login (loginType 4).
        if (TextUtils.isEmpty(user.getToken())) {
            LogUtil.warn("Token is empty!");
            return false;
        }

        int loginFrom;
        LoginViewType loginViewType = loginViewTypes[0];
        LogUtil.warn("loginViewType:" + loginViewType);
        // Maps the view type to the loginFrom sent with the request: NORMAL 1, PHONE 4, JG 9, WX
        // 10, anything else 1. For example a stored WX login gives 10.
        if (loginViewType == LoginViewType.NORMAL) {
            loginFrom = 1;
        } else if (loginViewType == LoginViewType.PHONE) {
            loginFrom = 4;
        } else if (loginViewType == LoginViewType.JG) {
            loginFrom = 9;
        } else if (loginViewType == LoginViewType.WX) {
            loginFrom = 10;
        } else {
            loginFrom = 1;
        }
        LogUtil.warn("loginFrom:" + loginFrom);

        // 展示一个遮罩层
        // 进入倒计时自动登录状态
        autoLoginMaskVisible.setValue(Boolean.TRUE);

        // PHONE and JG show the phone number, WX shows a fixed text, and others show the username;
        // an empty result falls back to the user id.
        String toastMsg = user.getUsername();
        if (loginViewType == LoginViewType.PHONE || loginViewType == LoginViewType.JG) {
            toastMsg = user.getPhone();
        } else if (loginViewType == LoginViewType.WX) {
            toastMsg = "微信登录";
        }
        toastMsg = TextUtils.isEmpty(toastMsg) ? user.getUserId() : toastMsg;

        // Set before the ticks are posted so the first tick decrements from 3.
        this.pendingCount.set(3);
        this.autoLoginAccount.setValue(toastMsg);
        final LoginInfo autoLoginUser = user;
        // Messages are only posted from the pool thread; uiHandler delivers them on its own
        // looper.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                LoginParams autoLoginParams = new LoginParams();
                // Type 4 sends login into the token branch, which uses this username and token.
                autoLoginParams.loginType = 4;
                autoLoginParams.username = autoLoginUser.getUsername();
                autoLoginParams.token = autoLoginUser.getToken();
                autoLoginParams.loginFrom = loginFrom;

                Message deferMsg;

                deferMsg = uiHandler.obtainMessage(0x01, autoLoginParams);
                // Three ticks with the same params object, at 2, 5 and 8 seconds after posting, so
                // about three seconds apart.
                uiHandler.sendMessageDelayed(deferMsg, 2 * 1000);

                deferMsg = uiHandler.obtainMessage(0x01, autoLoginParams);
                uiHandler.sendMessageDelayed(deferMsg, 5 * 1000);

                deferMsg = uiHandler.obtainMessage(0x01, autoLoginParams);
                uiHandler.sendMessageDelayed(deferMsg, 8 * 1000);
            }

        });
        return true;
    }

    /**
     * With the count at 0, the next tick decrements to -1 and triggers the login without waiting
     * for the rest of the countdown; the ticks after it are removed.
     */
    public void resetPendingCount() {
        pendingCount.set(0);
    }

    /**
     * Dispatches on loginType: 1 phone captcha, 2 WeChat, 3 password, 4 token, 5 JG. Any other
     * value does nothing. Each branch receives the bundle that carries loginFrom.
     */
    public void login(Context context, LoginParams params) {

        Bundle bundle = new Bundle();
        // Callbacks read this key back from their extras. If extras come back null they use
        // per-type defaults instead: 5 phone, 7 WeChat, 2 password, 0 token, 8 JG.
        bundle.putInt("bundle_login_from_key", params.loginFrom);

        // 1 手机验证码，2 微信，3 账号密码，4 token，5 极光
        switch (params.loginType) {

            case 1:
                loginByPhone(context, new TaggedEvent(params.phone,
                        params.captcha, bundle));
                break;

            case 2:
                loginByWx(context, new TitledPayload(params.wxCode, bundle));
                break;

            case 3:
                loginByPassword(context, new PasswordLoginParams(params.username,
                        params.password, bundle));
                break;

            case 4:
                // The token is stored in CurrentLoginedUser slot 3 before the request is made,
                // whether or not the login later succeeds.
                CurrentLoginedUser.getInstance().setValue(3, params.token);
                loginByToken(context, new NamedPayload(params.username, params.token, bundle));
                break;

            case 5:
                loginByJg(context, new ActionPayload(params.token, bundle));

            default:
                break;
        }
    }

    /**
     * Shows loading, then sends the JG token to the model. Success reports loginType 5 with an
     * empty username and password; failure shows the message and publishes a Size with type 5.
     */
    private void loginByJg(final Context context, ActionPayload payload) {
        this.showLoading.setValue(null);

        model.loginByJG(context, payload,
                new LoginCallback<InternalLoginResponse>() {

                    @Override
                    public void onSuccess(InternalLoginResponse response, Bundle extras) {
                        hideLoading.setValue(null);
                        int loginFrom = 8;
                        // With extras present, a missing key yields 0, not 8; the default 8
                        // applies only when extras is null.
                        if (extras != null) {
                            loginFrom = extras.getInt("bundle_login_from_key", 0);
                        }
                        notifyLoginSuccess(MKLoginViewModel.this, context, "", "", loginFrom,
                                5, response);
                    }

                    @Override
                    public void onFailure(int code, String msg,
                                          Bundle extras) {
                        hideLoading.setValue(null);
                        message.setValue(msg);
                        int loginFrom = 8;
                        if (extras != null) {
                            loginFrom = extras.getInt("bundle_login_from_key", 0);
                        }
                        failureEvents.setValue(new Size(
                                5, loginFrom, code, msg));
                    }
                });
    }

    /**
     * Same pattern as the JG path, but reports loginType 2, and its loginFrom default for null
     * extras is 7.
     */
    private void loginByWx(final Context context, TitledPayload payload) {
        this.showLoading.setValue(null);

        model.loginByWx(context, payload,
                new LoginCallback<InternalLoginResponse>() {

                    @Override
                    public void onSuccess(InternalLoginResponse response, Bundle extras) {
                        hideLoading.setValue(null);
                        int loginFrom = 7;
                        if (extras != null) {
                            loginFrom = extras.getInt("bundle_login_from_key", 0);
                        }
                        notifyLoginSuccess(MKLoginViewModel.this, context, "", "", loginFrom,
                                2, response);
                    }

                    @Override
                    public void onFailure(int code, String msg,
                                          Bundle extras) {
                        hideLoading.setValue(null);
                        message.setValue(msg);
                        int loginFrom = 7;
                        if (extras != null) {
                            loginFrom = extras.getInt("bundle_login_from_key", 0);
                        }
                        failureEvents.setValue(new Size(
                                2, loginFrom, code, msg));
                    }
                });
    }

    /**
     * Used by both manual token login and the auto-login countdown. Success passes the payload's
     * username with an empty password and loginType 4.
     */
    private void loginByToken(Context context, final NamedPayload tokenParams) {

        this.showLoading.setValue(null);

        model.loginByToken(context, tokenParams,
                new LoginCallback<InternalLoginResponse>() {


                    @Override
                    public void onSuccess(InternalLoginResponse response, Bundle extras) {
                        hideLoading.setValue(null);
                        int loginFrom = 0;
                        if (extras != null) {
                            loginFrom = extras.getInt("bundle_login_from_key", 0);
                        }
                        notifyLoginSuccess(MKLoginViewModel.this, context, tokenParams.getUsername(),
                                "", loginFrom, 4, response);
                    }

                    @Override
                    public void onFailure(int code, String msg,
                                          Bundle extras) {

                        hideLoading.setValue(null);
                        message.setValue(msg);
                        int loginFrom = 0;
                        if (extras != null) {
                            loginFrom = extras.getInt("bundle_login_from_key", 0);
                        }
                        failureEvents.setValue(new Size(
                                4, loginFrom, code, msg));
                    }
                });

    }

    /**
     * Success carries the entered username and password into the LoginInfo with loginType 3.
     * Failure publishes a Size with type 3 and default loginFrom 2.
     */
    private void loginByPassword(final Context context, final PasswordLoginParams loginParams) {
        this.showLoading.setValue(null);

        model.loginByPassword(context, loginParams,
                new LoginCallback<InternalLoginResponse>() {

                    @Override
                    public void onSuccess(InternalLoginResponse response, Bundle extras) {
                        hideLoading.setValue(null);
                        int loginFrom = 2;
                        if (extras != null) {
                            loginFrom = extras.getInt("bundle_login_from_key", 0);
                        }
                        notifyLoginSuccess(MKLoginViewModel.this, context, loginParams.getUsername(),
                                loginParams.getPassword(), loginFrom, 3, response);
                    }

                    @Override
                    public void onFailure(int code, String msg,
                                          Bundle extras) {
                        hideLoading.setValue(null);
                        message.setValue(msg);
                        int loginFrom = 2;
                        if (extras != null) {
                            loginFrom = extras.getInt("bundle_login_from_key", 0);
                        }
                        failureEvents.setValue(new Size(
                                3, loginFrom, code, msg));
                    }
                });


    }

    /**
     * Builds the LoginResult that observers receive. The mask is hidden before the result is
     * published, so observers reacting to loginStateEvents see it already hidden, even after a
     * manual login.
     */
    static void notifyLoginSuccess(MKLoginViewModel viewModel,
                                   Context context, String username, String password,
                                   int loginFrom, int loginType, InternalLoginResponse response) {
        LoginResult loginState = new LoginResult();
        loginState.setResponse(response);

        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUsername(username);
        loginInfo.setLoginType(loginType);
        loginInfo.setLoginFrom(loginFrom);
        loginInfo.setPassword(password);
        loginState.setLoginInfo(loginInfo);

        viewModel.autoLoginMaskVisible.setValue(Boolean.FALSE);
        viewModel.loginStateEvents.setValue(loginState);
    }

    /**
     * Success reports loginType 1 with an empty username and password; the default loginFrom for
     * null extras is 5.
     */
    private void loginByPhone(Context context, final TaggedEvent loginParams) {
        this.showLoading.setValue(null);

        model.loginByPhone(context, loginParams,
                new LoginCallback<InternalLoginResponse>() {

                    @Override
                    public void onSuccess(InternalLoginResponse response, Bundle extras) {
                        hideLoading.setValue(null);
                        int loginFrom = 5;
                        if (extras != null) {
                            loginFrom = extras.getInt("bundle_login_from_key", 0);
                        }
                        notifyLoginSuccess(MKLoginViewModel.this, context, "", "", loginFrom,
                                1, response);
                    }

                    @Override
                    public void onFailure(int code, String msg,
                                          Bundle extras) {
                        hideLoading.setValue(null);
                        message.setValue(msg);
                        int loginFrom = 5;
                        if (extras != null) {
                            loginFrom = extras.getInt("bundle_login_from_key", 0);
                        }
                        failureEvents.setValue(new Size(
                                1, loginFrom, code, msg));
                    }
                });
    }

    /**
     * Shows loading and asks the model for a dynamic captcha. Failure only hides loading and shows
     * the message, so captchaCountdown keeps its last value.
     */
    public void requestCaptcha(final Context context, CaptchaParams captchaParams) {
        this.showLoading.setValue(null);

        model.requestDynamicCaptcha(context, captchaParams, new LoginCallback<DynamicCaptchaResponse>() {
            @Override
            public void onSuccess(DynamicCaptchaResponse response, Bundle extras) {
                hideLoading.setValue(null);
                // Only the starting value is published; nothing in this class decrements it.
                int lifetime = 60;
                captchaCountdown.setValue(lifetime);

                message.setValue("验证码已发送，请查收");
            }

            @Override
            public void onFailure(int code, String msg, Bundle extras) {
                hideLoading.setValue(null);
                message.setValue(msg);
            }
        });
    }

}
