/*
 * Runs an HTTP GET as a NetExecuter task: initMessenger builds the connection, run connects and
 * sorts the response code, and analyseData streams the body to disk through startDownloadFile. The
 * messenger field holds the HttpURLConnection across these steps, and close disconnects it and
 * sets it to null. On success the listener gets a Message whose arg1 is 0 with the last-modified
 * header in obj, or 1 when the file was not completed; failures go to onExecuterFail with a
 * numeric code.
 */
package com.pelneren.qkmedia.excuter;

import android.os.Build;
import android.os.Environment;
import android.os.Message;

import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.task.executer.ExecuterListener;
import com.pelneren.task.executer.NetExecuter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;

/**
 * Downloads one URL into a file, writing to a ".tmp" file first and renaming it only once the byte
 * count matches Content-Length, when the server sends one.
 */
public class ExecuterFileDownload extends NetExecuter {

	static String TAG = "ExecuterFileDownload";
	/**
	 * This is null when the URL was rejected or after close; run reports a null connection as
	 * failure code 3.
	 */
	HttpURLConnection messenger;

	String mStrUrl, mStrStoreUrl;

	@Override
	protected void initMessenger(String url, int requestMethod, String params,
			Header[] requestHeaders) {
		try {
			if (url != null && url.startsWith("http://")) {
				URL newURL = new URL(url);
				HttpURLConnection uc = (HttpURLConnection) newURL
						.openConnection();
				uc.setConnectTimeout(10000);
				uc.setReadTimeout(10000);
				uc.setUseCaches(false);
				uc.setRequestMethod("GET");
				uc.setRequestProperty(
						"Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				uc.setRequestProperty("Accept-Language", "zh-CN");
				uc.setRequestProperty("Accept-Encoding", "identity");
				uc.setRequestProperty("Referer", url);
				uc.setRequestProperty("Charset", "UTF-8");
				if (NetworkManager.getInstance().isWapNetwork()) {
					Logger.logD(TAG, "initMessenger",
							"net work is wap,need use X-Online-Host");

					uc.setRequestProperty("X-Online-Host",
							RequestHelper.DIFI_RES_HOST);
				}
				// This Keep-Alive value is replaced by close below when SDK_INT is above 13; on
				// older releases it stays and an extra http.keepAlive header is added. The Range
				// header always starts at byte 0, so a server that honours it answers 206, which
				// still lands in the 2xx branch.
				uc.setRequestProperty("Connection", "Keep-Alive");
				// 设置断点续传参数
				uc.setRequestProperty("Range", "bytes=0-");

				if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
					uc.setRequestProperty("Connection", "close");
				} else {
					uc.setRequestProperty("http.keepAlive", "false");
				}

				// Caller headers are applied last and override any default of the same name; a
				// null array throws here, the catch below only prints it, and messenger stays
				// unset.
				for (int i = 0; i < requestHeaders.length; i++) {
					Header h = requestHeaders[i];
					uc.setRequestProperty(h.getName(), h.getValue());
				}

				messenger = uc;
			} else {
				messenger = null;
				Logger.logD(TAG, "initMessenger", "initMessenger url is invalid");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		Logger.logD(TAG, "run", "enter run");
		try {

			// isStopped is checked both before and after prepare, so a stop that arrives during
			// prepare skips connecting.
			if (this.isStopped || !this.prepare() || this.isStopped)
				return;

			if (messenger == null) {
				// 初始化连接失败
				if (this.executerListener != null) {
					this.executerListener.onExecuterFail(3);

				}
				return;
			}

			// length is -1 when the server sends no Content-Length, which turns off the size check
			// in startDownloadFile.
			this.statusCode = this.startConnect();
			this.length = getContentLength();

			int code = messenger.getResponseCode();
			Logger.logD(TAG, "run",
					"服务器返回的 response code:" + code + "  lastModified:"
							+ messenger.getHeaderField("last-modified")
							+ mStrStoreUrl);
			// A 304 counts as success (arg1 0, last-modified in obj) and leaves the stored file
			// untouched.
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
				Message m = new Message();
				m.arg1 = 0;
				m.obj = messenger.getHeaderField("last-modified");
				if (this.executerListener != null) {
					this.executerListener.onExecuterFinish(m);
				}
				close();
				Logger.logD(TAG, "run", "文件和服务器上的版本一致，是最新的" + mStrStoreUrl);
			} else if (this.isStopped) {
				close();
			} else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				if (this.executerListener != null) {
					this.executerListener.onExecuterFail(9);
				}

				close();
			} else if (statusCode == 3) {
				// 连接失败
				if (this.executerListener != null) {
					this.executerListener.onExecuterFail(3);
				}
				close();
			} else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
				// 资源找不到
				if (this.executerListener != null) {
					this.executerListener.onExecuterFail(10);
				}

				close();
			} else if ((statusCode / 100) != 2) {
				// 通讯失败
				if (this.executerListener != null) {
					this.executerListener.onExecuterFail(3);
				}

				close();
			} else {
				// The 2xx body is written to disk inside analyseData; if a stop arrives during the
				// download, the connection is closed without notifying the listener.
				InputStream inputStream = messenger.getInputStream();
				this.result = this.analyseData(inputStream);

				if (this.isStopped) {
					close();
				} else if (this.executerListener != null) {
					// The Message arrives here even when arg1 is 1 (incomplete file), so listeners
					// have to check arg1.
					this.executerListener.onExecuterFinish(this.result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (this.executerListener != null) {
				this.executerListener.onExecuterFail(5);
			}

			close();
		} catch (OutOfMemoryError e) {
			if (this.executerListener != null) {
				this.executerListener.onExecuterFail(5);
			}

			close();
		} finally {
			// close runs again after every branch; repeat calls do nothing because close
			// null-checks messenger and then clears it.
			close();
		}

	}

	private boolean startDownloadFile(InputStream is) {
		OutputStream os = null;
		try {
			// Bytes go to the .tmp file first, and any earlier .tmp is deleted. Parent directories
			// come from the text before the last '/', so a store path with no '/' throws and run
			// reports code 5.
			String strFileToDownload = mStrStoreUrl + ".tmp";

			Logger.logD(TAG, "startDownloadFile", "DownloadFileTask file:"
					+ strFileToDownload);

			FileHelper.deleteFile(strFileToDownload);
			File path = new File(strFileToDownload.substring(0,
					strFileToDownload.lastIndexOf("/")));
			if (!path.exists()) {
				path.mkdirs();
			}
			os = new FileOutputStream(new File(strFileToDownload));

			byte[] buffer = new byte[2048];
			int nReadCount;
			long sizeDownloaded = 0;
			while ((nReadCount = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, nReadCount);
				sizeDownloaded += nReadCount;
			}
			os.flush();

			// 确认文件是否完整下载，譬如网络断掉引起下载终止
			if (sizeDownloaded == 0 || (length >= 0 && sizeDownloaded != length)) {
				// For example, a Content-Length of 1000 with 600 bytes read deletes the .tmp and
				// returns false; an empty body also fails, even when length is 0 or -1.
				FileHelper.deleteFile(mStrStoreUrl + ".tmp");
				return false;
			}
			
			// The old file is removed only after a complete download, and os is closed before the
			// rename so the .tmp is fully written.
			if (FileHelper.isExists(mStrStoreUrl)) {
				FileHelper.deleteFile(mStrStoreUrl);
			}
			os.close();
			FileHelper.renameFile(mStrStoreUrl + ".tmp", mStrStoreUrl);

			Logger.logD(TAG, "startDownloadFile", "sizeDownloaded:{} length:{}",
					sizeDownloaded, length);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			FileHelper.deleteFile(mStrStoreUrl + ".tmp");
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			FileHelper.deleteFile(mStrStoreUrl + ".tmp");
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}

				Logger.logD(TAG, "startDownloadFile", "success");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	protected void close() {
		try {
			if (messenger != null) {
				messenger.disconnect();
			}
			messenger = null;

		} catch (Exception e) {
		}
	}

	/**
	 * Request method 0 and empty params go to NetExecuter; initMessenger ignores both and always
	 * sends GET.
	 */
	public ExecuterFileDownload(String strUrl, String strFileName,
			Header[] requestHeaders, ExecuterListener executerListener) {
		super(strUrl, 0, "", requestHeaders, executerListener);
		mStrStoreUrl = strFileName;
		mStrUrl = strUrl;
	}

	@Override
	public Object analyseData(InputStream inputStream) {
		Message message = null;
		if (inputStream == null) {
			Logger.logD(TAG, "analyseData", "inputStream is null");
			// A null stream gives a null result, which run passes on unchanged to
			// onExecuterFinish.
			message = null;
		} else {
			boolean ret = startDownloadFile(inputStream);
			message = new Message();
			if (ret) {
				message.arg1 = 0;
				// messenger is still open at this point because run calls close only after
				// analyseData returns, so the header can still be read.
				message.obj = messenger.getHeaderField("last-modified");
			} else {
				message.arg1 = 1;
			}

		}

		return message;
	}

	public boolean avaiableMedia() {
		// 是否有SDCard存储卡 true 有 ,false 没有
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	long getContentLength() {
		return messenger.getContentLength();
	}

	@Override
	protected boolean prepare() {
		Logger.logD(TAG, "prepare", "enter prepare");
		return super.prepare();
	}

	/**
	 * A connection failure throws here, and run turns it into failure code 5.
	 */
	int startConnect() throws Exception {
		messenger.connect();
		return messenger.getResponseCode();
	}

}
