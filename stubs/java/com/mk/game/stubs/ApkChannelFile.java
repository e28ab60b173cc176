// Stand-in helper for the channel-reader SDKs (Walle, VasDolly, HumeSDK, Kuaishou TurboHelper):
// reads a channel written into the installed APK in a plain form, a META-INF/ entry or the zip comment.
package com.mk.game.stubs;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkChannelFile {

    private ApkChannelFile() {
    }

    /** Text of the APK entry {@code name} (trimmed), or null when the APK or the entry is missing or empty. */
    public static String readEntry(Context context, String name) {
        ZipFile zip = open(context);
        if (zip == null) {
            return null;
        }
        try {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return null;
            }
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return emptyToNull(out.toString("UTF-8").trim());
        } catch (IOException e) {
            return null;
        } finally {
            close(zip);
        }
    }

    /** The APK's zip comment (trimmed), or null when the APK or the comment is missing or empty. */
    public static String readComment(Context context) {
        ZipFile zip = open(context);
        if (zip == null) {
            return null;
        }
        try {
            String comment = zip.getComment();
            return comment == null ? null : emptyToNull(comment.trim());
        } finally {
            close(zip);
        }
    }

    private static ZipFile open(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return null;
        }
        String path = context.getApplicationInfo().sourceDir;
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return new ZipFile(path);
        } catch (IOException e) {
            return null;
        }
    }

    private static String emptyToNull(String s) {
        return s.isEmpty() ? null : s;
    }

    private static void close(ZipFile zip) {
        try {
            zip.close();
        } catch (IOException ignored) {
        }
    }
}
