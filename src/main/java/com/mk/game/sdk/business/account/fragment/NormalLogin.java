/*
 * Shows the account-and-password login form, fills it from the saved-user store or the clipboard,
 * checks the input and hands a built LoginParams to a listener. getView inflates the layout once,
 * finds its views and wires every listener; refresh, pasteAccountFromClipboard and
 * resetPasswordField use the views it finds, so getView must run first. The password field's tag
 * holds the saved LoginInfo behind the form, and the login button reads it. When that record has a
 * token, the field shows a masked placeholder, and submitting the placeholder sends a token login
 * instead of a password login.
 */
package com.mk.game.sdk.business.account.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mk.game.lib.core.helper.ApplicationContextHelper;
import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.RandomUtil;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.lib.core.utils.ToastUtil;
import com.mk.game.sdk.business.account.LoginParams;
import com.mk.game.sdk.database.UserDao;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.size.LoginInfo;

import java.util.ArrayList;

public class NormalLogin {

    private Context context;
    private View rootView;
    EditText accountInput;
    EditText passwordInput;
    private Button loginButton;
    private Button registerButton;


    /**
     * Field that takes the default focus, so neither the account nor the password field gets focus
     * and a cursor when the form opens or refreshes.
     */
    private EditText focusInput;
    private ImageView arrowIcon;
    LinearLayout accountLayout;
    ImageView accountClearIcon;
    LinearLayout passwordLayout;
    ImageView passwordClearIcon;
    /**
     * While this is null, neither the login nor the register button does anything.
     */
    OnNormalLoginListener loginListener;


    /**
     * The form makes no network call itself; login requests leave only through this callback.
     */
    public interface OnNormalLoginListener {
        void onLogin(LoginParams params);
    }

    public NormalLogin(Context context) {
        this.context = context;
    }

