/*
 * Formats times as date text, with a path variant that uses a file's last-modified time.
 */
package me.nereo.multi_image_selector.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Date only, formatted in the device's default time zone, so the same instant can give a
     * different day on devices in other zones.
     */
    public static String formatPhotoDate(long time) {
        return timeFormat(time, "yyyy-MM-dd");
    }

    /**
     * lastModified is in milliseconds since the epoch, the unit formatPhotoDate(long) expects.
     */
    public static String formatPhotoDate(String path) {
        File file = new File(path);
        if (file.exists()) {
            long time = file.lastModified();
            return formatPhotoDate(time);
        }

        // A missing file gets the epoch date as text.
        return "1970-01-01";
    }

    public static String timeFormat(long time, String format) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        // The pattern comes from the caller; Locale.CHINA only fixes locale-dependent parts such
        // as month and day names.
        return sdf.format(new Date(time));
    }

}
