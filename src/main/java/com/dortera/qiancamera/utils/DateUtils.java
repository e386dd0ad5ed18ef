package com.dortera.qiancamera.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** For dates shown to the user. */
    public static final String pattern = "yyyy-MM-dd HH:mm";

    /** A time stamp down to the millisecond, as used in file names. */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(date);
    }

    /** Milliseconds since the epoch, in the given pattern. */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
