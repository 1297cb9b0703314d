package com.pelneren.qkad.adview.picture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.qkad.R;
import com.pelneren.qkad.adview.ADBaseView;
import com.pelneren.qkad.data.ADData;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.loc.DisplayType;
import com.pelneren.qkad.util.ImageLoaderHelper;
import com.pelneren.qkad.util.Trace;

import java.util.List;

/**
 * The picture ad of a slot. With a timer (the start slot) it shows the ad for its duration in
 * seconds, counting down beside the skip button, and then ends by itself; skip ends it at once.
 * With a cancel button (the pause slot) it stays until the user closes it. A click on the picture
 * or on its details button goes to ADManager.clickAD.
 */
public class ADPictrueView extends ADBaseView implements View.OnClickListener {
	private static final String TAG = "adPicture";
	/** Seconds shown when an ad gives no duration. */
	private static final int DEFAULT_DURATION = 3;

	private ImageView mImageView;
	private View mSkipView;
	private TextView mSkipTip;
	private View mCancelView;
	private ADData mData;
	private int mLeftSeconds;
	private boolean isPaused;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!isPaused) {
				mLeftSeconds--;
			}
			if (mLeftSeconds <= 0) {
				finishBySelf();
			} else {
				mSkipTip.setText(mLeftSeconds + "秒");
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public ADPictrueView(Context context, ADLoc loc) {
		super(context, loc, R.layout.adpicture_layout);
		mImageView = (ImageView) findViewById(R.id.adpic_ad_imageview);
		mSkipView = findViewById(R.id.adpic_skip_view);
		mSkipTip = (TextView) findViewById(R.id.adpic_skip_tip);
		mCancelView = findViewById(R.id.adpic_cancel);
		boolean withTimer = loc.displayType == DisplayType.TYPE_PIC_WITH_TIMER;
		findViewById(R.id.adpic_logo_view).setVisibility(withTimer ? VISIBLE : GONE);
		mSkipView.setVisibility(withTimer ? VISIBLE : GONE);
		mCancelView.setVisibility(loc.displayType == DisplayType.TYPE_PIC_WITH_CANCLE ? VISIBLE : GONE);
		mSkipView.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		findViewById(R.id.adpic_details).setOnClickListener(this);
		refreshADView();
	}

	@Override
	public void onClick(View v) {
		if (v == mSkipView || v == mCancelView) {
			finishBySelf();
		} else {
			clickAD(mData);
		}
	}

	private void finishBySelf() {
		mHandler.removeCallbacks(mTick);
		report(EVENT_FINISH_BY_SELF);
	}

	/**
	 * Shows the slot's first ad again from the start; with none, reports that there is none.
	 */
	@Override
	public void refreshADView() {
		mHandler.removeCallbacks(mTick);
		mData = null;
		List<ADData> list;
		try {
			list = loadADData(mLoc);
		} catch (Exception e) {
			Trace.printStackTrace(e);
			report(EVENT_ERROR);
			return;
		}
		if (list == null) {
			report(EVENT_NOT_ADS);
			return;
		}
		mData = list.get(0);
		Trace.logV(MOD, TAG, "show ad:{} loc:{} duration:{}", mData.adid, mLoc.shortName, mData.duration);
		ImageLoaderHelper.init(getContext());
		ImageLoaderHelper.displayImage(mData.type_extra, mImageView);
		addShowLog(mData);
		if (mLoc.displayType == DisplayType.TYPE_PIC_WITH_TIMER) {
			mLeftSeconds = mData.duration > 0 ? mData.duration : DEFAULT_DURATION;
			mSkipTip.setText(mLeftSeconds + "秒");
			mHandler.postDelayed(mTick, 1000);
		}
	}

	@Override
	public void pauseADView() {
		isPaused = true;
	}

	@Override
	public void resumeADView() {
		isPaused = false;
	}

	/**
	 * The picture layout has no line for a message.
	 */
	@Override
	public void setLocShowMessage(String message) {
	}

	@Override
	public void destroy() {
		mHandler.removeCallbacks(mTick);
		ImageLoaderHelper.cancelDisplayTask(mImageView);
	}
}
