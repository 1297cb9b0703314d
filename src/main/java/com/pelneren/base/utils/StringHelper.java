/*
 * String helpers for parsing numbers with fallback defaults, reading streams, MD5 hex digests,
 * dotted version comparison, byte-size labels and joining arrays, lists and collections.
 * compareVersion walks both versions segment by segment and delegates each pair to compareString,
 * which uses handle to strip leading zeros and then compares numerically by length. SPLIT is the
 * separator that arrayToString and listToString append after each non-empty element.
 */
package com.pelneren.base.utils;

import android.text.TextUtils;
import com.pelneren.util.SimpleStringSplitter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {
    public static final char SPLIT = ';';
    public static final char SECONDSPLIT = ':';

    public static int toInt(String res, int defalut) {
        int result = defalut;
        try {
            result = Integer.valueOf(res);
        } catch (Exception e) {
        }
        return result;
    }

    public static double toDouble(String res, double defalut) {
        double result = defalut;
        try {
            result = Double.valueOf(res);
        } catch (Exception e) {
        }
        return result;
    }

    public static float toFloat(String res, float defalut) {
        float result = defalut;
        try {
            result = Float.valueOf(res);
        } catch (Exception e) {
        }
        return result;
    }

    public static long toLong(String res, long defalut) {
        long result = defalut;
        try {
            result = Long.valueOf(res);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads to the end in 512-byte chunks and decodes the whole buffer at once, so multibyte
     * characters split across chunks still decode. A read error or unknown charset returns null,
     * and the stream is left open.
     */
    public static String toString(InputStream is, String charset) {
        String result = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len;
            byte data[] = new byte[512];
            while ((len = is.read(data)) != -1) {
                bos.write(data, 0, len);
            }
            byte[] res = bos.toByteArray();
            result = new String(res, charset);
        } catch (Exception e) {
        }
        return result;
    }

    public static String toHashCode(String res) {
        // Null or empty input gives "-1"; otherwise the result is the decimal String.hashCode,
        // which may be negative: "a" gives "97".
        return TextUtils.isEmpty(res) ? "-1" : String.valueOf(res.hashCode());
    }

    /**
     * Returns true only when src is strictly newer than dest. An empty src gives false, an empty
     * dest gives true, and equal versions give false. A missing segment counts as "0", so "1.2"
     * against "1.2.0" is equal and gives false, while "1.10" against "1.9" gives true because 10
     * is longer than 9.
     */
    public static boolean compareVersion(String src, String dest) {
        boolean result = false;
        if (TextUtils.isEmpty(src))
            return false;
        if (TextUtils.isEmpty(dest))
            return true;
        SimpleStringSplitter srcSimple = new SimpleStringSplitter(src, '.');
        SimpleStringSplitter destSimple = new SimpleStringSplitter(dest, '.');
        while (srcSimple.hasNext() || destSimple.hasNext()) {
            String subSrc = "0";
            String subDest = "0";
            if (srcSimple.hasNext())
                subSrc = srcSimple.next();
            if (destSimple.hasNext())
                subDest = destSimple.next();
            int compare = compareString(subSrc, subDest);
            if (compare > 0)
                return true;
            else if (compare < 0)
                return false;
        }
        return result;
    }

    /**
     * Comparing length first and then lexicographically matches numeric order for digit strings
     * without leading zeros: "010" against "9" becomes "10" against "9", so the result is 1.
     */
    private static int compareString(String src, String dest) {
        String newSrc = handle(src);
        String newDest = handle(dest);
        if (newSrc.length() < newDest.length())
            return -1;
        else if (newSrc.length() > newDest.length())
            return 1;
        int result = newSrc.compareTo(newDest);
        return result;
    }

    /**
     * Returns the text from the first non-zero character. An all-zero string keeps its last
     * character: "000" gives "0" and "007" gives "7".
     */
    private static String handle(String result) {
        int index = -1;
        int size = result.length() - 1;
        while (index < size) {
            index++;
            if (result.charAt(index) != '0')
                break;
        }
        return result.substring(index);
    }

    /**
     * Negative input gives null and values under 1024 give "nB". Values below 2^20 are shown in K
     * with up to two decimals, and everything larger is shown in M: 1536 gives "1.5K" and 3145728
     * gives "3M".
     */
    public static final String toUnitSize(long l) {
        String s = null;
        if (l < 0) {
            return s;
        }
        long k = 1024;
        if (l < k) {
            s = l + "B";
            return s;
        }
        DecimalFormat df = new DecimalFormat("#.##");
        double f = (double) l / k;
        String rStr;
        if (l >> 20 == 0) {
            rStr = "K";
        } else {
            f = f / k;
            rStr = "M";
        }
        s = df.format(f) + rStr;
        return s;
    }

    public static String getMD5Key(String res) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is cast to a byte, keeping only its low 8 bits. The digest equals MD5 of the
        // UTF-8 bytes only for ASCII text; for "abc" the result is the usual 32 lowercase hex
        // digits.
        char[] c = res.toCharArray();
        byte[] data = new byte[c.length];
        for (int i = 0; i < c.length; i++) {
            data[i] = (byte) c[i];
        }
        byte[] messageDigest = digest.digest(data);
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            int val = ((int) messageDigest[i]) & 0xff;
            if (val < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(val));
        }
        String md5Hex = hexString.toString();
        return md5Hex;
    }

    /**
     * Unlike the String overload, a missing MD5 algorithm raises RuntimeException here instead of
     * returning "".
     */
    public static String getMD5Key(byte[] res) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // 使用 res 的字节更新摘要
            digest.update(res);
            // 计算出摘要数组
            byte[] messageDigest = digest.digest();
            // bytes转换成16进制格式
            StringBuilder hexString = new StringBuilder();
            hexString.append(toHexString(messageDigest, ""));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static String getString(String str) {
        // \pP matches Unicode punctuation, and each run of it becomes a single "*": "a,,b.c" gives
        // "a*b*c".
        String regExp = "\\pP+";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.replaceAll("*");
    }

    /**
     * Bytes below 0x10 are zero-padded, so each byte gives two hex digits, as in
     * getMD5Key(String).
     */
    private static String toHexString(byte[] bytes, String strSpere) {

        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if ((0xFF & b) < 0x10) {
                sb.append("0");
            }
            // strSpere follows every byte, including the last; an empty separator gives plain hex.
            sb.append(Integer.toHexString(0xFF & b)).append(strSpere);
        }
        return sb.toString();
    }

    public static boolean emailIsValid(String email) {
        return false;
    }

    /**
     * Empty and null elements are skipped, and SPLIT follows each kept element, including the
     * last: {"a","","b"} gives "a;b;".
     */
    public static String arrayToString(String[] arr) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : arr) {
            if (!TextUtils.isEmpty(string)) {
                stringBuilder.append(string).append(StringHelper.SPLIT);
            }
        }
        return stringBuilder.toString();
    }

    public static String listToString(List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : list) {
            if (!TextUtils.isEmpty(string)) {
                stringBuilder.append(string).append(StringHelper.SPLIT);
            }
        }
        return stringBuilder.toString();
    }



    /**
     * Each element's toString is wrapped in brackets: a list of 1 and 2 gives "[1][2]". A null
     * collection gives "[]" and an empty one gives "".
     */
    public static String collectionToString(Collection<?> collection) {
        String str = "";
        if (collection == null || collection.size() < 0) {
            str = "[]";
        } else {
            Iterator<?> iterator = collection.iterator();
            while(iterator.hasNext()) {
                str += "[" + iterator.next().toString() + "]";
            }
        }
        return str;
    }
}
