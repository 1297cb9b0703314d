/*
 * Shows one food video's detail screen: a media area on top and a list of matching businesses
 * below. onCreate reads the FoodVideo from the launching intent and fills a 16:9 container with a
 * player or picture-slide fragment. It fetches businesses on a pool thread and posts a status
 * message that switches between the list, loading and error views. An OrientationEventListener and
 * onConfigurationChanged together move the player in and out of full screen and resize its
 * container. init must read the intent first, because every later step dereferences foodVideo.
 */
package com.pelneren.qkmedia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.DianPingResult;
import com.pelneren.qkmedia.data.DianPingResult.Business;
import com.pelneren.qkmedia.data.FoodVideo;
import com.pelneren.qkmedia.fragment.FoodPlayerFragment;
import com.pelneren.qkmedia.fragment.PictureSlideFragment;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.util.DianPingUtils;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频详情界面
 */
public class FoodInfoActivity extends BaseFragmentActivity implements OnClickListener {
	private static final String TAG = "FoodInfoActivity";
	@ViewInject(id = R.id.food_info_title)
	RelativeLayout titleBar;
	@ViewInject(id = R.id.food_info_loading)
	LoadingView loading;
	@ViewInject(id = R.id.food_info_list)
	ListView businessListView;
	@ViewInject(click = "onClick", id = R.id.id_food_info_error)
	TextView errorText;
	@ViewInject(click = "onClick", id = R.id.food_info_back)
	ImageView foodBack;
	@ViewInject(id = R.id.food_info_name)
	TextView foodVideoName;
	@ViewInject(id = R.id.food_info_palyer)
	View foodPlayerContainer;
	/**
	 * Written by requestDianpingData on a pool thread and read on the handler side in setAdapter
	 * after the status message arrives.
	 */
	List<Business> businesses;
	Gson gson;
	FoodVideo foodVideo;
	DianPingResult dianPingResult;
	FoodPlayerFragment foodPlayerFragment;
	PictureSlideFragment pictureSlideFragment;

	/**
	 * Each constant's ordinal travels in Message.arg1, and handleMessage compares against the same
	 * ordinals.
	 */
	enum Status {
		success, error, noRes
	}

	/**
	 * Stops sensor callbacks while the screen is not in the foreground; onResume turns them back
	 * on.
	 */
	protected void onPause() {
		super.onPause();
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
	}

	/**
	 * onCreate has already run init, so the listener exists here; it is enabled only when the
	 * device can report orientation.
	 */
	protected void onResume() {
		super.onResume();
		if (mOrientationEventListener.canDetectOrientation())
			mOrientationEventListener.enable();
	}

