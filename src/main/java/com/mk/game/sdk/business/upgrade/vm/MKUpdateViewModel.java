/*
 * Turns download callbacks into two observable values for the update page: progress in whole
 * percent, and the resulting file, or null on failure. download resets progress to 0 before it
 * starts. A successful download sets progress to 100 before it publishes the file, so observers
 * see the bar full before they act on the file.
 */
package com.mk.game.sdk.business.upgrade.vm;

import android.content.Context;

import com.mk.game.download.DownloaderManager;
import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.mvvm.observer.ObservableData;
import com.mk.game.sdk.business.upgrade.model.MKUpdateModel;
import com.mk.game.viewmodel.BaseViewModel;

import java.io.File;

/**
 * 版本更新页面的VM：下载进度（百分比）与下载结果（安装包文件，失败时为 null）
 */
public class MKUpdateViewModel extends BaseViewModel<MKUpdateModel> {

    public ObservableData<Integer> downloadProgress = new ObservableData<>();
    public ObservableData<File> downloadResult = new ObservableData<>();

    /**
     * The package goes to the app's external files folder (a FileProvider root), named after the
     * URL's MD5, so a later download of the same URL replaces it.
     */
    public void download(Context context, String url) {
        File dir = context.getExternalFilesDir(null);
        // The same URL always produces the same name, so a repeated download writes to the same
        // file.
        File file = new File(dir, "monkey_" + VerificationPlatform.getMD5(url) + ".apk");
        downloadProgress.setValue(0);
        model.downloadApk(url, file, new DownloaderManager.DownloadListener() {
            @Override
            public void onProgress(long current, long total) {
                // Skipped when the total size is unknown (0 or less), which also avoids dividing
                // by zero. For example, 3,500,000 of 7,000,000 bytes gives 50.
                if (total > 0) {
                    // Multiplying before dividing keeps the result in long arithmetic; dividing
                    // first would yield 0 until the download finished.
                    downloadProgress.setValue((int) (current * 100 / total));
                }
            }

            @Override
            public void onComplete(File file) {
                downloadProgress.setValue(100);
                downloadResult.setValue(file);
            }

            @Override
            public void onFailed(Exception e) {
                // Progress is left at its last value when the download fails.
                downloadResult.setValue(null);
            }
        });
    }
}
