/*
 * Task that downloads a file from a URL to a local path with ExecuterFileDownload, sending an
 * If-Modified-Since header built from the caller's last-modified value. The outcome goes to the
 * given Handler under the caller's message code, with arg1 0 on success and the failure code on
 * failure.
 */
package com.pelneren.qkmedia.task;

import android.os.Handler;
import android.os.Message;

import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.excuter.ExecuterFileDownload;
import com.pelneren.task.Task;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class DownloadFileTask extends Task {
	public static int DOWNLOAD_FILE_SUCCESS = 301;// 该文件下载成功
	public static int DOWNLOAD_FILE_FAIL = 302;// 该文件下载失败

	public static String MESSAGE_DATA_LAST_MODIFIED = "Last-Modified";
	String mStrFileUrl;
	String mStrStoreUrl;
	String mStrLastModifi;
	int retryCount = 0;
	int iMessageWhat;
	final int MAX_RETYR_NUM = 2;

	public DownloadFileTask(Handler handler, String fileUrl, String storeUrl, String lastModified, int iMessageWhat) {
		this.handler = handler;
		this.mStrFileUrl = fileUrl;
		this.mStrStoreUrl = storeUrl;
		// The last-modified value is kept only when the target file already exists; without a
		// local copy it is set to null.
		if (!FileHelper.isExists(mStrStoreUrl)) {
			mStrLastModifi = null;
		} else {
			mStrLastModifi = lastModified;
		}
		this.iMessageWhat = iMessageWhat;
	}

	@Override
	protected void onDestroy() {

	}

	@Override
	protected void onProgress(int progress) {
		Logger.logI(this.tag, "", "progress :" + progress);
	}

	@Override
	protected Object onExecute() {
		// onExecute returns null right after starting the executer; the handler learns the result
		// only through onFinish or onFail.
		Header header = new BasicHeader("If-Modified-Since", mStrLastModifi);
		ExecuterFileDownload executer = new ExecuterFileDownload(mStrFileUrl, mStrStoreUrl, new Header[] { header },
				this);
		executer.start();
		return null;
	}

	@Override
	protected void onFail(int arg) {
		Message msg = new Message();
		msg.what = iMessageWhat;
		msg.arg1 = arg;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onFinish(Object arg) {
		// arg must be a Message; it is reused, with what set to the caller's code and arg1 set to
		// 0 to mark success, while other fields the sender filled are kept.
		Message mes = (Message) arg;
		mes.what = iMessageWhat;
		mes.arg1 = 0;
		if (handler != null) {
			handler.sendMessage(mes);
		}
		Logger.logD("DownloadFileTask", "onFinish", "what=" + iMessageWhat);
	}

	@Override
	protected void onPause(boolean isPause) {

	}
}
