/*
 * Thin model that hands an APK download straight to the shared DownloaderManager instance.
 * Progress, completion and failure reach the caller only through the listener it passes in.
 */
package com.mk.game.sdk.business.upgrade.model;

import com.mk.game.download.DownloaderManager;
import com.mk.game.model.BaseModel;

import java.io.File;

/**
 * 版本更新的Model：下载安装包（下载器已由初始化时的 VerificationPlatform.initDownloader 启动）
 */
public class MKUpdateModel extends BaseModel {

    public void downloadApk(String url, File file, DownloaderManager.DownloadListener listener) {
        DownloaderManager.getInstance().download(url, file, listener);
    }
}
