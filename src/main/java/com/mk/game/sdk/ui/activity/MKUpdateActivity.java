/*
 * Offers the player a new package whose download URL and force flag come as intent extras,
 * downloads it through MKUpdateViewModel and hands the finished file to the installer. Progress
 * and the final file arrive through two observed values set up in initView, and onDownloadFinished
 * resets the button and decides whether the page stays. With forceUpgrade set, the page hides its
 * two other buttons, ignores back and stays open after installing, so installing is the only
 * choice left.
 */
package com.mk.game.sdk.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.listener.DebounceOnClickListener;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.lib.core.utils.ToastUtil;
import com.mk.game.sdk.base.activity.MKSdkBaseActivity;
import com.mk.game.sdk.business.upgrade.model.MKUpdateModel;
import com.mk.game.sdk.business.upgrade.vm.MKUpdateViewModel;

import java.io.File;

/**
 * 版本更新页面：立即更新（下载并安装）、稍后再说、不再提醒（记住该下载地址的 MD5）。
 * 强制更新时只能立即更新，返回键无效。
 */
public class MKUpdateActivity extends MKSdkBaseActivity<MKUpdateModel, MKUpdateViewModel> {

    private String downloadUrl;
    private boolean forceUpgrade;

    private TextView messageView;
    private ProgressBar progressBar;
    private Button updateNowButton;
    private Button updateLaterButton;
    private Button ignoreButton;

    @Override
    protected int getLayoutId() {
        return ResourceIdUtil.getLayoutId(this, "monkey_activity_update");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Extras put by UpgradeHelper.
        downloadUrl = getIntent().getStringExtra("DOWNLOAD_URL");
        // Defaults to false when the extra is absent, so a plain launch shows all three choices.
        forceUpgrade = getIntent().getBooleanExtra("FORCE_UPGRADE", false);

        messageView = findViewById(ResourceIdUtil.getViewId(this, "monkey_tv_update_message"));
        progressBar = findViewById(ResourceIdUtil.getViewId(this, "monkey_pb_update_progress"));
        updateNowButton = findViewById(ResourceIdUtil.getViewId(this, "monkey_btn_update_now"));
        updateLaterButton = findViewById(ResourceIdUtil.getViewId(this, "monkey_btn_update_later"));
        ignoreButton = findViewById(ResourceIdUtil.getViewId(this, "monkey_btn_update_ignore"));
    }

    @Override
    protected void initView() {
        messageView.setText(ResourceIdUtil.getString(this, forceUpgrade ? "monkey_update_message_force" : "monkey_update_message"));
        if (forceUpgrade) {
            updateLaterButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.GONE);
        }

        viewModel.downloadProgress.observe(this, progress -> {
            progressBar.setProgress(progress);
            // The button label carries the percentage: progress 42 sets the bar's progress to 42
            // and formats 42 into monkey_update_progress.
            updateNowButton.setText(String.format(ResourceIdUtil.getString(this, "monkey_update_progress"), progress));
        });
        viewModel.downloadResult.observe(this, this::onDownloadFinished);
    }

    @Override
    protected void bindListeners() {
        updateNowButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                // Stays disabled until onDownloadFinished, so a second tap cannot start a second
                // download while one runs.
                updateNowButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                viewModel.download(MKUpdateActivity.this, downloadUrl);
            }
        });
        updateLaterButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                finish();
            }
        });
        ignoreButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                // UpgradeHelper prompts again only when a different URL comes.
                PreferenceUtil.put("IS_NO_LONGER_UPGRADE_TIPS", true);
                // Only the MD5 of the URL is kept, next to the flag that turns the tips off.
                PreferenceUtil.put("MD5_UPGRADE_URL", VerificationPlatform.getMD5(downloadUrl));
                finish();
            }
        });
    }

    private void onDownloadFinished(File apkFile) {
        // Runs on success and failure alike, so the button is usable again and its label no longer
        // shows the percentage.
        updateNowButton.setEnabled(true);
        updateNowButton.setText(ResourceIdUtil.getString(this, "monkey_update_now"));
        // A null file means the download failed: the bar is hidden and the player may tap again.
        if (apkFile == null) {
            progressBar.setVisibility(View.GONE);
            ToastUtil.getInstance().show(this, ResourceIdUtil.getString(this, "monkey_update_failed"));
            return;
        }
        // The file is passed as a file Uri built from its local path.
        VerificationPlatform.installApk(this, Uri.fromFile(apkFile));
        // A forced update stays open, so the player can only install (again).
        if (!forceUpgrade) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed for a forced update; otherwise the default closes the page, just as
        // the later button does.
        if (forceUpgrade) {
            return;
        }
        super.onBackPressed();
    }
}
