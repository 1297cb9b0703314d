/*
 * Keeps submit files in an "sl" subfolder of the configured data directory, each file holding log
 * lines joined by newlines. Metadata is kept in the file name, formatted as
 * sub_<version>_<uuid>_<line count>_<failure count>.bat. The index helpers find each field by
 * counting underscores, so line totals, UUIDs and failure counts are read and updated without
 * opening the files. sortLogFileBySize orders names ascending by line count, which is the order
 * getSubmitLogsOnce assumes when it takes batches from both ends of the list. Single lines are
 * read or rewritten by 1-based line number.
 */
package com.pelneren.log.data;

import com.pelneren.base.utils.FileHelper;
import com.pelneren.log.LogManagerConfig;
import com.pelneren.wrapper.FileWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 管理提交的日志集合
 */
public class LogFileManager {

	/**
	 * Fields are the version, a random UUID, the number of lines written and a submit failure
	 * count that starts at 0, e.g. sub_V_U_3_0.bat.
	 */
	private static final String LOG_SUBMIT_FILENAME_FMT = "sub_%s_%s_%d_%d.bat";
	private static final String SUBMIT_LOG_DIR_NAME = "sl";
	private static final String SUBMIT_LOG_FILE_MARK = "sub";
	private LogManagerConfig mConfig;

	/**
	 * Removes the chosen entries from paramList, so repeated calls drain it batch by batch, and
	 * returns null for a null or empty list. With the list sorted ascending, the last and largest
	 * entry is always taken, even if it alone exceeds mLogMaxSize. Smallest entries are then added
	 * from the front while the running total stays within the limit. Example: sizes [2, 5, 9] with
	 * a limit of 12 take 9, then 2 for a total of 11; adding 5 would reach 16, so the batch is the
	 * 9 and 2 files and [5] remains.
	 */
	public List<String> getSubmitLogsOnce(List<LogFileInfo> paramList) {
		if ((paramList == null) || (paramList.size() == 0))
			return null;
		ArrayList<String> localArrayList = new ArrayList<String>();
		int i = paramList.size();
		int j = i - 1;
		LogFileInfo localLogFileInfo = paramList.get(j);
		int k = localLogFileInfo.logSize;
		String str = localLogFileInfo.fileName;
		localArrayList.add(str);
		paramList.remove(j);
		while (paramList.size() > 0) {
			LogFileInfo info = paramList.get(0);
			k += info.logSize;
			if (k > this.mConfig.mLogMaxSize)
				break;
			String fileName = info.fileName;
			localArrayList.add(fileName);
			paramList.remove(0);
		}
		return localArrayList;
	}

	/**
	 * Returns null when the folder or its listing is unavailable, and an empty list when no name
	 * in it starts with "sub".
	 */
	public List<String> getSubmitLogs() {
		List<String> list = null;
		String dir = getSubmitDir();
		if (FileHelper.isExistFolder(dir)) {
			String[] arrayOfString = new File(dir).list();
			if (arrayOfString != null) {
				list = new ArrayList<String>();
				int i = arrayOfString.length;
				for (int j = 0; j < i; j++) {
					String fileName = arrayOfString[j];
					if (fileName.startsWith(SUBMIT_LOG_FILE_MARK))
						list.add(fileName);
				}
			}
		}
		return list;
	}

	/**
	 * Counts every entry in the folder against mLogFilesMaxNum, not only names starting with
	 * "sub".
	 */
	private boolean isLogFilesFull() {
		String[] files = FileHelper.getFiles(getSubmitDir());
		return files != null && files.length >= mConfig.mLogFilesMaxNum;
	}

	/**
	 * 临时日志转移到待提交日志集
	 */
	public String saveLogsToSubmit(List<String> paramList) {
		// Only one file, the oldest, is removed before the new one is written.
		if (isLogFilesFull()) {
			deleteOldesdtLogFile();
		}
		try {
			String str1 = UUID.randomUUID().toString();
			Object[] arrayOfObject = new Object[4];
			arrayOfObject[0] = mConfig.mVersion;
			arrayOfObject[1] = str1;
			// The line count in the name is the list size, which getTotalLogNum and
			// getSubmitLogsOnce later read instead of opening the file.
			arrayOfObject[2] = Integer.valueOf(paramList.size());
			arrayOfObject[3] = Integer.valueOf(0);
			String str2 = String
					.format(LOG_SUBMIT_FILENAME_FMT, arrayOfObject);
			FileWrapper localFileWrapper = new FileWrapper(
					getSubmitFileName(str2), this.mConfig.mEnableDataEnCrypt);
			OutputStream localOutputStream = localFileWrapper.getOutputStream();
			int i = 0;
			while (true) {
				if (i >= paramList.size())
					break;
				String str3 = (String) paramList.get(i);
				localOutputStream.write(str3.getBytes("UTF-8"));
				// A newline is written only between lines, so the file has no trailing newline.
				if (i < paramList.size() - 1) {
					String str4 = "\n";
					localOutputStream.write(str4.getBytes("UTF-8"));
				}
				i++;
			}
			localOutputStream.close();
			localFileWrapper.save();
			// Returns the bare file name, not the path; getSubmitFileName turns it into a path. On
			// IOException, null is returned instead.
			return str2;
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
			mConfig.mTracer.fmtE("moveTempToSubmit fail",
					"encrypt submit file fail");
		}
		return null;
	}

