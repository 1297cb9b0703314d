/*
 * Downloads an HTTP response body into a temporary file, then renames it to the final file once
 * all bytes have arrived. It appends to any partial temporary file, so an interrupted download can
 * resume. sendResponseMessage runs copy, which writes through ProgressReportingRandomAccessFile.
 * That writer updates downloadSize, networkSpeed and totalTime on every write, and a timer thread
 * reads those fields to post progress messages. Results travel as handler messages: 0 progress, 1
 * failure, 4 success and 6 total size. setInterrupt(true) stops the copy loop and turns the
 * outcome into a pause.
 */
package com.pelneren.qkad.http;

import android.content.Context;
import android.os.Message;

import com.pelneren.qkad.download.DownloadHelper;
import com.pelneren.qkad.util.Trace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

public class FileHttpResponseHandler extends AsyncHttpResponseHandler {
	private static final String TAG = "FileHttpResponseHandler";
	private static final int BUFFER_SIZE = 8192;
	public final static int TIME_OUT = 30000;
	private File tempFile;
	private File baseDirFile;
	private File file;
	private long totalSize;
	/**
	 * Filled in by the progress writer as bytes per millisecond divided by 1.024, which is about
	 * KiB per second; it is 0 until a write lands at least 1 ms after copy starts.
	 */
	private long networkSpeed;
	private long previousTime;
	private long downloadSize;
	private long totalTime;
	private String url;
	private String mApkName;
	private RandomAccessFile outputStream;
	/**
	 * Bytes already on disk before this response. It is added to the Content-Length and to the
	 * bytes written so far, and is replaced by the temporary file's length when that file exists.
	 */
	private long previousFileSize;
	/**
	 * Checked before each read in copy; setting it ends the loop after the current buffer is
	 * written.
	 */
	private boolean interrupt = false;

	private boolean timerInterrupt = false;
	private Timer timer;

	private static final String INTERRUPT_EXCEPTION = "Interrupt";
	private static final String MOD = "Download";
	private static final int TIMERSLEEPTIME = 100;// 进度线程睡眠时间

	private void init() {
		if (!baseDirFile.exists()) {
			baseDirFile.mkdirs();
		}
	}

	/**
	 * Returns only the bytes appended during this call, not the file's total, or -1 if either
	 * argument is null. The file is closed in every case, so the caller cannot reuse it.
	 */
	public int copy(InputStream input, RandomAccessFile randomAccessFile)
			throws IOException {
		if ((input == null) || (randomAccessFile == null)) {
			return -1;
		}

		byte[] buffer = new byte[BUFFER_SIZE];
		BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
		Trace.logI(MOD, TAG, "length" + randomAccessFile.length());
		try {
			// Seeking to the current length makes each write append, which is what lets a partial
			// download resume.
			randomAccessFile.seek(randomAccessFile.length());
			int count = 0, n = 0;
			long timestamp = -1;
			previousTime = System.currentTimeMillis();
			while (!interrupt) {
				n = in.read(buffer, 0, BUFFER_SIZE);
				if (n == -1) {
					break;
				}
				randomAccessFile.write(buffer, 0, n);
				count += n;
				// Stall detection: the first write that sees a speed of 0 starts a clock. Any
				// later write made more than 30 seconds after that, with the speed still 0,
				// throws. A nonzero speed resets the clock.
				if (0 == networkSpeed) {
					if (timestamp > 0) {
						if (System.currentTimeMillis() - timestamp > 30 * 1000) {
							throw new ConnectTimeoutException(
									"connection time out.");
						}
						continue;
					} else {
						timestamp = System.currentTimeMillis();
					}
				} else {
					timestamp = -1;
				}
			}
			return count;
		} finally {
			try {
				randomAccessFile.close();
			} catch (IOException e) {
			}
		}
	}

	public FileHttpResponseHandler(Context context, String url, String apkName) {
		this.url = url;
		baseDirFile = new File(DownloadHelper.getApkDownloadDir(context));
		file = new File(DownloadHelper.buildApkFileName(context, apkName));
		tempFile = new File(DownloadHelper.buildApkTempFileName(context,
				apkName));
		mApkName = apkName;
		Trace.logI(MOD, TAG, "new responsehandler apkPath:{}",
				file.getAbsoluteFile());
		init();
	}

