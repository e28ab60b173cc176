/*
 * Chooses where monkey_user.db lives, opens it through one helper instance and keeps the user
 * table at schema version 2. getDbFilePath runs once, from the constructor, and may copy the file
 * between an app-local directory and a directory under the external storage root. The path it
 * picks fixes where UserDao reads and writes for the life of the process. On Android 9 and lower,
 * getWritableDatabase also resets permissions on the database's directory tree before each open.
 */
package com.mk.game.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;

import com.mk.game.db.DbHelper;
import com.mk.game.lib.core.base.constant.Constants;
import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;

public class UserDbHelper extends DbHelper {

    private volatile static UserDbHelper instance;
    public static String tableName = "user";
    private static final String dbDirName = Constants.SDK_DIR_NAME;
    private UserDbHelper(Context context) {
        super(context, getDbFilePath(context), null, 2);
    }

    /**
     * Uses the same double-checked locking as OrderDbHelper. The path is computed only when the
     * first instance is built, using the first caller's Context.
     */
    public static UserDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (UserDbHelper.class) {
                if (instance == null) {
                    instance = new UserDbHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        boolean columnExists = false;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (name.equals(columnName)) {
                        columnExists = true;
                        break;
                    }
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columnExists;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Build.VERSION_CODES.P is API 28, the same cut-off getDbFilePath uses to choose between
        // its two directory layouts.
        boolean needFixDir = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
        if (needFixDir) {
            // Permissions are applied to the directory holding the database, and everything below
            // it, before the base class opens the file.
            setPermissionsRecursive(new File(this.getDatabaseName()).getParentFile());
        }
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
        builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("username VARCHAR(32) NOT NULL, ");
        builder.append("userId VARCHAR(32),");
        builder.append("token TEXT NOT NULL,");
        builder.append("phone VARCHAR(32),");
        builder.append("time LONG NOT NULL,");
        builder.append("loginType INT NOT NULL,");
        builder.append("sourceId VARCHAR(32) NOT NULL,");
        builder.append("gameId VARCHAR(32) NOT NULL,");
        builder.append("password VARCHAR(32)");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled. The column check lets the upgrade succeed when
        // password already exists, since adding an existing column would fail.
        if (oldVersion == 1 && newVersion == 2) {
            boolean hasPwd = hasColumn(db, tableName, "password");
            if (hasPwd) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN password VARCHAR(32)");
            db.execSQL(builder.toString());
            ContentValues contentValues = new ContentValues();
            contentValues.put("password", "");
            // With no where clause, every existing row gets an empty password instead of NULL.
            db.update(tableName, contentValues, null, null);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private static String getDbFilePath(Context context) {
        String dbPath = "";
        boolean needFixDir = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
        if (needFixDir) {
            LogUtil.warn("28");
            File dbFile = null;
            // Prefers <external cache>/<dbDirName>/<package name>/monkey_user.db. If the external
            // cache is unavailable or the directory cannot be made, dbFile stays null and the
            // internal cache is used.
            if (context.getExternalCacheDir() != null) {
                File dirFile =  new File(context.getExternalCacheDir(), dbDirName + File.separator + context.getPackageName());
                if (dirFile.exists()) {
                    dbFile = new File(dirFile, "monkey_user.db");
                } else if (dirFile.mkdirs()) {
                    dbFile = new File(dirFile, "monkey_user.db");
                }
            }
            // 外部缓存目录不可用时改用内部缓存目录
            if (dbFile == null) {
                File cacheDir = new File(context.getCacheDir(), dbDirName + File.separator + context.getPackageName());
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                dbFile = new File(cacheDir, "monkey_user.db");
            }
            dbPath = dbFile.getAbsolutePath();
            boolean havePermission = Constants.hasStoragePermission(context);
            if (!havePermission) {
                LogUtil.debug("数据库路径：" + dbPath);
            } else {
                //检测SD卡下的数据库文件，是否重新同步数据库
                File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dbDirName);
                File externalDbFile = new File(cacheDir, "monkey_user.db");
                // The first time the root-level directory is missing, it is created, the app-local
                // file (if any) is copied into it, and the root-level file becomes the path. If
                // that directory already exists, an existing app-local file wins and is returned
                // at once.
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();//创建sd卡根目录数据库文件夹
                    //同步系统数据库文件
                    if (dbFile.exists()) {
                        try {
                            VerificationPlatform.writeStreamToFile(new FileInputStream(dbFile), externalDbFile.getAbsolutePath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (dbFile.exists()) {
                        return dbFile.getAbsolutePath();
                    }
                }
                dbPath = externalDbFile.getAbsolutePath();
                LogUtil.debug("数据库路径：" + dbPath);
                File dbFileTemp = new File(dbPath);
                // An existing root-level file that cannot be read has its whole directory deleted,
                // but the same path is still returned.
                if (dbFileTemp.exists()) {
                    File file = new File(dbPath);
                    if (!file.exists() || !file.canRead()) {
                        //数据库文件不可读，删除其所在目录
                        LogUtil.error("删除无权限数据库");
                        VerificationPlatform.deleteRecursively(dbFileTemp.getParentFile());
                    }
                }
            }
        } else {
            LogUtil.warn("30+");
            final File storageDir = new File(context.getExternalFilesDir(null), dbDirName);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            File defaultDbFile = new File(storageDir, "monkey_user.db");
            // An existing app-local file is used as is. Otherwise, if the root-level copy exists,
            // it is copied in first, and the app-local path is returned whether or not the copy
            // succeeded.
            if (defaultDbFile.exists()) {
                dbPath = defaultDbFile.getAbsolutePath();
            } else {
                //检测SD卡下的数据库文件，是否重新同步数据库
                File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dbDirName);
                File externalDbFile = new File(cacheDir, "monkey_user.db");
                if (cacheDir.exists() && cacheDir.isDirectory()) {
                    if (externalDbFile.exists()) {
                        boolean result = false;
                        try {
                            result = VerificationPlatform.writeStreamToFile(new FileInputStream(externalDbFile), defaultDbFile.getAbsolutePath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (result) {
                            LogUtil.error("数据库同步 = "+defaultDbFile.getAbsolutePath());
                        }
                    }
                }
                dbPath = defaultDbFile.getAbsolutePath();
            }
        }
        return dbPath;
    }

    private void setPermissionsRecursive(File file) {
        // Recurses depth first, so files and subdirectories get their mode before the directory
        // that holds them. A null listing just skips the children.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File kid : files) {
                    setPermissionsRecursive(kid);
                }
            }
        }
        if (file.exists()) {
            // Owner and group only: 0770 in octal; other apps get no access.
            int newMode = 0770;
            try {
                // android.os.FileUtils.setPermissions is not in the public SDK, so it is looked up
                // by reflection. uid and gid are passed as -1, and any failure is printed and
                // ignored, leaving the mode as it was.
                Class<?> fileUtilsClass = Class.forName("android.os.FileUtils");
                Method setPermissionsMethod = fileUtilsClass.getDeclaredMethod("setPermissions", String.class, int.class, int.class, int.class);
                setPermissionsMethod.setAccessible(true);
                setPermissionsMethod.invoke(null, file.getAbsolutePath(), newMode, -1, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
