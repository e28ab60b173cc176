/*
 * A content provider that maps files under the app's directories to content URIs and back.
 * getUriForFile resolves the file's canonical path, picks the longest root that contains it, and
 * encodes the root's name and the relative path. getFileForUri reverses this: the first path
 * segment selects the root, the remaining segments are joined, and the result is canonicalized and
 * rejected if it falls outside that root. The roots are rebuilt from the Context on every call.
 * query, getType, openFile and delete all work through getFileForUri, while insert and update
 * always throw.
 */
package com.mk.game.lib.core.frame.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把应用目录下的文件映射为 content://&lt;authority&gt;/&lt;根名&gt;/&lt;相对路径&gt; 并提供读取。
 * 根目录固定为：files、cache、external_files、external_cache、external（外部存储根目录）。
 * 清单中声明为 authority "&lt;包名&gt;.fileProvider"，不导出，通过 grantUriPermissions 授权给安装器等。
 */
public class FileProvider extends ContentProvider {
    /**
     * The default projection, used when a query passes null.
     */
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            // The canonical path resolves ".." and symbolic links, so the prefix test against
            // canonical roots compares like with like.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        // 取包含该文件的最长根目录
        Map.Entry<String, File> best = null;
        // Roots can nest; for example, the external files directory may lie inside the external
        // storage root. When both match, the root with the longer path wins.
        for (Map.Entry<String, File> root : getRoots(context).entrySet()) {
            String rootPath = root.getValue().getPath();
            if (isUnder(path, rootPath)
                    && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rootPath = best.getValue().getPath();
        // Removes the root and its separator. For example, root "/data/x/files" and path
        // "/data/x/files/a/b.apk" give "a/b.apk". A root that already ends in "/" has only its own
        // length removed.
        String relative = path.substring(rootPath.endsWith("/") ? rootPath.length() : rootPath.length() + 1);
        // The root name is fully encoded, while the relative path keeps "/" unencoded, so its
        // directories stay separate URI segments.
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
    }

    private static boolean isUnder(String path, String rootPath) {
        // Appending "/" before the prefix test stops "/data/files2/a" from counting as inside the
        // root "/data/files".
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }

    /**
     * Directories that the Context returns as null are skipped, so their root names cannot be
     * resolved until they become available.
     */
    private static Map<String, File> getRoots(Context context) {
        Map<String, File> roots = new LinkedHashMap<>();
        putRoot(roots, "files", context.getFilesDir());
        putRoot(roots, "cache", context.getCacheDir());
        putRoot(roots, "external_files", context.getExternalFilesDir(null));
        putRoot(roots, "external_cache", context.getExternalCacheDir());
        putRoot(roots, "external", Environment.getExternalStorageDirectory());
        return roots;
    }

    private static void putRoot(Map<String, File> roots, String name, File dir) {
        if (dir == null) {
            return;
        }
        try {
            // Roots are stored in canonical form so they compare correctly with canonical file
            // paths.
            roots.put(name, dir.getCanonicalFile());
        } catch (IOException e) {
            // 无法解析的目录不作为根目录
        }
    }

    private File getFileForUri(Uri uri) {
        // getPathSegments returns decoded segments, which undoes the encoding done in
        // getUriForFile.
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File root = getRoots(getContext()).get(segments.get(0));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        // A URI with only a root segment joins to an empty string, so the file is the root
        // directory itself.
        File file = new File(root, TextUtils.join("/", segments.subList(1, segments.size())));
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        // A path such as "files/../../other" canonicalizes to somewhere outside the root, and is
        // refused here with a SecurityException.
        if (!isUnder(file.getPath(), root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        // Returns true without any setup, because every lookup is rebuilt per call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        if (projection == null) {
            projection = COLUMNS;
        }
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        // Columns other than the display name and the size are dropped, and i counts the ones
        // kept. For example, the projection {SIZE, "foo"} gives a cursor with only the size
        // column.
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[i] = OpenableColumns.SIZE;
                values[i++] = file.length();
            }
        }
        String[] resultCols = new String[i];
        Object[] resultValues = new Object[i];
        System.arraycopy(cols, 0, resultCols, 0, i);
        System.arraycopy(values, 0, resultValues, 0, i);
        // The cursor always holds exactly one row, describing the file.
        MatrixCursor cursor = new MatrixCursor(resultCols, 1);
        cursor.addRow(resultValues);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        File file = getFileForUri(uri);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            // The extension is lowercased before lookup, so "a.APK" is looked up as "apk". A name
            // with no dot, or an unknown extension, falls through to "application/octet-stream".
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 if the file was deleted and 0 otherwise. Errors from resolving the URI are
        // thrown, not counted.
        return getFileForUri(uri).delete() ? 1 : 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode converts a mode string such as "r" or "rw" into flags. Lookup exceptions from
        // getFileForUri propagate to the caller.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }
}
