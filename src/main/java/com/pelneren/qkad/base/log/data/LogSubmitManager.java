/*
 * Packs pending log files into one text body and uploads it by HTTP POST or by FTP, then cleans up
 * according to the outcome. doSubmit drives the work: it asks LogFileManager for pending names,
 * takes them in batches, and hands each batch to submitLogOnce, which picks the transport from
 * mSubmitMode. The body starts with '#'-prefixed header lines from the config, followed by each
 * file's UUID line and content. Acknowledged files are deleted, along with their index rows when
 * key indexing is on. Failed files are renamed with a higher failure count, or deleted once the
 * limit is reached. isNeedSubmit and submitSucc gate and record submissions through the
 * last-submit time kept in ConfigManager.
 */
package com.pelneren.qkad.base.log.data;

import com.pelneren.qkad.base.crypt.UtilsCrypt;
import com.pelneren.qkad.base.crypt.XXTEA;
import com.pelneren.qkad.base.crypt.XXTEANative;
import com.pelneren.qkad.base.io.FileHelper;
import com.pelneren.qkad.base.io.GzipHelper;
import com.pelneren.qkad.base.log.LogManagerConfig;
import com.pelneren.qkad.base.log.config.ConfigManager;
import com.pelneren.qkad.base.log.db.IndexDB;
import com.pelneren.qkad.base.log.db.TempLogDB;
import com.pelneren.qkad.base.net.NetConnectTester;
import com.pelneren.qkad.base.net.http.HttpBox;
import com.pelneren.qkad.base.util.FormatHelper;
import com.pelneren.qkad.base.wrapper.FileWrapper;
import com.pelneren.qkad.base.wrapper.UtilsEncryptWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 
 *log提交管理类
 */
public class LogSubmitManager {

    /**
     * Shared configuration: server address, mode, credentials, header values, limits and the
     * tracer used for every log line.
     */
    private LogManagerConfig mConfig;
    private LogFileManager mFileMgr;
    /**
     * Optional; set only through setNetConnectTester, so it stays null until then and
     * dealSubmitFailure checks for that.
     */
    private NetConnectTester mNetTester = null;
    private ConfigManager mCfgMgr;
    private IndexDB mIndexDB;
    private TempLogDB mLogDB;

    /**
     * 构小日志提交时的请求消息体
     * @return
     */
    private String buildRequireBody(List<String> submitFileNames) {
        // Body layout: "##version", then optional "#KEY=value" lines, then for each file "#uuid"
        // and its text, with a newline between files but none after the last. Any exception while
        // building returns null, which both senders treat as failure.
        int size = submitFileNames.size();
        StringWriter strWriter = new StringWriter();
        try {
            //写入版本信息
            strWriter.write(bulidVersionItem());
            //写入IMSI信息
            String imsiItem = buildImsiItem();
            if (null != imsiItem) {
                strWriter.write(imsiItem);
            }
            //写入时间戳
            strWriter.write(buildTimestampItem());
            //写入Uid信息
            String uidItem = buildUidItem();
            if (null != uidItem) {
                strWriter.write(uidItem);
            }
            //渠道ID
            String channelIDItem = buildChannelIDItem();
            if (null != channelIDItem) {
                strWriter.write(channelIDItem);
            }
            //SessionID
            String sessionIDItem = buildSessionItem();
            if (null != sessionIDItem) {
                strWriter.write(sessionIDItem);
            }
            // 宿主应用的报名
            String bundleName = buildBundleItem();
            if (null != bundleName) {
                strWriter.write(bundleName);
            }
            //Mac地址
            String macStr = buildMacItem();
            if (null != macStr) {
                strWriter.write(macStr);
            }

            //构造日志内容
            for (int i = 0; i < size; i++) {
                String submitName = submitFileNames.get(i);

                // The UUID line goes right before the file's content, so it is the marker for each
                // file in the body.
                strWriter.write(buildUUIDItem(mFileMgr.getUUID(submitName)));
                mConfig.mTracer.fmtI(" buildRequirBody log file", submitName);
                FileWrapper fileWrapper = new FileWrapper(mFileMgr.getSubmitFileName(submitName), mConfig.mEnableDataEnCrypt);
                // A failed load is only logged; the reader is still opened and read.
                if (!fileWrapper.load()) {
                    mConfig.mTracer.fmtE(" buildRequirBody log file", "file encrypt load fail");
                }
                InputStreamReader inputReader = fileWrapper.getInputStreamReader();
                int c;
                while ((c = inputReader.read()) != -1) {
                    strWriter.write(c);
                }
                // Files are separated by "\n" only between entries; with three files, two
                // separators are written.
                if (i < size - 1) {
                    strWriter.write("\n");
                }
                inputReader.close();
            }

            strWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
            mConfig.mTracer.fmtE(" buildRequirBody log fail, e", e.getMessage());
            return null;
        }

        return strWriter.toString();
    }

