package com.veltanix.android.xtrans.utils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates travel between screens as epoch milliseconds. API dates are "yyyy-MM-dd"; the display
 * formats use the month and weekday names that BaseActivity installs for the chosen language.
 */
public class DateUtils {

    private static DateFormatSymbols sSymbols = new DateFormatSymbols(Locale.getDefault());

    public static Date longToDate(long date) {
        return new Date(date);
    }

    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * Today at midnight.
     */
    public static Date today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * A missing or past date becomes today, so a calendar can always select it.
     */
    public static Date checkDate(Date date) {
        Date today = today();
        if (date == null || date.before(today)) {
            return today;
        }
        return date;
    }

    /**
     * For example "Kamis, 05 Desember 2019".
     */
    public static String getDateFormatCard(Date date) {
        return format("EEEE, dd MMMM yyyy", date);
    }

    /**
     * The API date, e.g. "2019-12-05".
     */
    public static String getStringDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String getStringDate(String pattern, Date date) {
        return format(pattern, date);
    }

    /**
     * A server date "yyyy-MM-dd" for display, e.g. "Kam, 05 Des 2019". Text that does not parse is
     * returned as it is.
     */
    public static String getStringDate(String date) {
        return reformat(date, "yyyy-MM-dd", "EEE, dd MMM yyyy");
    }

    /**
     * Note the order: the value first, then the pattern it is written in. The result is a display
     * date and time, e.g. "05 Des 2019 14:30".
     */
    public static String getStringDate(String date, String pattern) {
        return reformat(date, pattern, "dd MMM yyyy HH:mm");
    }

    public static String[] monthLabels() {
        return Arrays.copyOf(DateFormatSymbols.getInstance(Locale.getDefault()).getMonths(), 12);
    }

    public static String[] monthLabelsShort() {
        return Arrays.copyOf(DateFormatSymbols.getInstance(Locale.getDefault()).getShortMonths(), 12);
    }

    /**
     * In the DateFormatSymbols layout: 8 entries, index 0 empty, 1 Sunday to 7 Saturday.
     */
    public static String[] weekDayLabels() {
        return DateFormatSymbols.getInstance(Locale.getDefault()).getWeekdays();
    }

    public static String[] weekDayLabelsShort() {
        return DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
    }

    public static void setMonthsName(String[] months) {
        sSymbols.setMonths(months);
    }

    public static void setShortMonthsName(String[] months) {
        sSymbols.setShortMonths(months);
    }

    public static void setWeekdaysName(String[] weekdays) {
        sSymbols.setWeekdays(weekdays);
    }

    public static void setShortWeekdaysName(String[] weekdays) {
        sSymbols.setShortWeekdays(weekdays);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, sSymbols).format(date);
    }

    private static String reformat(String date, String inputPattern, String outputPattern) {
        try {
            return format(outputPattern, new SimpleDateFormat(inputPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
