/*
 * Builds file names from a timestamp, either now or a given date, formatted as digits only.
 */
package net.zalnemex.bulb.androidstandard.utils.file;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件名相关工具类
 */
public class FileNameUtils {

    /**
     * 根据时间和日期生成文件名
     */
    public static String genFileNameByDateTime() {
        return genFileNameByDateTime(new Date(System.currentTimeMillis()));
    }

    /**
     * 根据时间和日期生成文件名
     */
    public static String genFileNameByDateTime(Date date) {
        // The pattern gives a 17-digit name: year (4), month, day, 24-hour hour, minute and second
        // (2 each), then milliseconds (3). Two calls in the same millisecond return the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINESE).format(date);
    }

}
