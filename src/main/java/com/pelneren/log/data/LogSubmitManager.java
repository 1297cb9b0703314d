/*
 * Uploads pending log files to a server over HTTP or FTP, then removes what the server accepted
 * and counts failures for the rest. doSubmit checks the IMSI precondition, fetches and sorts the
 * pending files from LogFileManager, and sends them in batches through submitLogOnce, which picks
 * HTTP or FTP by mConfig.mSubmitMode. Both transports build one text body of header lines followed
 * by each file's content; HTTP gzips and optionally encrypts it and reads a receipt of UUIDs,
 * while FTP stores it as one remote file. Accepted files are deleted from disk and, when key
 * indexing is on, from IndexDB. isNeedSubmit and submitSucc use the last submit time kept in
 * ConfigManager to space out uploads.
 */
package com.pelneren.log.data;

import com.pelneren.encrypt.UtilsEncrypt;
import com.pelneren.encrypt.XXTEA;
import com.pelneren.encrypt.XXTEANative;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.io.HttpBox;
import com.pelneren.qkad.base.net.NetConnectTester;
import com.pelneren.log.LogManagerConfig;
import com.pelneren.log.config.ConfigManager;
import com.pelneren.log.db.IndexDB;
import com.pelneren.log.db.TempLogDB;
import com.pelneren.util.GzipHelper;
import com.pelneren.util.MyLogger;
import com.pelneren.wrapper.FileWrapper;
import com.pelneren.wrapper.UtilsEncryptWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;

/**
 * Holds the collaborators that every submit path shares; apart from the optional net tester, no
 * state is kept between submits.
 */
public class LogSubmitManager {
	
	//处理提交日志结果
	private enum SubmitResult{SUCC, FAIL, FAIL_FOR_SERVICE};  
	
	/**
	 * Supplies the pending file list, each file's on-disk submit name, its UUID and its failure
	 * counter.
	 */
	private LogFileManager mFileMgr;
	private IndexDB mIndexDB;
	/**
	 * Only read for the count of temporary logs in getTotalLogNum.
	 */
	private TempLogDB mLogDB;
	
	private LogManagerConfig mConfig;
	/**
	 * Persists the last submit time that isNeedSubmit compares against.
	 */
	private ConfigManager mCfgMgr;
	
	//判断网络是否连接
	private NetConnectTester mNetTester = null;
	

	
	/**
	 * The net tester is not set here; setNetConnectTester must be called before dealSubmitFailure
	 * can reset it.
	 */
	public LogSubmitManager(LogFileManager fileMgr, IndexDB indexDB, TempLogDB logDB,
			LogManagerConfig config, ConfigManager cfgMgr) {

		mConfig = config;
		mCfgMgr = cfgMgr;
		
		mFileMgr = fileMgr;
		mIndexDB = indexDB;
		mLogDB = logDB;
	}

	/**
	 * Each build*Item helper returns one header line ending in a newline, or null when the config
	 * value is null, so the caller skips that line.
	 */
	private String buildBundleItem() {
		return mConfig.mBundlePkgName == null ? null : "#BUNDLE=" + mConfig.mBundlePkgName + "\n";
	}
	
	private String buildChannelIDItem() {
		return mConfig.mChannelID == null ? null : "#CHANNEL=" + mConfig.mChannelID + "\n";
	}
	

	private String buildImsiItem() {
		return mConfig.mImsi == null ? null : "#IMSI=" + mConfig.mImsi + "\n";
	}
	
	private String buildMacItem() {
		return mConfig.mMac == null ? null : "#MAC=" + mConfig.mMac + "\n";
	}
	
	private String buildSessionItem() {
		return mConfig.mSessionID == null ? null : "#SS=" + mConfig.mSessionID + "\n";
	}

	/**
	 * Seconds, not milliseconds: 5500 ms gives #TS=5.
	 */
	private String buildTimestampItem() {
		long time = System.currentTimeMillis();
		return "#TS=" + time / 1000 + "\n";
	}
	
	/**
	 * Unlike the other items, the UUID line has no key, just a leading '#'.
	 */
	private String buildUUIDItem(String uuid) {
		return "#" + uuid + "\n"; 
	}
	
	private String buildUidItem() {
		return mConfig.mUID == null ? null : "#UID=" + mConfig.mUID + "\n";
	}
	
	/**
	 * The version line starts with two '#' and is always the first line of the body.
	 */
	private String bulidVersionItem() {
		return "##" + mConfig.mVersion + "\n";
	}

