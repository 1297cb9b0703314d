/*
 * Sends log messages to Android's Log under the single tag CFG_TAG, with CFG_OUT as a global
 * on/off switch and CFG_LOG_FILE as an optional file to append to. Messages use SLF4J "{}"
 * placeholders and get a "[comp](mod)<thread>" prefix; the "M" variants add a "{m}" marker. The
 * synchronized log* methods also write to the file with a timestamp and level letter. The short
 * i/d/v/e/w methods write only to Logcat and put the caller's method name in front of the message.
 */
package com.pelneren.base.trace;

import android.text.TextUtils;
import android.util.Log;

import com.pelneren.base.utils.FileHelper;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    /**
     * tag
     */
    public static String CFG_TAG = "su2Base";
    /**
     * 是否输出日志？
     */
    public static boolean CFG_OUT = true;

    /**
     * 日志路径，如果为null，不输出文件
     */
    public static String CFG_LOG_FILE = null;

    /**
     * 格式化信息
     */
    private static String formatMsg(boolean isMain, String comp, String mod,
                                    String fmt, Object... args) {
        // MessageFormatter fills "{}" from args, so fmt "uid={}" with 42 gives "uid=42" before the
        // prefix is added. If anything throws, the stack is printed and "" is returned, and an
        // empty message is still logged.
        String str = "";
        try {
            FormattingTuple tp = MessageFormatter.arrayFormat(fmt, args);
            str = formatMsg(isMain, comp, mod, tp.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 格式化信息
     */
    private static String formatMsg(boolean isMain, String comp, String mod,
                                    String msg) {
        // For comp "Net", mod "conn", thread "main" and msg "ok", isMain gives
        // "{m}[Net](conn)<main> ok"; otherwise the "{m}" is left off.
        return isMain ? String.format("{m}[%s](%s)<%s> %s", comp, mod,
                getCurrentThreadName(), msg)
                : String.format("[%s](%s)<%s> %s", comp, mod,
                getCurrentThreadName(), msg);
    }

    private static String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * 返回当前线程名
     */
    private static String getCurrentThreadName() {
        String s = Thread.currentThread().getName();
        // Falls back to the numeric thread id when the name is null or empty, so the <...> field
        // is never blank.
        if (s == null || s.length() == 0) {
            s = String.valueOf(Thread.currentThread().getId());
        }
        return s;
    }

    /**
     * 获取堆栈信息
     */
    private static String getStackTrace(Throwable tr) {
        // Turns the whole trace, causes included, into one string so it can be appended to the log
        // file.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        String info = sw.toString();
        pw.close();

        return info;
    }

    private static String addLogFileHead(String msg, String l) {
        // Each file entry is the timestamp, a one-letter level, the formatted message and then a
        // newline.
        return String.format("%s %s %s\n", getCurrentTime(), l, msg);
    }

    /**
     * Each log* method checks CFG_OUT, logs to Logcat and appends to CFG_LOG_FILE when it is set.
     * Locking on the class keeps file entries from different threads in sequence.
     */
    public synchronized static void logIM(String comp, String mod, String fmt,
                                          Object... args) {
        if (!CFG_OUT)
            return;
        String msg = formatMsg(true, comp, mod, fmt, args);

        Log.i(CFG_TAG, msg);

        if (CFG_LOG_FILE != null) {
            FileHelper.appendText(CFG_LOG_FILE, addLogFileHead(msg, "I"));
        }
    }

    /**
     * 输出日志
     */
    public synchronized static void logI(String comp, String mod, String fmt,
                                         Object... args) {
        if (!CFG_OUT)
            return;

        // Messages whose mod is exactly "log_net_connect" are dropped only at this level; isEmpty
        // also guards a null mod.
        if ( !TextUtils.isEmpty(mod) && mod.equals("log_net_connect") )
            return;
        String msg = formatMsg(false, comp, mod, fmt, args);
        Log.i(CFG_TAG, msg);

        if (CFG_LOG_FILE != null) {
            FileHelper.appendText(CFG_LOG_FILE, addLogFileHead(msg, "I"));
        }
    }

    public synchronized static void logD(String comp, String mod, String fmt,
                                         Object... args) {
        if (!CFG_OUT)
            return;

        String msg = formatMsg(false, comp, mod, fmt, args);
        Log.d(CFG_TAG, msg);
        if (CFG_LOG_FILE != null) {
            FileHelper.appendText(CFG_LOG_FILE, addLogFileHead(msg, "D"));
        }
    }

    public synchronized static void logE(String comp, String mod, String fmt, Object... args) {
        if (!CFG_OUT)
            return;

        String msg = formatMsg(false, comp, mod, fmt, args);

        Log.e(CFG_TAG, msg);
        if (CFG_LOG_FILE != null) {
            FileHelper.appendText(CFG_LOG_FILE, addLogFileHead(msg, "E"));
        }
    }

    public synchronized static void logEM(String comp, String mod, String fmt,
                                          Object... args) {
        if (!CFG_OUT)
            return;

        String msg = formatMsg(true, comp, mod, fmt, args);

        Log.e(CFG_TAG, msg);
        if (CFG_LOG_FILE != null) {
            FileHelper.appendText(CFG_LOG_FILE, addLogFileHead(msg, "E"));
        }
    }

    /**
     * info is not run through MessageFormatter, so any "{}" stays literal. Logcat gets the
     * throwable itself; the file gets the message, then a separate "stack : " entry.
     */
    public synchronized static void logE(String comp, String mod, String info,
                                         Throwable t) {

        if (!CFG_OUT)
            return;

        String msg = formatMsg(false, comp, mod, info);
        Log.e(CFG_TAG, msg, t);

        if (CFG_LOG_FILE != null) {
            FileHelper.appendText(CFG_LOG_FILE, addLogFileHead(msg, "E"));
            String stackInfo = String.format("stack : %s \n", getStackTrace(t));
            FileHelper.appendText(CFG_LOG_FILE, stackInfo);

        }
    }

    /**
     * 日志级别 v
     */
    public synchronized static void logVM(String comp, String mod, String fmt,
                                          Object... args) {
        if (!CFG_OUT)
            return;

        String msg = formatMsg(true, comp, mod, fmt, args);

        Log.v(CFG_TAG, msg);
        if (CFG_LOG_FILE != null) {
            // Verbose output is still marked "I" in the file, as in logV.
            FileHelper.appendText(CFG_LOG_FILE, addLogFileHead(msg, "I"));
        }
    }

    /**
     * 日志级别 v
     */
    public synchronized static void logV(String comp, String mod, String fmt,
                                         Object... args) {
        if (!CFG_OUT)
            return;

        String msg = formatMsg(false, comp, mod, fmt, args);

        Log.v(CFG_TAG, msg);
        if (CFG_LOG_FILE != null) {
            FileHelper.appendText(CFG_LOG_FILE, addLogFileHead(msg, "I"));
        }
    }

    /**
     * Prints to standard error and ignores CFG_TAG and the log file.
     */
    public static void printStackTrace(Throwable e) {
        if (!CFG_OUT)
            return;
        e.printStackTrace();
    }

    /**
     * 格式化信息，消息前加上调用者的方法名
     */
    private static String formatMsg(String comp, String mod, String fmt,
                                    Object... args) {
        String str = "";
        try {
            FormattingTuple tp = MessageFormatter.arrayFormat(fmt, args);
            // The caller name is stuck directly onto the message, e.g. "[c](m)<main>
            // onResume->hello".
            str = String.format("[%s](%s)<%s> %s", comp, mod,
                    getCurrentThreadName(), getCallerMethodName()
                            + tp.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * i
     */
    public static void i(String comp, String mod, String fmt,
                         Object... args) {
        // i, d, v, e and w are not synchronized and never touch CFG_LOG_FILE.
        if (!CFG_OUT) {
            return;
        }
        String msg = formatMsg(comp, mod, fmt, args);
        Log.i(CFG_TAG, msg);
    }

    /**
     * d
     */
    public static void d(String comp, String mod, String fmt,
                         Object... args) {
        if (!CFG_OUT)
            return;
        String msg = formatMsg(comp, mod, fmt, args);
        Log.d(CFG_TAG, msg);
    }

    /**
     * v
     */
    public static void v(String comp, String mod, String fmt,
                         Object... args) {
        if (!CFG_OUT)
            return;
        String msg = formatMsg(comp, mod, fmt, args);
        Log.v(CFG_TAG, msg);
    }

    /**
     * e
     */
    public static void e(String comp, String mod, String fmt,
                         Object... args) {
        if (!CFG_OUT)
            return;
        String msg = formatMsg(comp, mod, fmt, args);
        Log.e(CFG_TAG, msg);
    }

    /**
     * w
     */
    public static void w(String comp, String mod, String fmt,
                         Object... args) {
        if (!CFG_OUT)
            return;
        String msg = formatMsg(comp, mod, fmt, args);
        Log.w(CFG_TAG, msg);
    }

    static String getCallerMethodName() {
        // 跳过本方法、formatMsg 和日志方法本身的栈帧
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        // Index 3 is the right frame only for the path caller -> i/d/v/e/w -> formatMsg -> here;
        // any other call path names the wrong method.
        for (int i = 3; i < stacks.length; i++) {
            StackTraceElement ste = stacks[i];
            if (ste != null) {
                return ste.getMethodName() + "->";
            }
        }
        return "";
    }
}
