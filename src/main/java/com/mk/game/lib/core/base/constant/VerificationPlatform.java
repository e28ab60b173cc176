/*
 * Collects standalone static helpers: time in seconds, string checks (phone-number shape, digits
 * only, MD5 hex), file work (existence, recursive delete, stream-to-file copy, asset reading), APK
 * installation through the system installer, downloader startup and channel lookup from the APK's
 * Walle channel data. The methods keep no shared state; the only link between them is that
 * readAssetFile closes its reader through closeOrThrow. The nested LoginPlatform annotation marks
 * int parameters that carry a login-platform code.
 */
package com.mk.game.lib.core.base.constant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.mk.game.download.DownloaderManager;
import com.mk.game.download.DownloaderSetup;
import com.mk.game.lib.core.frame.support.v4.content.FileProvider;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.downloader.MKDownloaderConfig;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationPlatform {


    /**
     * Integer division drops the fraction, so 1500 ms past a second still counts as that second;
     * on any exception it logs and returns a fixed fallback constant instead of the clock.
     */
    public static long currentTimeSeconds() {
        try {
            return System.currentTimeMillis() / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("TimeUtil unixTime, " + e.getMessage());
            return 19970701;
        }
    }

    /*
     * 判断文件是否存在
     */
    public static boolean fileExists(String path) {
        // Null and empty paths are rejected up front, and any exception from File is turned into
        // false, so callers only get a boolean.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPhoneNumber(String str) {
        // matches() needs the whole string to fit: a 1 followed by exactly ten digits, 11
        // characters in all; "1234" or any 12-digit string fails, as does text with spaces or
        // dashes.
        Pattern p = Pattern.compile("1\\d{10}");
        return p.matcher(str).matches();
    }

    /**
     * 正则匹配对象str是否全都是数字
     */
    public static boolean isNumeric(String str) {
        // The * quantifier allows zero digits, so an empty string returns true; a sign, decimal
        // point or space makes it false, e.g. "-1" or "1.5".
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static void installApk(Context context, Uri fileUri) {
        // The Uri's path must name an existing file; if it doesn't, an error is logged and no
        // installer is started.
        File file = new File(fileUri.getPath());
        if (!file.exists()) {
            LogUtil.error("apk file not exists");
            return;
        }
        Intent intent = new Intent();
        // From Android 7.0 (API 24) the APK is passed as a content Uri from the FileProvider. The
        // authority must equal packageName + ".fileProvider", and the installer is granted read
        // access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");

        // NEW_TASK is needed because context may be a non-Activity context such as the application
        // context, from which startActivity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        context.startActivity(intent);
    }

    /**
     * Swallows every exception from close, unlike closeOrThrow, which rethrows an IOException
     * wrapped in a RuntimeException.
     */
    public static void closeQuietly(Closeable c) {
        if (null != c) {
            try {
                c.close();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * 初始化下载相关
     */
    public static void initDownloader(Context context) {
        // A config with the builder's defaults is passed to the shared DownloaderManager, and only
        // after that init call is DownloaderSetup.start() invoked.
        MKDownloaderConfig config = new MKDownloaderConfig.Builder().build();
        DownloaderManager.getInstance().init(context, config);
        DownloaderSetup.start();
    }

    /*************
     * 通用功能段
     *******************/

    public static void closeOrThrow(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            }
        }
    }

    public static StringBuilder readAssetFile(Context context, String asset) {
        StringBuilder result = new StringBuilder("");
        BufferedReader reader = null;
        InputStreamReader assetsStream;
        try {
            // No charset is passed, so the bytes are decoded with the platform default charset.
            assetsStream = new InputStreamReader(context.getAssets().open(asset));
            reader = new BufferedReader(assetsStream);
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with CRLF, added only once the buffer holds text, so lines "a"
                // and "b" give "a\r\nb" with no trailing separator; leading empty lines add
                // nothing because the buffer is still empty.
                if (!result.toString().equals("")) {
                    result.append("\r\n");
                }
                result.append(line);
            }
        } catch (IOException e) {
            // 读取失败时返回已读取的内容
        } finally {
            // closeOrThrow accepts the null reader left when opening the asset fails; an
            // IOException while closing becomes a RuntimeException.
            closeOrThrow(reader);
        }
        return result;
    }

    /**
     * 计算md5摘要（十六进制字符串）
     */
    public static String getMD5(String stringStr) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(stringStr.getBytes("UTF-8"));
            StringBuilder buf = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 becomes 255
                // ("ff") rather than a negative int that would print as "ffffffff".
                int i = b & 0xff;
                // Values below 16 print as one hex digit and get a leading zero, e.g. 10 becomes
                // "0a", keeping two characters per byte and 32 for the whole digest.
                if (Integer.toHexString(i).length() == 1) {
                    buf.append("0").append(Integer.toHexString(i));
                } else {
                    buf.append(Integer.toHexString(i));
                }
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Either checked exception yields an empty string rather than null.
            return "";
        }
    }

    public static String getChannelId(Context context) {
        Map<String, String> extraInfo = null;

        // Walle reads channel data stored in the APK signing block; the "chId" entry of its
        // extra-info map is returned, and null results when there is no channel info, no extra
        // info, or no such key.
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(context);
        if (channelInfo != null) {
            extraInfo = channelInfo.getExtraInfo();
        }
        String channelId = null;
        if (extraInfo != null) {
            channelId = extraInfo.get("chId");
        }
        return channelId;
    }

    /**
     * 递归删除目录或文件
     */
    public static void deleteRecursively(File file) {
        try {
            // Children go first because File.delete() fails on a non-empty directory; a null
            // listFiles() result skips straight to deleting the entry itself, and any exception
            // ends the walk silently.
            if (file.exists() && file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
            }
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * 将输入流写入到文件
     */
    public static boolean writeStreamToFile(InputStream is, String path) {
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            File parentFile = file.getParentFile();
            // Missing parent directories are created first; if mkdirs fails the method logs and
            // returns false without opening the output stream.
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    LogUtil.error("创建文件夹失败：" + parentFile.getAbsolutePath());
                    return false;
                }
            }
            fos = new FileOutputStream(file);
            // Copies in 1024-byte chunks, writing only len bytes each time so the last partial
            // chunk is not padded with stale buffer data.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            is.close();
            fos.flush();
            fos.close();
            // True only after every byte is written and flushed; an IOException falls through to
            // return false, and the finally block closes the input stream on every exit.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 登录平台
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginPlatform {
    }

}
