/*
 * Formats the current time, and parses or formats given dates, in a fixed set of patterns using
 * the JVM default time zone and locale. Each pattern has its own SimpleDateFormat per thread, held
 * in a ThreadLocal and created lazily by a private getter, so the public static methods never hand
 * one formatter instance to two threads. The month-list method and the two methods that step back
 * one day use Calendar arithmetic before formatting, and those two day-step methods build a new
 * formatter on each call.
 */
package com.prirotor.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DelFormatHelper {

    private static final String sdf17_string = "yyyyMMddHHmmssSSS";

    /**
     * SimpleDateFormat keeps mutable state while parsing and formatting, so one instance per
     * thread is stored here instead of a shared static formatter; the other ThreadLocal fields
     * follow the same rule.
     */
    private static final ThreadLocal<SimpleDateFormat> threadLocalSdf17 =
            new ThreadLocal<SimpleDateFormat>();

    private static final String sdf14_string = "yyyyMMddHHmmss";

    private static final ThreadLocal<SimpleDateFormat> threadLocalSdf14 =
            new ThreadLocal<SimpleDateFormat>();

    private static final String sdf_string = "yyyy-MM-dd HH:mm:ss";

    private static final ThreadLocal<SimpleDateFormat> threadLocalSdf =
            new ThreadLocal<SimpleDateFormat>();

    private static final String sdfYearMonth_string = "yyyyMM";

    private static final ThreadLocal<SimpleDateFormat> threadLocalSdfYearMonth =
            new ThreadLocal<SimpleDateFormat>();

    private static final String sdfYearMonthDay_string = "yyyyMMdd";

    private static final ThreadLocal<SimpleDateFormat> threadLocalSdfYearMonthDay =
            new ThreadLocal<SimpleDateFormat>();

    private static final String sdfYearMonthDay2_string = "yyyy-MM-dd";

    private static final ThreadLocal<SimpleDateFormat> threadLocalSdfYearMonthDay2 =
            new ThreadLocal<SimpleDateFormat>();

    private static final String sdfymdhm_string = "yyyy-MM-dd HH:mm";
    private static final ThreadLocal<SimpleDateFormat> threadLocalSdfymdhm =
            new ThreadLocal<SimpleDateFormat>();

    /**
     * Returns this thread's formatter, creating and storing it on first use so later calls on the
     * same thread reuse it; the other private getters repeat this pattern for their own pattern
     * strings.
     */
    private static SimpleDateFormat getSdf17() {
        SimpleDateFormat sdf17 = threadLocalSdf17.get();
        if (sdf17 == null) {
            sdf17 = new SimpleDateFormat(sdf17_string);
            threadLocalSdf17.set(sdf17);
        }
        return sdf17;
    }

    private static SimpleDateFormat getSdf14() {
        SimpleDateFormat sdf14 = threadLocalSdf14.get();
        if (sdf14 == null) {
            sdf14 = new SimpleDateFormat(sdf14_string);
            threadLocalSdf14.set(sdf14);
        }
        return sdf14;
    }

    private static SimpleDateFormat getSdf() {
        SimpleDateFormat sdf = threadLocalSdf.get();
        if (sdf == null) {
            sdf = new SimpleDateFormat(sdf_string);
            threadLocalSdf.set(sdf);
        }
        return sdf;
    }

    private static SimpleDateFormat getSdfYearMonth() {
        SimpleDateFormat sdfYearMonth = threadLocalSdfYearMonth.get();
        if (sdfYearMonth == null) {
            sdfYearMonth = new SimpleDateFormat(sdfYearMonth_string);
            threadLocalSdfYearMonth.set(sdfYearMonth);
        }
        return sdfYearMonth;
    }

    private static SimpleDateFormat getSdfYearMonthDay() {
        SimpleDateFormat sdfYearMonthDay = threadLocalSdfYearMonthDay.get();
        if (sdfYearMonthDay == null) {
            sdfYearMonthDay = new SimpleDateFormat(sdfYearMonthDay_string);
            threadLocalSdfYearMonthDay.set(sdfYearMonthDay);
        }
        return sdfYearMonthDay;
    }

    /**
     * Current time as 14 digits, yyyyMMddHHmmss, with no separators and no milliseconds.
     */
    public static String getDateStringFor14Nums() {
        return getSdf14().format(new Date(System.currentTimeMillis()));
    }

    public static String getNowTimeForString() {
        return getSdf().format(new Date(System.currentTimeMillis()));
    }

    /**
     * Reformats dashed 'yyyy-MM-dd HH:mm:ss' text into the 14-digit form by parsing and then
     * formatting; text whose start does not match the dashed pattern throws ParseException.
     */
    public static String getNowTimeForString(String dateStr) throws ParseException {
        return getSdf14().format(getSdf().parse(dateStr));
    }

    public static Date fromSdfToDate(String dateStr) throws ParseException {
        return getSdf().parse(dateStr);
    }

    /**
     * Reads 17-digit text that includes milliseconds; fromDateToSdf17 produces the same form.
     */
    public static Date fromSdf17ToDate(String dateStr) throws ParseException {
        return getSdf17().parse(dateStr);
    }

    public static Date fromSdf14ToDate(String dateStr) throws ParseException {
        return getSdf14().parse(dateStr);
    }

    public static String fromDateToSdf17(Date date) {
        return getSdf17().format(date);
    }

    /**
     * Parses the yyyyMM text into an int: a six-digit value whose last two digits are the month,
     * 01 to 12.
     */
    public static Integer getNowYearAndMonth() {
        return Integer.parseInt(getSdfYearMonth().format(new Date(System.currentTimeMillis())));
    }

    public static String getNowYearAndMonthDayString() {
        return getSdfYearMonthDay().format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前时间以前的半年的数组
     */
    public static Integer[] getOldSexMonthBefNow() {
        // Slot 0 holds the month before the current one and slot 5 the sixth month back, as yyyyMM
        // integers; the current month is not included.
        Integer[] months = new Integer[6];
        SimpleDateFormat format = getSdfYearMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        // The calendar moves back one month before each read, and Calendar carries the year across
        // January: in month 2 the entries are months 1, 12, 11, 10, 9 and 8, the last five in the
        // previous year.
        for (int i = 1; i < 7; i++) {
            calendar.add(Calendar.MONTH, -1);
            Date month = calendar.getTime();
            months[i - 1] = Integer.parseInt(format.format(month));
        }
        return months;
    }

    /**
     * 获取昨天的20160630
     */
    public static String getYesterdayYearMonthDay() {
        // Calendar.add on DATE crosses month and year ends, so on the first day of a month this
        // yields the last day of the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        // Builds a new formatter on each call instead of using the thread-local cache.
        SimpleDateFormat sdf = new SimpleDateFormat(sdfYearMonthDay_string);
        return sdf.format(date);
    }

    /**
     * 获取前一天时间格式的20160630235959
     */
    public static String getForworday() {
        // Uses the same one-day step back as the method above, but the result keeps the current
        // time of day in 14-digit yyyyMMddHHmmss form.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(sdf14_string);
        return sdf.format(date);
    }

    private static SimpleDateFormat getSdfYmdhm() {
        SimpleDateFormat sdfYmdhm = threadLocalSdfymdhm.get();
        if (sdfYmdhm == null) {
            sdfYmdhm = new SimpleDateFormat(sdfymdhm_string);
            threadLocalSdfymdhm.set(sdfYmdhm);
        }
        return sdfYmdhm;
    }

    /**
     * Current time to the minute, with a dashed date and a colon-separated time.
     */
    public static String getNowYearMothDayHourMin() {
        return getSdfYmdhm().format(new Date(System.currentTimeMillis()));
    }

    /**
     * Gives the same yyyyMM value as getNowYearAndMonth, but as text.
     */
    public static String getNowYearAndMonthString() {
        return getSdfYearMonth().format(new Date(System.currentTimeMillis()));
    }

    /**
     * Per-thread 'yyyy-MM-dd' formatter, created on first use like the other getters.
     */
    private static SimpleDateFormat getSdfYearMonthDay2() {
        SimpleDateFormat sdfYearMonthDay = threadLocalSdfYearMonthDay2.get();
        if (sdfYearMonthDay == null) {
            sdfYearMonthDay = new SimpleDateFormat(sdfYearMonthDay2_string);
            threadLocalSdfYearMonthDay2.set(sdfYearMonthDay);
        }
        return sdfYearMonthDay;
    }

    /**
     * Formatting to yyyyMMdd and parsing back drops the time fields, giving the start of today in
     * the default time zone.
     */
    public static Date getNowYearAndMonthDay() throws ParseException {
        String dateStr = getSdfYearMonthDay().format(new Date(System.currentTimeMillis()));
        return getSdfYearMonthDay().parse(dateStr);
    }

    /**
     * Parses yyyyMMdd text to the start of that day, using the same per-thread formatter as the
     * no-argument overload.
     */
    public static Date getNowYearAndMonthDay(String dateStr) throws ParseException {
        return getSdfYearMonthDay().parse(dateStr);
    }

    /**
     * Wraps epoch milliseconds: zero gives the epoch instant, and negative values give instants
     * before it.
     */
    public static Date longToDate(long currentTime) {
        return new Date(currentTime);
    }

    /**
     * Formats with 'yyyy-MM-dd HH:mm:ss', the same pattern fromSdfToDate parses.
     */
    public static String fromDateToSdf(Date date) {
        return getSdf().format(date);
    }

}
