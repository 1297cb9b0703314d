/*
 * Downloads an update package on a background thread, resuming from a temporary file with an HTTP
 * Range request, and installs it when complete. onStartCommand builds the progress handler first,
 * then starts, retries, replaces, ignores or cancels a download based on the intent extras and the
 * stored UpdateVerInfo. The download thread writes the shared fields process, totablSize, isFail
 * and isCancel. On each tick the handler reads these fields and either broadcasts them for a
 * forced update or shows them in an ongoing notification. Each tick schedules the next one second
 * later until progress reaches 100 or, for broadcasts, a failure is seen.
 */
package com.pelneren.qkmedia.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.system.ClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class ClientUpdateService extends Service {

	private String TAG = "ClientUpdateService";
	/**
	 * Set when a network download begins, and cleared on finish, failure, cancel or install.
	 */
	public static boolean isDownloading = false;
	/**
	 * Expected total bytes, counting any resumed part; -1 while the server gives no length.
	 */
	long totablSize = 0;
	boolean isFail = false;
	/**
	 * Set by a cancel intent; the copy loop checks it before each write and stops.
	 */
	boolean isCancel = false;
	UpdateVerInfo mUpdateInfo = null;
	/**
	 * Percent from 0 to 100, written by the download thread and read by the handler.
	 */
	int process;
	/**
	 * The pool has one thread, so only one download runs at a time and a newly submitted one waits
	 * for the previous to return.
	 */
	ScheduledExecutorService signalPool = Executors.newScheduledThreadPool(1);
	/**
	 * Null after downloadFail or installClient, which lets a same-info intent start a retry.
	 */
	Future<?> signalFutre = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.logD(TAG, "onCreate", "=====");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Logger.logD(TAG, "onDestroy", "=====");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logD(TAG, "onStartCommand", "=====");
		// made before a download thread starts: the thread posts to it at once
		if (handler == null) {
			handler = new TaskHandler(new MessageProcessor() {

				@Override
				public void handleMessage(Message msg) {
					// The download thread may reach 100 meanwhile; the broadcast's own value
					// decides, so the dialog that it updates sees 100 too.
					int done;
					if (mUpdateInfo.isForceUpdate) {
						done = sendDownlaodBroadcast();
					} else {
						clientUpdateNotify();
						done = process;
					}
					// Installs only if the final file exists, but stops the service either way.
					if (done >= 100) {
						String fileName = ClientManager.getInstance()
								.getApkDir() + "/update_"
								+ mUpdateInfo.version + ".apk";
						if (FileHelper.isExists(fileName)) {
							installClient(fileName);
						}
						stopSelf();
					}
				}
			});
		}
		if (intent != null) {
			boolean isCancelSelf = intent.getBooleanExtra("cancel", false);
			if (isCancelSelf) {
				isDownloading = false;
				isCancel = true;
				if (this.signalFutre != null) {
					// Interrupts the running download thread; the copy loop also sees isCancel.
					signalFutre.cancel(true);
				}
				if (handler != null) {
					// Drops the pending tick so no further notification or broadcast is sent.
					handler.removeMessages(0);
				}
				stopSelf();
				Logger.logD(TAG, "onStartCommand", "user cancel download");
				return super.onStartCommand(intent, flags, startId);
			}
			UpdateVerInfo info = intent.getParcelableExtra("info");
			if (info != null) {
				if (mUpdateInfo == null) {
					mUpdateInfo = info;
					signalFutre = signalPool.submit(new DownloadThread());
					Logger.logD(TAG, "onStartCommand", "start download");
				} else {
					// Equality compares only URL, version and the force flag.
					if (mUpdateInfo.equals(info)) {
						if (signalFutre == null) {
							Logger.logD(TAG, "onStartCommand",
									"is same info,but not downloading...");
							// Puts the notification back to the downloading state and replaces the
							// retry click set by downloadFail with an empty intent, so a tap does
							// not queue another retry.
							if (clientUpdateNotify != null) {
								clientUpdateNotify
										.contentView
										.setTextViewText(
												R.id.content_view_text2,
												getString(R.string.status_downloading));
								// On API 14 and later the click goes on the layout's background
								// view; earlier versions use contentIntent.
								if (Build.VERSION.SDK_INT >= 14) {
									clientUpdateNotify.contentView
											.setOnClickPendingIntent(
													R.id.content_view_bg,
													PendingIntent
															.getService(
																	this,
																	0,
																	new Intent(),
																	0));
								} else {
									clientUpdateNotify.contentIntent = PendingIntent
											.getService(this, 0, new Intent(),
													0);
								}
								notiMgr.notify(NOTIFY_ID, clientUpdateNotify);
							}
							signalFutre = signalPool.submit(new DownloadThread());
						} else {
							Logger.logD(TAG, "onStartCommand",
									"is same info do nothing");
						}
					} else {
						// With one pool thread, the new download begins only after the cancelled
						// one returns.
						if (this.signalFutre != null) {
							signalFutre.cancel(true);
							Logger.logD(TAG, "onStartCommand",
									"is downloading other version,cancel and download new ver");
						}
						mUpdateInfo = info;
						signalFutre = signalPool.submit(new DownloadThread());
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private class DownloadThread implements Runnable {

		@Override
		public void run() {
			doDownload();
		}

		private void doDownload() {
			// Both names depend only on the version, so a file already finished for the same
			// version is reused instead of downloaded again.
			String fileName = ClientManager.getInstance().getApkDir()
					+ "/update_" + mUpdateInfo.version + ".apk";
			String tmpfileName = ClientManager.getInstance().getApkDir()
					+ "/update_" + mUpdateInfo.version + ".apk.tmp";
			Logger.logD(TAG, "update_client", fileName);
			// Reports 100 at once; the handler then installs the file and stops the service.
			if (FileHelper.isExists(fileName)) {
				process = 100;
				handler.sendEmptyMessage(0);
				Logger.logD(TAG, "update_client", "file is exist!!");
			} else {
				isDownloading = true;
				isFail = false;
				// The first tick starts the periodic progress reporting.
				handler.sendEmptyMessage(0);
				byte[] buffer = new byte[1024 * 10];
				long dsize = 0;
				HttpURLConnection conn = null;
				try {
					conn = ClientUpdate.getHttpURLConnection(mUpdateInfo.apkUrl);
					// The temp file's size is the resume offset; a negative result counts as no
					// partial data.
					dsize = FileHelper.getFileSize(tmpfileName);
					if (dsize < 0) {
						dsize = 0;
					}
					Logger.logD(TAG, "update_client", "dsize=" + dsize);
					// resume from the end of the partially downloaded temp file
					conn.setRequestProperty("Range", "bytes=" + dsize + "-");
					conn.connect();
					int respcode = conn.getResponseCode();
					// Any response outside 2xx counts as a failure.
					if (respcode / 100 != 2) {
						conn.disconnect();
						Logger.logD(TAG, "update client", "http request fail--"
								+ respcode + "  url=" + mUpdateInfo.apkUrl);
						downloadFail();
					} else {
						// Only 206 honours the range; a full 200 body restarts from zero, and the
						// file is then opened without append.
						if (respcode != HttpURLConnection.HTTP_PARTIAL) {
							dsize = 0;
						}
						// A missing length (-1) leaves the total unknown (-1) until the stream ends.
						int contentLength = conn.getContentLength();
						// Example: with 300000 bytes already saved and a 206 response of length
						// 700000, the total is 1000000 and progress starts at 30.
						totablSize = contentLength < 0 ? -1 : contentLength + dsize;
						// A zero total means an empty body, which is treated as failure.
						if (totablSize != 0) {
							process = totablSize > 0 ? (int) ((100 * dsize) / totablSize) : 0;
							InputStream is = conn.getInputStream();
							FileOutputStream fos = new FileOutputStream(
									tmpfileName, dsize > 0);
							int len = -1;
							while ((len = is.read(buffer, 0, buffer.length)) != -1) {
								if (!isCancel) {
									fos.write(buffer, 0, len);
									dsize += len;
									// The temp file is renamed as soon as the byte count reaches
									// the total exactly.
									if (dsize == totablSize) {
										FileHelper.renameFile(tmpfileName,
												fileName);
									}
									process = totablSize > 0 ? (int) ((100 * dsize) / totablSize) : 0;
								} else {
									break;
								}
							}
							// With an unknown length, everything read is taken as complete, so the
							// file is renamed and progress set to 100.
							if (totablSize < 0 && !isCancel) {
								totablSize = dsize;
								FileHelper.renameFile(tmpfileName, fileName);
								process = 100;
							}
							if (process == 100) {
								ClientUpdate.addUpdateLog(
										ClientUpdateService.this,
										2,
										mUpdateInfo.version);
							}
							isDownloading = false;
							Logger.logD(TAG, "update_client",
									"download finish or cancel :" + "isCancel="
											+ isCancel);
							fos.flush();
							fos.close();
							is.close();
							conn.disconnect();
							// A cancel is not a failure; otherwise any shortfall or overshoot
							// fails the download.
							if (!isCancel && dsize != totablSize) {
								downloadFail();
							}

						} else {
							conn.disconnect();
							downloadFail();
							Logger.logD(TAG, "update_client",
									"from sercive get total length==0");
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (conn != null) {
						conn.disconnect();
					}
					downloadFail();
				}

			}
		}

	}

	/**
	 * Every notify and cancel call in this class uses this ID, so there is only one update
	 * notification.
	 */
	final int NOTIFY_ID = 908;
	NotificationManager notiMgr;
	TaskHandler handler;
	private Notification clientUpdateNotify;

	/**
	 * The first call builds the notification with the version, percent and progress bar; later
	 * calls update the size and progress. At 100 it removes the notification, clears it and stops
	 * ticking; otherwise it reposts and schedules the next tick one second later.
	 */
	private void clientUpdateNotify() {
		notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (clientUpdateNotify == null) {
			clientUpdateNotify = new Notification();
			clientUpdateNotify.icon = R.drawable.ic_launcher;
			clientUpdateNotify.tickerText = getString(R.string.app_name);
			clientUpdateNotify.contentView = new RemoteViews(getPackageName(),
					R.layout.downloading_notyify_view);
			clientUpdateNotify.contentView.setTextViewText(
					R.id.content_view_text1, getString(R.string.app_name) + "V"
							+ mUpdateInfo.version);
			clientUpdateNotify.contentView.setTextViewText(
					R.id.content_view_text3, process + "%");
			clientUpdateNotify.contentView.setProgressBar(
					R.id.content_view_progress, 100, process, false);
			clientUpdateNotify.contentIntent = PendingIntent.getService(this, 0,
					new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			clientUpdateNotify.contentView.setTextViewText(
					R.id.content_view_text4, String.format("%.2fMB", (double) (totablSize / 1024d / 1024d)));
			if (process >= 100) {
				clientUpdateNotify.flags = Notification.FLAG_AUTO_CANCEL;
				notiMgr.cancel(NOTIFY_ID);
				clientUpdateNotify = null;
				return;
			}
			clientUpdateNotify.contentView.setTextViewText(
					R.id.content_view_text3, process + "%");
			clientUpdateNotify.contentView.setProgressBar(
					R.id.content_view_progress, 100, process, false);
		}
		// Keeps the notification ongoing, so the user cannot swipe it away.
		clientUpdateNotify.flags |= Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_SHOW_LIGHTS;
		notiMgr.notify(NOTIFY_ID, clientUpdateNotify);
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/** Returns the progress that it sent. */
	private int sendDownlaodBroadcast() {
		// Reads the fields once, so the broadcast and the return value agree even while the thread
		// keeps updating them.
		int sent = process;
		boolean failed = isFail;
		Intent it = new Intent("update_client_state");
		it.putExtra("total_size", totablSize);
		it.putExtra("process", sent);
		it.putExtra("is_fail", failed);
		sendBroadcast(it);
		// Ticking stops once 100 is sent or a failure is seen.
		if (sent < 100 && !failed) {
			handler.sendEmptyMessageDelayed(0, 1000);
		}
		return sent;
	}

	/**
	 * Shows a failed status and makes a tap restart this service with the same info, which reaches
	 * the retry branch because the future is cleared below.
	 */
	public void downloadFail() {
		isDownloading = false;
		isFail = true;
		if (clientUpdateNotify != null) {
			clientUpdateNotify.contentView
					.setTextViewText(R.id.content_view_text2,
							getString(R.string.status_failed));
			if (Build.VERSION.SDK_INT >= 14) {
				Intent it = new Intent(this, ClientUpdateService.class);
				it.putExtra("info", mUpdateInfo);
				clientUpdateNotify.contentView.setOnClickPendingIntent(
						R.id.content_view_bg, PendingIntent.getService(this, 0,
								it, PendingIntent.FLAG_UPDATE_CURRENT));
			} else {
				Intent it = new Intent(this, ClientUpdateService.class);
				it.putExtra("info", mUpdateInfo);
				clientUpdateNotify.contentIntent = PendingIntent.getService(
						this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			notiMgr.notify(NOTIFY_ID, clientUpdateNotify);
			// Stops the notification ticks so the failed status is not overwritten.
			handler.removeMessages(0);

		}
		signalFutre.cancel(true);
		signalFutre = null;
		Logger.logD(TAG, "update_client", "download fail!!");
	}

	/**
	 * Opens the system installer for the file; FLAG_ACTIVITY_NEW_TASK is needed when starting an
	 * activity from a Service.
	 */
	public void installClient(String fileName) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
		isDownloading = false;
		if(signalFutre != null){
			signalFutre.cancel(true);
		}
		signalFutre = null;
	}
}
