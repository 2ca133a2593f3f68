/*
 * Formats the current moment with a pattern given by the caller. It always uses the fixed GMT+8
 * zone and English names, whatever the device's own time zone or locale.
 */
package com.sellelia.word.friends.statistics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtil {


    /**
     * 获取当前的系统时间
     */
    public static String formatDate(String format) {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(calendar.getTime());
    }
}
