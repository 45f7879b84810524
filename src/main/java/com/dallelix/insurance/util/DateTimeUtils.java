/*
 * Formats and parses dates through SimpleDateFormat, either with three per-thread shared formats
 * or with formats built from a caller's pattern. It also builds zero-padded date strings and
 * computes week boundaries from Calendar. Parsing either returns null on failure or throws
 * ParseException, depending on the method.
 */
package com.dallelix.insurance.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Class for dealing with date
 */
@SuppressLint("SimpleDateFormat")
public final class DateTimeUtils {
    /**
     * Each thread gets its own instance, because one SimpleDateFormat must not be shared across
     * threads.
     */
    public static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };

    public static String formatDateTime(long millis) {
        return formatDateTime(new Date(millis));
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    public static String formatDateTime(Date date) {
        return formatWithFormat(date, DATE_TIME_FORMAT.get());
    }

    public static String formatDate(Date date) {
        return formatWithFormat(date, DATE_FORMAT.get());
    }


    public static String formatWithPattern(Date date, String pattern) {
        return formatWithFormat(date, new SimpleDateFormat(pattern));
    }

    /**
     * A null formatter falls back to the date-time format, and a null date gives "".
     */
    public static String formatWithFormat(Date date, SimpleDateFormat formatter) {
        if (formatter == null)
            formatter = DATE_TIME_FORMAT.get();
        return date == null ? "" : formatter.format(date);
    }

    /**
     * Parses with the date-only yyyy-MM-dd format.
     */
    public static Date parseDateTime(String value) {
        return parseWithFormat(value, DATE_FORMAT.get());
    }

    public static Date parseWithPattern(String value, String pattern) {
        return parseWithFormat(value, new SimpleDateFormat(pattern));
    }

    /**
     * On a parse failure it prints the stack trace and returns null.
     */
    private static Date parseWithFormat(String value, SimpleDateFormat format) {
        if (format == null)
            format = DATE_TIME_FORMAT.get();
        try {
            return format.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatMillis(String pattern, Long millis) {
        SimpleDateFormat simpleDateFormat;

        if(millis == null)
            return "";

        simpleDateFormat = new SimpleDateFormat(pattern);

        Date date = new Date(millis);
        return simpleDateFormat.format(date);
    }

    /**
     * Parse errors propagate as ParseException to the caller.
     */
    public static long parseToMillis(String dateStr, String pattern) throws ParseException {
        Date date = parseDateStrict(dateStr, pattern);
        if(date == null) {
            return 0;
        }
        return toMillis(date);
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    public static Date parseDateStrict(String dateStr, String pattern) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.parse(dateStr);
    }

    /**
     * Pads month and day to two digits, so year Y, month 3, day 7 gives "Y-03-07". Month is taken
     * as given, with no 0-based shift.
     */
    public static String formatDateParts(int year, int month, int dayOfMonth) {
        String m, d;
        m = month < 10? "0" + month : "" + month;
        d = dayOfMonth < 10? "0" + dayOfMonth : "" + dayOfMonth;
        return year + "-" + m + "-" + d;
    }


    /**
     * Has no separator: month 3 gives "Y03" and month 11 gives "Y11".
     */
    public static String formatYearMonth(int year, int month) {
        return month < 10? year + "0" + month :  year + "" + month;
    }

    public static String getWeekdayName(Date date) {
        SimpleDateFormat engSdf = new SimpleDateFormat("EEEE");
        return engSdf.format(date);
    }

    public static List<Long> getWeekDays(long millis) {
        List<Long> datetime = new ArrayList<>();
        Calendar cale = Calendar.getInstance();

        cale.setTimeInMillis(millis);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 makes Monday 0; a
        // Wednesday (4) steps back 2 days to Monday. A Sunday gives -1, so the list starts on the
        // following day, and the time of day is kept.
        int dayOfWeek = cale.get(Calendar.DAY_OF_WEEK) - 2;
        long thisSundayMillis = millis - dayOfWeek * 24 * 3600 * 1000;
        for (int i = 0; i < 7; i++) {
            long curDayMillis = thisSundayMillis + i * 24 * 3600 * 1000;
            datetime.add(curDayMillis);
        }
        return datetime;
    }
    /**
     * Monday is 0 and Saturday is 5, while Sunday is -1.
     */
    public static int getWeekdayIndex(long millis){
        Calendar cale = Calendar.getInstance();
        cale.setTimeInMillis(millis);
        return cale.get(Calendar.DAY_OF_WEEK) - 2;
    }

    /**
     * Moves back to Monday by the same index with the time of day unchanged, and a Sunday moves
     * forward one day.
     */
    public static Calendar getWeekStart(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 2;
        cal.add(Calendar.DAY_OF_WEEK, -dayOfWeek);
        return cal;
    }

    public static Calendar getPreviousWeekStart(Date date) {
        Calendar cal = getWeekStart(date);
        cal.add(Calendar.DAY_OF_WEEK, -7);
        return cal;
    }

    public static Calendar getNextWeekStart(Date date) {
        Calendar cal = getWeekStart(date);
        cal.add(Calendar.DAY_OF_WEEK, 7);
        return cal;
    }

    /**
     * Null or empty input gives "", and unparseable input also ends as "" because the parse yields
     * null.
     */
    public static String reformatDate(String dateTime, String fromPattern, String toPattern) {
        if(dateTime == null || dateTime.equals("")) {
            return "";
        }
        Date date = parseWithPattern(dateTime, fromPattern);
        return formatWithFormat(date, new SimpleDateFormat(toPattern));
    }

    /**
     * Any exception, including a null string or a bad pattern, yields null.
     */
    public static Date parseDateSafe(String dateStr, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        try {
            return dateFormat.parse(dateStr);
        } catch (Exception e) {
            return null;
        }
    }
}
