/*
 * Resolves storage directory paths as strings. The external-storage methods return null unless the
 * storage state is mounted. getFilePath prefers an app-named folder on external storage and falls
 * back to the app's internal files directory. Only paths are built; no directory is created here.
 */
package net.zalnemex.bulb.androidstandard.utils.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import net.zalnemex.bulb.androidstandard.utils.AppInfo;

import org.apache.commons.lang.StringUtils;

/**
 * android 存储目录
 */
public class StoragePaths {

    /**
     * 获取 SDCard 的根目录
     */
    public static String getSDRootPath() {

        // 判断 SDCard 是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Stays null when external storage is not mounted, so callers must handle null.
        String sdCardPath = null;
        if (sdCardExist) {
            sdCardPath = Environment.getExternalStorageDirectory().toString();
        }
        return sdCardPath;
    }

    /**
     * SDCard 的 ` app `目录
     */
    public static String getSDAppDirPath(Context context) {
        String appPath = null;
        // 判断 SDCard 是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File dir = Environment.getExternalStorageDirectory();
            String appName = AppInfo.getInstance(context).getAppName();
            // The folder is named after the app name from AppInfo and sits directly under the
            // external storage root.
            appPath = new File(dir, appName).toString();
        }
        return appPath;
    }

    /**
     * 获取 android 应用内部的 `files ` 目录
     */
    public static String getAppDirPath(Context context) {
        File dir = context.getFilesDir();
        return dir.getAbsolutePath();
    }


    /**
     * Returns the external app folder when storage is mounted. Otherwise the external path is
     * null, isEmpty catches that, and the internal files path is used, so the result is never null
     * from the first branch alone.
     */
    public static String getFilePath(Context context) {

        String path = StoragePaths.getSDAppDirPath(context);
        if (StringUtils.isEmpty(path)) {
            path = StoragePaths.getAppDirPath(context);
        }
        return path;
    }
}
