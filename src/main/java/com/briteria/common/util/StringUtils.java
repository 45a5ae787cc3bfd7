/*
 * Static helpers for counting and encoding string bytes, formatting dates and numbers, repeating
 * text, matching email addresses and writing text to streams. The methods share no state. Only a
 * few delegate to one another: getUtf8Bytes uses getBytes, formatCurrentDateTime uses
 * formatDateTime, and repeat uses repeatChar for one-character input. Each date or number method
 * builds a new formatter on every call.
 */
package com.briteria.common.util;

import com.briteria.framework.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class StringUtils {

    /**
     * Counts code points up to 255 as one byte and all others as two bytes.
     */
    public static int getByteLength(String s) {

        int byteCount = 0;
        for (int i = 0; i < s.length(); ++i) {
            int c = Character.codePointAt(s, i);
            // a code point outside the basic plane takes two chars; its second one is skipped
            i += Character.charCount(c) - 1;
            // Example: "aé中" counts 1 + 1 + 2 = 4, and a code point beyond U+FFFF counts 2 even
            // though it spans two chars.
            if (c >= 0 && c <= 255) {
                byteCount++;
            } else {
                byteCount += 2;
            }
        }
        return byteCount;
    }

    /**
     * Returns the UTF-8 bytes that represent {@code s}.
     */
    public static byte[] getUtf8Bytes(String s) {
        return StringUtils.getBytes(s, "utf-8");
    }

    /**
     * Returns the bytes of {@code data} in the given charset, or null if {@code data} is null.
     */
    public static byte[] getBytes(String data, String charsetName) {
        if (data == null) {
            return null;
        }
        try {
            return data.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            // The checked exception is rethrown unchecked, with the charset name put before the
            // exception text in the message.
            throw encodingError(charsetName, e);
        }
    }

    private static IllegalStateException encodingError(String encoding,
            UnsupportedEncodingException e) {
        return new IllegalStateException(encoding + ": " + e);
    }

    /**
     * Parses yyyy-MM-dd in the default time zone and returns null when parse throws
     * ParseException.
     */
    public static Date parseDate(String date) {

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = dateFormat.parse(date);
        } catch (ParseException e) {
        }
        return d;
    }

    /**
     * Reads the text as epoch milliseconds and formats yyyy-MM-dd in the default time zone; any
     * exception, such as from non-numeric text, yields an empty string.
     */
    public static String formatMillisString(String millis) {
        try {
            Date date = new Date(Long.parseLong(millis));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return dateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike formatMillisString this formats in GMT, so near midnight the day can differ from the
     * local one; a null argument fails when it is unboxed.
     */
    public static String formatDate(Long millis) {
        Date date = new Date(millis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(date);
    }

    /**
     * Builds yyyy-MM-dd HH:mm:ss in GMT by hand, putting a leading zero before each field below
     * 10; zero or less leaves the calendar at the current time.
     */
    public static String formatDateTime(long millis) {
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
        if (millis > 0) {
            calendar.setTimeInMillis(millis);
        }
        sb.append(calendar.get(Calendar.YEAR)).append("-");
        // Calendar months start at zero, hence the + 1: January is 0 and prints as 01.
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            sb.append(0);
        }
        sb.append(calendar.get(Calendar.MONTH) + 1).append("-");
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            sb.append(0);
        }
        sb.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ");
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            sb.append(0);
        }
        sb.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":");
        if (calendar.get(Calendar.MINUTE) < 10) {
            sb.append(0);
        }
        sb.append(calendar.get(Calendar.MINUTE)).append(":");
        if (calendar.get(Calendar.SECOND) < 10) {
            sb.append(0);
        }
        sb.append(calendar.get(Calendar.SECOND));
        return sb.toString();
    }

    public static String formatCurrentDateTime() {
        return formatDateTime(0);
    }

    public static boolean isEmail(String email) {
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        // The pattern is compiled again on each call, and the whole string must match.
        return Pattern.compile(regex).matcher(email).matches();
    }

    public static String formatNumber(long number) {
        DecimalFormat df = new DecimalFormat();
        String style = "#,###";
        df.applyPattern(style);// 将格式应用于格式化器
        // Groups digits by thousands with the default locale's separator, e.g. 1234567 becomes
        // 1,234,567 where that separator is a comma.
        return df.format(number);
    }

    public static String formatNumberLocale(int number, Locale locale) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        // The grouping symbol comes from the given locale, so 1234567 with a German locale prints
        // as 1.234.567.
        DecimalFormat df = new DecimalFormat("#,###", symbols);
        return df.format(number);
    }

    /**
     * Returns {@code pad} repeated {@code repeat} times.
     */
    public static String repeat(String pad, int repeat) {

        final int length = pad.length();
        final int total = length * repeat;
        // Lengths 1 and 2 fill a char array directly; any other length, including 0, which gives
        // an empty string, appends the whole pad repeat times.
        switch (length) {
            default:
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= repeat - 1; ++i) {
                    sb.append(pad);
                }
                return sb.toString();
            case 1:
                return repeatChar(pad.charAt(0), repeat);
            case 2:
                final char ch0 = pad.charAt(0);
                final char ch1 = pad.charAt(1);
                final char[] buf2 = new char[total];
                // Walks pairs from the end: for "ab" and repeat 3, total is 6 and i takes 4, 2, 0,
                // writing a then b at each.
                for (int i = (repeat * 2) - 2; i >= 0; i--, i--) {
                    buf2[i] = ch0;
                    buf2[i + 1] = ch1;
                }
                return new String(buf2);
        }
    }

    public static String repeatChar(char padChar, int repeat) {

        // Zero gives an empty string; a negative count makes the array allocation throw.
        final char[] buf = new char[repeat];
        for (int i = repeat - 1; i >= 0; i--) {
            buf[i] = padChar;
        }
        return new String(buf);
    }

    /**
     * 读取流中的数据
     *
     * @param inStream
     * @return 字符串
     * @throws IOException
     */
    public static String readStream(InputStream inStream, String code) throws IOException {
        return IOUtils.readString(inStream, code);
    }

    public static void writeString(OutputStream os, String str, String charset)
            throws IOException {
        // An unknown charset surfaces here as UnsupportedEncodingException, an IOException; the
        // stream is neither flushed nor closed.
        byte[] data = str.getBytes(charset);
        os.write(data);
    }
}
