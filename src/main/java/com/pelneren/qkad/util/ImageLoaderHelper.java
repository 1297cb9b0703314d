/*
 * Sets up the shared Universal Image Loader singleton once, then loads images into ImageViews
 * through it, passing every URL through ProtalHelper.fillADDataUrl first. init must run before
 * either displayImage overload. After destroy, the loader has to be initialised again.
 * cancelDisplayTask stops a pending load for a view that is being reused.
 */
package com.pelneren.qkad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelneren.qkad.R;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelneren.qkad.config.ProtalHelper;

public class ImageLoaderHelper {
	public static void init(Context context) {
		// The isInited check makes repeated calls no-ops, so the first configuration stays in
		// force for the process.
		if (!ImageLoader.getInstance().isInited()) {
			// Default options for loads without their own: the loading drawable shows while
			// loading and on failure, RGB_565 uses half the bitmap memory of ARGB_8888, and
			// finished images fade in over 100 ms.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ad_bg_load)
					.showImageOnFail(R.drawable.ad_bg_load).cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(100)).build();

			// Three loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), and LIFO serves
			// the newest request first. Downloads time out after 5 s to connect and 30 s to read,
			// the disc cache is capped at 50 MB, and the later defaultDisplayImageOptions call
			// replaces createSimple.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new WeakMemoryCache())
					.discCacheSize(50 * 1024 * 1024) // 50 M
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.discCacheFileCount(100)
					// 100 files
					.discCache(
							new TotalSizeLimitedDiscCache(StorageUtils
									.getIndividualCacheDirectory(context),
									50 * 1024 * 1024))
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple())
					.imageDownloader(
							new BaseImageDownloader(context, 5 * 1000,
									30 * 1000)).defaultDisplayImageOptions(defaultOptions)
					.build();

			ImageLoader.getInstance().init(config);
		}
	}

	public static void cancelDisplayTask(ImageView imageView) {
		ImageLoader.getInstance().cancelDisplayTask(imageView);
	}

	public static void displayImage(String imageUrl, ImageView imageView) {
		ImageLoader.getInstance().displayImage(
				ProtalHelper.fillADDataUrl(imageUrl), imageView);
	}

	public static void displayImage(String imageUrl, ImageView imageView,
			int defaultId) {
			
		// Built fresh on each call with no fail image and no fade, so defaultId shows only while
		// the image loads.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).showStubImage(defaultId)
				.build();
		ImageLoader.getInstance().displayImage(
				ProtalHelper.fillADDataUrl(imageUrl), imageView,options);
	}

	public static void destroy() {
		ImageLoader.getInstance().destroy();
	}
}