	//定义http请求格式
	private String buildRequireBody(List<String> submitLogs) {

		// Lines are written in a fixed order: version, IMSI, timestamp, UID, channel, session,
		// bundle, MAC, then each file's UUID line and content. Any exception returns null, and
		// both submit paths treat that as FAIL.
		StringWriter body = new StringWriter();
		try {
			//添加版本号
			body.write(bulidVersionItem());

			//添加运营商标识码
			String tmp = buildImsiItem();
			if(tmp != null) {
				body.write(tmp);
			}
			
			//添加时间戳
			body.write(buildTimestampItem());
			
			//添加服务器端处理用户身份
			tmp = buildUidItem();
			if(tmp != null) {
				body.write(tmp);
			}
			
			//添加频道号
			tmp = buildChannelIDItem();
			if(tmp != null) {
				body.write(tmp);
			}
			
			//添加会话号
			tmp = buildSessionItem();
			if(tmp != null) {
				body.write(tmp);
			}
			
			//添加PKG号
			tmp = buildBundleItem();
			if(tmp != null) {
				body.write(tmp);
			}
			
			//添加MAC
			tmp = buildMacItem();
			if(tmp != null) {
				body.write(tmp);
			}
			
			// Files are separated by one newline with none after the last, so two files give
			// UUID1, content1, newline, UUID2, content2.
			int size = submitLogs.size();
			for(int i = 0; i < size; i ++) {
				String fileName = submitLogs.get(i);
				//添加日志文件标识
				tmp = buildUUIDItem(mFileMgr.getUUID(fileName));
				body.write(tmp);

				mConfig.mTracer.fmtI( " buildRequirBody log file" , fileName);
				//待提交的文件
				String encryFileName = mFileMgr.getSubmitFileName(fileName);
				// FileWrapper is given the encryption flag so it can hand back the readable
				// content of the stored submit file.
				FileWrapper fw = new FileWrapper(encryFileName, mConfig.mEnableDataEnCrypt);

				//文件完整性检查
				if(!fw.load()) {
					mConfig.mTracer.fmtE( " buildRequirBody log file" , "file encrypt load fail");
				}
				InputStreamReader reader = fw.getInputStreamReader();

				// Copies one char at a time until read returns -1 at end of stream.
				while(true) {
					int d = reader.read();
					if(d == -1) {
						break;
					}else {
						body.write(d);
					}
				}

				//各个文件之间加换行符
				if(i < size -1) {
					body.write("\n");
				}

				reader.close();
			}
			
			body.close();
		}catch (Exception e) {
			e.printStackTrace();
			mConfig.mTracer.fmtE( " buildRequirBody log fail, e" , e.getMessage());
			return null;
		}


		return body.toString();
	}

	/**
	 * 处理ＨＴＴＰ返回结果，删除已上传的文件（包括ＤＢ中与文件关联的内容）。并从提交列表中删除
	 * @param submitLogs required submit files
	 * @return SUCC 全部文件已被服务器确认, FAIL 其他情况
	 */
	private SubmitResult dealHttpResponse(InputStream stream, List<String> submitLogs) {
		
		if(stream == null) {
			mConfig.mTracer.fmtE("deal server response" , "inputStream is null");
			return SubmitResult.FAIL;
		}
		
		String receipt = null ;
		
		// The receipt is decrypted only when data encryption is on, matching how the request body
		// was encrypted.
		receipt = UtilsEncryptWrapper.decryptStreamToString(stream, mConfig.mEnableDataEnCrypt);

		if(receipt == null  || receipt.length() == 0) {
			mConfig.mTracer.fmtE("deal server response" , "receipt is null");
			return SubmitResult.FAIL;
		}
		
		
		// The receipt holds one accepted UUID per line; a file counts as accepted when its name
		// contains that UUID.
		String[] uuids = receipt.split("\n");
		int totalSucc = 0, logSubmitNum = submitLogs.size();
		
		List<String> submitedLogs = new ArrayList<String>();
		for(String uuid : uuids) {
			mConfig.mTracer.fmtI( "deal server response uuid" , uuid);
			//after submit,delete log file from map and filesystem 
			for(String f : submitLogs) {
				// Accepted names are collected and removed after the loops, because removing from
				// submitLogs while iterating it would throw ConcurrentModificationException.
				if(f.contains(uuid)) {
					//删除文件
					FileHelper.deleteFile(mFileMgr.getSubmitFileName(f));
					//清理DB数据
					if(mConfig.mEableKeyIndex) {
						deleteIndexDBData(f);
					}
					submitedLogs.add(f);
					mConfig.mTracer.fmtI( "deal server response", f);
					totalSucc ++;
				}
			}
		}
		
		if(submitedLogs.size() > 0) {
			// After this only unconfirmed files remain in the caller's list, and doSubmit passes
			// that list to dealSubmitFailure.
			submitLogs.removeAll(submitedLogs);
			mConfig.mTracer.fmtI(" delete submit files size", String.valueOf(submitedLogs.size()));
		}
		mConfig.mTracer.fmtI( " del num : " + totalSucc + " submit files size", String.valueOf(logSubmitNum));
		

		// Example: 3 files sent and the receipt confirms 2, so totalSucc is 2 and the result is
		// FAIL.
		if(totalSucc == logSubmitNum ) {
			return SubmitResult.SUCC;
		}else {
			return SubmitResult.FAIL;
		}
	}
	  

