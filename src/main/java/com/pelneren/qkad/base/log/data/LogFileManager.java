/*
 * Stores batches of log lines as files in an "sl" folder under mDataDir and manages them for
 * submission. Each file name encodes version, UUID, line count and failure count as
 * sub_<version>_<uuid>_<count>_<failures>.bat, and the index helpers parse those fields back out
 * by counting '_' separators, so counts come from names rather than file contents.
 * saveLogsToSubmit writes a new batch and evicts the oldest file when the folder is full;
 * sortLogFileBySize and getSubmitLogsOnce group files into submissions bounded by mLogMaxSize; the
 * line readers and modifyLogByLine access or rewrite single lines, and
 * renameSubmitFileNameByFailureTimes updates the failure count.
 */
package com.pelneren.qkad.base.log.data;

import com.pelneren.qkad.base.io.FileHelper;
import com.pelneren.qkad.base.log.LogManagerConfig;
import com.pelneren.qkad.base.log.config.ConfigManager;
import com.pelneren.qkad.base.wrapper.FileWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFileManager {

	
	private final static String LOG_SUBMIT_FILENAME_FMT = "sub_%s_%s_%d_%d.bat";
	private final static String SUBMIT_LOG_DIR_NAME = "sl";
	private final static String SUBMIT_LOG_FILE_MARK = "sub";

	
	private LogManagerConfig mConfig;

	/**
	 * Pairs a submit file name with the line count parsed from that name.
	 */
	public class LogFileInfo{
		public String fileName;
		public int logSize;
	}
	
	/**
	 * Expects the list sorted ascending by logSize and consumes it: it takes the largest file
	 * first, then adds the smallest ones while the running total stays within mLogMaxSize,
	 * removing each chosen entry so repeated calls drain the list. Example with sizes 5, 10, 40
	 * and a limit of 50: 40 is taken, 5 brings the total to 45, 10 would make 55 and stops the
	 * loop, leaving only the size-10 entry. The first file is included even if it alone exceeds
	 * the limit.
	 */
	public List<String> getSubmitLogsOnce(List<LogFileInfo> sortedLogInfos){
		if (sortedLogInfos == null || sortedLogInfos.size() == 0) {
			return null;
		}

		List<String> logsName = new ArrayList<String>();
		int index = sortedLogInfos.size()-1;
		LogFileInfo logInfo = sortedLogInfos.get(index);
		int totalLogNumInCurSubmit = logInfo.logSize;
		logsName.add(logInfo.fileName);
		sortedLogInfos.remove(index);
		while(sortedLogInfos.size() > 0){
			logInfo = sortedLogInfos.get(0);
			totalLogNumInCurSubmit += logInfo.logSize;
			if(totalLogNumInCurSubmit > mConfig.mLogMaxSize){
				break;
			}
			logsName.add(logInfo.fileName);
			sortedLogInfos.remove(0);
		}
		return logsName;
	}
	

	/**
	 * Returns bare names, not paths, of entries starting with "sub"; returns null when the folder
	 * is absent or cannot be listed.
	 */
	public List<String> getSubmitLogs(){
		List<String> submitLogs = null;
		String submitPath = getSubmitDir();
		if(FileHelper.isExistFolder(submitPath)){
			File file = new File(submitPath);
			String[] fileNames = file.list();
			if(fileNames != null){
				submitLogs = new ArrayList<String> ();
				for(String fileName:fileNames){
					if(fileName.startsWith(SUBMIT_LOG_FILE_MARK)){
						submitLogs.add(fileName);
					}
				}
			}
		}

		return submitLogs;
	}
	
	/**
	 * Counts every entry in the submit folder, not only "sub" files.
	 */
	private boolean isLogFilesFull(){
		String[] files = FileHelper.getFiles(getSubmitDir());
		if(files != null && files.length >= mConfig.mLogFilesMaxNum){
			return true;
		}

		return false;
	}
	
	
	/**
	 * Lines are joined with LOG_LINE_END with no trailing separator, and the name records the line
	 * count and a failure count of 0. Returns the bare file name, or null after an IOException.
	 */
	public String saveLogsToSubmit(List<String> logLines){
		FileWrapper submitFileWrapper = null;

		if(isLogFilesFull()){
			deleteOldesdtLogFile();
		}
		
		try {
			String uuid = UUID.randomUUID().toString();
			String submitFileName = String.format(LOG_SUBMIT_FILENAME_FMT, mConfig.mVersion, uuid, logLines.size(),0);
			submitFileWrapper = new FileWrapper(getSubmitFileName(submitFileName), mConfig.mEnableDataEnCrypt);
			OutputStream submitOutpout = submitFileWrapper.getOutputStream();
			for(int i = 0; i<logLines.size(); i++){
				String logData = logLines.get(i);
				submitOutpout.write(logData.getBytes("UTF-8"));

				if(i<logLines.size()-1){
					submitOutpout.write(ConfigManager.LOG_LINE_END.getBytes("UTF-8"));
				}
			}
			submitOutpout.close();
			submitFileWrapper.save();
			return submitFileName;
		} catch (IOException e) {
			e.printStackTrace();
			mConfig.mTracer.fmtE("moveTempToSubmit fail", "encrypt submit file fail");
		}
		
		return null;
	}
	
	/**
	 * Rewrites the whole file with line LineNum (counted from 1) replaced; returns false when the
	 * file cannot be read or written.
	 */
	public boolean modifyLogByLine(String submitFileName, int LineNum, String newLogData){
		submitFileName = getSubmitFileName(submitFileName);
		String fullFileContentBefore = readLogFromFile(submitFileName);

		String fullFileContentAfter = replaceStringOfLineNum(newLogData,  LineNum,  fullFileContentBefore);
		
		if (fullFileContentAfter != null) {
			FileWrapper submitFileWrapper = new FileWrapper(submitFileName, mConfig.mEnableDataEnCrypt);
			OutputStream submitFileStream = submitFileWrapper.getOutputStream();
			try {
				submitFileStream.write(fullFileContentAfter.getBytes("UTF-8"));
				submitFileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return submitFileWrapper.save();
		}
		return false;
	}
	
	/**
	 * Example: for content "a\nb\nc\n" and LineNum 2, the separator at 1 sets startIndex to 2 and
	 * the one at 3 ends the search, so the result is "a\n" + newLogData + "\n" + "c\n". For
	 * LineNum 1, startIndex stays 0.
	 */
	private String replaceStringOfLineNum( String newLogData, int LineNum,String fullFileContent ) {
		
		String replaceString = null;
		int lineNum = 0;
		int startIndex = 0;
		int endIndex = 0;
		if (fullFileContent != null) {

			// get start & end index of the spec line in fullFileContent
			while (true) {
				if (endIndex < fullFileContent.length()) {
					endIndex = fullFileContent.indexOf(ConfigManager.LOG_LINE_END,
							endIndex);
					if (endIndex >= 0) {
						lineNum++;
						if (lineNum == LineNum - 1) {
							startIndex = endIndex + 1; // get the next valid start
														// index of the specLine
						} else if (lineNum == LineNum) {
							// end index of the specLine found
							break;
						}
						endIndex +=1;
						continue;
					}
				}
				endIndex = 0;
				break;
			}
		}else{
			return null;
		}
		
		// content before the spec line, then the new line
		replaceString = fullFileContent.substring(0, startIndex) + newLogData +ConfigManager.LOG_LINE_END;

		// content after the spec line
		if(endIndex!=fullFileContent.length()-1){
			replaceString = replaceString+fullFileContent.substring(endIndex+1);
		}
		return replaceString;
	}

	/**
	 * A failed load is only traced and reading continues. A trailing LOG_LINE_END is appended so
	 * the last line also ends in a separator, which replaceStringOfLineNum needs in order to find
	 * it.
	 */
	private String readLogFromFile(String submitFileName){
		
		StringWriter strWriter = new StringWriter();

		try {
			FileWrapper logFileWrapper  = new FileWrapper(submitFileName, mConfig.mEnableDataEnCrypt);

			 if (! logFileWrapper.load()) {
				 mConfig.mTracer.fmtE(" readLogFromFile", "file encrypt load fail");
			}
			InputStreamReader isr = logFileWrapper.getInputStreamReader();
			int c = 0;
			while (((c  = isr.read()) != -1)) {
				strWriter.write(c);
			}
			strWriter.write(ConfigManager.LOG_LINE_END);
			isr.close();
			strWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			mConfig.mTracer.fmtE(" readLogFromFile fail, e", e.getMessage());
			return null;
		}
		
		return strWriter.toString();
	}
	/**
	 * Returns line specLineNum counting from 1, or null when the file has fewer lines, specLineNum
	 * is below 1, or any exception occurs.
	 */
	private String readLineData(String fileName, int specLineNum){
		
		try {
			String line = null;
			FileWrapper logFileWrapper  = new FileWrapper(fileName, mConfig.mEnableDataEnCrypt);
			if (! logFileWrapper.load()) {
				 mConfig.mTracer.fmtE(" readLineData log file", "file encrypt load fail");
			}
			InputStreamReader fileReader = logFileWrapper.getInputStreamReader();

			// read data by line
			BufferedReader reader = new BufferedReader(fileReader);
			line = reader.readLine();
			for (int i = 1;;i++) {
				if (line == null) {
					break;
				}
				if (i == specLineNum) {
					break;
				}
				line = reader.readLine();
			}

			reader.close();

			return line;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public LogFileManager(LogManagerConfig config){
		mConfig = config;
	}

		
	/**
	 * Keeps the smallest lastModified seen, starting from the current time; the folder exists
	 * because getSubmitDir creates it.
	 */
	private void deleteOldesdtLogFile(){
		File dirFile = new File(getSubmitDir());
		File[] fileList = dirFile.listFiles();

		long oldestFileTime = System.currentTimeMillis();
		String oldestFileName = null;
		
		for(File f :fileList){
			long lastModified = f.lastModified();
			if(lastModified<oldestFileTime){
				oldestFileName = f.getAbsolutePath();
			}else{
				lastModified = oldestFileTime;
			}
			oldestFileTime = lastModified;
		}
		FileHelper.deleteFile(oldestFileName);
	}
	
	
	/**
	 * Example: for "sub_1_ab-cd_25_0.bat" the count starts after the third '_' and ends before the
	 * fourth, giving 25. The version must contain no '_' for the positions to line up.
	 */
	private int getLogSize(String fileName){
		fileName = fileName.substring(getLogSizeIndexFromFileName(fileName), getSubmitFailureTimesFromFileName(fileName)-SPLIT.length());
		return Integer.parseInt(fileName);
	}
	private int getLogSizeIndexFromFileName(String fileName){
		return fileName.indexOf(SPLIT, getUUIDIndexFromFileName(fileName)+1)+SPLIT.length();
	}

	/**
	 * Creates the folder on demand, so every path helper here also ensures it exists.
	 */
	private String getSubmitDir(){
		String submitDir = mConfig.mDataDir + "/" + SUBMIT_LOG_DIR_NAME;

		if (!FileHelper.isExistFolder(submitDir)) {
			FileHelper.createFolder(submitDir);
		}

		return submitDir;
	}
	
	
	/**
	 * Returns the index just past the fourth '_', where the failure count starts.
	 */
	private int getSubmitFailureTimesFromFileName(String fileName){
		return fileName.indexOf(SPLIT, getLogSizeIndexFromFileName(fileName)+1)+SPLIT.length();
	}
	
	/**
	 * Returns the index just past the second '_', where the UUID starts.
	 */
	private int getUUIDIndexFromFileName(String fileName){
		return fileName.indexOf(SPLIT, fileName.indexOf(SPLIT)+1)+SPLIT.length();
	}
	
	private void sortLogInfos(List<LogFileInfo> logsName){
		Collections.sort(logsName, new Comparator<LogFileInfo>() {

			@Override
			public int compare(LogFileInfo lhs, LogFileInfo rhs) {
				// Ascending by line count, the order getSubmitLogsOnce expects.
				return lhs.logSize - rhs.logSize;
			}
		});
	}

	public void deleteAllSubmitFiles(){
		mConfig.mTracer.fmtI("log file manager delete all log files" , null);
		FileHelper.deleteAllFile(getSubmitDir());
	}

	private final static String SPLIT = "_";
	public int getSubmitFailureTimes(String fullName){
		// Takes the text after the fourth '_' and strips every non-digit, so "0.bat" yields 0.
		fullName = fullName.substring(getSubmitFailureTimesFromFileName(fullName));
		String regEx="[^0-9]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(fullName);
		return Integer.parseInt(matcher.replaceAll("").trim());

	}
	
	public String getSubmitFileName(String fileName){
		return getSubmitDir()+"/"+fileName;
	}
	
	/**
	 * Sums the counts encoded in the names; file contents are not read.
	 */
	public int getTotalLogNum(){
		int totalLogNum = 0;
		
		List<String> submitLogs = getSubmitLogs();
		if(submitLogs != null){
			for(String submitLog:submitLogs){
				totalLogNum += getLogSize(submitLog);
			}
		}
		
		return totalLogNum;
	}
	
	public String getUUID(String fullName){
		return fullName.substring(getUUIDIndexFromFileName(fullName),
				getLogSizeIndexFromFileName(fullName)-SPLIT.length());
	}

	public String readDataByLine(String fileName, int specLineNum){
		return readLineData(getSubmitFileName(fileName), specLineNum);
	}

	/**
	 * Overwrites the one character at the failure-count position, so "..._25_0.bat" with 1 becomes
	 * "..._25_1.bat", then renames the file inside the submit folder.
	 */
	public void renameSubmitFileNameByFailureTimes(String name, int failureTimes){
		int index = getSubmitFailureTimesFromFileName(name);
		String newName = name.substring(0,index)+failureTimes+name.substring(index+1);
		FileHelper.renameFile(getSubmitFileName(name), getSubmitFileName(newName));
	}
	
	
	/**
	 * Wraps each name with its parsed line count and returns the list sorted smallest first.
	 */
	public List<LogFileInfo> sortLogFileBySize(List<String> fileNames){
		List<LogFileInfo> logFileInfos = new ArrayList<LogFileInfo>();
		for(String fileName:fileNames){
			LogFileInfo info = new LogFileInfo();
			info.fileName = fileName;
			info.logSize = getLogSize(info.fileName);
			logFileInfos.add(info);
		}
		sortLogInfos(logFileInfos);
		return logFileInfos;
	}

}
