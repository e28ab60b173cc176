/*
 * Runs the login screen: it builds the phone, account and platform-17 screens, stacks them in a
 * content frame, and starts server logins through a view model whose observed events report the
 * outcome. initData finds the views and creates the screens with the panel hidden. initView
 * subscribes to the view model's failure, success, countdown and auto-login streams, and calls
 * showLoginView when tryAutoLogin returns false. bindListeners routes screen clicks either to
 * login or to a verification plugin, and both plugins report through one shared listener that
 * turns a token or code into LoginParams. On success the user record and preferences are saved,
 * event 10004 is published and the activity finishes; the cancel and error paths publish 10006 or
 * 10005.
 */
package com.mk.game.sdk.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mk.game.callback.VerificationListener;
import com.mk.game.event.CaptchaParams;
import com.mk.game.lib.core.helper.ApplicationContextHelper;
import com.mk.game.lib.core.plugin.verification.base.VerificationPlugin;
import com.mk.game.lib.core.plugin.verification.exception.VerificationError;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.lib.core.utils.ToastUtil;
import com.mk.game.result.VerificationResult;
import com.mk.game.sdk.base.activity.MKSdkBaseActivity;
import com.mk.game.sdk.business.account.LoginParams;
import com.mk.game.sdk.business.account.LoginViewType;
import com.mk.game.sdk.business.account.fragment.NormalLogin;
import com.mk.game.sdk.business.account.fragment.PhoneLogin;
import com.mk.game.sdk.business.account.fragment.WxLogin;
import com.mk.game.sdk.business.account.model.MKLoginModel;
import com.mk.game.sdk.business.account.vm.MKLoginViewModel;
import com.mk.game.sdk.database.UserDao;
import com.mk.game.sdk.helper.AccessTokenHelper;
import com.mk.game.sdk.manager.LocalViewManager;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.network.response.InternalLoginResponse;
import com.mk.game.sdk.open.event.EventPublisher;
import com.mk.game.sdk.open.response.LoginResponse;
import com.mk.game.sdk.runtime.PrepareLoginedUser;
import com.mk.game.sdk.ui.dialog.ChangeAccountDialog;
import com.mk.game.size.LoginInfo;
import com.mk.game.size.LoginResult;
import com.mk.game.size.Size;
import com.mk.game.verification.VerificationConfigManager;

import java.util.Stack;

public class MKLoginActivity extends MKSdkBaseActivity<MKLoginModel, MKLoginViewModel> {
    /**
     * Set by the first showLoginView call, so later calls from handleFailure or the dialog's
     * cancel listener only re-show the panel instead of adding the screens to the layout a second
     * time.
     */
    private boolean viewsAdded = false;

    private NormalLogin normalLoginView;
    private PhoneLogin phoneLoginView;
    private WxLogin wxLoginView;
    private ImageView closeIcon;
    // Panel holding the close icon and the screens; hidden while the one-tap page covers them.
    private View loginPanel;
    private FrameLayout contentLayout;
    /**
     * Both plugins stay null until showLoginView fetches them, and startJgVerification and
     * startWechatVerification do nothing while they are null. This one is fetched only in the
     * phone branch.
     */
    private VerificationPlugin jgVerificationPlugin;
    private VerificationPlugin wxVerificationPlugin;
    /**
     * Each pair is one screen and the top pair is the visible one. removeTopView never pops the
     * last pair, so the first screen pushed stays as the base.
     */
    private Stack<LocalViewManager.ViewPair> viewStack = new Stack<>();