    /**
     * Reads only the first record that UserDao returns; its login type and source id are logged
     * but not used. With a token the field gets the placeholder; with only a password it gets the
     * real password; with neither it is cleared. An empty store clears both fields and the tag.
     */
    private void fillSavedAccount() {
        int loginType = ModuleManager.DEFAULT_VALUE;
        Context context = ApplicationContextHelper.getInstance().getContext();
        ArrayList<LoginInfo> userList = (ArrayList<LoginInfo>) new UserDao(context).queryAllUsers();
        LogUtil.debug("monkey_user databases userList of username size:" + userList.size());
        if (userList.size() > 0) {
            LoginInfo info = userList.get(0);
            loginType = info.getLoginType();
            String from = info.getSourceId();
            String username = info.getUsername();
            String password = info.getPassword();
            LogUtil.warn("username:" + username);
            LogUtil.warn("loginType:" + loginType);
            LogUtil.warn("sourceId:" + from);
            accountInput.setText(username);

            String token = info.getToken();

            if (TextUtils.isEmpty(token)) {
                if (!TextUtils.isEmpty(password)) {
                    passwordInput.setText(password);
                    // The tag keeps the record so the login button can tell that this text came
                    // from storage.
                    passwordInput.setTag(info);
                    // Plain text input type, so the stored password is shown readable rather than
                    // masked.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordInput.setText("");
                    passwordInput.setTag(null);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            } else {
                CurrentLoginedUser.getInstance().setValue(3, token);
                // The six-dot placeholder is compared exactly in the login handler; six characters
                // also pass the 5 to 8 length check in validateInputs.
                passwordInput.setText("······");
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setTag(info);
            }
        } else {
            accountInput.setText("");
            passwordInput.setText("");
            passwordInput.setTag(null);
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    public void setLoginListener(OnNormalLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * True hides the register button in getView.
     */
    public boolean isJustOpenAccountLogin() {
        return Hardware.getBoolean(context, "MK_JUST_OPEN_ACCOUNT_LOGIN");
    }

    /**
     * Puts focus back on the hidden field, clears both highlights, then refills the form from
     * storage, replacing anything the user typed.
     */
    public void refresh() {
        if (focusInput != null) {
            focusInput.setFocusable(true);
            focusInput.requestFocus();
        }

        if (accountLayout != null) {
            accountLayout.setSelected(false);
        }
        if (passwordLayout != null) {
            passwordLayout.setSelected(false);
        }


        fillSavedAccount();
    }

    /**
     * Fills the empty account and password fields from clipboard text of the form "sample:account|password".
     */
    public void pasteAccountFromClipboard() {
        String clipboardText = "";
        // Only the first clip item is read, and only if it has text; otherwise clipboardText stays
        // empty and nothing is filled.
        ClipboardManager manager = (ClipboardManager)context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        if ((clip != null) && (clip.getItemCount() > 0)) {
            ClipData.Item item = clip.getItemAt(0);
            CharSequence text = item.getText();
            if (text != null) {
                clipboardText = text.toString();
            }
        }
        String[] split = {"", ""};

        if (clipboardText.startsWith("sample:")) {
            // Seven is the length of "sample:". The regex "[|]" splits on a literal pipe, so
            // "sample:user1|pass1" gives ["user1","pass1"]. A string with no pipe, with extra
            // pipes, or ending in "|" (Java drops the trailing empty part) does not give two
            // parts, and both values stay empty.
            String[] strs = clipboardText.substring(7).split("[|]");
            if (strs.length == 2) {
                split[0] = strs[0];
                split[1] = strs[1];
            }
        }
        // Only empty fields are filled, so text already typed is never overwritten.
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            if (!TextUtils.isEmpty(split[0])) {
                accountInput.setText(split[0]);
            }
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            if (!TextUtils.isEmpty(split[1])) {
                passwordInput.setText(split[1]);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }



    /**
     * Builds the view only on the first call; later calls return the same view, so the listeners
     * are attached just once.
     */
    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(ResourceIdUtil.getLayoutId(context, "monkey_fragment_normal_login"), null);

            focusInput = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_et_focus"));
            accountInput = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_et_account"));
            passwordInput = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_et_password"));
            registerButton = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_register"));
            loginButton = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_btn_login"));

            arrowIcon = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_iv_arrow"));
            accountLayout = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_ll_account"));
            accountClearIcon = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_iv_account_delete"));
            passwordLayout = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_ll_password"));
            passwordClearIcon = rootView.findViewById(ResourceIdUtil.getViewId(context, "monkey_iv_password_delete"));
            // The arrow starts hidden; the account focus and text listeners show it again whenever
            // the account field is empty.
            arrowIcon.setVisibility(View.GONE);
            if (isJustOpenAccountLogin()) {
                registerButton.setVisibility(View.GONE);
            } else {
                registerButton.setVisibility(View.VISIBLE);
            }
            //默认焦点在et_focus，作用：让edittext不获取焦点
            focusInput.setFocusable(true);
            focusInput.requestFocus();
            accountInput.setCursorVisible(false);

            // Runs after the views are found and before the text watchers are added, so filling
            // the fields here does not trigger their icon handling.
            fillSavedAccount();

            accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    // Shows the clear icon when there is text and the history arrow when there is
                    // none, and highlights this row while the password row is un-highlighted.
                    if (focused) {
                        if (TextUtils.isEmpty(accountInput.getText().toString())) {
                            accountClearIcon.setVisibility(View.GONE);
                            arrowIcon.setVisibility(View.VISIBLE);
                        } else {
                            accountClearIcon.setVisibility(View.VISIBLE);
                            arrowIcon.setVisibility(View.GONE);
                        }
                        accountLayout.setSelected(true);
                        passwordLayout.setSelected(false);
                    } else {
                        accountLayout.setSelected(false);
                    }
                }
            });

            //接口字符改变监听器，event 就是来自EditText输入的字符
            accountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (null == s) {
                        return;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (null == s) {
                        return;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the account clear icon and the history arrow exclusive: the arrow only
                    // when the field is empty.
                    String username = s.toString();
                    if (TextUtils.isEmpty(username)) {
                        accountClearIcon.setVisibility(View.GONE);
                        arrowIcon.setVisibility(View.VISIBLE);
                    } else {
                        accountClearIcon.setVisibility(View.VISIBLE);
                        arrowIcon.setVisibility(View.GONE);
                    }
                }
            });

            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dropdown is sized to the account row so it lines up under it.
                    AccountHistoryDialog.showPopupAsDropDown(context, accountInput, accountLayout.getWidth(), accountLayout.getHeight(), new UserInputAdapter.UserInputeSelectListener() {
                        @Override
                        public void onUserSelected(LoginInfo item) {
                            // A null selection is handled like clearing the password: the text and
                            // the saved record are dropped.
                            if (null == item) {
                                resetPasswordField(true);
                                return;
                            }
                            int loginType = item.getLoginType();
                            String username = item.getUsername();
                            String password = item.getPassword();
                            LogUtil.debug("loginType:" + loginType);
                            accountInput.setText(username);
                            // The password text is cleared in both branches; the stored password
                            // only decides whether the input type is masked.
                            passwordInput.setText("");
                            if ("".equals(password)) {
                                passwordInput.setText("");
                                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            } else {
                                passwordInput.setText("");
                                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            // Attaching the chosen record ties the next login to it.
                            passwordInput.setTag(item);
                            accountClearIcon.setVisibility(View.VISIBLE);
                            arrowIcon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onUserRemoved() {
                            // Re-counts the store after a removal and resets the form only once no
                            // saved users remain.
                            int count = new UserDao(context).queryAllUsers().size();
                            if (count == 0) {
                                resetPasswordField(true);


                                accountInput.setText("");
                                passwordInput.setText("");
                                passwordInput.setTag(null);
                                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                                accountClearIcon.setVisibility(View.GONE);
                                arrowIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });

            accountClearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the account also clears the password and the saved tag, so the
                    // previous record can no longer be submitted under the placeholder.
                    resetPasswordField(true);

                    accountInput.setText("");
                    accountClearIcon.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.VISIBLE);
                }
            });

            passwordClearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetPasswordField(true);
                }
            });

            //接口字符改变监听器，event 就是来自EditText输入的字符
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String password = s.toString();
                    if (TextUtils.isEmpty(password)) {
                        passwordClearIcon.setVisibility(View.GONE);
                    } else {
                        passwordClearIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
            passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (focused) {
                        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                            passwordClearIcon.setVisibility(View.GONE);
                        } else {
                            passwordClearIcon.setVisibility(View.VISIBLE);
                        }
                        accountLayout.setSelected(false);
                        passwordLayout.setSelected(true);
                    } else {
                        passwordLayout.setSelected(false);
                    }
                }
            });

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills the fields with two random six-character strings, which pass the 5 to
                    // 8 check, and does not call the listener; the user still has to press login.
                    if (loginListener != null) {
                        // Plain text type, so the generated password can be read before it is
                        // submitted.
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        String randomAccount = RandomUtil.randomString(6);
                        String randomPassword = RandomUtil.randomString(6);
                        accountInput.setText(randomAccount);
                        if (accountInput.isSelected()) {
                            accountInput.setSelection(accountInput.getText().toString().length());
                        }
                        passwordInput.setText(randomPassword);
                        if (passwordInput.isSelected()) {
                            passwordInput.setSelection(passwordInput.getText().toString().length());
                        }
                    }
                }
            });
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loginListener != null) {
                        // Validation measures the untrimmed text; trimming happens only after it
                        // passes.
                        if (validateInputs(NormalLogin.this)) {
                            String username = accountInput.getText().toString().trim();
                            String password = passwordInput.getText().toString().trim();
                            LoginInfo saved = (LoginInfo) passwordInput.getTag();
                            // The token path needs both a saved record in the tag and the exact
                            // placeholder text; if the user edits the password, it goes out as a
                            // password login.
                            if (saved != null && "······".equals(password)) {
                                // 占位密码代表保存的 token：以 token 登录（类型 4，来源 2）
                                LoginParams params = new LoginParams.Builder().setLoginType(4).setLoginFrom(2).build().setUsername(saved.getUsername());
                                // The username comes from the saved record, not from the account
                                // field's text.
                                params.token = saved.getToken();
                                loginListener.onLogin(params);
                                return;
                            }
                            // Password login: type 3, source 2, with the trimmed field values.
                            loginListener.onLogin(new LoginParams.Builder().setLoginType(3).setLoginFrom(2).build().setUsername(username).setPassword(password));
                        }
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Masks the field and always drops the saved record tag. With true the text is cleared; with
     * false it is kept and the cursor moves to its end. Then focus moves to the password field.
     */
    public void resetPasswordField(boolean needToResetEdittext) {
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        if (needToResetEdittext) {
            passwordInput.setText("");
        } else {
            passwordInput.setSelection(passwordInput.getText().toString().length());
        }
        passwordInput.setTag(null);
        passwordInput.setFocusable(true);
        passwordInput.requestFocus();
    }

    /**
     * Returns true only for an account and a password of 5 to 8 characters inclusive; lengths 4
     * and 9 fail. An account outside 5 to 8 (or empty) takes the first branch, then a password
     * outside 5 to 8 (or empty) the second. At most one toast is shown per call.
     */
    static boolean validateInputs(NormalLogin normalLogin) {
        boolean result = false;

        String account = normalLogin.accountInput.getText().toString();
        String password = normalLogin.passwordInput.getText().toString();

        if (TextUtils.isEmpty(account) || (!TextUtils.isEmpty(account) && (account.length() < 5 || account.length() > 8))) {
            ToastUtil.getInstance().showWithDuration(normalLogin.context, "账号要求5-8位之间", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(password) || (!TextUtils.isEmpty(password) && (password.length() < 5 || password.length() > 8))) {
            ToastUtil.getInstance().showWithDuration(normalLogin.context, "密码要求5-8位之间", Toast.LENGTH_SHORT);
        } else {
            result = true;
        }

        return result;
    }

}
