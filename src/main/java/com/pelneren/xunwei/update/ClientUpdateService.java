/*
 * Downloads an update APK in the background, reports progress and hands the finished file to the
 * system installer. onStartCommand takes either a cancel flag or an "info" extra and submits a
 * DownloadThread to a single-thread pool. The worker writes to a ".apk.tmp" file, resumes with an
 * HTTP Range header and renames it to ".apk" once all bytes are in. Progress, size and failure
 * live in plain fields that the worker writes and a main-thread Handler reads; the Handler either
 * broadcasts progress for a forced update or refreshes a notification, re-posting itself every
 * second. At 100 percent it checks the file's location and signature, starts the install, then
 * stops the service.
 */
package com.pelneren.xunwei.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.FileHelper;
import com.pelneren.qkmedia.update.ClientUpdate;
import com.pelneren.qkmedia.update.UpdateVerInfo;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.manager.ClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class ClientUpdateService extends Service {
    private String TAG = "ClientUpdateService";
    /**
     * Static so other classes can read it; cleared on finish, cancel, failure and install.
     */
    public static boolean isDownloading = false;
    /**
     * Intents sent with this action carry "total_size", "process" and "is_fail".
     */
    public static final String BROADCAST_ACTION_UPDATE_CLIENT_STATE = "update_client_state";
    /**
     * One id is used both to post and to cancel the notification, so every update replaces the
     * same one.
     */
    final int NOTIFY_ID = 908;

    Handler handler;
    /**
     * Percent from 0 to 100, written by the worker thread and read by the Handler, and a value of
     * 100 or more triggers the install check.
     */
    int process;//进度
    /**
     * Byte count of the whole APK, or -1 while the server gives no length.
     */
    long totablSize = 0;//总大小
    boolean isFail = false;
    /**
     * Set only by a cancel intent; the read loop checks it before each chunk and stops.
     */
    boolean isCancel = false;
    /**
     * Null until the first info intent, and afterwards compared with each new request to decide
     * between ignoring, retrying or switching versions.
     */
    UpdateVerInfo mUpdateInfo = null;
    NotificationManager notiMgr;
    private Notification clientUpdateNotify;

    /**
     * With one thread, a newly submitted download waits for the previous task to end.
     */
    ScheduledExecutorService signalPool = Executors.newScheduledThreadPool(1);
    /**
     * Null means no download is scheduled, and onStartCommand uses that to restart after a
     * failure.
     */
    Future<?> signalFutre = null;

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate", "=====");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy", "=====");
        super.onDestroy();
    }

    private class DownloadThread implements Runnable {
        private void doDownload() {
            // Final file and partial file share the apk directory and differ only by the ".tmp"
            // suffix.
            String path = ClientManager.getInstance().getApkDir() + "/update_" + mUpdateInfo.version + ".apk";
            String patchh = ClientManager.getInstance().getApkDir() + "/update_" + mUpdateInfo.version + ".apk.tmp";
            Logger.d(TAG, "update_client", path);
            // The version goes straight into the file name, so a version such as "../x" would give
            // a parent other than the apk dir; that case is refused as a failure.
            if (!isInApkDir(path)) {
                Logger.d(TAG, "update_client", "invalid version: " + mUpdateInfo.version);
                downloadFail();
                return;
            }
            // An earlier complete download is reused, and the message lets the Handler go straight
            // to the install check.
            if (FileHelper.isExists(path)) {
                process = 100;
                handler.sendEmptyMessage(0);
                Logger.d(TAG, "update_client", "file is exist!!");
            } else {
                isDownloading = true;
                isFail = false;
                // This first message starts the Handler's one-second refresh loop.
                handler.sendEmptyMessage(0);
                byte[] data = new byte[10240];
                HttpURLConnection conn = null;
                try {
                    conn = ClientUpdate.getHttpURLConnection(mUpdateInfo.apkUrl);
                    // The bytes already in the tmp file are where the transfer resumes, and a
                    // negative result counts as nothing downloaded.
                    long dsize = FileHelper.getFileSize(patchh);
                    if (dsize < 0) {
                        dsize = 0;
                    }
                    Logger.d(TAG, "update_client", "dsize=" + dsize);
                    // For example, 4096 bytes held gives "bytes=4096-", asking only for the rest.
                    conn.setRequestProperty("Range", "bytes=" + dsize + "-");
                    conn.connect();

                    int resCode = conn.getResponseCode();
                    // Any status outside 200-299 counts as a failure.
                    if (resCode / 100 != 2) {
                        conn.disconnect();
                        Logger.d(TAG, "update client", "http request fail--" + resCode + "  url=" + mUpdateInfo.apkUrl);
                        downloadFail();
                        return;
                    } else {
                        int len;
                        InputStream in;
                        FileOutputStream fos;

                        // A reply that is not partial carries the whole file, so the tmp data is
                        // discarded and the file is written from the start.
                        if (resCode != HttpURLConnection.HTTP_PARTIAL) {
                            dsize = 0;
                        }
                        // The Content-Length of a ranged reply covers only the remaining bytes, so
                        // the bytes already held are added back. A missing length (-1) leaves the
                        // total unknown (-1) until the stream ends.
                        int contentLength = conn.getContentLength();
                        totablSize = contentLength < 0 ? -1 : contentLength + dsize;
                        // A zero total, such as a length of 0 with nothing held, counts as a
                        // failure, since no file can be built.
                        if (totablSize == 0) {
                            conn.disconnect();
                            downloadFail();
                            Logger.d(TAG, "update_client", "from sercive get total length==0");
                            return;
                        }
                        // With 4096 bytes held and a total of 8192, progress starts at 50.
                        process = totablSize > 0 ? (int) ((dsize * 100) / totablSize) : 0;
                        in = conn.getInputStream();
                        // Opened in append mode when resuming so the tmp file is continued
                        // instead of overwritten.
                        fos = new FileOutputStream(patchh, dsize > 0);
                        while ((len = in.read(data, 0, data.length)) != -1 && (!isCancel)) {
                            fos.write(data, 0, len);
                            dsize += len;
                            // The rename happens as soon as the count equals the known total.
                            if (dsize == totablSize) {
                                FileHelper.renameFile(patchh, path);
                            }
                            process = totablSize > 0 ? (int) ((dsize * 100) / totablSize) : 0;
                        }
                        if (process == 100) {

                        }
                        isDownloading = false;
                        Logger.d(TAG, "update_client", "download finish or cancel :isCancel=" + isCancel);
                        fos.flush();
                        fos.close();
                        // With no known length, the end of the stream marks completion, so the
                        // total becomes the bytes received and the file is renamed, but only if
                        // the user did not cancel.
                        if (totablSize < 0 && len == -1 && !isCancel) {
                            totablSize = dsize;
                            FileHelper.renameFile(patchh, path);
                            process = 100;
                        }
                        in.close();
                        conn.disconnect();
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (conn != null) {
                        conn.disconnect();
                    }
                    downloadFail();
                    return;
                }
            }
        }

        public void run() {
            doDownload();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand", "=====");

        if (intent != null) {
            boolean cancel = intent.getBooleanExtra("cancel", false);
            if (cancel) {
                // Cancelling stops progress messages and the service, and interrupts the worker
                // through its Future.
                isDownloading = false;
                isCancel = true;
                if (signalFutre != null) {
                    signalFutre.cancel(true);
                }
                if (handler != null) {
                    handler.removeMessages(0);
                }
                stopSelf();
                Logger.d(TAG, "onStartCommand", "user cancel download");
                return super.onStartCommand(intent, flags, startId);
            }
            UpdateVerInfo info = intent.getParcelableExtra("info");
            if (info != null) {
                if (null == mUpdateInfo) {
                    mUpdateInfo = info;
                    signalFutre = signalPool.submit(new DownloadThread());
                    Logger.d(TAG, "onStartCommand", "start download");
                } else if (mUpdateInfo.equals(info)) {
                    if (null == signalFutre) {
                        Logger.d(TAG, "onStartCommand", "is same info,but not downloading...");
                        if (clientUpdateNotify != null) {
                            clientUpdateNotify.contentView.setTextViewText(R.id.content_view_text2, getString(R.string.status_downloading));
                            if(Build.VERSION.SDK_INT >= 14){
                                // On API 14 and above the click goes on the layout's root view,
                                // and older versions use contentIntent.
                                clientUpdateNotify.contentView.setOnClickPendingIntent(R.id.content_view_bg,PendingIntent.getService(this, 0, new Intent(), 0));
                            }else {
                                clientUpdateNotify.contentIntent = PendingIntent.getService(this, 0, new Intent(), 0);
                            }
                            notiMgr.notify(NOTIFY_ID, clientUpdateNotify);
                        }
                        signalFutre = signalPool.submit(new DownloadThread());
                    } else {
                        Logger.d(TAG, "onStartCommand", "is same info do nothing");
                    }
                } else {
                    // A different version interrupts the running task, and the new one waits
                    // behind it in the single-thread pool.
                    if (signalFutre != null) {
                        signalFutre.cancel(true);
                        Logger.d(TAG, "onStartCommand", "is downloading other version,cancel and download new ver");
                    }
                    mUpdateInfo = info;
                    signalFutre = signalPool.submit(new DownloadThread());
                }
            }
        }
        // The Handler is created once, on the thread that runs onStartCommand, and every message
        // it receives reads the shared progress fields.
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    // Forced updates are reported by broadcast and the rest by notification, and
                    // both reschedule the next message themselves.
                    if (mUpdateInfo.isForceUpdate) {
                        sendDownlaodBroadcast();
                    } else {
                        clientUpdateNotify();
                    }
                    if (process >= 100) {
                        String path = ClientManager.getInstance().getApkDir() + "/update_" + mUpdateInfo.version + ".apk";
                        // The file must sit in the apk dir, exist, and carry the installed app's
                        // signatures before it is installed.
                        if (isInApkDir(path) && FileHelper.isExists(path) && hasSameSignature(path)) {
                            installClient(path);
                        }
                        stopSelf();
                    }
                    return true;
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Canonical paths resolve "." and ".." before the parent is compared; if that cannot be done
     * the path counts as outside.
     */
    private boolean isInApkDir(String path) {
        try {
            File dir = new File(ClientManager.getInstance().getApkDir() + "/").getCanonicalFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            return dir.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Both signature arrays must hold the same entries in the same order, and an archive with no
     * readable signatures is refused.
     */
    private boolean hasSameSignature(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                Logger.d(TAG, "update_client", "apk signature not found");
                return false;
            }
            boolean same = Arrays.equals(archive.signatures, own.signatures);
            if (!same) {
                Logger.d(TAG, "update_client", "apk signature mismatch");
            }
            return same;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void sendDownlaodBroadcast() {
        Intent in = new Intent(BROADCAST_ACTION_UPDATE_CLIENT_STATE);
        in.putExtra("total_size", totablSize);
        in.putExtra("process", process);
        in.putExtra("is_fail", isFail);
        sendBroadcast(in);
        // The broadcast loop ends once progress reaches 100 or a failure is flagged.
        if (process < 100 && !isFail) {
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * The first call builds the notification at the current progress, and later calls update the
     * size and percent.
     */
    private void clientUpdateNotify() {
        notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (clientUpdateNotify == null) {
            clientUpdateNotify = new Notification();
            clientUpdateNotify.icon = R.drawable.ic_launcher;
            clientUpdateNotify.tickerText = getString(com.pelneren.qkmedia.R.string.app_name);
            clientUpdateNotify.contentView = new RemoteViews(getPackageName(), R.layout.downloading_notyify_view);
            clientUpdateNotify.contentView.setTextViewText(R.id.content_view_text1, getString(com.pelneren.qkmedia.R.string.app_name) + "V" + mUpdateInfo.version);
            clientUpdateNotify.contentView.setTextViewText(R.id.content_view_text3, process + "%");
            clientUpdateNotify.contentView.setProgressBar(R.id.content_view_progress, 100, process, false);
            clientUpdateNotify.contentIntent = PendingIntent.getService(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // For example, 5242880 bytes shows as "5.00MB".
            clientUpdateNotify.contentView.setTextViewText(R.id.content_view_text4, String.format("%.2fMB", totablSize / 1024.0 / 1024.0));
            // At 100 the notification is removed and dropped, and the method returns without
            // rescheduling, which ends the loop.
            if (process >= 100) {
                clientUpdateNotify.flags = Notification.FLAG_AUTO_CANCEL;
                notiMgr.cancel(NOTIFY_ID);
                clientUpdateNotify = null;
                return;
            }
            clientUpdateNotify.contentView.setTextViewText(R.id.content_view_text3, process + "%");
            clientUpdateNotify.contentView.setProgressBar(R.id.content_view_progress, 100, process, false);
        }
        // Keeps the notification ongoing and not clearable while the download runs.
        clientUpdateNotify.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_SHOW_LIGHTS;
        notiMgr.notify(NOTIFY_ID, clientUpdateNotify);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    public void installClient(String path) {
        Intent intent = new Intent();
        // NEW_TASK is needed to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri fileUri = Uri.fromFile(new File(path));
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        startActivity(intent);
        // Once the installer is launched the worker is interrupted and the Future cleared.
        isDownloading = false;
        if (signalFutre != null) {
            signalFutre.cancel(true);
        }
        signalFutre = null;
    }

    // 点击重新更新
    public void downloadFail() {
        // isFail stops the broadcast loop and is reported in later broadcasts.
        isDownloading = false;
        isFail = true;
        if (clientUpdateNotify != null) {
            clientUpdateNotify.contentView.setTextViewText(R.id.content_view_text2, getString(R.string.status_failed));
            if(Build.VERSION.SDK_INT >= 14){
                Intent intent = new Intent(this,ClientUpdateService.class);
                // Tapping the failed notification sends the same info back to this service, which
                // then takes the "same info, not downloading" branch and resumes.
                intent.putExtra("info", mUpdateInfo);
                clientUpdateNotify.contentView.setOnClickPendingIntent(R.id.content_view_bg,PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }else {
                Intent intent = new Intent(this,ClientUpdateService.class);
                intent.putExtra("info", mUpdateInfo);
                clientUpdateNotify.contentIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notiMgr.notify(NOTIFY_ID, clientUpdateNotify);

            // Removing pending messages stops the one-second refresh, so the failure text stays
            // visible.
            handler.removeMessages(0);
        }
        signalFutre.cancel(true);
        // A null Future is what lets the next identical request start a new attempt.
        signalFutre = null;//try again
        Logger.d(TAG, "update_client", "download fail!!");
    }
}