    /**
     * 从服务器返回查看反馈信息
     * @param inputStream
     * @param submitFileNames
     * @return
     */
    private SubmitResult dealHttpResponse(InputStream inputStream, List<String> submitFileNames) {
        SubmitResult ret = SubmitResult.FAIL;
        if (inputStream == null) {
            mConfig.mTracer.fmtE("deal server response", "inputStream is null");
            return ret;
        }

        // The reply is decoded with the same encryption flag used for the request and is expected
        // to hold one UUID per line.
        String ack = UtilsEncryptWrapper.decryptStreamToString(inputStream, mConfig.mEnableDataEnCrypt);
        if ((ack == null) || (ack.length() == 0)) {
            mConfig.mTracer.fmtE("deal server response", "receipt is null");
            return ret;
        }
        String[] uuid = ack.split("\n");
        int successCount = 0;
        int submitFileNum = submitFileNames.size();
        List<String> tempList = new ArrayList<String>();
        for (String temp : uuid) {
            mConfig.mTracer.fmtI("deal server response uuid", temp);
            for (String name : submitFileNames) {
                // Matching is by substring: a file counts as acknowledged when its name contains a
                // returned UUID line.
                if (name.contains(temp)) {
                    FileHelper.deleteFile(mFileMgr.getSubmitFileName(name)); //成功删除文件
                    if (mConfig.mEableKeyIndex) {
                        deleteIndexDBData(name);//删除对应的索引数据
                    }
                    tempList.add(name);
                    mConfig.mTracer.fmtI("deal server response", name);
                    ++successCount;
                }
            }
        }
        if (tempList.size() > 0) {
            // Acknowledged names are removed from the caller's list. After a partial success,
            // dealSubmitFailure in doSubmit then sees only the unacknowledged files. For example,
            // with two files sent and one UUID returned, one file is deleted here, the list
            // shrinks to one, and the result is FAIL.
            submitFileNames.removeAll(tempList);
            mConfig.mTracer.fmtI(" delete submit files size", String.valueOf(tempList.size()));
        }

        mConfig.mTracer.fmtI(" del num : " + successCount + " submit files size", String.valueOf(submitFileNum));
        // Success needs the match count to equal the original batch size. Two files and two
        // matches give SUCC; two files and one match give FAIL.
        ret = (successCount == submitFileNum) ? SubmitResult.SUCC : SubmitResult.FAIL;
        return ret;
    }

    /**
     * FTP has no per-file acknowledgement, so a successful upload deletes every file in the batch.
     * On failure nothing is done here, and the list is left whole for dealSubmitFailure.
     */
    private void dealFtpResponse(boolean succ, List<String> submitFileNames) {
        // ftp上传返回是否成功
        if (succ) {
            for (String name : submitFileNames) {
                FileHelper.deleteFile(mFileMgr.getSubmitFileName(name)); //成功删除文件
                if (mConfig.mEableKeyIndex) {
                    deleteIndexDBData(name);//删除对应的索引数据
                }
                mConfig.mTracer.fmtI("deal server response", name);
            }
        }
    }