	/**
	 * The task runs its own loop rather than relying on the 1000 ms period, so after the first run
	 * a progress message goes out about every 100 ms until stopTimer sets the flag.
	 */
	private void startTimer() {

		timerInterrupt = false;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				while (!timerInterrupt) {
					sendProgressMessage(totalSize, getDownloadSize(),
							networkSpeed);

					try {
						Thread.sleep(TIMERSLEEPTIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}, 0, 1000);

	}

	private void stopTimer() {
		timerInterrupt = true;
		if (timer != null) {
			timer.cancel();
		}
	}

	public String getApkName() {
		return mApkName;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public double getDownloadSpeed() {
		return networkSpeed;
	}

	public File getFile() {
		return file;
	}

	public File getTempFile() {
		return tempFile;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public String getUrl() {
		return url;
	}

	protected void handleFailureMessage(Throwable error, byte[] responseBody) {
		onFailure(error, responseBody);
	}

	@Override
	protected void handleMessage(Message message) {
		switch (message.what) {
		// Unpacks the status code and body that sendSuccessMessage packed into an Object array.
		case 4: // success
			Object[] response = (Object[]) message.obj;
			this.handleSuccessMessage((Integer) response[0], (byte[]) response[1]);
			break;
		default:
			super.handleMessage(message);
		}
	}

	protected void handleSuccessMessage(int statusCode, byte[] responseBody) {
		onSuccess(statusCode, responseBody);
	}

	public boolean isInterrupt() {
		return interrupt;
	}

	public void onFailure(Throwable error, byte[] content) {
		onFailure(error);
	}

	public void onSuccess(int statusCode, byte[] responseBody) {
		onSuccess(responseBody);
	}

	/**
	 * Decodes the body with the platform default charset.
	 */
	public void onSuccess(byte[] fileData) {
		onSuccess(new String(fileData));
	}

	@Override
	protected void sendFailureMessage(Throwable e, byte[] responseBody) {
		sendMessage(obtainMessage(1, new Object[] { e,
				responseBody }));
	}

	protected void sendGetTotalSizeMessage(long totalSize) {
		sendMessage(obtainMessage(6,
				new Object[] { totalSize }));
	}

	protected void sendProgressMessage(long totalSize, long downloadSize,
			long networkSpeed) {
		sendMessage(obtainMessage(0, new Object[] {
				totalSize, downloadSize, networkSpeed }));
	}

	protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
		sendMessage(obtainMessage(4, new Object[] { statusCode,
				responseBody }));
	}

	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	public void setPreviousFileSize(long previousFileSize) {
		this.previousFileSize = previousFileSize;
	}

	@Override
	protected void sendResponseMessage(HttpResponse response) {
		long copySize = -1;
		int statusCode = 0;
		Throwable error = null;
		try {
			statusCode = response.getStatusLine().getStatusCode();
			long contentLength = response.getEntity().getContentLength();
			// Without a Content-Length the total size is unknown and totalSize is kept as -1.
			if (contentLength == -1) {
				// 处理Content-Length为-1的情况，此时总长度未知
				totalSize = -1;
			} else {
				// For example, 4000 bytes already saved plus a Content-Length of 6000 gives a
				// totalSize of 10000.
				totalSize = contentLength + previousFileSize;
			}
			sendGetTotalSizeMessage(totalSize);
			Trace.logI(MOD, TAG, "TotalSize:{}", totalSize);
			// If the finished file already has the expected size, success is reported without
			// starting the timer or reading the body.
			if (file.exists() && totalSize == file.length()) {
				// 文件已经下载完成
				Trace.logI(MOD, TAG, "Out put file already exists...");
				// Returns before the timer starts and reports success directly.
				sendSuccessMessage(statusCode, "下载成功！".getBytes());
				return;
			}
			if (tempFile.exists()) {
				// 文件不完整，需要继续下载
				Trace.logI(MOD, TAG, "response contentLength:{}", response
						.getEntity().getContentLength());
				// Only this assignment affects the completeness check below; totalSize was already
				// computed with the earlier value.
				previousFileSize = tempFile.length();
				Trace.logI(MOD, TAG, "File is not complete, download now.");
				Trace.logI(MOD, TAG, "File length:" + tempFile.length()
						+ " totalSize:" + totalSize);
			}
			outputStream = new ProgressReportingRandomAccessFile(tempFile,
					"rw");
			InputStream is = response.getEntity().getContent();
			startTimer();
			copySize = copy(is, outputStream);
			Trace.logI(MOD, TAG, "totalSize:{},already:{},interrupt:{}",
					totalSize, previousFileSize + copySize, interrupt);
			// With 4000 bytes resumed and 6000 copied, the sum 10000 matches totalSize and passes.
			// An unknown total (-1) skips the check.
			if (previousFileSize + copySize != totalSize
					&& -1 != totalSize) {
				if (interrupt) {
					throw new IOException(INTERRUPT_EXCEPTION);
				} else {
					throw new IOException("Download incomplete: "
							+ copySize + " != " + totalSize);
				}
			}
			Trace.logI(MOD, TAG, "Download completed successfully.");
		} catch (FileNotFoundException e) {
			error = e;
			sendFailureMessage(error, null);
		} catch (IllegalStateException e) {
			error = e;
		} catch (IOException e) {
			error = e;
		}
		// The timer must be stopped on every path after it starts. The sleep waits one progress
		// interval before the final message is sent.
		stopTimer();
		try {
			Thread.sleep(TIMERSLEEPTIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Renames only when copy ran and nothing was thrown. If copy returned -1 without an error,
		// neither branch runs and no final message is sent.
		if (-1 != copySize && null == error) {
			// 恢复文件名
			tempFile.renameTo(file);
			sendSuccessMessage(statusCode, "下载成功！".getBytes());
		} else if (null != error) {
			Trace.logI(MOD, TAG, "Download failed." + error.getMessage());
			// An interrupted download is reported as a pause rather than a failure.
			if (interrupt) {
				sendPauseMessage();
			} else {
				sendFailureMessage(error, null);
			}
		}
	}

	/**
	 * Wraps the output file so each write updates the shared progress fields read by the timer
	 * thread. progress counts only bytes written through this instance.
	 */
	private class ProgressReportingRandomAccessFile extends RandomAccessFile {
		private int progress = 0;

		public ProgressReportingRandomAccessFile(File file, String mode)
				throws FileNotFoundException {
			super(file, mode);
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			super.write(buffer, offset, count);
			progress += count;
			totalTime = System.currentTimeMillis() - previousTime;
			downloadSize = progress + previousFileSize;
			if (totalTime > 0) {
				// The division happens in long arithmetic before the 1.024 step. For example,
				// 200000 bytes in 1000 ms gives 200, and then 195.
				networkSpeed = (long) (progress / totalTime / 1.024);
			}
		}
	}
}
