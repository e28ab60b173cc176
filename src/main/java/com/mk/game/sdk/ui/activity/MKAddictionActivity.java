/*
 * Collects a name and ID number and sends them, with the pending user's id, through the view
 * model, then reacts to realNameResult. Without the show-result extra it finishes at once; with
 * it, the form panel is swapped for a result panel and the confirm button finishes. Finishing sets
 * RESULT_OK only when the for-result extra was set, then completes pending post-login processing
 * and closes. Back presses are ignored, so the page leaves only through finishVerification.
 */
package com.mk.game.sdk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mk.game.event.ChannelEvent;
import com.mk.game.lib.core.listener.DebounceOnClickListener;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.lib.core.utils.ToastUtil;
import com.mk.game.sdk.base.activity.MKSdkBaseActivity;
import com.mk.game.sdk.business.account.PostLoginProcessingStub;
import com.mk.game.sdk.business.addiction.model.MKAddictionModel;
import com.mk.game.sdk.business.addiction.vm.MKAddictionViewModel;
import com.mk.game.sdk.network.response.RealNameResponse;
import com.mk.game.sdk.runtime.PrepareLoginedUser;
import com.mk.game.sdk.utils.LoadingUtil;

/**
 * 实名认证页面：填写姓名与身份证号提交认证，认证通过后（按需显示结果）完成挂起的登录。
 * 认证前不能用返回键离开。
 */
public class MKAddictionActivity extends MKSdkBaseActivity<MKAddictionModel, MKAddictionViewModel> {

    /**
     * When false, a successful result finishes at once and the result panel is never shown.
     */
    private boolean showResult;
    private String authTips;
    /**
     * Set when the starter expects a result; only then is RESULT_OK reported.
     */
    private boolean forResult;

    private View formPanel;
    private View resultPanel;
    private TextView tipsView;
    private EditText nameInput;
    private EditText idCardInput;
    private Button submitButton;
    private TextView resultView;
    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return ResourceIdUtil.getLayoutId(this, "monkey_activity_addiction");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Extras put by PostLoginProcessing.
        showResult = getIntent().getBooleanExtra("intent_key_show_result", false);
        // A missing tips extra is null, which initView replaces with the default text.
        authTips = getIntent().getStringExtra("intent_key_auth_tips");
        forResult = getIntent().getBooleanExtra("intent_key_for_result", false);

        formPanel = findViewById(ResourceIdUtil.getViewId(this, "monkey_ll_addiction_form"));
        resultPanel = findViewById(ResourceIdUtil.getViewId(this, "monkey_ll_addiction_result"));
        tipsView = findViewById(ResourceIdUtil.getViewId(this, "monkey_tv_addiction_tips"));
        nameInput = findViewById(ResourceIdUtil.getViewId(this, "monkey_et_addiction_name"));
        idCardInput = findViewById(ResourceIdUtil.getViewId(this, "monkey_et_addiction_id_card"));
        submitButton = findViewById(ResourceIdUtil.getViewId(this, "monkey_btn_addiction_submit"));
        resultView = findViewById(ResourceIdUtil.getViewId(this, "monkey_tv_addiction_result"));
        confirmButton = findViewById(ResourceIdUtil.getViewId(this, "monkey_btn_addiction_confirm"));
    }

    @Override
    protected void initView() {
        // Null or empty tips fall back to the default string resource.
        tipsView.setText(TextUtils.isEmpty(authTips) ? ResourceIdUtil.getString(this, "monkey_addiction_tips_default") : authTips);

        // Loading and the view model's messages are handled by MKMvvmBaseActivity.
        viewModel.realNameResult.observe(this, this::onVerified);
    }

    @Override
    protected void bindListeners() {
        submitButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                String name = nameInput.getText().toString().trim();
                String idCard = idCardInput.getText().toString().trim();
                // Both values are trimmed first, so input of only spaces counts as empty and no
                // request is sent.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                    ToastUtil.getInstance().show(MKAddictionActivity.this, ResourceIdUtil.getString(MKAddictionActivity.this, "monkey_addiction_toast_empty"));
                    return;
                }
                // The login is still pending, so its user is the prepared one.
                String userId = PrepareLoginedUser.getInstance().getValue(1);
                // An empty Bundle goes as extras; the user id is null if key 1 was never put.
                viewModel.verifyRealName(MKAddictionActivity.this, new ChannelEvent(userId, name, idCard, new Bundle()));
            }
        });
        // Leads to the same finish path that a success takes when showResult is false.
        confirmButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                finishVerification();
            }
        });
    }

    /**
     * Runs for every value the view model posts on realNameResult.
     */
    private void onVerified(RealNameResponse response) {
        if (!showResult) {
            finishVerification();
            return;
        }
        // A null response or empty tips shows the default result text instead.
        String tips = response == null ? null : response.getAuthTips();
        resultView.setText(TextUtils.isEmpty(tips) ? ResourceIdUtil.getString(this, "monkey_addiction_result_default") : tips);
        // Hiding the form also hides the submit button, so no second submission follows a success.
        formPanel.setVisibility(View.GONE);
        resultPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 完成挂起的登录（事件 4）并关闭页面
     */
    private void finishVerification() {
        if (forResult) {
            // Set before finish so the result goes out with this activity's close.
            setResult(RESULT_OK);
        }
        // Runs on every exit path, since back is blocked and this method is the only place the
        // page finishes itself.
        PostLoginProcessingStub.PostLoginProcessingStubHolder.INSTANCE.finishPendingProcessing();
        finish();
    }

    /**
     * Not calling super skips the default finish, so back cannot skip verification.
     */
    @Override
    public void onBackPressed() {
        // 认证完成前不可关闭
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that may still be showing if the page is destroyed mid-request.
        LoadingUtil.getInstance().dismiss();
        super.onDestroy();
    }
}
