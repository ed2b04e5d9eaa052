package com.gartavan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import hik.common.isms.hpsclient.AbsTime;

/**
 * Converts the playback times that JS sends, ISO-8601 with milliseconds and a zone offset
 * (2019-11-05T10:20:30.000+08:00), into the Calendar and AbsTime that the player takes.
 */
public class CalendarUtil {

    /**
     * A Calendar in the default time zone for the instant the string names.
     */
    public static Calendar yyyy_MM_dd_T_HH_mm_SSSZToCalendar(String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).parse(time));
            return calendar;
        } catch (ParseException e) {
            throw new IllegalArgumentException("时间格式错误: " + time, e);
        }
    }

    /**
     * The calendar's date and time in its own time zone; AbsTime counts months from 1.
     */
    public static AbsTime calendarToABS(Calendar calendar) {
        return new AbsTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND));
    }

    public static AbsTime yyyy_MM_dd_T_HH_mm_SSSZToABSTime(String time) {
        return calendarToABS(yyyy_MM_dd_T_HH_mm_SSSZToCalendar(time));
    }
}