    // 验证登录回调
    private final VerificationListener verificationCallback = new VerificationListener() {
        @Override
        public void onSuccess(VerificationResult result) {
            // Only platforms 33 and 17 start a server login. Platform 33 passes a token and
            // platform 17 passes a code. Any other platform succeeds silently and no login is
            // started.
            if (result.getPlatform() == 33) {
                LoginParams params = new LoginParams();
                // loginType 5 is the value handleLoginSuccess maps to LoginViewType.JG, so this
                // screen is recorded as the latest one used.
                params.loginFrom = 8;
                params.loginType = 5;
                params.token = result.getInfo().getToken();
                login(MKLoginActivity.this, params);
            } else if (result.getPlatform() == 17) {
                LoginParams params = new LoginParams();
                params.loginFrom = 7;
                // loginType 2 maps to LoginViewType.WX in handleLoginSuccess.
                params.loginType = 2;
                params.wxCode = result.getInfo().getCode();
                login(MKLoginActivity.this, params);
            }
        }

        @Override
        public void onFailure(VerificationError error) {
            LogUtil.error("code  = " + error.getErrorCode() + ", msg = " + error.getErrorMsg());
            // 错误码为 1 或 2 时仅提示，其余情况关闭整个登录界面
            // 关闭整个登录界面的方法在 finishWithError 方法内实现
            if (error.getErrorCode() == 1 ||
                    error.getErrorCode() == 2) {
                // Showing only a toast keeps the activity and its screens open, so the user can
                // retry or pick another method.
                ToastUtil.getInstance().show(MKLoginActivity.this, error.getErrorMsg());
            } else {
                finishWithError(error.getErrorMsg());
            }
        }

        @Override
        public void onCancel() {
            LogUtil.warn("verification cancel");
            // Publishes the same 10006 event as finishWithCancel. Resources are released
            // afterwards by onPause and onDestroy, because finish() makes isFinishing() true.
            finish();
            EventPublisher.instance().publish(10006);
        }

        @Override
        public void useOtherLogin() {
            // This restores the panel that showLoginView hid while the platform 33 verification
            // was running.
            loginPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlatform(int platform) {
            // The label is used only in this debug log.
            LogUtil.debug("verification platform = " + (platform == 17 ? "wx" : (platform == 33 ? "jg" : "未知类型")));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops a stacked screen and consumes the key. The default handling runs only
        // when removeTopView returns false, that is, when at most one screen is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (removeTopView()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // The release and the 10006 event happen before super finishes the activity.
        // releaseLoginResources then runs again from onPause and onDestroy, so one back exit calls
        // it three times.
        finishWithCancel();
        super.onBackPressed();
    }

    /**
     * 登录退出的回调方法
     */
    private void finishWithCancel() {
        releaseLoginResources();
        EventPublisher.instance().publish(10006);
    }

    /**
     * 登录失败时关闭登录界面并发布失败事件
     * @param error
     */
    private void finishWithError(String error) {
        // Unlike finishWithCancel, this does not release anything itself. The finish() call leads
        // to the release in onPause and onDestroy, and event 10005 carries the error message.
        finish();
        EventPublisher.instance().publish(10005, error);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The release happens early only when the activity is actually closing, not when it merely
        // goes to the background.
        if (isFinishing()) {
            releaseLoginResources();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every teardown path, including ones that never passed through onBackPressed or a
        // finishing onPause.
        releaseLoginResources();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 只在窗口获得焦点时执行
        if (hasFocus && normalLoginView != null && normalLoginView.isJustOpenAccountLogin()) {
            // This check only passes in account-only mode. It runs each time focus returns, for
            // example after the user switches back from another app.
            normalLoginView.pasteAccountFromClipboard();
        }
    }

    private void releaseLoginResources() {
        LogUtil.warn("MKLoginActivity finished");
        // Resets the module manager's login-started state and cancels any request the view model
        // still holds. Both steps repeat harmlessly on the later calls.
        ModuleManager.getInstance().resetLoginStarted();
        viewModel.cancelPendingLogin();
    }

    /**
     * 初始化视图变量数据
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (!ModuleManager.isInitialized()) {
            finish();
        }

        //设置窗口特征
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Views are looked up by resource name through ResourceIdUtil, so the layout must define
        // these exact ids.
        contentLayout = findViewById(ResourceIdUtil.getViewId(this, "monkey_fl_content"));
        closeIcon = findViewById(ResourceIdUtil.getViewId(this, "monkey_iv_close"));
        loginPanel = findViewById(ResourceIdUtil.getViewId(this, "monkey_ll_login_panel"));
        //初始化登录视图
        normalLoginView = new NormalLogin(this);
        phoneLoginView = new PhoneLogin(this);
        wxLoginView = new WxLogin(this);
        // The panel stays hidden until showLoginView or the useOtherLogin callback shows it.
        loginPanel.setVisibility(View.GONE);
    }

    /**
     * 注册数据观察并显示登录界面
     */
    @Override
    protected void initView() {
        viewModel.failureEvents.observe(this, failure -> handleFailure(this, failure));
        viewModel.loginStateEvents.observe(this, loginResult -> handleLoginSuccess(this, loginResult));
        viewModel.captchaCountdown.observe(this, countdown -> phoneLoginView.startCoolDown(countdown));
        // While auto login runs, the view model toggles this flag to show or dismiss the
        // change-account dialog.
        viewModel.autoLoginMaskVisible.observe(this, show -> {
            if (show) {
                showChangeAccountDialog(this);
            } else {
                dismissChangeAccountDialog(this);
            }
        });
        viewModel.autoLoginAccount.observe(this, message -> {
            // An account message that arrives before the dialog exists, or an empty message, is
            // dropped.
            if (!TextUtils.isEmpty(message) && changeAccountDialog != null) {
                changeAccountDialog.setMessage(message);
            }
        });
        // When auto login starts, the screens are withheld. They appear later through the dialog's
        // cancel listener or through handleFailure.
        if (!viewModel.tryAutoLogin()) {
            showLoginView();
        }
    }

    @Override
    protected void bindListeners() {
        if (closeIcon != null) {
            closeIcon.setOnClickListener(this::onCloseClick);
        }

        if (phoneLoginView != null) {
            phoneLoginView.setLoginListener(new PhoneLogin.OnPhoneLoginListener() {
                @Override
                public void onWechatLoginClick() {
                    startWechatVerification(MKLoginActivity.this);
                }

                @Override
                public void onJGLoginClick() {
                    startJgVerification(MKLoginActivity.this);
                }

                @Override
                public void onAccountLoginClick() {
                    showNormalLoginView(true);
                }

                @Override
                public void onLogin(LoginParams params) {
                    login(MKLoginActivity.this, params);
                }

                @Override
                public void onRequestDynamicCaptchaClick(String phone) {
                    // The cool-down is set to -1 before the code request. After that, the view
                    // model's captchaCountdown drives startCoolDown.
                    phoneLoginView.setCoolDown(-1);
                    CaptchaParams captchaParams = new CaptchaParams(phone, new Bundle());
                    viewModel.requestCaptcha(MKLoginActivity.this, captchaParams);
                }

                @Override
                public void onCoolDownTimerTick(int countdown) {
                    // runOnUiThread posts the update when a tick arrives on another thread and
                    // runs it at once on the main thread.
                    runOnUiThread(() -> updateCooldown(countdown));
                }

                private void updateCooldown(int countdown) {
                    phoneLoginView.setCoolDown(countdown);
                }
            });
        }

        if (normalLoginView != null) {
            normalLoginView.setLoginListener(new NormalLogin.OnNormalLoginListener() {
                @Override
                public void onLogin(LoginParams params) {
                    login(MKLoginActivity.this, params);
                }
            });
        }

        if (wxLoginView != null) {
            wxLoginView.setLoginListener(new WxLogin.OnWxLoginListener() {
                @Override
                public void onClickWxLogin() {
                    startWechatVerification(MKLoginActivity.this);
                }
            });
        }
    }

    /**
     * This can be called more than once. Every call shows the login panel, but screens are
     * added only on the first call. Three cases exist: WeChat-only mode, account-only mode, or the
     * phone screen with a one-tap attempt on platform 33.
     */
    final void showLoginView() {
        loginPanel.setVisibility(View.VISIBLE);
        if (viewsAdded) {
            return;
        }
        viewsAdded = true;
        // Fetched in every mode on the first call, so the platform-17 buttons on the phone and
        // platform-17 screens can start a verification.
        wxVerificationPlugin = VerificationConfigManager.getInstance().getPlugin(17);
        // In the single-screen mode the close icon is hidden and only one pair is pushed, so
        // removeTopView can never pop it. The early return skips the phone setup.
        if (wxLoginView.isJustOpenWxLogin()) {
            closeIcon.setVisibility(View.GONE);
            View wxLoginContentView = wxLoginView.getView();
            LocalViewManager.ViewItem wxLoginViewItem = new LocalViewManager.ViewItem(wxLoginContentView, 2, "微信登录", false);
            LocalViewManager.ViewPair wxLoginDisplayViewPair = new LocalViewManager.ViewPair();
            wxLoginDisplayViewPair.addViewItem(wxLoginViewItem);
            viewStack.push(wxLoginDisplayViewPair);
            wxLoginDisplayViewPair.setViewsVisibility(View.VISIBLE);
            contentLayout.addView(wxLoginContentView);
            return;
        } else if (normalLoginView.isJustOpenAccountLogin()) {
            // Account-only mode makes the account screen the base pair, without a close icon.
            showNormalLoginView(false);
        } else {
            // The one-tap page hides the panel, but the phone screen is still added underneath, so
            // useOtherLogin can reveal a ready screen.
            jgVerificationPlugin = VerificationConfigManager.getInstance().getPlugin(33);
            if (jgVerificationPlugin != null) {
                if (jgVerificationPlugin.checkVerifyEnable(MKLoginActivity.this)) {
                    loginPanel.setVisibility(View.GONE);
                    if (jgVerificationPlugin != null) {
                        jgVerificationPlugin.login(MKLoginActivity.this, verificationCallback);
                    }
                }
            }
            closeIcon.setVisibility(View.GONE);
            View phoneLoginContentView = phoneLoginView.getView();
            LocalViewManager.ViewItem phoneLoginViewItem = new LocalViewManager.ViewItem(phoneLoginContentView, 1, "手机登录（无需注册）", false);
            LocalViewManager.ViewPair phoneLoginViewPair = new LocalViewManager.ViewPair();
            phoneLoginViewPair.addViewItem(phoneLoginViewItem);
            viewStack.push(phoneLoginViewPair);
            phoneLoginViewPair.setViewsVisibility(View.VISIBLE);
            contentLayout.addView(phoneLoginContentView);
            // The screen is refreshed after its view is attached and visible.
            phoneLoginView.refresh();
        }
    }

    private void onCloseClick(View view) {
        removeTopView();
    }

    /**
     * Pushes the account screen on top of the stack. For example, with the phone screen as the
     * base, tapping the account option makes the stack [phone, account] with the close icon
     * visible, and a close or back press pops it again.
     */
    private void showNormalLoginView(boolean showCloseIcon) {
        if (showCloseIcon) {
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            closeIcon.setVisibility(View.GONE);
        }
        View normalLoginContentView = normalLoginView.getView();
        // The current top is hidden before the push, so only one screen shows at a time.
        if (!viewStack.empty()) {
            LocalViewManager.ViewPair topViewPair = viewStack.peek();
            topViewPair.setViewsVisibility(View.GONE);
        }
        // Type 0 marks the account screen, and the last argument is the close-icon flag that
        // removeTopView reads back.
        LocalViewManager.ViewItem normalLoginViewItem = new LocalViewManager.ViewItem(normalLoginContentView, 0, "账号密码登录", showCloseIcon);
        LocalViewManager.ViewPair normalLoginViewPair = new LocalViewManager.ViewPair();
        normalLoginViewPair.addViewItem(normalLoginViewItem);
        viewStack.push(normalLoginViewPair);
        normalLoginViewPair.setViewsVisibility(View.VISIBLE);
        contentLayout.addView(normalLoginContentView);
        normalLoginView.refresh();
    }

    private boolean removeTopView() {
        LogUtil.warn("removeTopView");
        // Keeping at least one pair means the base screen is never removed, and onKeyDown then
        // falls through to the default back handling.
        if (viewStack.size() <= 1) {
            return false;
        }

        LocalViewManager.ViewPair topViewPair = viewStack.pop();
        if (topViewPair == null) {
            return false;
        }

        // 恢复上一个视图的可见性
        // 根据栈顶的ViewPair更新关闭按钮的显示
        LocalViewManager.ViewPair topViewPairAfterPop = viewStack.peek();
        // After a pop, the close icon follows the new top's flag. Popping back to a base screen
        // pushed with false hides it again.
        closeIcon.setVisibility(topViewPairAfterPop.isShowCloseIcon(0) ? View.VISIBLE : View.GONE);


        // Only type 0 pairs are detached from the layout. The previous pair then has its last
        // visible view shown again, so the screen beneath reappears.
        if (topViewPair.getViewType(0) == 0) {
            contentLayout.removeView(topViewPair.getView(0));
            int lastVisibilityIndex = topViewPairAfterPop.getLastVisibilityIndex();
            topViewPairAfterPop.getViewType(0);
            topViewPairAfterPop.setViewVisibility(lastVisibilityIndex, View.VISIBLE);
        }
        return true;
    }

    /**
     * Does nothing outside phone mode, or when no platform-33 plugin was configured.
     */
    static void startJgVerification(MKLoginActivity mkLoginActivity) {
        if (mkLoginActivity.jgVerificationPlugin != null) {
            mkLoginActivity.jgVerificationPlugin.login(mkLoginActivity, mkLoginActivity.verificationCallback);
        }
    }

    static void startWechatVerification(MKLoginActivity mkLoginActivity) {
        if (mkLoginActivity.wxVerificationPlugin != null) {
            mkLoginActivity.wxVerificationPlugin.login(mkLoginActivity, mkLoginActivity.verificationCallback);
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout is resolved by name, just like the view ids.
        return ResourceIdUtil.getLayoutId(this, "monkey_activity_login");
    }

    /**
     * The major code is the login type and the minor one loginFrom. Minor codes 1, 4, 9 and 10 are
     * checked first and take priority over any major code.
     */
    static void handleFailure(MKLoginActivity loginActivity, Size failure) {
        //处理错误
        int major = failure.getLoginType();
        int minor = failure.getLoginFrom();
        switch (minor) {
            case 1:
            case 4:
            case 9:
            case 10:
                // Clears the stored token of the last logged-in user, then shows the screens. On
                // the first call showLoginView adds them; on later calls it only re-shows the
                // panel.
                AccessTokenHelper.updateAccessToken(PreferenceUtil.getString("LATEST_LOGIN_UID", ""), "");
                loginActivity.showLoginView();
                // For example, minor code 9 in account-only mode leaves the account screen on top,
                // so its password field is reset with true.
                if (loginActivity.viewStack.peek().getViewType(0) == 0 && loginActivity.normalLoginView != null) {
                    loginActivity.normalLoginView.resetPasswordField(true);
                }
                break;
            default:
                switch (major) {
                    case 3:
                        // Major 3 resets the password field with false and leaves the stored token
                        // as it is.
                        if (loginActivity.normalLoginView != null) {
                            loginActivity.normalLoginView.resetPasswordField(false);
                        }
                        break;
                    case 4:
                        // Major 4 always clears the token. For example, minor 2 also resets the
                        // password field with true, while minor 3 only clears the token. Any other
                        // pair of codes changes nothing.
                        AccessTokenHelper.updateAccessToken(PreferenceUtil.getString("LATEST_LOGIN_UID", ""), "");
                        if (minor == 2 && loginActivity.normalLoginView != null) {
                            loginActivity.normalLoginView.resetPasswordField(true);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }

    }

    /**
     * Holds the most recent dialog. Each show replaces it, and dismiss acts only on that latest
     * one.
     */
    ChangeAccountDialog changeAccountDialog;

    static void showChangeAccountDialog(MKLoginActivity loginActivity) {
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog also cancels the login request it represents and shows the screens.
                loginActivity.viewModel.cancelPendingLogin();
                loginActivity.showLoginView();
            }
        };

        // The style is looked up by name, and the cancel listener is passed in with it.
        loginActivity.changeAccountDialog = new ChangeAccountDialog(loginActivity, ResourceIdUtil.getStyleId(loginActivity, "monkey_change_account_style"), cancelListener);
        loginActivity.changeAccountDialog.show();
    }

    static void dismissChangeAccountDialog(MKLoginActivity loginActivity) {
        if (loginActivity.changeAccountDialog != null) {
            loginActivity.changeAccountDialog.dismiss();
        }
    }

    /**
     * Every login path, whether a screen, a verification result or auto login, funnels into the
     * view model here.
     */
    static void login(MKLoginActivity loginActivity, LoginParams params) {
        loginActivity.viewModel.login(loginActivity, params);
    }

    static void handleLoginSuccess(MKLoginActivity loginActivity, LoginResult loginResult) {
        int loginType;
        String account = loginResult.getLoginInfo().getUsername();
        String nickname = loginResult.getLoginInfo().getNickname();
        loginType = loginResult.getLoginInfo().getLoginType();
        int loginSourceType = loginResult.getLoginInfo().getLoginFrom();
        InternalLoginResponse internalLoginResponse = loginResult.getResponse();
        String latestLoginUid = internalLoginResponse.getUserId();

        Context context = ApplicationContextHelper.getInstance().getContext();
        UserDao userDao = new UserDao(context);
        LogUtil.warn("saveLoginUser");
        // Looks up an existing record by user id to decide between an insert and an update.
        LoginInfo info = userDao.findByUserId(latestLoginUid);

        // Milliseconds since the epoch, stored as this user's last login time.
        long loginTime = System.currentTimeMillis();

        LoginInfo userInfo = new LoginInfo();
        userInfo.setUsername(account);
        userInfo.setToken(internalLoginResponse.getToken());
        userInfo.setUserId(latestLoginUid);
        userInfo.setGameId(internalLoginResponse.getGameId());
        userInfo.setPhone(internalLoginResponse.getPhone());
        userInfo.setTime(loginTime);
        userInfo.setLoginType(loginType);
        userInfo.setSourceId(internalLoginResponse.getSourceId());
        userInfo.setNickname(nickname);

        if (info == null) {
            userDao.insertUser(userInfo);
        } else {
            // 新信息为空时保留原有的昵称和手机号
            if (TextUtils.isEmpty(userInfo.getNickname()) && !TextUtils.isEmpty(info.getNickname())) {
                userInfo.setNickname(info.getNickname());
            }
            if (TextUtils.isEmpty(userInfo.getPhone()) && !TextUtils.isEmpty(info.getPhone())) {
                userInfo.setPhone(info.getPhone());
            }
            userDao.updateUser(userInfo);
        }
        // NORMAL is the fallback. For example, loginType 4 with loginFrom 9 maps to JG, while
        // loginType 4 with loginFrom 7 stays NORMAL.
        LoginViewType latestLoginUidViewType = LoginViewType.NORMAL;

        switch (loginType) {
            case 1:
                latestLoginUidViewType = LoginViewType.PHONE;
                break;
            case 2:
                latestLoginUidViewType = LoginViewType.WX;
                break;
            case 4: {
                switch (loginSourceType) {
                    case 4:
                    case 5:
                        latestLoginUidViewType = LoginViewType.PHONE;
                        break;
                    case 9:
                        latestLoginUidViewType = LoginViewType.JG;
                        break;
                    case 10:
                        latestLoginUidViewType = LoginViewType.WX;
                        break;
                    default:
                        break;
                }
            }
            break;
            case 5:
                latestLoginUidViewType = LoginViewType.JG;
                break;
            default:
                // 未知登录类型，默认值已经处理
                break;
        }
        // handleFailure reads LATEST_LOGIN_UID back to clear that user's token. The view type is
        // stored as an ordinal, so reordering LoginViewType changes what stored values mean.
        PreferenceUtil.put("LATEST_LOGIN_UID", userInfo.getUserId());
        PreferenceUtil.put("LATEST_LOGIN_VIEW_TYPE", latestLoginUidViewType.ordinal());
        LogUtil.warn("login success = " + internalLoginResponse.toString());
        // Clearing first ensures that no entry from the previous user survives into the new
        // session.
        PrepareLoginedUser.getInstance().clear();  //清除全局的登录参数
        PrepareLoginedUser.getInstance().put(1, internalLoginResponse.getUserId());  //保存全局的登录参数
        PrepareLoginedUser.getInstance().put(2, account);
        PrepareLoginedUser.getInstance().put(3, internalLoginResponse.getToken());
        // The bind flag is stored as "true" or "false" through String.valueOf, while the new-user
        // flag is stored as "1" or "0".
        PrepareLoginedUser.getInstance().put(17, String.valueOf(internalLoginResponse.isNeedBindPhone()));
        PrepareLoginedUser.getInstance().put(18, internalLoginResponse.getSourceId());
        PrepareLoginedUser.getInstance().put(19, internalLoginResponse.getPhone());
        PrepareLoginedUser.getInstance().put(20, internalLoginResponse.isNewUser() ? "1" : "0");
        // The int fields are converted to strings by concatenation. For example, a real-name
        // flag of 1 is stored as "1".
        PrepareLoginedUser.getInstance().put(10, "" + internalLoginResponse.getOpenRealName());
        PrepareLoginedUser.getInstance().put(22, "" + internalLoginResponse.getRealNameAuthResult());
        PrepareLoginedUser.getInstance().put(23, internalLoginResponse.getAuthTips());
        PrepareLoginedUser.getInstance().put(24, "" + internalLoginResponse.getLoginDay());
        PrepareLoginedUser.getInstance().put(25, "" + internalLoginResponse.getDiscount());

        // The public response carries only the two URLs and the user id. The token and the other
        // fields are available only through PrepareLoginedUser.
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.setH5Url(internalLoginResponse.getGameUrl());
        loginResponse.setNativeUrl(internalLoginResponse.getYuanshenUrl());
        loginResponse.setUserId(internalLoginResponse.getUserId());
        // The event is published before finish(), which then triggers the release in onPause and
        // onDestroy.
        EventPublisher.instance().publish(10004, loginResponse);
        loginActivity.finish();
    }

}
