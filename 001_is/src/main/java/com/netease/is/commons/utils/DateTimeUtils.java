package com.netease.is.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 *
 */
public class DateTimeUtils {

    /**
     * 当前时间, 单位: 毫秒
     * @return
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 耗时单位: 毫秒
     * @param start
     * @return 耗时（毫秒）
     */
    public static long elapse(long start) {
        // The result is based on wall-clock time, so it can be negative if the system clock is
        // moved back.
        return now() - start;
    }

    /**
     * 将毫秒数格式化为特定的格式的日期字符串
     * @param time
     * @param format
     * @return
     */
    public static String formatDate(long time,String format) {
        // Zero and negative times, including the epoch itself, give "N/A" instead of a date.
        if (time <= 0) {
            return "N/A";
        }
        // SimpleDateFormat is not thread-safe, so a new instance is created per call. It formats
        // in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }

    /**
     * 将毫秒数格式化为"yyyy-MM-dd HH:mm:ss"格式的日期字符串
     * @param time
     * @return "yyyy-MM-dd HH:mm:ss"格式的日期字符串
     */
    public static String format(long time) {
        if(time <=0){
            return "N/A";
        }
        return formatDate(time, "yyyy-MM-dd HH:mm:ss");
    }
}
