/*
 * Configures the shared Universal Image Loader singleton and supplies display helpers for
 * placeholder, failure and loaded images. initImageLoader must run before images are requested
 * through ImageLoader. It installs default options with a loading stub, a grey failure image,
 * exact-size decoding and RGB_565 bitmaps. The static dio options are an alternative that uses an
 * avatar placeholder, and both fade images in through MyBitmapDisplayer. getImageLoadListener
 * returns a listener that swaps scale type and image at each loading stage, for callers that pass
 * it with a display request.
 */
package com.pelneren.base.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelneren.qkmedia.R;
import com.pelneren.util.PhoneHelper;

public class ImageLoaderHelpers {

	/**
	 * Uses the avatar placeholder for stub, failure and empty URI, caches in memory and on disc,
	 * and fades over 500 ms. It sets no scale type or bitmap config, so the library's own defaults
	 * apply there rather than the ones in initImageLoader.
	 */
	public static final DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory()
			.cacheOnDisc().showStubImage(R.mipmap.bg_nohead).showImageOnFail(R.mipmap.bg_nohead)
			.showImageForEmptyUri(R.mipmap.bg_nohead)
			.displayer(new MyBitmapDisplayer(500)).build();

	@SuppressWarnings("deprecation")
	public static void initImageLoader(Activity context1) {
		// The isInited guard means only the first call builds and installs a configuration; later
		// calls, even from another Activity, keep that first configuration.
		if (!ImageLoader.getInstance().isInited()) {
			DisplayMetrics dm = new DisplayMetrics();
			context1.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int sw = dm.widthPixels;
			int sh = dm.heightPixels;

			if (sw < 480) {
				PhoneHelper.dip2px(context1, 290);
				PhoneHelper.dip2px(context1, 248);
			} else if (sw >= 480 && sw < 720) {
				PhoneHelper.dip2px(context1, 290);
				PhoneHelper.dip2px(context1, 250);
			} else if (sw >= 720) {
				PhoneHelper.dip2px(context1, 326);
				PhoneHelper.dip2px(context1, 280);
			}
			// These become the default options for any display call without its own. RGB_565
			// stores 2 bytes per pixel instead of 4 for ARGB_8888, so it halves bitmap memory at
			// the cost of alpha. EXACTLY scales the decoded image to the target size.
			DisplayImageOptions op = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().showStubImage(R.drawable.loading)
					.showImageOnFail(R.mipmap.ima_picture_failure_grey)
					.showImageForEmptyUri(R.drawable.loading)
					.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new MyBitmapDisplayer(500)).build();

			// Three loader threads run at MIN_PRIORITY + 2, which is 3. The disc cache lives in
			// the app's own cache directory with no size limit and names files by the MD5 of the
			// URI. The weak memory cache lets the garbage collector reclaim bitmaps.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context1)
					.threadPoolSize(3)
					.discCache(new UnlimitedDiscCache(StorageUtils.getIndividualCacheDirectory(context1)))
					.memoryCache(new WeakMemoryCache()).threadPriority(Thread.MIN_PRIORITY + 2)
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.defaultDisplayImageOptions(op).build();
			ImageLoader.getInstance().init(config);
		}
	}

	public static ImageLoadingListener getImageLoadListener() {
		ImageLoadingListener listener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Every callback casts the view to ImageView without a check, so the listener is
				// meant only for ImageView targets.
				ImageView iv = ((ImageView) view);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(R.drawable.loading);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ImageView iv = ((ImageView) view);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(R.mipmap.ima_picture_failure_grey);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageView iv = ((ImageView) view);
				// Placeholders are stretched with FIT_XY, while the real bitmap uses CENTER_CROP
				// to fill the view and keep its aspect ratio.
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ImageView iv = ((ImageView) view);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(R.mipmap.ima_picture_failure_grey);
			}
		};
		return listener;
	}

	public static class MyBitmapDisplayer implements BitmapDisplayer {
		private final int durationMillis;

		public MyBitmapDisplayer(int durationMillis) {
			this.durationMillis = durationMillis;
		}

		@Override
		public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
			// If the view already shows this same Bitmap instance (a reference comparison), it
			// returns without resetting or animating, so the same image does not fade again.
			if (imageView.getDrawable() instanceof BitmapDrawable) {
				BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
				if (drawable.getBitmap() == bitmap) {
					return bitmap;
				}
			}

			imageView.setImageBitmap(bitmap);
			animate(imageView, durationMillis);
			return bitmap;
		}

		public void animate(ImageView imageView, int durationMillis) {

			// The fade starts at 0.6 alpha rather than 0, so the image never fully vanishes;
			// DecelerateInterpolator puts most of the change early.
			AlphaAnimation fadeImage = new AlphaAnimation(0.6f, 1);
			fadeImage.setDuration(durationMillis);
			fadeImage.setInterpolator(new DecelerateInterpolator());
			imageView.startAnimation(fadeImage);

		}
	}

}