	/**
	 * Reads the whole file, swaps the line at 1-based lineNum for content and writes the file
	 * back. Returns false when the read fails or the save does not succeed. Because
	 * readLogFromFile appends a newline, the rewritten file ends with one.
	 */
	public boolean modifyLogByLine(String fileName, int lineNum, String content) {
		boolean flag = false;
		String submitFileName = getSubmitFileName(fileName);
		String logContent = replaceStringOfLineNum(content, lineNum,
				readLogFromFile(submitFileName));
		if (logContent == null)
			return false;
		FileWrapper fileWrapper = new FileWrapper(submitFileName,
				this.mConfig.mEnableDataEnCrypt);
		OutputStream outputStream = fileWrapper.getOutputStream();
		try {
			outputStream.write(logContent.getBytes("UTF-8"));
			outputStream.close();
			flag = fileWrapper.save();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
		return flag;
	}

	/**
	 * Scans newline positions, keeping in i the start of the target line and in k the newline that
	 * ends it. It then joins the text before i, the content plus a newline, and the text after k.
	 * It expects lineNum to be between 1 and the line count, with logContent ending in a newline.
	 * Example: "a\nb\nc\n" with lineNum 2 gives i = 2 and k = 3, so content X yields "a\nX\nc\n".
	 */
	private String replaceStringOfLineNum(String content, int lineNum,
			String logContent) {
		if (logContent == null)
			return null;
		int i = 0;
		int j = 0;
		int k = 0;
		while (true) {
			if (k >= logContent.length()) {
				k = 0;
				break;
			}
			k = logContent.indexOf("\n", k);
			if (k < 0) {
				k = 0;
				break;
			}
			j++;
			if (j == lineNum - 1)
				i = k + 1;
			else if (j == lineNum)
				break;
			k++;
		}
		String str = logContent.substring(0, i) + content + "\n";
		// When the replaced line is the last one, k is the final index and nothing follows it.
		if (k != logContent.length() - 1)
			str = str + logContent.substring(k + 1);
		return str;
	}

	/**
	 * A failed load is only traced, and reading still goes ahead; null is returned only on
	 * IOException.
	 */
	private String readLogFromFile(String paramString) {
		StringWriter localStringWriter = new StringWriter();
		try {
			FileWrapper localFileWrapper = new FileWrapper(paramString,
					this.mConfig.mEnableDataEnCrypt);
			if (!localFileWrapper.load())
				this.mConfig.mTracer.fmtE(" readLogFromFile",
						"file encrypt load fail");
			InputStreamReader localInputStreamReader = localFileWrapper
					.getInputStreamReader();
			while (true) {
				int i = localInputStreamReader.read();
				if (i == -1)
					break;
				localStringWriter.write(i);
			}
			String str1 = "\n";
			// The appended newline ends the last line, which replaceStringOfLineNum needs in order
			// to find where that line ends.
			localStringWriter.write(str1);
			localInputStreamReader.close();
			localStringWriter.close();
			String str2 = localStringWriter.toString();
			return str2;
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
			this.mConfig.mTracer.fmtE(" readLogFromFile fail, e",
					localIOException.getMessage());
		}
		return null;
	}

	/**
	 * Line numbers start at 1. A lineNum past the end, or below 1, reads to the end and returns
	 * null; any exception also gives null.
	 */
	private String readLineData(String fileName, int lineNum) {
		String str;
		try {
			FileWrapper localFileWrapper = new FileWrapper(fileName,
					this.mConfig.mEnableDataEnCrypt);
			if (!localFileWrapper.load())
				this.mConfig.mTracer.fmtE(" readLineData log file",
						"file encrypt load fail");
			BufferedReader localBufferedReader = new BufferedReader(
					localFileWrapper.getInputStreamReader());
			str = localBufferedReader.readLine();
			int i = 1;
			while ((str != null) && (i != lineNum)) {
				str = localBufferedReader.readLine();
				i++;
			}
			localBufferedReader.close();
			return str;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	public LogFileManager(LogManagerConfig paramConfig) {
		this.mConfig = paramConfig;
	}

	/**
	 * Deletes the one file with the earliest last-modified time, using the current time as the
	 * starting bound.
	 */
	private void deleteOldesdtLogFile() {
		String str1 = null;
		File[] arrayOfFile = new File(getSubmitDir()).listFiles();
		long l1 = System.currentTimeMillis();
		int i = arrayOfFile.length;
		for (int j = 0; j < i; j++) {
			File localFile = arrayOfFile[j];
			long l2 = localFile.lastModified();
			if (l2 < l1) {
				str1 = localFile.getAbsolutePath();
				l1 = l2;
			}
		}
		FileHelper.deleteFile(str1);
	}

	/**
	 * Parses the line-count field between the UUID and the failure count, e.g. 3 from
	 * sub_V_U_3_0.bat.
	 */
	private int getLogSize(String paramString) {
		int i = getLogSizeIndexFromFileName(paramString);
		int j = getSubmitFailureTimesFromFileName(paramString);
		int k = "_".length();
		int l = j - k;
		String str = paramString.substring(i, l);
		return Integer.parseInt(str);
	}

	/**
	 * The search starts just after the UUID's first character, for the underscore that ends it;
	 * UUIDs from randomUUID contain hyphens, not underscores.
	 */
	private int getLogSizeIndexFromFileName(String paramString) {
		int i = getUUIDIndexFromFileName(paramString);
		return paramString.indexOf("_", i + 1) + "_".length();
	}

	private String getSubmitDir() {
		String str1 = this.mConfig.mDataDir;
		String str2 = str1 + "/" + SUBMIT_LOG_DIR_NAME;
		if (!FileHelper.isExistFolder(str2))
			FileHelper.createFolder(str2);
		return str2;
	}

	private int getSubmitFailureTimesFromFileName(String paramString) {
		int i = getLogSizeIndexFromFileName(paramString);
		return paramString.indexOf("_", i + 1) + "_".length();
	}

	/**
	 * Returns the index just past the second underscore, where the UUID begins.
	 */
	private int getUUIDIndexFromFileName(String paramString) {
		int j = paramString.indexOf("_");
		return paramString.indexOf("_", j + 1) + "_".length();
	}

	private void sortLogInfos(List<LogFileInfo> paramList) {
		Collections.sort(paramList, new Comparator<LogFileInfo>() {

			@Override
			public int compare(LogFileInfo paramAnonymousLogFileInfo1,
					LogFileInfo paramAnonymousLogFileInfo2) {
				// Orders ascending by line count.
				return paramAnonymousLogFileInfo1.logSize
						- paramAnonymousLogFileInfo2.logSize;
			}

		});
	}

	public void deleteAllSubmitFiles() {
		this.mConfig.mTracer.fmtI("log file manager delete all log files", null);
		FileHelper.deleteAllFile(getSubmitDir());
	}

	/**
	 * Takes everything from the failure-count field on, e.g. 0.bat, and strips every non-digit,
	 * leaving 0.
	 */
	public int getSubmitFailureTimes(String paramString) {
		int i = getSubmitFailureTimesFromFileName(paramString);
		String str1 = paramString.substring(i);
		Pattern localPattern = Pattern.compile("[^0-9]");
		Matcher localMatcher = localPattern.matcher(str1);
		String str2 = localMatcher.replaceAll("").trim();
		return Integer.parseInt(str2);
	}

	public String getSubmitFileName(String paramString) {
		return getSubmitDir() + "/" + paramString;
	}

	/**
	 * Sums the line counts encoded in the names of all submit files without opening them; returns
	 * 0 when none are listed.
	 */
	public int getTotalLogNum() {
		int i = 0;
		List<String> localList = getSubmitLogs();
		if (localList != null)
			for (Iterator<String> iterator = localList.iterator(); iterator
					.hasNext();) {
				String str = iterator.next();
				int j = getLogSize(str);
				i += j;
			}
		return i;
	}

	public String getUUID(String paramString) {
		int i = getUUIDIndexFromFileName(paramString);
		int j = getLogSizeIndexFromFileName(paramString);
		int k = "_".length();
		int l = j - k;
		return paramString.substring(i, l);
	}

	public String readDataByLine(String fileName, int lineNum) {
		fileName = getSubmitFileName(fileName);
		fileName = readLineData(fileName, lineNum);
		return fileName;
	}

	/**
	 * Replaces exactly one character at the failure-count position, so the current count is
	 * expected to be a single digit; e.g. sub_V_U_3_0.bat with 2 becomes sub_V_U_3_2.bat.
	 */
	public void renameSubmitFileNameByFailureTimes(String paramString,
			int paramInt) {
		int i = getSubmitFailureTimesFromFileName(paramString);
		String str = paramString.substring(0, i);
		int j = i + 1;
		String str2 = paramString.substring(j);
		String str1 = str + paramInt + str2;
		String str3 = getSubmitFileName(str1);
		FileHelper.renameFile(getSubmitFileName(paramString), str3);
	}

	/**
	 * Builds a LogFileInfo for each name, with the line count parsed from the name, then sorts
	 * them ascending for getSubmitLogsOnce.
	 */
	public List<LogFileInfo> sortLogFileBySize(List<String> paramList) {
		ArrayList<LogFileInfo> localArrayList = new ArrayList<LogFileInfo>();
		Iterator<String> iterator = paramList.iterator();
		while (iterator.hasNext()) {
			String str = iterator.next();
			LogFileInfo localLogFileInfo = new LogFileInfo();
			localLogFileInfo.fileName = str;
			int i = getLogSize(str);
			localLogFileInfo.logSize = i;
			localArrayList.add(localLogFileInfo);
		}
		sortLogInfos(localArrayList);
		return localArrayList;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing LogFileManager; logSize holds
	 * the line count taken from the file name.
	 */
	public class LogFileInfo {
		public String fileName;
		public int logSize;

		public LogFileInfo() {

		}
	}
}
