/*
 * Helpers for time strings, durations, byte sizes, streams, manifest metadata, input checks and
 * hex conversion. Each time helper builds a new SimpleDateFormat with the default locale and time
 * zone, so its results follow device settings. Several formatters produce Chinese labels for
 * hours, minutes, seconds, "ago" and units of ten thousand.
 */
package com.pelneren.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class UtilHelper {
    /**
     * Parse errors propagate as ParseException; the result is epoch milliseconds read in the
     * default time zone.
     */
    public static long timeStringToLong(String timeString, String format) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.parse(timeString).getTime();
    }

    /**
     * Unlike the rest, this is an instance method. The buffer is sized by available(), which for a
     * local file is its remaining length, and decoded as UTF-8. Any exception is printed and "" is
     * returned.
     */
    public String readFileSdcardFile(String fileName) throws IOException {
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(fileName);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;

    }

    public static String currentTimeString() {
        return longToTimeStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String longToTimeStr(long time, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date curDate = new Date(time);
        String timeStr = formatter.format(curDate);
        return timeStr;
    }

    /**
     * The argument order is swapped on purpose: now goes first. Parsing with "yyyy-MM-dd" reads
     * only the leading date and ignores the time, so both sides fall at midnight. A date three
     * days before today gives 3, a future date gives a negative count, and an unparseable sd gives
     * -1.
     */
    public static long getIntervalDaysNow(String sd) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ed = sdf.format(new Date());
        return getIntervalDays(ed, sd, "yyyy-MM-dd");
    }

    public static long getIntervalDays(String sd, String ed, String format) {
        if (TextUtils.isEmpty(sd) || TextUtils.isEmpty(ed) || TextUtils.isEmpty(format)) {
            return -1;
        }
        long days = -1;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            long sdate = formatter.parse(sd).getTime();
            long edate = formatter.parse(ed).getTime();
            // Integer division truncates toward zero, so partial days drop: a 36-hour gap gives 1.
            days = (sdate - edate) / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * There is no byte branch, so small values come out as fractions of K: 512 gives "0.5K". Below
     * 2^20 the unit is K, below 2^30 it is M, and otherwise G: 1610612736 gives "1.5G".
     */
    public static String sizeToStr(long l) {
        String s = "";
        if (l < 0) {
            return s;
        }
        long k = 1024;

        DecimalFormat df = new DecimalFormat("#.##");
        double f = (double) l / k;
        String rStr;
        if (l >> 30 == 0) {
            if (l >> 20 == 0) {
                rStr = "K";
            } else {
                f = f / k;
                rStr = "M";
            }
        } else {
            // 1024 * k is 2^20, so f has been divided by 2^30 overall.
            f = f / (1024 * k);
            rStr = "G";
        }
        s = df.format(f) + rStr;
        return s;
    }

    /**
     * Splits a number of seconds into zero-padded hours, minutes and seconds with Chinese unit
     * labels: 3725 is 1 h, 2 min, 5 s and gives "01时02分05秒". Hours above 99 print all their
     * digits.
     */
    public static String formatTimer(long num) {
        long h, m, s;

        String timeStr = "";
        h = num / 3600;
        m = num % 3600 / 60;
        s = num % 3600 % 60;

        if (h > 9) {
            timeStr += h + "时";
        } else {
            timeStr += "0" + h + "时";
        }

        if (m > 9) {
            timeStr += m + "分";
        } else {
            timeStr += "0" + m + "分";
        }

        if (s > 9) {
            timeStr += s + "秒";
        } else {
            timeStr += "0" + s + "秒";
        }
        return timeStr;
    }

    /**
     * Same split as formatTimer, but joined with colons: 3725 gives "01:02:05".
     */
    public static String formatTimer2(long num) {
        long h, m, s;

        String timeStr = "";
        h = num / 3600;
        m = num % 3600 / 60;
        s = num % 3600 % 60;

        if (h > 9) {
            timeStr += h + ":";
        } else {
            timeStr += "0" + h + ":";
        }

        if (m > 9) {
            timeStr += m + ":";
        } else {
            timeStr += "0" + m + ":";
        }

        if (s > 9) {
            timeStr += s;
        } else {
            timeStr += "0" + s;
        }
        return timeStr;
    }

    /**
     * Reads to the end in 4 KiB chunks. IOException propagates, and closing the stream is left to
     * the caller.
     */
    public static byte[] readDataFromStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024 * 4];
        int length = -1;

        while ((length = in.read(b, 0, b.length)) != -1) {
            out.write(b, 0, length);
        }
        byte[] data = out.toByteArray();

        return data;
    }

    public static String inputstreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024 * 4];
        int length = -1;

        while ((length = in.read(b, 0, b.length)) != -1) {
            out.write(b, 0, length);
        }

        // ByteArrayOutputStream.toString() decodes with the platform default charset.
        String data = out.toString();
        return data;
    }

    public static InputStream readDatafromByte(byte[] b) {
        InputStream is = new ByteArrayInputStream(b);
        return is;
    }

    /**
     * Returns null when context or key is null, the package is not found, there is no metadata or
     * the key is absent. Bundle.getString also gives null when the stored value is not a String,
     * such as a numeric meta-data value.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return apiKey;
    }

    public static boolean isPhoneNum(String num) {
        // matches() needs the whole string, so only exactly 11 digits starting with 13, 14, 15, 17
        // or 18 pass.
        String str = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(num);
        return m.matches();
    }

    public static boolean isHaveChina(String str) {
        boolean result = false;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Tests each character against the common CJK ideograph range and stops at the first
            // hit.
            boolean isChinese = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
            if (isChinese) {
                result = true;
                break;
            } else {
                continue;
            }
        }
        return result;
    }

    /**
     * 检测、修正url前缀
     *
     * @param url
     * @return
     */
    public static String getValideUrl(String url) {
        String temp = url;
        final String HTTP_PRE = "http://";
        final String HTTPS_PRE = "https://";

        if (!TextUtils.isEmpty(temp)) {
            if (!(temp.startsWith(HTTP_PRE) || temp.startsWith(HTTPS_PRE))) {
                temp = HTTP_PRE + temp;
            }
        } else {
            temp = HTTP_PRE + temp;
        }
        return temp;
    }

    public static boolean isNumeric(String str) {
        // With "*" and matches(), the empty string counts as numeric, while a sign or decimal
        // point makes the result false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static String byteToHexString(byte[] bytes) {
        String str = "";
        if (bytes == null) {
            str = "null";
        } else {
            for (int i = 0; i < bytes.length; i++) {
                // For a byte argument, %02x prints negative values as unsigned, so -1 gives "ff".
                // A null array gives "null".
                str += String.format("%02x", bytes[i]);
            }
        }
        return str;
    }

    public static byte[] hexStringToByte(String src) {
        // Spaces are removed and the text is upper-cased, then each pair of characters is decoded
        // through Integer.decode("0x.."). An odd length drops the last character: "0a 1" becomes
        // "0A1" and gives {0x0A}. A non-hex pair throws NumberFormatException.
        src = src.trim().replace(" ", "").toUpperCase(Locale.US);
        int m = 0, n = 0;
        int iLen = src.length() / 2; // 计算长度
        byte[] ret = new byte[iLen]; // 分配存储空间

        for (int i = 0; i < iLen; i++) {
            m = i * 2 + 1;
            n = m + 1;
            ret[i] = (byte) (Integer.decode("0x" + src.substring(i * 2, m) + src.substring(m, n)) & 0xFF);
        }
        return ret;
    }

    public static Date getDayAfterToday(int day) {
        Calendar c = Calendar.getInstance();
        int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
        // Calendar is lenient by default, so a day past the month's end rolls over: day 30 plus 5
        // in a 31-day month lands on the 4th of the next month. A negative day moves backward, and
        // the current time of day is kept.
        c.set(Calendar.DAY_OF_MONTH, mCurrentDay + day);
        // get() forces the calendar to recompute its fields
        c.get(Calendar.DAY_OF_MONTH);
        Date date = c.getTime();
        return date;
    }

    public static String getIntervalToNow(long time, long maxTime) {
        long current = System.currentTimeMillis();
        // time is in milliseconds and maxTime is in hours, and maxTime is raised to at least 24.
        // An older time shows the full timestamp; otherwise the largest nonzero unit is used, so
        // 90 minutes ago gives "1小时前". Under one second or a future time gives "刚刚".
        long intervalTime = (current - time) / 1000;
        long h, m, s;

        h = intervalTime / 3600;
        m = intervalTime % 3600 / 60;
        s = intervalTime % 3600 % 60;
        if (maxTime <= 24) {
            maxTime = 24;
        }
        if (h > maxTime) {
            return longToTimeStr(time, "yyyy/MM/dd HH:mm:ss");
        }
        if (h > 0) {
            return h + "小时前";
        }
        if (m > 0) {
            return m + "分钟前";
        }
        if (s > 0) {
            return s + "秒前";
        }
        return "刚刚";
    }

    public static String editCount(int count) {
        String finalStr = "";
        // Counts from 10000 up are shown in units of 万 (ten thousand), truncated, but a remainder
        // above 8000 rounds up: 15000 gives "1万", 18001 gives "2万", and 9999 stays "9999".
        if (count < 10000) {
            finalStr += count;
        } else {
            long finalConut = count / 10000;
            if ((count % 10000) > 8000) {
                finalStr += (finalConut + 1) + "万";
            } else {
                finalStr += finalConut + "万";
            }
        }

        return finalStr;
    }
}
