/*
 * Pager adapter that shows one image per DealResult. Each page is an ImageView loaded through
 * Universal Image Loader, and tapping it opens WebViewActivity with the deal's h5 URL. Each bind
 * stores the deal as a keyed tag on the image view, and the click listener reads that tag instead
 * of a position. With infinite looping on, getCount reports Integer.MAX_VALUE and getPosition
 * wraps each page index by size. setInfiniteLoop refuses looping for a null list or one with fewer
 * than two items.
 */
package com.pelneren.qkmedia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelneren.dianping.data.DealResult;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.WebViewActivity;
import com.pelneren.qkmedia.view.RecyclingPagerAdapter;

import java.util.List;

public class HotelPagerAdapter extends RecyclingPagerAdapter {
	/**
	 * Set in the constructor to the display width in pixels minus 22.
	 */
	private int itemWidth = 0;
	private Context context;
	private List<DealResult> dataSource;
	/**
	 * Divisor for getPosition while looping; setInfiniteLoop turns looping on only with at least
	 * two items, so it is never zero then.
	 */
	private int size;
	private boolean isInfiniteLoop;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(200))
			.showStubImage(R.drawable.banner_default)
			.showImageOnFail(R.drawable.banner_default)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public HotelPagerAdapter(Context context, List<DealResult> dataSource) {
		this.context = context;
		this.dataSource = dataSource;
		// size is taken here and again in setInfiniteLoop. The modulo in getPosition does not follow
		// other later changes to the list.
		this.size = dataSource.size();
		isInfiniteLoop = false;
		itemWidth = context.getResources().getDisplayMetrics().widthPixels - 22;
	}

	/**
	 * With looping on and three deals, position 7 maps to 7 % 3 = 1; with looping off, positions
	 * pass through unchanged.
	 */
	private int getPosition(int position) {
		return isInfiniteLoop ? position % size : position;
	}

	private void setImageView(DealResult querysBean, final ImageView imageView) {
		// The deal is tagged again on each bind, so a recycled view always carries the deal it
		// currently shows.
		imageView.setTag(R.id.id_internet_navigation_banner_pager, querysBean);
		ImageLoader.getInstance().displayImage(querysBean.getImage_url(),
				imageView, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Each load starts by showing the default icon; a failed or cancelled load
						// leaves the image unchanged here.
						imageView
								.setImageResource(R.drawable.ico_resource_default);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						imageView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : dataSource.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		// The holder goes in the plain tag, while the deal uses the keyed tag, so the two never
		// overwrite each other.
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			holder.imageView.setLayoutParams(params);
			// FIT_XY stretches the banner to fill the view in both directions.
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		setImageView(dataSource.get(getPosition(position)), holder.imageView);
		// A new listener is set on each bind. Any exception on click, for example from a missing
		// tag, is printed and then ignored.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DealResult url = (DealResult) v
							.getTag(R.id.id_internet_navigation_banner_pager);
					Uri.parse(url.getDeal_h5_url());
					Intent it = new Intent(context, WebViewActivity.class);
					it.putExtra("url", url.getDeal_h5_url());
					context.startActivity(it);
				} catch (Exception e) {
					if (e != null)
						e.printStackTrace();
				}
			}
		});
		return view;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public HotelPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		// A null list or one with zero or one item forces looping off whatever the argument, so
		// one deal gives getCount 1. Otherwise size is refreshed and the argument is used. Returns
		// this for chaining.
		if (dataSource == null || dataSource.size() <= 1) {
			this.isInfiniteLoop = false;
		} else {
			this.size = dataSource.size();
			this.isInfiniteLoop = isInfiniteLoop;
		}
		return this;
	}

	/**
	 * Kept in the page view's plain tag so a recycled view reaches its ImageView without a lookup.
	 */
	private static class ViewHolder {
		ImageView imageView;
	}

}
