package com.mm.logic.utility;

import com.company.NetSDK.CFG_TIME_SECTION;
import com.company.NetSDK.NET_TIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the device's times (NET_TIME, in the phone's time zone), Date, Calendar,
 * seconds and text.
 */
public class TimeUtils {

    public static NET_TIME toNetTime(int year, int month, int day, int hour, int minute, int second) {
        NET_TIME time = new NET_TIME();
        time.dwYear = year;
        time.dwMonth = month;
        time.dwDay = day;
        time.dwHour = hour;
        time.dwMinute = minute;
        time.dwSecond = second;
        return time;
    }

    public static NET_TIME Calendar2NetTime(Calendar calendar) {
        // Calendar months run 0 to 11 and NET_TIME months 1 to 12, hence the + 1.
        return toNetTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    /**
     * The text in the given pattern as a NET_TIME; null when it does not parse.
     */
    public static NET_TIME String2NetTime(String text, String pattern) {
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US
            // keeps parsing the same whatever the phone's language.
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(text);
            return Calendar2NetTime(Date2Calendar(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date NetTimeToData(NET_TIME time) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time's milliseconds, so equal NET_TIMEs give equal Dates.
        calendar.clear();
        // The month goes back to 0 to 11. Out-of-range fields roll over, so day 32 of month 1
        // becomes day 1 of month 2.
        calendar.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond);
        return calendar.getTime();
    }

    /**
     * The start (00:00:00) of the time's day.
     */
    public static Date NetTimeToDataEX(NET_TIME time) {
        return NetTimeToData(toNetTime(time.dwYear, time.dwMonth, time.dwDay, 0, 0, 0));
    }

    /**
     * Seconds since 1970.
     */
    public static long NetTimeToSecode(NET_TIME time) {
        // Exact whole seconds, because NetTimeToData leaves no milliseconds.
        return NetTimeToData(time).getTime() / 1000;
    }

    /**
     * Above 0 when a is later than b, 0 when they are equal, below 0 when a is earlier.
     */
    public static int compareNetTime(NET_TIME a, NET_TIME b) {
        // Long.compare avoids the int overflow a subtraction of seconds could cause.
        return Long.compare(NetTimeToSecode(a), NetTimeToSecode(b));
    }

    public static Calendar Date2Calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date addDate(Date date, int field, int amount) {
        Calendar calendar = Date2Calendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * The section as "HH:mm:ss-HH:mm:ss".
     */
    public static String TimeSetionToString(CFG_TIME_SECTION section) {
        // Each field is padded to two digits; a value above 99 prints in full.
        return String.format(Locale.US, "%02d:%02d:%02d-%02d:%02d:%02d", section.nBeginHour, section.nBeginMin,
                section.nBeginSec, section.nEndHour, section.nEndMin, section.nEndSec);
    }

    /**
     * A time text in the given pattern as "yyyyMMddHHmmss" (a folder name); the text itself when
     * it does not parse.
     */
    public static String getConStringByString(String text, String pattern) {
        try {
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(text);
            // 14 digits from year to second, with no separators.
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return text;
        }
    }
}
