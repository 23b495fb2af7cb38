/*
 * Static helpers turn byte counts and epoch-millisecond timestamps into display strings, compute
 * local-time boundaries for today, yesterday, the week, the month and the year, read Android
 * resources through the context held by AppContextHolder, and check strings against regular
 * expressions or character lists. The resource getters support the other methods: formatShareDate
 * takes its date pattern from a string resource, matchesIntResource compares against an integer
 * resource, and the two validators throw SolrozaOpenAPIException with a localized message. No
 * state is kept between calls apart from the constant day length.
 */
package com.obnotro.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.obnotro.AppContextHolder;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.download.ResourceIds;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.Instant;

public class FormatUtils {
    /**
     * Fixed 24-hour length in milliseconds (86,400,000), used only to step back from today's
     * midnight to yesterday's.
     */
    private static long dayMillis = 24 * 60 * 60 * 1000;

    /**
     * Picks the largest unit the size reaches. KB and MB use integer division and truncate, so
     * 1536 gives "1KB". GB and TB divide as BigDecimal to two places with rounding mode 4 (half
     * up), so 1610612736 gives "1.50GB". Negative sizes fail every earlier branch and give "0B".
     * size must not be null, because it is unboxed in the first comparison.
     */
    public static String formatSize(Long size) {
        if (size >= 1024 && size < 1024 * 1024) {
            return size / 1024 + "KB";
        } else if (size >= (1024 * 1024) && size < 1024 * 1024 * 1024) {
            return size / (1024 * 1024) + "MB";
        } else if (size >= (1024 * 1024 * 1024) && size < 1024 * 1024 * 1024 * 1024L) {
            return new BigDecimal(Double.valueOf("" + size).toString()).divide(
                    new BigDecimal(Double.valueOf("" + 1024 * 1024 * 1024).toString()),
                    2,
                    4).toString() + "GB";
        } else if (size >= 1024 * 1024 * 1024 * 1024L) {
            return new BigDecimal(Double.valueOf("" + size).toString()).divide(
                    new BigDecimal(Double.valueOf("" + 1024 * 1024 * 1024 * 1024L).toString()),
                    2,
                    4).toString() + "TB";
        } else if (size < 0) {
            return "0B";
        } else {
            return size + "B";
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static String randomAlphanumeric(int length) {
        // Builds length characters, each drawn uniformly from keyword by a fresh java.util.Random.
        // A length of zero or less yields an empty string.
        StringBuilder builder = new StringBuilder();
        Random rd = new Random();
        String keyword = "0123456789abcdefghijklmnopqrseuvwxyz";
        for (int i = 0; i < length; i++) {
            builder.append(keyword.charAt(rd.nextInt(keyword.length())));
        }

        return builder.toString();
    }

    /**
     * Formats in the device's default time zone, so the same timestamp reads differently on
     * devices set to different zones, unlike formatDateTimeUtc.
     */
    public static String formatDateMinute(long timestamp) {
        Date d = new Date(timestamp);
        DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return formatter.format(d);
    }

    public static String formatDateTimeUtc(long timestamp) {
        DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        // Pinning the zone to UTC makes the output independent of the device setting, so 0 always
        // formats as 1970.01.01 00:00:00.
        formatter.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        Date d = new Date(timestamp);
        return formatter.format(d);
    }

    public static String formatInstant(long timestamp) {
        // Joda's Instant prints ISO-8601 in UTC with milliseconds, so 0 becomes
        // 1970-01-01T00:00:00.000Z.
        return new Instant(timestamp).toString();
    }

    // time columns of the local database hold epoch millis
    public static String formatDbTime(long timestamp) {
        return String.valueOf(timestamp);
    }

    public static String formatShareDate(long timestamp) {
        Date d = new Date(timestamp);
        // The pattern comes from a localized string resource, so the layout of the shared date
        // follows the app's resources for the current locale.
        DateFormat formatter = new SimpleDateFormat(FormatUtils.getStringRes(ResourceIds.StringIds.share_dateformat));
        return formatter.format(d);
    }

    public static String formatParamDate(long timestamp) {
        Date d = new Date(timestamp);

        // Day-only pattern with zero-padded month and day, in the default time zone.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(d);
    }

    /**
     * Clears each time-of-day field in the default zone, which gives local midnight at the start
     * of the current day.
     */
    public static long getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getYesterdayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Steps back a fixed 24 hours from local midnight rather than one calendar day.
        return calendar.getTimeInMillis() - dayMillis;
    }

    public static long getTodayEnd() {
        Calendar calendar = Calendar.getInstance();
        // Setting hour 24 on the lenient Calendar rolls over to midnight of the next day, and
        // subtracting one millisecond then gives 23:59:59.999 of today.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - 1;
    }

    public static long getWeekStart() {
        Calendar calendar = Calendar.getInstance();
        // Making Monday the first day means DAY_OF_WEEK resolves within a Monday-to-Sunday week.
        // On a Sunday the result is therefore the Monday six days earlier, not the following day.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getMonthStart() {
        Calendar calendar = Calendar.getInstance();
        // For the Gregorian calendar getActualMinimum is 1, so this moves to the first of the
        // current month before clearing the time.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getYearStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads the integer resource and compares it with object: an Integer by value, a String by its
     * exact decimal text. A resource value of 3 matches 3 and "3" but not "03" or " 3". Any other
     * type, including null, gives false.
     */
    public static boolean matchesIntResource(Object object, int intId) {
        int id = getIntRes(intId);
        if (object instanceof Integer) {
            return id == ((Integer) object).intValue();
        } else if (object instanceof String) {
            return object.toString().equals(id + "");
        }
        return false;
    }

    public static int getDimenPixelSize(int resourceId) {
        // Each resource getter here reads through AppContextHolder.getContext(), so it works only
        // once that context has been set.
        return AppContextHolder.getContext().getResources().getDimensionPixelSize(resourceId);
    }

    public static String getStringRes(int intId) {
        return AppContextHolder.getContext().getString(intId);
    }

    /**
     * param fills the format arguments of the string resource in order, as Context.getString(int,
     * Object...) does.
     */
    public static String getFormattedString(int intId, Object... param) {
        return AppContextHolder.getContext().getString(intId, param);
    }

    public static int getIntRes(int intId) {
        return AppContextHolder.getContext().getResources().getInteger(intId);
    }

    public static int getColorRes(int intId) {
        return ContextCompat.getColor(AppContextHolder.getContext(), intId);
    }

    public static Drawable getDrawableRes(int intId) {
        return ContextCompat.getDrawable(AppContextHolder.getContext(), intId);
    }

    public static boolean isNumeric(String value) {
        // matches() must cover the whole input, so any character outside ASCII 0 to 9 makes this
        // false.
        return matchesRegex(value, "^[0-9]*$");
    }

    public static boolean isUrl(String url) {
        return matchesRegex(url, "((http|ftp|https)://){0,1}(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
    }

    public static boolean isAsciiPassword(String password) {
        return matchesRegex(password, "^[a-zA-Z0-9~!@#$%^&*()_+-=]+$");
    }

    /**
     * Compiles the pattern on every call and requires the whole value to match, not just a part of
     * it. value must not be null.
     */
    public static boolean matchesRegex(String value, String pattern) {
        Pattern emailPattern = Pattern.compile(pattern);
        Matcher matcher = emailPattern.matcher(value);
        return matcher.matches();
    }

    /**
     * Compares dot-separated numeric parts from left to right and treats missing parts of the
     * shorter version as 0. "1.10" beats "1.9" because 10 > 9, while "1.0" against "1" is equal
     * and returns false. A non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    public static boolean isVersionGreater(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
            int v1Num = i < v1.length ? Integer.parseInt(v1[i]) : 0;
            int v2Num = i < v2.length ? Integer.parseInt(v2[i]) : 0;
            if (v1Num > v2Num) {
                return true;
            }
            if (v2Num > v1Num) {
                return false;
            }
        }
        return false;
    }

    /**
     * Throws on the first listed character found in the name, with the localized invalid-tag
     * message. tagName must not be null.
     */
    public static void validateTagName(String tagName) throws SolrozaOpenAPIException {
        String[] illegalStrings = new String[]{"\\", "/", ":", "*", "?", "\"", "<", ">", "|"};

        for (String illegalString : illegalStrings) {
            if (tagName.contains(illegalString)) {
                throw new SolrozaOpenAPIException(getStringRes(ResourceIds.StringIds.error_tag_name_is_not_valid));
            }
        }
    }

    /**
     * Uses the same character list as validateTagName and differs only in its error message.
     */
    public static void validateRoleName(String roleName) throws SolrozaOpenAPIException {
        String[] illegalStrings = new String[]{"\\", "/", ":", "*", "?", "\"", "<", ">", "|"};

        for (String illegalString : illegalStrings) {
            if (roleName.contains(illegalString)) {
                throw new SolrozaOpenAPIException(getStringRes(ResourceIds.StringIds.error_role_name_is_not_valid));
            }
        }
    }

    /**
     * Looks for any single character from two ranges written as surrogate pairs or from the U+2600
     * to U+27FF block. Null or empty arguments are skipped, and the first hit anywhere in any
     * argument returns true.
     */
    public static boolean containsEmoji(String... params) {
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]");

        for (String param : params) {
            if (!TextUtils.isEmpty(param)) {
                Matcher matcher = pattern.matcher(param);
                if (matcher.find()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String removeWhitespace(String str) {
        if (str != null) {
            // The \s* alternative also matches empty positions, which replaceAll replaces with
            // nothing, so " a b\n" becomes "ab". A null input returns "".
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(str);
            return m.replaceAll("");
        }

        return "";
    }
}