	/**
	 * FTP gives no per-file receipt, so one successful store deletes every file in the batch; on
	 * failure nothing is changed here.
	 */
	private void dealFtpResponse(boolean succ, List<String> submitLogs) {
		
		if(succ) {
			//删除文件
			for(String f : submitLogs) {
				FileHelper.deleteFile(mFileMgr.getSubmitFileName(f));
				if(mConfig.mEableKeyIndex) {
					deleteIndexDBData(f);
				}
				mConfig.mTracer.fmtI( "deal server response", f);
			}
			
		}
	}
	

	/**
	 * @param url : 服务器地址
	 * @param content : 文件流
	 */
	private boolean ftpPut(String url, int port, String usr, String pwd, 
			String path, InputStream content, String fileName) {
		
		// Every string parameter and the stream must be non-null; a port of 0 or less connects on
		// the client's default port.
		if(url == null || usr == null || pwd == null || path == null || content == null || fileName == null) {
			mConfig.mTracer.fmtI("" , " ftpPut params error");
			return false;
		}
		
	    FTPClient ftpClient = new FTPClient();
	    try {
			
			int reply;
			if(port > 0) {
				ftpClient.connect(url, port);
			}else {
				ftpClient.connect(url);
			}

			boolean stat = ftpClient.login(usr, pwd);

			// 检查登录是否成功
			reply = ftpClient.getReplyCode();
			// Login counts only when login returns true and the reply code is a positive
			// completion.
			if (!(stat && FTPReply.isPositiveCompletion(reply))) {
				mConfig.mTracer.fmtE("log" , "login ftp fail");
			    return false;
			}
			
			boolean succ = ftpClient.changeWorkingDirectory(path);
			if (!succ) {
				mConfig.mTracer.fmtE("ftp" , "cd到指定文件夹失败");
			    return false;
			}
			
			//ftp配置
			ftpClient.setBufferSize(1024*10);
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftpClient.enterLocalPassiveMode();

			//上传文件名规则："用户UID"_"时间戳".log" 
			succ = ftpClient.storeFile(fileName,  content);
		
			return succ;
			
		}catch(IOException ioe) {
			ioe.printStackTrace();
		   
		}finally {
		    // Disconnect runs on every path, including the early returns after a failed login or
		    // directory change.
		    try {
		     ftpClient.disconnect();
		    } catch (IOException e) {
		     e.printStackTrace();
		    }
	    }
		
		return false;
	}

