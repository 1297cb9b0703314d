/*
 * Shows a single screenshot from a URL placed in the arguments under SHOT_URL by newInstance.
 * onCreate reads the URL, and initFragmentView loads it with Universal Image Loader only when it
 * is non-empty. The loading listener hides the progress bar when loading completes, fails or is
 * cancelled; a failure also shows a toast. onDestroy cancels any display task still pending on the
 * image view.
 */
package com.pelneren.qkmedia.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.view.MyToast;

public class ShotFragment extends BaseFragment {
    private final static String SHOT_URL = "shot_url";
    private String shotUrl;

    @ViewInject(id = R.id.app_shot)
    private ImageView appShot;
    
    @ViewInject(id = R.id.app_shot_pro)
    ProgressBar mWaitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_shot);

        Bundle bundle = getArguments();
        // With no arguments the URL is null, and initFragmentView skips loading.
        shotUrl = bundle != null ? bundle.getString(SHOT_URL) : null;
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void initFragmentView(View contentView) {
        if (!TextUtils.isEmpty(shotUrl)) {
            loadShot();
        }
    }

    @Override
    public void onDestroy() {
        if (appShot != null && ImageLoader.getInstance().isInited()) {
            // 取消该图片上未完成的加载任务
            ImageLoader.getInstance().cancelDisplayTask(appShot);
        }

        super.onDestroy();
    }

    private void loadShot() {
        // Caches in memory and on disc, fades images in over 200 ms and decodes as RGB_565.
        DisplayImageOptions doptionsns = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new FadeInBitmapDisplayer(200))
        .bitmapConfig(Bitmap.Config.RGB_565).build();
        if (shotUrl.indexOf(" ") >= 0) {
            // Every space is encoded, for example "a b.png" becomes "a%20b.png".
            shotUrl = shotUrl.replaceAll(" ", "%20");
        }
        ImageLoader.getInstance().displayImage(shotUrl, appShot, doptionsns);
        // The listener on this call is the only thing that hides mWaitView. Each callback returns
        // early if the progress bar was not injected.
        ImageLoader.getInstance().displayImage(shotUrl, appShot, doptionsns,
                new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
                if (mWaitView == null) {
                    return;
                }
                MyToast.getToast(getActivity(),
                    getString(R.string.tip_getting_sreenshot_failed)).show();
                mWaitView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                if (mWaitView == null) {
                    return;
                }
                mWaitView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (mWaitView == null) {
                    return;
                }
                mWaitView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keeps the URL in the arguments Bundle, which onCreate reads back; without this the fragment
     * shows nothing.
     */
    public static Fragment newInstance(String shotUrl) {
        ShotFragment fragment = new ShotFragment();
        Bundle args = new Bundle();
        args.putString(SHOT_URL, shotUrl);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
