/*
 * Builds log lines of the form [tag:subject]<thread> message, fills slf4j-style {} placeholders
 * from extra arguments, and writes the lines to Android Log under CFG_TAG. Nothing is written
 * while CFG_OUT is false. When CFG_LOG_FILE also holds a path, each line is appended there with a
 * timestamp and a level letter. The log methods lock on Trace.class so that file appends from
 * different threads stay whole. action, evt*, state* and report only return strings, which can be
 * passed in as the measure of a log call.
 */
package com.pelneren.qkad.util;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Trace {
	public static String CFG_TAG = "QkAd";

	/**
	 * Defaults to false, which turns every log method and printStackTrace into a no-op until a
	 * caller sets it.
	 */
	public static boolean CFG_OUT = false;
	/**
	 * Null keeps output in logcat only; any other value is a file path that is appended to on each
	 * call.
	 */
	public static String CFG_LOG_FILE = null;

	/**
	 * Creates missing parent directories and the file, then opens it in append mode; IOExceptions
	 * are printed and dropped rather than thrown.
	 */
	private static void appendTextToFile(String uri, String text) {

		File file = null;
		FileWriter writer = null;
		try {
			file = new File(uri);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			writer = new FileWriter(file, true);
			writer.append(text);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String buildFormatMsg(String _msg, Object... args) {
		String msg = "";
		try {
			msg = _msg;
			// With no placeholder in the pattern, ":{}" is added so the first argument still
			// shows: "load" with [5, 6] becomes "load:5", and the second argument has no slot.
			if (!msg.contains("{") && null != args && args.length > 0) {
				msg += ":{}";
			}
			msg = MessageFormatter.arrayFormat(msg, args).getMessage();

		} catch (Throwable t) {
			t.printStackTrace();
			msg = "";
		}

		return msg;
	}

	private static String getCurrentThreadName() {

		String thread = Thread.currentThread().getName();
		// Falls back to the numeric thread id when the thread has no name.
		if (null == thread || thread.length() == 0) {
			thread = String.valueOf(Thread.currentThread().getId());
		}
		return thread;
	}

	/**
	 * Example: action("window", "open {}", new Object[]{2}) returns "(action:window) open 2".
	 */
	public static String action(String subject, String measure, Object[] values) {
		String msg = buildFormatMsg(measure, values);

		return String.format("(action:%s) %s", subject, msg);
	}

	/**
	 * File lines read as "<time> D [tag:subject]<thread> message" and end in a newline.
	 */
	private static String addLogFileHead(String text, String level) {
		String data = String.format("%s %s %s\n", getCurrentTime(), level, text);

		return data;
	}

	/**
	 * Produces text such as "(event-start:load) ..."; evtStart, evtSucc and evtFail differ only in
	 * the state word.
	 */
	private static String buildEventMsg(String event, String state,
			String measure, Object... values) {
		String msg = buildFormatMsg(measure, values);
		return String.format("(event-%s:%s) %s", state, event, msg);
	}

	/**
	 * Same shape as buildEventMsg, with enter or exit: stateEnter("idle", "t={}", 3) gives
	 * "(state-enter:idle) t=3".
	 */
	private static String buildStateMsg(String state, String tp, String measure,
			Object... values) {
		String msg = buildFormatMsg(measure, values);
		return String.format("(state-%s:%s) %s", tp, state, msg);
	}

	/**
	 * evtFail and evtSucc take a plain array rather than varargs, unlike evtStart, so callers pass
	 * an array or null.
	 */
	public static String evtFail(String event, String measure, Object[] values) {
		return buildEventMsg(event, "fail", measure, values);
	}

	public static String evtStart(String event, String measure, Object... values) {
		return buildEventMsg(event, "start", measure, values);
	}

	public static String evtSucc(String event, String measure, Object[] values) {
		return buildEventMsg(event, "succ", measure, values);
	}

	/**
	 * Example: logI("MGR", "queue", "size {}", 3) on thread main gives "[MGR:queue]<main> size 3".
	 */
	private static String formatMsg(String tag, String subject, String measure,
			Object... values) {
		String msg = buildFormatMsg(measure, values);
		return String.format("[%s:%s]<%s> %s", tag, subject,
				getCurrentThreadName(), msg);
	}

	private static String getCurrentTime() {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
		// time comes from Wrapper at millisecond precision.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date(Wrapper.currentTimeMillis());
		String strTime = format.format(date);

		return strTime;
	}

	private static String getStackTrace(Throwable t) {
		// Renders the full trace, causes included, into a string for the log file.
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		t.printStackTrace(printWriter);
		printWriter.flush();
		String str = writer.toString();
		printWriter.close();

		return str;
	}

	/***
	 * 日志输出
	 * 
	 * @param tag
	 *            模块标签 如：QKAD等
	 * @param subject
	 *            对象 如：window等
	 * @param measure
	 *            行为描述 如“create”等
	 * @param values
	 *            附加参数
	 * 
	 */
	public static void logD(String tag, String subject, String measure,
			Object... values) {

		// The lock keeps formatting, the logcat write and the file append of one call together
		// across threads.
		synchronized (Trace.class) {
			if (CFG_OUT) {
				String msg = formatMsg(tag, subject, measure, values);
				Log.d(CFG_TAG, msg);

				if (null != CFG_LOG_FILE) {
					appendTextToFile(CFG_LOG_FILE, addLogFileHead(msg, "D"));
				}
			}
		}
	}

	/***
	 * 日志输出
	 * 
	 * @param tag
	 *            模块如：QKAD等
	 * @param subject
	 *            对象 如：window等
	 * @param measure
	 *            行为描述 如“create”等
	 * @param t
	 *            异常
	 * 
	 */
	public static void logE(String tag, String subject, String measure,
			Throwable t) {

		synchronized (Trace.class) {
			if (CFG_OUT) {
				// The throwable is not a format argument here. logcat receives it through Log.e,
				// and the file receives the message followed by a separate "stack :" block.
				String msg = formatMsg(tag, subject, measure);
				Log.e(CFG_TAG, msg, t);

				if (null != CFG_LOG_FILE) {
					appendTextToFile(CFG_LOG_FILE, addLogFileHead(msg, "E"));
					String strException = String.format("stack : %s \n", getStackTrace(t));
					appendTextToFile(CFG_LOG_FILE, strException);
				}
			}
		}
	}

	/***
	 * 日志输出
	 * 
	 * @param tag
	 *            模块如：QKAD等
	 * @param subject
	 *            对象 如：window等
	 * @param measure
	 *            行为描述 如“create”等
	 * @param values
	 *            附加参数
	 * 
	 */
	public static void logE(String tag, String subject, String measure,
			Object... values) {

		synchronized (Trace.class) {
			if (CFG_OUT) {
				String msg = formatMsg(tag, subject, measure, values);
				Log.e(CFG_TAG, msg);

				if (null != CFG_LOG_FILE) {
					appendTextToFile(CFG_LOG_FILE, addLogFileHead(msg, "E"));
				}
			}
		}
	}

	/***
	 * 日志输出
	 * 
	 * @param tag
	 *            模块如：QKAD等
	 * @param subject
	 *            对象 如：window等
	 * @param measure
	 *            行为描述 如“create”等
	 * @param values
	 *            附加参数
	 * 
	 */
	public static void logI(String tag, String subject, String measure,
			Object... values) {

		synchronized (Trace.class) {
			if (CFG_OUT) {
				String msg = formatMsg(tag, subject, measure, values);
				Log.i(CFG_TAG, msg);

				if (null != CFG_LOG_FILE) {
					appendTextToFile(CFG_LOG_FILE, addLogFileHead(msg, "I"));
				}
			}
		}
	}

	/***
	 * 日志输出
	 * 
	 * @param tag
	 *            模块如：QKAD等
	 * @param subject
	 *            对象 如：window等
	 * @param measure
	 *            行为描述 如“create”等
	 * @param values
	 *            附加参数
	 * 
	 */
	public static void logV(String tag, String subject, String measure,
			Object... values) {

		synchronized (Trace.class) {
			if (CFG_OUT) {
				String msg = formatMsg(tag, subject, measure, values);
				Log.v(CFG_TAG, msg);

				if (null != CFG_LOG_FILE) {
					appendTextToFile(CFG_LOG_FILE, addLogFileHead(msg, "V"));
				}
			}
		}
	}

	/***
	 * 日志输出
	 * 
	 * @param tag
	 *            模块如：QKAD等
	 * @param subject
	 *            对象 如：window等
	 * @param measure
	 *            行为描述 如“create”等
	 * @param values
	 *            附加参数
	 * 
	 */

	public static void logW(String tag, String subject, String measure,
			Object... values) {

		synchronized (Trace.class) {
			if (CFG_OUT) {
				String msg = formatMsg(tag, subject, measure, values);
				Log.w(CFG_TAG, msg);

				if (null != CFG_LOG_FILE) {
					appendTextToFile(CFG_LOG_FILE, addLogFileHead(msg, "W"));
				}
			}
		}
	}

	/**
	 * Unlike the log methods, this takes no lock, and the trace goes to standard error rather than
	 * to logcat under CFG_TAG.
	 */
	public static void printStackTrace(Throwable t) {
		if (CFG_OUT) {
			t.printStackTrace();
			if (null != CFG_LOG_FILE) {
				String strException = String.format("stack : %s \n", getStackTrace(t));
				appendTextToFile(CFG_LOG_FILE, strException);
			}
		}
	}

	/**
	 * Wraps the formatted measure as "(report-info) ..."; values is a plain array, not varargs.
	 */
	public static String report(String measure, Object[] values) {
		return String.format("(report-info) %s",
				buildFormatMsg(measure, values));
	}

	public static String stateEnter(String state, String measure,
			Object... values) {
		return buildStateMsg(state, "enter", measure, values);
	}

	public static String stateExit(String state, String measure,
			Object... values) {
		return buildStateMsg(state, "exit", measure, values);
	}

}
