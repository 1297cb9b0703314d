package com.pelneren.qkad.adview.mix;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelneren.qkad.R;
import com.pelneren.qkad.adview.ADBaseView;
import com.pelneren.qkad.adview.video.AdVideoView;
import com.pelneren.qkad.callback.ADViewCallBack;
import com.pelneren.qkad.data.ADData;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.util.ImageLoaderHelper;
import com.pelneren.qkad.util.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * The video home page header: the cycling video ad of the vhv slot, then the pictures of the vhp
 * slot, in a pager with one dot per page. The video plays only while its page is shown. A click on
 * a picture goes to ADManager.clickAD; a click inside the video is handed to the same callback.
 */
public class ADViewVhvVhp extends ADBaseView {
	private static final String TAG = "adMix";

	private ViewPager mPager;
	private LinearLayout mPots;
	private List<View> mPages = new ArrayList<View>();
	private List<ADData> mPictures;
	private AdVideoView mVideoView;
	private boolean isPaused;

	private PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};

	public ADViewVhvVhp(Context context, ADLoc loc) {
		super(context, loc, R.layout.adview_mix_layout);
		mPager = (ViewPager) findViewById(R.id.admixview_viewpager);
		mPots = (LinearLayout) findViewById(R.id.admixview_viewpager_pot);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		refreshADView();
	}

	/**
	 * Builds the pages again from both slots; with no ad in either, reports that there is none.
	 */
	@Override
	public void refreshADView() {
		destroy();
		mPages.clear();
		try {
			if (loadADData(mLoc) != null) {
				mVideoView = new AdVideoView(getContext(), mLoc);
				mVideoView.setADViewCallBack(new ADViewCallBack() {
					@Override
					public void onClickInside(String action) {
						if (mCallBack != null) {
							mCallBack.onClickInside(action);
						}
					}
				});
				mPages.add(mVideoView);
			}
			mPictures = loadADData(ADLoc.LOC_VIDEO_HOMEPAGE_PICTURE);
		} catch (Exception e) {
			Trace.printStackTrace(e);
			destroy();
			mPages.clear();
			mPots.removeAllViews();
			mAdapter.notifyDataSetChanged();
			report(EVENT_ERROR);
			return;
		}
		if (mPictures != null) {
			ImageLoaderHelper.init(getContext());
			for (final ADData data : mPictures) {
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoaderHelper.displayImage(data.type_extra, image);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickAD(data);
					}
				});
				mPages.add(image);
			}
		}
		mPots.removeAllViews();
		for (int i = 0; i < mPages.size(); i++) {
			mPots.addView(new ImageView(getContext()));
		}
		mAdapter.notifyDataSetChanged();
		if (mPages.isEmpty()) {
			report(EVENT_NOT_ADS);
		} else {
			mPager.setCurrentItem(0);
			showPage(0);
		}
	}

	private void showPage(int position) {
		for (int i = 0; i < mPots.getChildCount(); i++) {
			((ImageView) mPots.getChildAt(i)).setImageResource(i == position
					? R.drawable.ad_bg_home_point02 : R.drawable.ad_bg_home_point01);
		}
		if (mVideoView != null) {
			if (position == 0 && !isPaused) {
				mVideoView.resumeADView();
			} else {
				mVideoView.pauseADView();
			}
		}
		int pictureIndex = mVideoView == null ? position : position - 1;
		if (pictureIndex >= 0) {
			addShowLog(mPictures.get(pictureIndex));
		}
	}

	@Override
	public void pauseADView() {
		isPaused = true;
		if (mVideoView != null) {
			mVideoView.pauseADView();
		}
	}

	@Override
	public void resumeADView() {
		isPaused = false;
		if (mVideoView != null && mPager.getCurrentItem() == 0) {
			mVideoView.resumeADView();
		}
	}

	@Override
	public void setLocShowMessage(String message) {
		if (mVideoView != null) {
			mVideoView.setLocShowMessage(message);
		}
	}

	@Override
	public void destroy() {
		if (mVideoView != null) {
			mVideoView.destroy();
			mVideoView = null;
		}
	}
}
