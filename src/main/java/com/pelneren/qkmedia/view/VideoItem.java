/*
 * Grid cell for one Video. It sizes the cover area from the screen width, shows the vip and hd
 * flags, loads the thumbnail through Universal Image Loader and sets the title. A click opens
 * VideoInfoActivity with the video, or shows a toast when isDifiNetwork and isAnyNetVideo are both
 * false. After each tap the cell stays unclickable for one second. setVideo can be called again on
 * the same cell, since it clears the previous cover first.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.VideoInfoActivity;
import com.pelneren.qkmedia.data.Video;
import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.NetworkManager;

public class VideoItem extends BaseView {

	@ViewInject(id = R.id.video_item_cover)
	ImageView itemCover;

	@ViewInject(id = R.id.imageHolder)
	RelativeLayout imageHolder;

	@ViewInject(id = R.id.video_item_title)
	TextView itemTitle;

	@ViewInject(id = R.id.video_item_vip)
	View mVip;

	@ViewInject(id = R.id.video_item_hd)
	View mHd;

	/**
	 * Half the screen width minus 22 px, set in the constructor and used for the cover height.
	 */
	int itemWidth = 0;

	public void setVideoTitle(String name) {
		// A null or empty name keeps whatever title text the view already shows.
		if (!TextUtils.isEmpty(name)) {
			itemTitle.setText(name);
		}
	}

	public VideoItem(Context context) {
		this(context, null);
	}

	public VideoItem(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.video_item);
		int totalWidth = getResources().getDisplayMetrics().widthPixels;
		// Integer division: a 1080 px wide screen gives (1080 - 22) / 2 = 529.
		itemWidth = (totalWidth - 22) / 2;
	}

	boolean showNoDifi = false;

	Handler mHandle = new Handler();

	/**
	 * Shared by every load in this cell: memory and disk cache, a 200 ms fade-in, bg_load as
	 * placeholder and failure image, and RGB_565 to halve bitmap memory.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(200)).showStubImage(R.drawable.bg_load)
			.showImageOnFail(R.drawable.bg_load).bitmapConfig(Bitmap.Config.RGB_565).build();

	public void setVideo(final Video video) {
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imageHolder.getLayoutParams();
		para.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		// Cover height is 0.55 of itemWidth, truncated by the cast: 529 * 0.55 = 290.95 becomes
		// 290.
		para.height = (int) (itemWidth * 0.55f);
		imageHolder.setLayoutParams(para);
		// Only the value 1 shows a flag; any other value hides it.
		if (video.vip == 1) {
			mVip.setVisibility(View.VISIBLE);
		} else {
			mVip.setVisibility(View.GONE);
		}
		if (video.hd == 1) {
			mHd.setVisibility(View.VISIBLE);
		} else {
			mHd.setVisibility(View.GONE);
		}

		// Cleared before loading so a reused cell does not show the previous video's cover while
		// the new one loads.
		itemCover.setImageBitmap(null);
		itemCover.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(video.getThumbnail(), itemCover, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		setVideoTitle(video.name);
		// Each setVideo replaces the click listener, so a click always opens the most recently
		// bound video.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before navigating and re-enabled 1000 ms later on mHandle, so repeated
				// taps cannot open the page twice.
				setClickable(false);
				if (!NetworkManager.getInstance().isDifiNetwork() && !ClientManager.getInstance().isAnyNetVideo()) {
					MyToast.getToast(getContext(),getContext().getString(R.string.video_play_no_difi));
				} else {
					Intent intent = new Intent(getContext(), VideoInfoActivity.class);
					// The extras put the video and its source page in the Intent; Video must be
					// Serializable or Parcelable for this putExtra.
					intent.putExtra("video", video);
					intent.putExtra("from", "video_page");
					getContext().startActivity(intent);
				}

				mHandle.postDelayed(new Runnable() {

					@Override
					public void run() {
						setClickable(true);
					}
				}, 1000);

			}
		});

	}

}