	/**
	 * 执行HTTP提交
	 * @param submitLogs 本地日志
	 * @return SUCC 上传成功，并收到服务器回执 , FAIL / FAIL_FOR_SERVICE 提交失败
	 */
	private SubmitResult submitByHttp(List<String> submitLogs) {
		String body = buildRequireBody(submitLogs);
		
		mConfig.mTracer.fmtI( " LogSubmitManager" , "body:\n" + body);
		
		if(body == null) {
			mConfig.mTracer.fmtE(" submit log once fail" , "body is empty");
			return SubmitResult.FAIL;
		}
		
		byte[] bodyData = null;
		try {
			// The body is UTF-8 encoded, gzipped and then encrypted if enabled; the
			// Content-Encoding header below matches the gzip step.
			bodyData = GzipHelper.gzipByteArray(body.getBytes("utf-8"));
			
			if(mConfig.mEnableDataEnCrypt) {
				bodyData = UtilsEncrypt.encryptByteArray(bodyData);
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(bodyData == null) {
			mConfig.mTracer.fmtE(" submit log once fail" , "body is empty");
			return SubmitResult.FAIL;
		}
		
		if(mConfig.mServerURL == null || mConfig.mServerURL.length() == 0) {
			
			mConfig.mTracer.fmtE(" submit log once fail" , "url is null");
			return SubmitResult.FAIL;
		}
		

		Header headers[] = new Header[2];
		headers[0] = new BasicHeader("Content-Type", "application/octet-stream");
		headers[1] = new BasicHeader("Content-Encoding", "gzip");

		//连接服务器
		HttpBox httpBox = new HttpBox(mConfig.mServerURL, 1, bodyData, headers);
		int repCode = httpBox.connect();
		
		// Any code other than 200 fails. 404 and every 5xx code return FAIL_FOR_SERVICE, which
		// ends the whole doSubmit run; other codes such as 403 give FAIL and the next batch is
		// still tried.
		if(repCode != HttpStatus.SC_OK) {
			mConfig.mTracer.fmtE("submitLogOnce fail, server response code" , String.valueOf(repCode));
			
			httpBox.close();
			
			//404 和 所有５xx错误的，不用一直尝试
			if(repCode == 404 || repCode >= 500) {
				return SubmitResult.FAIL_FOR_SERVICE;
			}
			
			return SubmitResult.FAIL;
		}
		
		// The response is read before close, since close releases the connection the stream comes
		// from.
		SubmitResult rslt = dealHttpResponse(httpBox.getInputstream(), submitLogs);

		//close stream get from http connection
		httpBox.close();
		return rslt;
	}
	
	/**
	 * 处理提交日志失败，累加失败次数，达到最大次数则删除文件
	 * ＠param failSubmitFiles
	 */
	private void dealSubmitFailure(List<String> failSubmitFiles) {
		
		/*
		 * 提交失败后，由于存在某些情况，产生的异常状态是不可预料的。
		 * 这种状态解除后，拨号网络的状态不会发生变化（还是断开）。
		 * 设置网络状态为初始化。是为了使测试系统再执行连接测试时，执行真正的连接操作
		 */
		if(mNetTester != null) {
			mNetTester.reset();
		}
		
		for(String logFileName : failSubmitFiles) {
			
			// Example with mSubmutTryMaxTimes 3: a file that failed twice reaches count 3 and is
			// deleted, while one that failed once is renamed to record count 2.
			int failTimes = mFileMgr.getSubmitFailureTimes(logFileName);
			failTimes += 1;

			if(failTimes >= mConfig.mSubmutTryMaxTimes) {
				//达到提交最大次数的话，删除该文件
				mConfig.mTracer.fmtI("submit Log failed" , "failure times is full");
				
				FileHelper.deleteFile(mFileMgr.getSubmitFileName(logFileName));
			}else {
				mConfig.mTracer.fmtI("submit Log failed, failure times : " , "" + failTimes);
				mFileMgr.renameSubmitFileNameByFailureTimes(logFileName, failTimes);
			}
		}
		
	}

	/**
	 * 开始提交日志
	 * @return true 全部提交成功
	 * 		false 全部或部分提交失败
	 */
	public boolean doSubmit() {
		//不具备提交条件，直接返回失败
		if(!isCanSubmit()) {
			return false;
		}
			
		//获得待提交的日志列表
		List<String> submitLogs = mFileMgr.getSubmitLogs();
		if(submitLogs == null || submitLogs.size() == 0) {
			mConfig.mTracer.fmtI("no log file need submit" , "now return");
			return true;
		}else {
			mConfig.mTracer.fmtI("submit log file, file num" , String.valueOf(submitLogs.size()));
		}

		//排序
		List<LogFileManager.LogFileInfo> sortList = mFileMgr.sortLogFileBySize(submitLogs);

		boolean isAllSucc = true;
		//开始分批提交
		for (int i = 0; i < submitLogs.size(); ++i) {
			//获得需要提交的日志
			List<String> reqFiles = mFileMgr.getSubmitLogsOnce(sortList);
			if(reqFiles == null) {
				break;
			}
			
			SubmitResult rslt = submitLogOnce(reqFiles);
			if(rslt != SubmitResult.SUCC) {
				
				//处理失败的文件
				dealSubmitFailure(reqFiles);
				
				// A service-level failure returns at once, leaving later batches for the next
				// call.
				if(rslt == SubmitResult.FAIL_FOR_SERVICE) {
					return false;
				}else {
					isAllSucc = false;
				}
			}

		}
		

		// True only if every batch succeeded; the last submit time is not updated here but by
		// submitSucc.
		return isAllSucc;
	}

	private void deleteIndexDBData(String fileName) {
		mIndexDB.deleteDataByFileName(fileName);
	}

	/**
	 * File logs and temporary DB logs both count toward the mLogMinSize threshold.
	 */
	private int getTotalLogNum() {
		return mFileMgr.getTotalLogNum() + mLogDB.getTempLogCount();
	}

	private boolean isCanSubmit() {
		
		// Submitting is blocked only when mEnableEmptyIMSI is set and no IMSI is configured.
		if(mConfig.mEnableEmptyIMSI 
				&& mConfig.mImsi == null) {
			//不能提交
			mConfig.mTracer.fmtE("can`t submit" , "IMSI is empty");
			return false;
		}
		
		return true;
	}

	

	private void saveSubmitLogTime() {
		mCfgMgr.setLastSubmitTime(System.currentTimeMillis());
	}

	private SubmitResult submitByFtp(List<String> submitLogs) {
		
		String strBody = buildRequireBody(submitLogs);
		if(strBody == null) {
			mConfig.mTracer.fmtE(" LogSubmitManager" , "body is null");
			return SubmitResult.FAIL;
		}
		
		mConfig.mTracer.fmtI( " LogSubmitManager" , "body:\n" + strBody);
		
		// The FTP body is sent as plain bytes in the platform default charset, with no gzip or
		// encryption step.
		ByteArrayInputStream baInput = new ByteArrayInputStream(strBody.getBytes());
		
		// The stored username and password are decoded first by the native cipher and then by
		// XXTEA; the remote file name is UID, underscore, current millis and .log.
		boolean succ = ftpPut(mConfig.mServerURL, mConfig.mServerPort,
				XXTEA.decrypt(XXTEANative.decrypt(mConfig.mFtpUserName)),
				XXTEA.decrypt(XXTEANative.decrypt(mConfig.mFtpPassword)),
				mConfig.mFtpPath, baInput, mConfig.mUID + "_" + System.currentTimeMillis()+".log");
		
		dealFtpResponse(succ, submitLogs);
		
		return succ?SubmitResult.SUCC:SubmitResult.FAIL;
	}
	
	private SubmitResult submitLogOnce(List<String> submitLogs) {

		//提交方式 1 为HTTP，其他为FTP
		if(mConfig.mSubmitMode == 1) {
			return submitByHttp(submitLogs);
		}else {
			return submitByFtp(submitLogs);
		}
	}

	/**
	 * 判断是否需要上传日志
	 * @return true need submit log
	 * 			false don`t need submit log
	 */
	public boolean isNeedSubmit() {
		
		long timeInterval = mConfig.mSubmitTimeInterval;
		long lastTime = mCfgMgr.getLastSubmitTime();
		// On the first call the current time is stored, but lastTime stays 0 for the check below,
		// so the elapsed value equals the current epoch millis.
		if(lastTime == 0) {
			mConfig.mTracer.fmtI("isNeedSubmitLog last time is not set,now set it and return... " , "no set time");
			mCfgMgr.setLastSubmitTime(System.currentTimeMillis());
		}
		long now = System.currentTimeMillis();
		// Math.abs also counts a stored time in the future as elapsed: last 10000 and now 4000
		// give 6000.
		long internel = Math.abs(lastTime - now);
		mConfig.mTracer.fmtI("getSubmitTimeInterval " , timeInterval + ", interval = " + internel
				 + " ==>" + MyLogger.formatLongToTimeStr(internel));
		if(internel < timeInterval) {
			//小于上传时间间隔
			return false;
		}
		

		//上传判定
		int logMinSize = mConfig.mLogMinSize; 
		
		//判断文件总数是否够
		int logNum = getTotalLogNum();
		mConfig.mTracer.fmtI("get submit total logs num" , String.valueOf(logNum));
		// Example: mLogMinSize 20 with 12 file logs and 8 temp logs gives 20, so a submit is
		// needed.
		if(logNum >= logMinSize) {
			return true;
		}

		return false;
	}

	/**
	 * configuration network  test object
	 * @param tester  a net connect tester object
	 */
	public void setNetConnectTester(NetConnectTester tester) {
		mNetTester = tester;
	}

	/**
	 * Call after a successful doSubmit so that isNeedSubmit measures the next interval from now.
	 */
	public void submitSucc() {
		//配置上次上传时间
		saveSubmitLogTime();
	}
}
