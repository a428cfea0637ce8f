package com.brasazo.appstoenjoy.newappenterprise.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the API sends them (UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") and as the screens show them.
 */
public class TimeUtils {

    private static final String API_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Whether the second date comes after the first, i.e. the first date has already passed at
     * the second. Each date is given either as an API string or as a Date (the other one null).
     * Callers pass a task's expire date first and its completion date or the current time second,
     * so true marks a task completed late, or still open past its expire date. A string that can't
     * be read counts as false.
     */
    public static boolean checkIfFirstDateAfterSecond(String firstApiDate, Date firstDate, String secondApiDate, Date secondDate) {
        try {
            Date first = firstApiDate != null ? parseApiDate(firstApiDate) : firstDate;
            Date second = secondApiDate != null ? parseApiDate(secondApiDate) : secondDate;
            return second.after(first);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** An API date as the day of a task, in the device's time zone, e.g. "05/03/2020". */
    public static String formatDateFromApiTaskStyle(String apiDate) {
        return formatApiDate(apiDate, "dd/MM/yyyy");
    }

    /** An API date as the time of a post, in the device's time zone, e.g. "5 March 2020 - 14:30". */
    public static String formatDateFromApiPostDateStyle(String apiDate) {
        return formatApiDate(apiDate, "d MMMM yyyy - HH:mm");
    }

    private static String formatApiDate(String apiDate, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            format.setTimeZone(TimeZone.getDefault());
            return format.format(parseApiDate(apiDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Date parseApiDate(String apiDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(API_FORMAT, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(apiDate);
    }
}
