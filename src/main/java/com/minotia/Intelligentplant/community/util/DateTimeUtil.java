package com.minotia.Intelligentplant.community.util;

import com.minotia.Intelligentplant.domain.Aes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the app's missing date and time helpers. Timestamps are epoch seconds kept as
 * strings; plant dates read "MM/dd/yyyy"; clock times read "HH:mm". The plant timers carry times
 * as minute counts in little-endian hex (e.g. "6801" is 0x0168 = 360 minutes = "06:00").
 */
public class DateTimeUtil {

    private static final String DATE_PATTERN = "MM/dd/yyyy";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String toSeconds(Date date) {
        return String.valueOf(date.getTime() / 1000);
    }

    public static String getCurrentDateTime() {
        return format(DATE_TIME_PATTERN, new Date());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to epoch seconds.
     */
    public static String dateTimeToTimestamp(String dateTime) throws ParseException {
        return toSeconds(new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(dateTime));
    }

    /**
     * "MM/dd/yyyy" to the epoch seconds of that day's start.
     */
    public static String dateToTimestamp(String date) throws ParseException {
        return toSeconds(new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date));
    }

    /**
     * Epoch seconds to "MM/dd/yyyy".
     */
    public static String formatDate(String seconds) {
        return format(DATE_PATTERN, new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * Epoch seconds to "MM/dd/yyyy HH:mm", date first.
     */
    public static String formatDateTime(String seconds) {
        return format(DATE_PATTERN + " HH:mm", new Date(Long.parseLong(seconds) * 1000));
    }

    public static String getCurrentDate() {
        return format(DATE_PATTERN, new Date());
    }

    public static String getDateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(DATE_PATTERN, calendar.getTime());
    }

    public static String currentTimeLabel() {
        return format("HH:mm:ss", new Date());
    }

    /**
     * Whole days from start to end, both in the given pattern; negative when end comes first,
     * and 0 when either does not parse.
     */
    public static long daysBetween(String start, String end, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        // Read as UTC so a daylight-saving change in between does not shorten a day.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long millis = dateFormat.parse(end).getTime() - dateFormat.parse(start).getTime();
            return millis / (24L * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reverses the byte order of a hex string: "6801" gives "0168".
     */
    public static String reverseHexBytes(String hex) {
        return Aes.tz16(hex);
    }

    /**
     * Big-endian hex to its decimal text: "0168" gives "360".
     */
    public static String hexToDecimal(String hex) {
        return String.valueOf(Long.parseLong(hex, 16));
    }

    /**
     * A little-endian hex count of seconds (the timers' 8-digit interval field): "80510100" gives
     * 86400.
     */
    public static int hexToSeconds(String hex) {
        return Integer.parseInt(reverseHexBytes(hex), 16);
    }

    /**
     * A little-endian hex count of minutes as "HH:mm": "6801" gives "06:00".
     */
    public static String minutesToClockText(String hex) {
        return clockText(Integer.parseInt(reverseHexBytes(hex), 16));
    }

    private static String clockText(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static int clockMinutes(String clock) {
        String[] parts = clock.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /**
     * The sum of two "HH:mm" values on a 24-hour clock: "18:00" plus "12:00" gives "06:00".
     */
    public static String addClockTimes(String first, String second) {
        return clockText((clockMinutes(first) + clockMinutes(second)) % (24 * 60));
    }

    /**
     * How long from one "HH:mm" to the next, across midnight if needed: "19:00" to "11:00"
     * gives "16:00".
     */
    public static String clockTimeDifference(String from, String to) {
        return clockText((clockMinutes(to) - clockMinutes(from) + 24 * 60) % (24 * 60));
    }

    /**
     * "HH:mm" to its whole minutes as text: "01:30" gives "90".
     */
    public static String durationToMinutes(String clock) {
        return String.valueOf(clockMinutes(clock));
    }

    /**
     * The minutes of "HH:mm": "00:05" gives "05".
     */
    public static String getMinutePart(String clock) {
        return clock.split(":")[1];
    }
}
