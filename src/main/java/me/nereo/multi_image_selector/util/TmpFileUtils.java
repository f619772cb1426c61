/*
 * Returns a File for a time-stamped .jpg, in the public DCIM directory when external storage is
 * mounted and in the app cache directory otherwise; the file itself is not created on disk.
 */
package me.nereo.multi_image_selector.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TmpFileUtils {
    /**
     * 创建用于保存照片的文件
     */
    public static File createTmpFile(Context context) {
        File fileDir;

        //判断外部存储是否可用,如果可用使用外部存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //get photo default path
            fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // Names only go down to the second, so two calls within the same second return the
            // same path.
            String filename = "multi_image_" + (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA))
                    .format(new Date());
            return new File(fileDir, filename + ".jpg");
        }

        //如果外部存储不可用就用内部存储空间
        fileDir = context.getCacheDir();
        String filename = "multi_image_" + (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA))
                .format(new Date());
        return new File(fileDir, filename + ".jpg");

    }
}
