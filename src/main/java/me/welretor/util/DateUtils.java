package me.welretor.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Date formatting for the agenda and meetings, in the event's time zone.
 */
public class DateUtils {

    /** The key of an agenda day ("2016-06-07"), as the agenda pages name their days. */
    public static final DateFormat mAgendaDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public enum DATE_FORMAT {
        YEAR_MONTH_DAY("yyyy-MM-dd"),
        SHORT_DATE_MONTH_DAY_FORMAT("EEE, MMM d"),
        DATE_MONTH_DAY_FORMAT("EEEE, MMMM d"),
        TIME_FORMAT("h:mm a");

        private final String mPattern;

        DATE_FORMAT(String pattern) {
            mPattern = pattern;
        }

        public SimpleDateFormat getFormat(String timeZone) {
            SimpleDateFormat format = new SimpleDateFormat(mPattern, Locale.getDefault());
            if (StringUtils.isNotEmpty(timeZone)) {
                format.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            return format;
        }

        public Date getDate(String date) throws ParseException {
            return getFormat(null).parse(date);
        }
    }

    public static String getDateString(DATE_FORMAT format, Date date, String timeZone) {
        return date == null ? "" : format.getFormat(timeZone).format(date);
    }

    public static boolean isInPast(Date date) {
        return date != null && date.getTime() < System.currentTimeMillis();
    }

    /** "9:00 AM - 10:30 AM" */
    public static String getPeriod(Date start, Date end, String timeZone) {
        if (start == null) {
            return "";
        }
        String period = getDateString(DATE_FORMAT.TIME_FORMAT, start, timeZone);
        if (end != null) {
            period += " - " + getDateString(DATE_FORMAT.TIME_FORMAT, end, timeZone);
        }
        return period;
    }

    /** How long ago (or in how long) the date is, e.g. "5 minutes ago". */
    public static String getFriendlyTime(Date date) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** The position of today among the agenda days, else of the next day to come, else of the last day. */
    public static int getClosestToTodayPos(List<String> days) {
        String today = mAgendaDateFormat.format(new Date());
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).compareTo(today) >= 0) {
                return i;
            }
        }
        return days.size() - 1;
    }
}
