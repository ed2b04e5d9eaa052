/*
 * Stand-in for the Hikvision player SDK's AbsTime, which no registry serves: a date and time of
 * day with no time zone, months counted from 1.
 */
package hik.common.isms.hpsclient;

import java.util.Locale;

public class AbsTime {
    public final int year, month, day, hour, minute, second, millisecond;

    public AbsTime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.millisecond = millisecond;
    }

    /** yyyy-MM-dd HH:mm:ss.SSS, so that two times order as their strings do. */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d.%03d",
                year, month, day, hour, minute, second, millisecond);
    }
}
