/*
 * Shows one app's details, a single action button and a strip of screenshots. onCreate reads the
 * App and task flag from the arguments. initFragmentView fills in the text, draws the button
 * state, registers a status receiver and posts message 0; handleMessage then loads the icon and
 * screenshots. Status broadcasts reach statusUpdated, which updates the shared App and redraws
 * through setAppStatus. onClick acts according to btnStatus, which setAppStatus keeps current.
 * onDestroy unregisters the receiver and cancels the screenshot loads.
 */
package com.pelneren.qkmedia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.ScreenShotActivity;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.data.AppStatus;
import com.pelneren.qkmedia.message.AppStateFilter;
import com.pelneren.qkmedia.message.AppStateReceiver;
import com.pelneren.qkmedia.system.AppManager;
import com.pelneren.util.MyLogger;
import com.pelneren.util.PhoneHelper;
import com.pelneren.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AppInfoFragment extends BaseFragment implements View.OnClickListener, AppStateReceiver.AppStateProcessor, ImageLoadingListener {

    /**
     * Button modes. setAppStatus stores one of them in btnStatus and onClick switches on it.
     */
    private static final int STATUS_DOWNLOAD = 0;

    private static final int STATUS_CANCEL = 1;

    private static final int STATUS_INSTALL = 2;

    private static final int STATUS_OPEN = 3;

    private static final String TAG = AppInfoFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String APP_DATA = "app_data";

    private static final String TASK_DES = "task_des";

    private static final String IS_TASK = "is_task";

    private App app;

    /**
     * Starts at 0, which is STATUS_DOWNLOAD, until setAppStatus assigns a mode.
     */
    private int btnStatus;

    @ViewInject(id = R.id.app_info_icon)
    private ImageView appIcon;

    @ViewInject(id = R.id.app_info_name)
    private TextView appName;

    @ViewInject(id = R.id.app_info_description)
    private TextView appDescription;

    @ViewInject(id = R.id.app_info_download_status)
    private TextView downloadStatus;

    @ViewInject(id = R.id.app_info_download_size)
    private TextView downloadSize;

    @ViewInject(id = R.id.app_info_download_progress)
    private ProgressBar downloadProgress;

    @ViewInject(id = R.id.app_info_new_time)
    TextView newDownloadTime;

    @ViewInject(id = R.id.app_info_old_time)
    TextView downloadTime;

    @ViewInject(id = R.id.app_info_type_size)
    private TextView appTypeSize;

    @ViewInject(id = R.id.app_info_btn_icon)
    private ImageView btnIcon;

    @ViewInject(click = "onClick", id = R.id.app_info_btn)
    private View btn;

    @ViewInject(id = R.id.app_info_download_view)
    private View mProgressView;

    @ViewInject(id = R.id.app_info_size_view)
    private View appSizeView;

    @ViewInject(id = R.id.app_info_shots_view_container)
    LinearLayout shotContainer;

    /**
     * Screenshot URLs from the App, also passed whole to ScreenShotActivity when a shot is tapped.
     */
    String[] shots;

    String mTaskDes;

    boolean mIsTask;
    
    /**
     * Keyed by the screenshot URL with spaces replaced by %20. The value is the inflated item
     * view, whose tag holds its ImageView.
     */
    HashMap<String, View> shotMap = new HashMap<String, View>();
    
    /**
     * Pixel size of 170dp, set in loadShotViews. It is the square load target and the fixed height
     * used to scale shot widths.
     */
    int viewHeight;
    
    /**
     * ImageViews whose display tasks onDestroy cancels; loadShotBimap adds each one only once.
     */
    ArrayList<ImageView> shotViews = new ArrayList<ImageView>();

    AppStateReceiver appStateReceiver;

    @Override
    public void handleMessage(Message msg) {
        // Message 0 is the one initFragmentView posts after 500 ms, so image loading starts only
        // after the view is filled in.
        if(msg.what == 0){
            loadIcon();
            loadShotViews();
        }
    }

    /**
     * Estimates download time from the byte size by integer division: type 0 divides the size in
     * KB by 200 and any other type by 1536. For 31,457,280 bytes that is 30720 KB; type 0 gives
     * 153 seconds, shown as 153/60 = 2 minutes, and type 1 gives 20 seconds. Remainders are
     * dropped, so anything under 200 KB shows 0 seconds for type 0.
     */
    private String convertDownTime(int type, long size) {
        int s = 0;
        if (type == 0) {
            s = (int) (size / 1024 / 200);
        } else {
            s = (int) (size / 1024 / (6 * 256));
        }
        if (s < 60) {
            return s + getActivity().getResources().getString(R.string.app_download_second);
        } else {
            return s / 60 + getActivity().getResources().getString(R.string.app_download_minute);
        }
    }

    /**
     * Asks the loader for the bitmap with this fragment as listener, not for display into the
     * view. The result therefore arrives in onLoadingComplete and is placed by setShotBimap.
     */
    private void loadShotBimap(ImageView imageView, String url) {
        if(!shotViews.contains(imageView)){
            shotViews.add(imageView);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new FadeInBitmapDisplayer(200))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        String uri = url;
        // Spaces become %20 here, the same encoding loadShotViews uses for the shotMap key, so the
        // callback URI can find its view.
        if(uri.indexOf(" ") >= 0){
            uri = uri.replaceAll(" ","%20");
        }
        ImageSize imageSize = new ImageSize(viewHeight, viewHeight);
        ImageLoader.getInstance().loadImage(uri, imageSize, options,this);
    }

    /**
     * Applies a default look first: progress bar filled, progress view hidden, size view shown and
     * text set to downloading plus the percent. The matching branch then overrides it. A status
     * matching no branch keeps that default and leaves btnStatus unchanged. In the downloaded and
     * installed branches with mIsTask set, the button is hidden and btnStatus is not touched.
     */
    private void setAppStatus() {
        AppStatus status = app.getStatus();
        downloadProgress.setProgress(app.getProgress());
        downloadProgress.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        appSizeView.setVisibility(View.VISIBLE);
        String progress = app.getProgress() + "%";
        downloadStatus.setText(getResources().getString(R.string.status_downloading) + progress);
        MyLogger.logD(TAG, "setAppStatus appName == " + app.getName() + " status == " + status);
        if (status == AppStatus.STATUS_DOWNLOADING) {
            downloadStatus.setText(getResources().getString(R.string.status_downloading) + progress);
            btnIcon.setImageResource(R.drawable.app_info_cancel_selector);
            mProgressView.setVisibility(View.VISIBLE);
            appSizeView.setVisibility(View.GONE);
            btnStatus = STATUS_CANCEL;
        } else if (status == AppStatus.STATUS_DOWNLOAD_PAUSED) {
            downloadStatus.setText(getResources().getString(R.string.status_paused) + progress);
            btnIcon.setImageResource(R.drawable.app_info_cancel_selector);
            mProgressView.setVisibility(View.VISIBLE);
            appSizeView.setVisibility(View.GONE);
            btnStatus = STATUS_CANCEL;
        } else if (status == AppStatus.STATUS_DOWNLOAD_FAILED) {
            downloadStatus.setText(getResources().getString(R.string.status_failed) + progress);
            btnIcon.setImageResource(R.drawable.app_info_download_selector);
            mProgressView.setVisibility(View.VISIBLE);
            appSizeView.setVisibility(View.GONE);
            btnStatus = STATUS_DOWNLOAD;
        } else if (status == AppStatus.STATUS_DOWNLOAD_WAITING) {
            btnIcon.setImageResource(R.drawable.app_info_cancel_selector);
            downloadStatus.setText(getResources().getString(R.string.status_waitting) + progress);
            mProgressView.setVisibility(View.VISIBLE);
            appSizeView.setVisibility(View.GONE);
            btnStatus = STATUS_CANCEL;
        } else if (status == AppStatus.STATUS_DOWNLOAD_WAITING_WIFI) {
            btnIcon.setImageResource(R.drawable.app_info_cancel_selector);
            downloadStatus.setText(getResources().getString(R.string.status_waitting_wifi) + progress);
            mProgressView.setVisibility(View.VISIBLE);
            appSizeView.setVisibility(View.GONE);
            btnStatus = STATUS_CANCEL;
        } else if (status == AppStatus.STATUS_DOWNLOADED) {
            mProgressView.setVisibility(View.GONE);
            appSizeView.setVisibility(View.VISIBLE);
            if (mIsTask) {
                btn.setVisibility(View.GONE);
            } else {
                btnIcon.setImageResource(R.drawable.app_info_install_selector);
                btnStatus = STATUS_INSTALL;
            }

        } else if (status == AppStatus.STATUS_IDLE || status == AppStatus.STATUS_UNINSTALLED) {
            setDownloadVew();
            btnStatus = STATUS_DOWNLOAD;
        } else if (status == AppStatus.STATUS_INSTALLED) {
            mProgressView.setVisibility(View.GONE);
            appSizeView.setVisibility(View.VISIBLE);
            // This icon is only seen when mIsTask hides the button; otherwise the run icon below
            // replaces it.
            btnIcon.setImageResource(R.drawable.app_info_cancel_selector);
            Logger.logI("", "testt", "setAppStatus->isTask={}", mIsTask);
            if (mIsTask) {
                btn.setVisibility(View.GONE);
            } else {
                btnIcon.setImageResource(R.drawable.app_info_run_selector);
                btnStatus = STATUS_OPEN;
            }
        }
    }

    /**
     * Returns without change for an empty URL or a null bitmap. The first arriving bitmap reveals
     * the container, which loadShotViews left INVISIBLE.
     */
    private void setShotBimap(String url,Bitmap bitmap) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(bitmap == null){
            return;
        }
        if(shotContainer != null && !shotContainer.isShown()){
            shotContainer.setFocusable(true);
            shotContainer.requestFocus();
            shotContainer.setVisibility(View.VISIBLE);
        }
        // The callback URI is the encoded one, which matches the encoded key stored in shotMap.
        View v = shotMap.get(url);
        if(v != null){
            ImageView img = (ImageView) v.getTag();
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            // Keeps the aspect ratio at the fixed height. With viewHeight 340 and an 480x800
            // bitmap, 480*340/800 = 204 px wide. Multiplying before dividing keeps the integer
            // result from losing precision early.
            int resultW = bitmapWidth * viewHeight/ bitmapHeight;//new width
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = resultW;
            v.setLayoutParams(params);
            img.setImageBitmap(bitmap);
            // Hides the item's loading indicator once its image is set.
            v.findViewById(R.id.app_shot_pro).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for an empty icon URL. Otherwise it shows the default icon while loading, for
     * an empty URI and on failure, and binds the result straight to appIcon.
     */
    private void loadIcon() {
        String url = app.getIconUrl();
        if (!TextUtils.isEmpty(url)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ico_resource_default)
                    .showImageForEmptyUri(R.drawable.ico_resource_default)
                    .showImageOnFail(R.drawable.ico_resource_default)
                    .cacheInMemory()
                    .cacheOnDisc().displayer(new FadeInBitmapDisplayer(200)).bitmapConfig(Bitmap.Config.RGB_565).build();
            
            String uri = url;
            if(uri.indexOf(" ") >= 0){
                uri = uri.replaceAll(" ","%20");
            }
            ImageLoader.getInstance().displayImage(uri, appIcon, options);
        }

    }

    /**
     * The tag is the shot's index, set in loadShotViews. A view without a tag does not start the
     * viewer.
     */
    View.OnClickListener shotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Intent intent = new Intent(getActivity(), ScreenShotActivity.class);
                intent.putExtra("screen_shot_position", ((Integer) view.getTag()).intValue());
                intent.putExtra("screen_shot_extra", shots);
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Builds one fixed square item per URL, with a 15 px spacer TextView between items but none
     * after the last. Each item's encoded URL is recorded before its load starts. If two shots
     * share a URL, the map keeps only the later view, so the earlier one never gets a bitmap. A
     * null screenshot array leaves the container empty and invisible.
     */
    private void loadShotViews() {
        shotContainer.setVisibility(View.INVISIBLE);
        shots = app.getScreenshots();
        if (shots != null) {
            viewHeight = PhoneHelper.dip2px(getActivity(), 170);
            for (int i = 0; i < shots.length; i++) {
                View shot = View.inflate(getActivity(), R.layout.app_shot, null);
                ImageView shotImg = (ImageView) shot.findViewById(R.id.app_shot);
                shot.setLayoutParams(new ViewGroup.LayoutParams(viewHeight,viewHeight));
                shotContainer.addView(shot);
                if(i < shots.length -1){
                    TextView hView = new TextView(getActivity());
                    hView.setWidth(15);
                    hView.setBackgroundResource(0);
                    shotContainer.addView(hView);
                }
                String shotUrl = shots[i];
                // Two different tags: the item view carries its ImageView for setShotBimap, while
                // the ImageView carries its index for the click listener.
                shot.setTag(shotImg);
                shotMap.put(shotUrl.replaceAll(" ","%20"), shot);
                loadShotBimap(shotImg, shotUrl);
                shotImg.setTag(i);
                shotImg.setOnClickListener(shotClickListener);
            }
        }
    }

    /**
     * Packs the app, the description and the task flag into arguments, so they are restored from
     * the Bundle in onCreate.
     */
    public static AppInfoFragment newInstance(App app, String des, boolean isTask) {
        AppInfoFragment f = new AppInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(APP_DATA, app);
        args.putString(TASK_DES, des);
        args.putBoolean(IS_TASK, isTask);
        f.setArguments(args);
        return f;
    }

    /**
     * Shows the button in download form without setting btnStatus; the caller sets it.
     */
    private void setDownloadVew() {
        btn.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.GONE);
        appSizeView.setVisibility(View.VISIBLE);
        btnIcon.setImageResource(R.drawable.app_info_download_selector);
    }

    @Override
    public void initFragmentView(View v) {

        // The cast requires the root view's layout params to be LinearLayout params.
        int topMagin = getResources().getDimensionPixelSize(R.dimen.app_info_top);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.topMargin = topMagin;
        v.setLayoutParams(params);

        if (app != null) {
            String name = app.getName();
            if (!TextUtils.isEmpty(name)) {
                appName.setText(name);
            }
            String apkSize = StringHelper.toUnitSize(app.getApkSize());
            downloadTime.setText(convertDownTime(0, app.getApkSize()));
            newDownloadTime.setText(convertDownTime(1, app.getApkSize()));
            appTypeSize.setText(apkSize);
            downloadSize.setText(apkSize);
            appDescription.setText(app.getDesc());
        }
        // setDownloadVew makes the button visible before setAppStatus runs, because setAppStatus
        // only ever hides it.
        setDownloadVew();
        setAppStatus();
        appStateReceiver = new AppStateReceiver(this);
        // The receiver stays registered until onDestroy, which relies on appStateReceiver being
        // non-null to unregister it.
        getActivity().registerReceiver(appStateReceiver, new AppStateFilter());
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Download registers the app with AppManager, then calls statusUpdated with its own package.
     * That shows the waiting state if the manager reports the task queued, or downloading
     * otherwise, before any broadcast arrives. Cancel restores the download look and deletes the
     * task, but btnStatus stays STATUS_CANCEL until setAppStatus runs again.
     */
    @Override
    public void onClick(View v) {
        if (btnStatus == STATUS_DOWNLOAD) {
            app.setDownloadType(0);
            AppManager.getInstance().setAppStatus(app);
            AppManager.getInstance().addDownloadTask(app);
            if (AppManager.getInstance().hasDownloadTask(app)) {
                this.statusUpdated(null, app.pkgName, AppStatus.STATUS_DOWNLOAD_WAITING.ordinal(), app.getProgress());
            } else {
                this.statusUpdated(null, app.pkgName, AppStatus.STATUS_DOWNLOADING.ordinal(), app.getProgress());
            }
            AppManager.getInstance().addDownloadLog(0, app, "click normal download button");
            btnIcon.setImageResource(R.drawable.app_info_cancel_selector);
            mProgressView.setVisibility(View.VISIBLE);
        } else if (btnStatus == STATUS_CANCEL) {
            btn.setVisibility(View.VISIBLE);
            btnIcon.setImageResource(R.drawable.app_info_download_selector);
            mProgressView.setVisibility(View.GONE);
            AppManager.getInstance().deleteDownloadTask(app);
        } else if (btnStatus == STATUS_INSTALL) {
            AppManager.getInstance().installApp(getActivity(), app);
        } else if (btnStatus == STATUS_OPEN) {
            AppManager.getInstance().runApp(getActivity(), app);
        }
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        setContentView(R.layout.app_info_fragment);

        Bundle args = getArguments();
        // Without arguments, app stays null and mIsTask is false.
        app = args != null ? args.<App> getParcelable(APP_DATA) : null;
        mTaskDes = args != null ? args.getString(TASK_DES) : null;
        mIsTask = args != null ? args.getBoolean(IS_TASK) : false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering stops a second unregister if onDestroy runs
        // again.
        if(appStateReceiver != null){
            getActivity().unregisterReceiver(appStateReceiver);
            appStateReceiver.closeReciver();
            appStateReceiver = null;
        }
        for(ImageView img : shotViews){
            // Cancels only when the loader singleton has been initialized.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().cancelDisplayTask(img);
            }
        }
        shotViews.clear();
        Logger.logD(TAG, "onDestroy", "===========");
    }
    
    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    /**
     * Only a completed load is handled. Failed or cancelled shots keep their loading indicator,
     * and if none succeed the container stays invisible.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        setShotBimap(imageUri,loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void statusUpdated(String source, String pkgName, int status, int progress) {
        Logger.logI(TAG, "statusUpdated", "pkgName:{}  status:{}   progress:{}", pkgName, status, progress);
        // Ignores updates for other packages, an empty name, or before the app is set.
        if (TextUtils.isEmpty(pkgName) || app == null || !pkgName.equals(app.pkgName)) {
            return;
        }

        // Keeps only the low 8 bits of progress: 50 stays 50, 256 becomes 0.
        app.setProgress(progress & 0xFF);
        app.setStatus(status);
        // A null progress bar means the views are not injected yet, so only the App model is
        // updated.
        if (downloadProgress != null) {
            setAppStatus();
        }
    }

}