	@Override
	public void handleMessage(Message msg) {
		// Receives the message posted in requestDianpingData's finally block; both noRes and error
		// fall to the error text, which doubles as a retry button.
		switch (msg.what) {
		case R.id.handle_food_info_show_businesses:
			Logger.d(TAG, "log_food_info", "status={}", status.name());
			if (msg.arg1 == Status.success.ordinal()) {
				setAdapter();
			} else if (msg.arg1 == Status.noRes.ordinal()) {
				showResNotFound();
			} else if (msg.arg1 == Status.error.ordinal()) {
				showResNotFound();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Set on the worker thread before the message is sent, then logged here on the handler side.
	 */
	Status status = null;

	/**
	 * Even with a success status an empty list ends on the error view, so the user can retry.
	 */
	private void setAdapter() {
		closeLoading();

		if (businesses != null && businesses.size() > 0) {
			Logger.logI(TAG, Consts.LOG_VIDEO, "setAdapter->businesses.size={}", businesses.size());
			ListViewAdapter adapter = new ListViewAdapter(businesses);
			businessListView.setAdapter(adapter);
		} else {
			Logger.logE(TAG, Consts.LOG_VIDEO, "setAdapter-> businesses== null or businesses.size=0");
			showResNotFound();
		}
	}

	/**
	 * Keeps the list reference it is given and reads rows straight from it.
	 */
	class ListViewAdapter extends BaseAdapter {

		List<Business> businesses;

		public ListViewAdapter(List<Business> businesses) {
			this.businesses = businesses;
		}

		public int getCount() {
			return businesses.size();
		}

		public Object getItem(int position) {
			return businesses.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView and keeps the Holder in its tag, so each inflated row is bound to
		 * its child views only once.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View rowView = convertView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.food_info_item, null);
				holder = new Holder(rowView);
				rowView.setTag(holder);
			} else {
				holder = (Holder) rowView.getTag();
			}

			setItemView(businesses.get(position), holder);
			return rowView;
		}

		/**
		 * The click listener is set again on every bind, so a recycled row's button opens the
		 * business now shown, not the one it first held.
		 */
		private void setItemView(final Business business, Holder holder) {
			holder.businessName.setText(business.getName());
			holder.businessAddress.setText(business.getAddress());
			holder.businessBuy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logs the click with the video id, title and shop name, then opens
					// ShopInfoActivity with the business URL; any exception is caught and the tap
					// has no effect.
					try {
						ActionLog.getInstance().clickDianPingShop("" + foodVideo.getId(), foodVideo.getTitle(), business.getName());
						Intent intent = new Intent(FoodInfoActivity.this, ShopInfoActivity.class);
						intent.putExtra("url", business.getBusiness_url());
						intent.putExtra("from", "FoodInfoActivity");
						startActivity(intent);
					} catch (Exception e) {
					}

				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.food_info_back:
			finish();
			break;
		// Tapping the error text reruns the whole request and shows the loading view again.
		case R.id.id_food_info_error:
			initDianping();
			break;
		}
	}

	/**
	 * Sizes the container to the screen width at 16:9, so a width of 1080 gives 1080*9/16 = 607
	 * after integer division. A non-null video URL gets the player. Otherwise at least one image
	 * URL gets the slide. If neither applies, the container stays sized but empty.
	 */
	private void addFragment() {
		DisplayMetrics d = getResources().getDisplayMetrics();
		int width = d.widthPixels;
		int height = width * 9 / 16;
		ViewGroup.LayoutParams params = foodPlayerContainer.getLayoutParams();
		params.width = width;
		params.height = height;
		Logger.logI(TAG, "log_food_info", "addFragment->params.width={},params.height={}", width, height);
		foodPlayerContainer.setLayoutParams(params);
		FragmentTransaction ft = null;
		if (foodVideo.getUrl() != null) {
			foodPlayerFragment = new FoodPlayerFragment(foodVideo, width, height);
			ft = getSupportFragmentManager().beginTransaction();
			ft.add(foodPlayerContainer.getId(), foodPlayerFragment, "FoodPlayerFragment");
			ft.commitAllowingStateLoss();
		} else if (foodVideo.splitImgUrl() != null && foodVideo.getImgUrls().size() >= 1) {
			List<String> urls = new ArrayList<String>();
			for (String url : foodVideo.getImgUrls()) {
				// Each image URL goes through transformAbsoluteUrl before it reaches the slide
				// fragment.
				url = RequestHelper.transformAbsoluteUrl(url, true);
				urls.add(url);
			}
			pictureSlideFragment = new PictureSlideFragment(urls);
			ft = getSupportFragmentManager().beginTransaction();
			ft.add(foodPlayerContainer.getId(), pictureSlideFragment, "PictureSlideFragment");
			ft.commitAllowingStateLoss();
		}
	}

	private void closeLoading() {
		if (loading != null) {
			Logger.i(TAG, "log_food", "");
			loading.setVisibility(View.GONE);
			businessListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Expects a Parcelable under "foodVideo"; addFragment, initDianping and initView all
	 * dereference it.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			foodVideo = (FoodVideo) intent.getParcelableExtra("foodVideo");
			String from = intent.getStringExtra("from");
			Logger.logI(TAG, "log_food_info", "getIntentData -> foodVideo.getId()={},from={}", foodVideo.getId(), from);
		}
	}

	/**
	 * showLoading runs first, so the loading view is up before the request starts.
	 */
	private void init() {
		showLoading();
		getIntentData();
		addFragment();
		initDianping();
		initView();
		initOrientation();
	}

	/**
	 * The request runs on the thread pool; the UI switches to the loading state right away, and
	 * the result comes back through the handler.
	 */
	private void initDianping() {
		Logger.d(TAG, "log_food_info", "");
		ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				requestDianpingData();
			}
		});
		errorText.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.VISIBLE);
		businessListView.setVisibility(View.INVISIBLE);
	}

	private OrientationEventListener mOrientationEventListener;
	private int mCurrentOritation;

	/**
	 * Tracking starts as portrait, and mCurrentOritation changes only when getOrientation reports
	 * a switch away from it.
	 */
	private void initOrientation() {
		Logger.logI(TAG, "log_food_info", "initOrientation");
		mCurrentOritation = Configuration.ORIENTATION_PORTRAIT;
		mOrientationEventListener = new OrientationEventListener(FoodInfoActivity.this) {
			@Override
			public void onOrientationChanged(int orientation) {
				int newOrientation = getOrientation(orientation, mCurrentOritation);
				switch (newOrientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					mCurrentOritation = Configuration.ORIENTATION_PORTRAIT;
					if (foodPlayerFragment != null) {
						// gotoFullScreen is called only when the player's isFullScreen flag
						// disagrees with the new orientation, here full screen after turning to
						// portrait.
						if (foodPlayerFragment.isFullScreen) {
							foodPlayerFragment.gotoFullScreen();
						}
					}
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					mCurrentOritation = Configuration.ORIENTATION_LANDSCAPE;
					if (foodPlayerFragment != null) {
						if (!foodPlayerFragment.isFullScreen) {
							foodPlayerFragment.gotoFullScreen();
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * Takes sensor degrees and the current state and returns a new orientation or -1. From
	 * portrait, 90 gives landscape. From landscape, 15 gives portrait. Values outside the open
	 * ranges, including the listener's -1 for an unknown tilt, return -1, which no case in
	 * onOrientationChanged matches.
	 */
	public int getOrientation(int orientation, int currentOritation) {
		int result = -1;
		if (currentOritation == Configuration.ORIENTATION_PORTRAIT) {
			if ((orientation > 70 && orientation < 120) || (orientation > 160 && orientation < 210)
					|| (orientation > 285 && orientation < 300)) {
				result = Configuration.ORIENTATION_LANDSCAPE;
			}
		} else if (currentOritation == Configuration.ORIENTATION_LANDSCAPE) {
			if ((orientation > 0 && orientation < 30) || (orientation > 330 && orientation < 360)) {
				result = Configuration.ORIENTATION_PORTRAIT;
			}
		}
		return result;
	}

	private void initView() {
		Logger.logI(TAG, "log_food_info", "initView");
		// Falls back to a fixed label when the video has no title.
		foodVideoName.setText((foodVideo.getTitle() != null) ? foodVideo.getTitle() : "美食");
	}

	/**
	 * Runs on a pool thread. It asks for at most ten businesses in the video's city for its
	 * keyword. The category, sort and has_deal values are fixed. Only a parsed result whose status
	 * equals "OK" is treated as a reply.
	 */
	private void requestDianpingData() {
		Message msg = Message.obtain();
		dianPingResult = null;
		final Map<String, String> paramsMap = new HashMap();
		paramsMap.put("category", "美食");
		paramsMap.put("platform", "2");
		paramsMap.put("city", foodVideo.getCity());
		paramsMap.put("keyword", foodVideo.getKeyword());
		paramsMap.put("sort", "3");
		paramsMap.put("has_deal", "1");
		paramsMap.put("limit", "10");
		Logger.logI(TAG, "log_food_info", "dianpingRequest");
		String json;
		try {
			json = DianPingUtils.requestFindBusinesses(paramsMap);
			gson = new GsonBuilder().create();
			dianPingResult = gson.fromJson(json, DianPingResult.class);
			// A null status in the parsed result throws here and is caught below as an error.
			if (dianPingResult != null && dianPingResult.getStatus().equals("OK")) {
				businesses = dianPingResult.getBusinesses();
				if (businesses != null) {
					if (businesses.size() >= 0) {
						Logger.logI(TAG, "log_food_info", "success->businesses.size()={}", businesses.size());
						status = Status.success;
					} else {
						Logger.logI(TAG, "log_food_info", "businesses.size()=0");
						status = Status.error;
						status = Status.noRes;
					}
				} else {
					Logger.logI(TAG, "log_food_info", "businesses=null");
					status = Status.error;
				}
			} else {
				status = Status.error;
			}
		} catch (Exception e) {
			Logger.logE(TAG, "log_food", "init-> e={}", e.getMessage());
			status = Status.error;
			e.printStackTrace();
		} finally {
			// Every path above assigns status, so the handler always gets a message and the
			// loading view is always replaced.
			msg.arg1 = status.ordinal();
			msg.what = R.id.handle_food_info_show_businesses;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Row views from the food_info_item layout that getView inflates.
	 */
	class Holder extends BaseHolder {
		@ViewInject(id = R.id.food_info_item_name)
		TextView businessName;
		@ViewInject(id = R.id.food_info_item_address)
		TextView businessAddress;
		@ViewInject(id = R.id.food_info_item_buy)
		TextView businessBuy;

		public Holder(View view) {
			super(view);
		}
	}

	/**
	 * Shows only the loading view with its waiting tip, hiding both the list and the error text.
	 */
	private void showLoading() {
		Logger.i(TAG, "log_food", "");
		loading.setTip(R.string.tip_resource_food_video_watting);
		loading.setVisibility(View.VISIBLE);
		businessListView.setVisibility(View.INVISIBLE);
		errorText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Leaves only the error text visible; tapping it retries through onClick.
	 */
	private void showResNotFound() {
		if (loading != null) {
			Logger.logE(TAG, "log_food", "showResNotFound");
			loading.setVisibility(View.INVISIBLE);
			businessListView.setVisibility(View.INVISIBLE);
			errorText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * In landscape the title bar hides and the container takes the full display size. In portrait
	 * the title returns and the 16:9 size from addFragment is restored. The player, when present,
	 * is told about the change in both cases.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.logI(TAG, "log_player", "onConfigurationChanged-> orientation={}", newConfig.orientation);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleBar.setVisibility(View.GONE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			ViewGroup.LayoutParams params = foodPlayerContainer.getLayoutParams();
			params.height = height;
			params.width = width;
			foodPlayerContainer.setLayoutParams(params);
			// foodPlayerFragment exists only when the video had a URL. With the picture-slide
			// fragment there is no player, so the call is skipped.
			if (foodPlayerFragment != null) {
				foodPlayerFragment.viewFullScreen();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			titleBar.setVisibility(View.VISIBLE);
			DisplayMetrics d = getResources().getDisplayMetrics();
			int width = d.widthPixels;
			int height = width * 9 / 16;
			ViewGroup.LayoutParams params = foodPlayerContainer.getLayoutParams();
			params.height = height;
			params.width = width;
			foodPlayerContainer.setLayoutParams(params);
			if (foodPlayerFragment != null) {
				foodPlayerFragment.viewFullScreen();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_info_activity);
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Back closes the screen directly instead of passing the key to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