    /**
     * FTP发送数据
     * @param ftpServer     服务器地址
     * @param port          若port<=0将使用默认端口21
     * @param userName      用户名
     * @param password      密码
     * @param remotePath    上传文件夹的路径
     * @param data          上传数据流
     * @param fileName      文件名
     * @return  是否成功
     */
    private boolean ftpPut(String ftpServer, int port, String userName, String password,
                                                String remotePath, InputStream data, String fileName) {
        boolean result = false;
        // Any null argument returns false before a connection is opened.
        if (null == ftpServer || null == userName || null == password || null == remotePath ||
                                                                    null == data || null == fileName) {
            mConfig.mTracer.fmtI("", " ftpPut params error");
            return result;
        }
        FTPClient ftp = new FTPClient();
        try {
            // A port of zero or less falls back to FTPClient's default control port.
            if (port > 0) {
                ftp.connect(ftpServer, port);
            } else {
                ftp.connect(ftpServer);
            }
            boolean loginResult = ftp.login(userName, password);
            // 回复信息
            int reply = ftp.getReplyCode();
            // Both the login result and the reply code must be positive; otherwise false is
            // returned. The finally block still disconnects.
            if (!loginResult || !FTPReply.isPositiveCompletion(reply)) {
                mConfig.mTracer.fmtE("log", "login ftp fail");
                return result;
            }

            result = ftp.changeWorkingDirectory(remotePath);
            if (!result) {
                mConfig.mTracer.fmtE("ftp", "cd到指定文件夹失败");
                return result;
            }

            // 10 KB transfer buffer.
            ftp.setBufferSize(1024 * 10);
            ftp.setControlEncoding("UTF-8");

            // 按照文件类型上传
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            //打开本地端口被动模式
            ftp.enterLocalPassiveMode();
            //上传数据流
            result = ftp.storeFile(fileName, data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs on every path after the parameter check, including the early returns
            // after a failed login or directory change.
            try {
                ftp.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 使用HttpPost方式发送请求
     * file 封装于请求内容体中
     * @param submitFileNames
     * @return
     */
    private SubmitResult submitByHttp(List<String> submitFileNames) {
        SubmitResult result = SubmitResult.FAIL;
        String body = buildRequireBody(submitFileNames);
        mConfig.mTracer.fmtI(" LogSubmitManager", "body:\n" + body);
        byte[] contentByte = null;
        try {
            if (body != null) {
                // The body is UTF-8 encoded, then gzipped, then optionally encrypted. The server
                // reverses these steps, and the Content-Encoding header set below states gzip.
                contentByte = GzipHelper.gzipByteArray(body.getBytes("utf-8"));
                if (mConfig.mEnableDataEnCrypt) {
                    contentByte = UtilsCrypt.encryptByteArray(contentByte);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A null body or an encoding error leaves contentByte null, and that case returns FAIL
        // without any request being sent.
        if (contentByte == null) {
            mConfig.mTracer.fmtE(" submit log once fail", "body is empty");
            return result;
        }

        if ((mConfig.mServerURL == null) || (mConfig.mServerURL.length() == 0)) {
            mConfig.mTracer.fmtE(" submit log once fail", "url is null");
            return result;
        }

        HttpBox box = new HttpBox();
        box.reqPost(mConfig.mServerURL, contentByte);
        box.setReqHeader("Content-Type", "application/octet-stream");
        box.setReqHeader("Content-Encoding", "gzip");

        int code = box.connect();
        if (code != 200) {
            mConfig.mTracer.fmtE("submitLogOnce fail, server response code", String.valueOf(code));
            box.close();
            // 404 and any 5xx become FAIL_FOR_SERVICE, which makes doSubmit stop all remaining
            // batches. Other non-200 codes, for example 403, give plain FAIL, and the loop goes
            // on.
            result = ((code == 404) || (code >= 500)) ? SubmitResult.FAIL_FOR_SERVICE : SubmitResult.FAIL;
            return result;
        }

        result = dealHttpResponse(box.getRespStream(), submitFileNames);
        box.close();
        return result;
    }


    /**
     * Handles files that were not accepted. The stored failure count is incremented. If it reaches
     * mSubmutTryMaxTimes the file is deleted; otherwise it is renamed to record the new count.
     * With a maximum of 3, a file that had failed twice is deleted, and a file that had failed
     * once is renamed with count 2.
     */
    private void dealSubmitFailure(List<String> submitFileNames) {
        if (mNetTester != null) {
            // The network tester, when present, is reset after any failed batch.
            mNetTester.reset();
        }
        int newFailureTime;
        for (String name : submitFileNames) {
            newFailureTime = mFileMgr.getSubmitFailureTimes(name);
            //先加1
            newFailureTime++;

            //大于最大失败次数，直接删除
            if (newFailureTime >= mConfig.mSubmutTryMaxTimes) {
                mConfig.mTracer.fmtI("submit Log failed", "failure times is full");
                FileHelper.deleteFile(mFileMgr.getSubmitFileName(name));
            } else {
                mConfig.mTracer.fmtI("submit Log failed, failure times : ", "" + newFailureTime);
                mFileMgr.renameSubmitFileNameByFailureTimes(name, newFailureTime);
            }
        }
    }

    /**
     * ==================================================
     * @details 接口方法
     */

    /**
     * 提交log接口
     */
    public boolean doSubmit() {
        if (!isCanSubmit()) {
            return false;
        }

        // A null or empty list means there is nothing to send, and that counts as success.
        List<String> submitFileNames = mFileMgr.getSubmitLogs(); //获取需要提交的文件名称
        if (submitFileNames == null || submitFileNames.size() == 0) {
            mConfig.mTracer.fmtI("no log file need submit", "now return");
            return true;
        }

        mConfig.mTracer.fmtI("submit log file, file num", "" + submitFileNames.size());

        // The files are sorted by size once. getSubmitLogsOnce then draws each batch from this
        // sorted info list, not from the name list.
        List<LogFileManager.LogFileInfo> infos = mFileMgr.sortLogFileBySize(submitFileNames);
        // 每次取出一批文件提交，可能导致循环多次
        List<String> submitFiles;
        boolean isSubmitSucc = true;
        // The loop runs at most once per pending file, which bounds the number of batches. It ends
        // early when no further batch is returned.
        for (int i = 0; i < submitFileNames.size(); ++i) {
            //ftp方式一次可以上传多个文件
            submitFiles = mFileMgr.getSubmitLogsOnce(infos);
            if (submitFiles == null) {
                break;
            }

            SubmitResult submitResult = submitLogOnce(submitFiles);
            if (submitResult != SubmitResult.SUCC) {
                // A failed batch marks the whole run as failed, but later batches are still tried
                // unless the failure came from the server side.
                isSubmitSucc = false;
                // 提交管理器状态归位
                dealSubmitFailure(submitFiles); //处理提交失败的情况
                if (submitResult == SubmitResult.FAIL_FOR_SERVICE) {
                    // 服务器错误，直接返回等待下次提交
                    return false;
                }
            }
        }
        return isSubmitSucc;
    }

    /**
     * FAIL_FOR_SERVICE tells a server-side failure (404 or 5xx) apart from other failures, so
     * doSubmit can stop at once.
     */
    private enum SubmitResult {
            SUCC, FAIL, FAIL_FOR_SERVICE;
    }

    /**
     * Only stores collaborators; the network tester is attached later through setNetConnectTester.
     */
    public LogSubmitManager(LogFileManager fileMgr,
                                                IndexDB indexDB,
                                                TempLogDB logDB,
                                                LogManagerConfig config,
                                                ConfigManager cfgMgr) {
        mConfig = config;
        mCfgMgr = cfgMgr;
        mFileMgr = fileMgr;
        mIndexDB = indexDB;
        mLogDB = logDB;
    }

    /**
     *指定宿主应用的包名
     * @return
     */
    private String buildBundleItem() {
        // Each optional header builder returns null when its config value is null, and
        // buildRequireBody then leaves that line out entirely.
        String strBundlePkgName = "#BUNDLE=";
        if (mConfig.mBundlePkgName != null) {
            strBundlePkgName += mConfig.mBundlePkgName;
            return (strBundlePkgName + "\n");
        }
        return null;
    }

    /**
     * 构造渠道
     * @return
     */
    private String buildChannelIDItem() {
        String strChannelID = "#CHANNEL=";
        if (mConfig.mChannelID != null) {
            strChannelID += mConfig.mChannelID;

            return (strChannelID + "\n");
        }

        return null;
    }

    private String buildImsiItem() {
        String strImsi = "#IMSI=";
        if (mConfig.mImsi != null) {
            strImsi += mConfig.mImsi;
            return (strImsi + "\n");
        }
        return null;
    }

    private String buildMacItem() {
        String strMac = "#MAC=";
        if (mConfig.mMac != null) {
            strMac += mConfig.mMac;
            return (strMac + "\n");
        }
        return null;
    }

    /**
     * 构造SessionID
     * @return
     */
    private String buildSessionItem() {
        String strSessionID = "#SS=";
        if (mConfig.mSessionID != null) {
            strSessionID += mConfig.mSessionID;

            return (strSessionID + "\n");
        }

        return null;
    }

    private String buildTimestampItem() {
        // Timestamp in whole seconds; for example, 12345678 ms is written as "#TS=12345".
        String strTimestamp = "#TS=" + (System.currentTimeMillis() / 1000) + "\n";
        return strTimestamp;
    }

    private String buildUUIDItem(String uuid) {
        String strUuuid = "#" + uuid + "\n";
        return strUuuid;
    }

    private String buildUidItem() {
        String strUID = "#UID=";
        if (mConfig.mUID != null) {
            strUID += mConfig.mUID;

            return (strUID + "\n");
        }

        return null;
    }

    private String bulidVersionItem() {
        // The version line uses two '#' characters, which sets it apart from the single-'#' key
        // lines and UUID lines.
        String strVersion = "##" + mConfig.mVersion + "\n";
        return strVersion;
    }

    private void deleteIndexDBData(String submitFileName) {
        mIndexDB.deleteDataByFileName(submitFileName);
    }

    /**
     * 获取提交日志总数目：文件日志数量+Temp库中日志数量
     * @return
     */
    private int getTotalLogNum() {
        // Counts log records both in files and in the temporary database, so isNeedSubmit compares
        // their sum with the minimum.
        return mFileMgr.getTotalLogNum() + mLogDB.getTempLogCount();
    }

    private boolean isCanSubmit() {
        //如果启用IMSI检查
        if (mConfig.mEnableEmptyIMSI) {
            //判断IMSI是否为空
            if (mConfig.mImsi == null) {
                mConfig.mTracer.fmtE("can`t submit", "IMSI is empty");
                return false;
            }
        }
        return true;
    }

    private void saveSubmitLogTime() {
        mCfgMgr.setLastSubmitTime(System.currentTimeMillis());
    }

    /**
     * submit file path one time
     * @param submitFileNames
     * @return
     */
    private SubmitResult submitByFtp(List<String> submitFileNames) {
        String body = buildRequireBody(submitFileNames);
        if (body == null) {
            mConfig.mTracer.fmtE(" LogSubmitManager", "body is null");
            return SubmitResult.FAIL;
        }
        mConfig.mTracer.fmtI(" LogSubmitManager", "body:\n" + body);
        // This body is neither gzipped nor encrypted here, and getBytes() uses the platform
        // default charset, unlike the HTTP path.
        InputStream data = new ByteArrayInputStream(body.getBytes());
        // The username and password are passed through XXTEANative.decrypt and then XXTEA.decrypt
        // before login. The remote name joins the UID and the current millisecond time with "_".
        boolean isSucc = ftpPut(mConfig.mServerURL, mConfig.mServerPort,
                                                    XXTEA.decrypt(XXTEANative.decrypt(mConfig.mFtpUserName)),
                                                    XXTEA.decrypt(XXTEANative.decrypt(mConfig.mFtpPassword)),
                                                    mConfig.mFtpPath, data,
                                                    mConfig.mUID + "_" + System.currentTimeMillis() + ".log");
        dealFtpResponse(isSucc, submitFileNames);
        return isSucc ? SubmitResult.SUCC : SubmitResult.FAIL;
    }

    private SubmitResult submitLogOnce(List<String> submitFileNames) {
        // Mode 1 selects HTTP; every other value uses FTP.
        if (mConfig.mSubmitMode == 1) {
            return submitByHttp(submitFileNames);
        } else {
            return submitByFtp(submitFileNames); 
        }

    }

    /**
     * 是否满足提交条件
     *  1、提交间隔大于
     *  2、log文件数大于
     * @return
     */
    public String isNeedSubmit() {
        long submitInterval = mConfig.mSubmitTimeInterval;
        long lastSubmitTime = mCfgMgr.getLastSubmitTime();
        //如果供当前值为0，表示为第一次获取数据
        if (lastSubmitTime == 0) {
            mConfig.mTracer.fmtI("isNeedSubmitLog last time is not set,now set it and return... ", "no set time");
            mCfgMgr.setLastSubmitTime(System.currentTimeMillis());
        }

        // abs keeps the interval positive even if the stored time is later than the clock.
        long currInterval = Math.abs(lastSubmitTime - System.currentTimeMillis());

        mConfig.mTracer.fmtI("isNeedSubmit",
                                                    String.format("submitInterval:%s,currInterval:%s",
                                                    FormatHelper.msToStr(submitInterval), FormatHelper.msToStr(currInterval)));
        //如果当前的时间小于提交间隔，则不提交
        if (currInterval < submitInterval) {
            // 未到发送时间
            return "Time not allow!!!";
        }

        //变量所有的日志文件数目
        int logNumLimit = mConfig.mLogMinSize;
        int totalLogNum = getTotalLogNum();

        mConfig.mTracer.fmtI("get submit total logs num", "" + totalLogNum);
        // Reaching this point means enough time has passed. Fewer logs than mLogMinSize returns
        // "Log num not enough!!!", and only "OK" means both conditions hold.
        if (totalLogNum < logNumLimit) {
            // 日志数量不足
            return "Log num not enough!!!";
        }

        return "OK";
    }

    public void setNetConnectTester(NetConnectTester netTester) {
        mNetTester = netTester;
    }

    /**
     * Saves the current time as the last submit time, which is the reference for the next interval
     * check in isNeedSubmit.
     */
    public void submitSucc() {
        saveSubmitLogTime();
    }
}
