/*
 * Shows food items, either shops or videos, for the one or two cities the user picks, and lets the
 * user change that pick from a popup grid. loadData starts two background tasks: a city lookup,
 * done by protocol request or by device location, and the item download. The download task waits
 * on a shared CountDownLatch for up to ten seconds so the lookup can fill citys first. It then
 * resolves the cities, filters the items and posts a status message that handleMessage turns into
 * the list, an error view or a not-found view. The popup edits citysTemp in place; dismissing it
 * rebuilds citys, refilters the shared list and refreshes the adapter.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.Coupon;
import com.pelneren.qkmedia.data.FoodShop;
import com.pelneren.qkmedia.data.FoodVideo;
import com.pelneren.qkmedia.data.ShopType;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.protocol.response.ResponseLine;
import com.pelneren.qkmedia.system.FoodManager;
import com.pelneren.qkmedia.system.FoodManager.DownloadStatusCode;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.LoadingView;
import com.pelneren.qkmedia.view.MyToast;
import com.pelneren.qkmedia.view.ResRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Doubles as the click listener for the back button, the city chooser and the error image, all
 * wired by id through ViewInject.
 */
public class FoodVideoActivity extends BaseActivity implements OnClickListener
{
	private static final String TAG = "FoodVideoActivity";
	@ViewInject(id = R.id.food_video_activity_list)
	ListView listView;
	@ViewInject(id = R.id.food_video_activity_loading)
	LoadingView loading;
	@ViewInject(id = R.id.food_video_activity_found)
	ImageView resNotFound;
	@ViewInject(id = R.id.food_video_activity_resrefresh_view)
	ResRefreshView resRefreshView;
	@ViewInject(id = R.id.food_video_activity_error, click = "onClick")
	ImageView errorText;

	/**
	 * Every item from FoodManager, mixing FoodShop and FoodVideo objects; anything that is not a
	 * FoodShop is treated as a FoodVideo.
	 */
	List<Object> foodObjects = null;
	/**
	 * Items whose city is in citysTemp; the list adapter holds this same list object, so refilling
	 * it in place is what refreshes the screen.
	 */
	List<Object> foodCityObjects = null;
	/**
	 * Cities the server offers; used both as the grid's data and as the filter for any city name
	 * coming from lookup or preferences.
	 */
	List<String> cityList = null;

	@ViewInject(click = "onClick", id = R.id.food_video_activity_choice)
	TextView choiceCity;

	@ViewInject(click = "onClick", id = R.id.food_video_activity_back)
	ImageView imageback;
	@ViewInject(id = R.id.food_video_activity_title_bar)
	View titleBar;

	PopupWindow popupWindow = null;

	GridView gridView = null;
	GridViewAdapter gridViewAdapter = null;
	/**
	 * Currently selected cities; the grid keeps this between one and two entries.
	 */
	List<String> citysTemp = new ArrayList<String>();

	ListViewAdapter listViewAdapter = null;

	public static final String DEFAULT_CITY = "\u90d1\u5dde";
	/**
	 * Selected cities joined with "、", as shown on the chooser and saved in preferences.
	 */
	String citys = "";

	private String tempcoor = "gcj02";

	LocationClient locationClient;
	LocationListener locationListener;
	/**
	 * Created with count 1 on each load; the city lookup counts it down and the download task
	 * waits on it before choosing cities.
	 */
	CountDownLatch countDownLatch;
	/**
	 * True when the device location path was taken, so the download task knows to stop the
	 * location client after waiting.
	 */
	boolean isLocation = false;
	/**
	 * Shared between rows; each setItemView call builds a fresh span string and stores it here
	 * before setting it on the price text.
	 */
	SpannableString ss;

	/**
	 * Cached in memory and on disk, faded in over 200 ms, with the same drawable for the
	 * placeholder and for a failed load, and decoded as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(200))
			.showStubImage(R.drawable.bg_load)
			.showImageOnFail(R.drawable.bg_load)
			.bitmapConfig(Config.RGB_565).build();

	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
		case R.id.handle_food_show_foodvideo_list:
			// arg1 carries the ordinal of a DownloadStatusCode set by downloadDbAsyn; other codes
			// fall through with no view change.
			if (message.arg1 == DownloadStatusCode.success.ordinal())
			{
				// The adapter is set before the popup is built, and the popup is rebuilt on each
				// successful load so its grid uses the newest cityList.
				setAdapter();
				choiceCity.setText(citys);
				initPopupWindow();
			}
			else if (message.arg1 == DownloadStatusCode.error.ordinal())
			{
				Logger.e(TAG,"log_food","handleMessage->showError");
				showError();
			}
			else if (message.arg1 == DownloadStatusCode.resNotFound.ordinal())
			{
				Logger.e(TAG,"log_food","handleMessage->showResNotFound");
				showResNotFound();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选中当前城市的餐馆、美食
	 */
	private void selectFoodVideo()
	{
		// Clears the list in place when it exists so that an adapter holding it sees the new
		// contents; a null list gets a new one.
		if (foodCityObjects != null)
		{
			foodCityObjects.clear();
		}
		else
		{
			foodCityObjects = new ArrayList<Object>();
		}
		// Example: with citysTemp ["A","B"], a shop in A and a video in B are both kept and an
		// item in C is dropped, in download order.
		for (int i = 0; i < foodObjects.size(); i++)
		{
			if (foodObjects.get(i) instanceof FoodShop)
			{
				FoodShop shop = (FoodShop) foodObjects.get(i);
				if (citysTemp.contains(shop.getCity()))
				{
					foodCityObjects.add(shop);
				}
			}
			else
			{
				FoodVideo videoTemp = (FoodVideo) foodObjects.get(i);
				if (citysTemp.contains(videoTemp.getCity()))
				{
					foodCityObjects.add(videoTemp);
				}
			}
		}
		Logger.d(TAG,"log_food", "citys={};foodCityVideos.size()={}", citys,
				foodCityObjects.size());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.food_video_activity_back:
			FoodVideoActivity.this.finish();
			break;
		case R.id.food_video_activity_choice:
			// Stays inert until a load succeeds, since the popup is only created in
			// initPopupWindow.
			if (popupWindow != null)
			{
				if (popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				else
				{
					// Opening the popup flips the arrow icon, sets a confirm label and dims the
					// window to 70%; onDismiss restores the alpha and the city text.
					popupWindow.showAsDropDown(titleBar);
					Drawable upBitmap = getResources().getDrawable(
							R.drawable.icon_up);
					choiceCity.setCompoundDrawablesWithIntrinsicBounds(null,
							null, upBitmap, null);
					choiceCity.setText("确定");
					WindowManager.LayoutParams layoutParams = getWindow()
							.getAttributes();
					layoutParams.alpha = 0.7f;
					getWindow().setAttributes(layoutParams);
				}
			}
			break;
		case R.id.food_video_activity_error:
			// Retrying runs the whole city lookup and download again.
			loadData();
			break;
		}
	}

	private void closeLoading()
	{
		// Hides the spinner and shows the list, but leaves the error and not-found views as they
		// were.
		if (loading != null)
		{
			Logger.i(TAG,"log_food", "");
			loading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void downloadDbAsyn()
	{
		// Runs off the UI thread because requestFoodListSync blocks; the result only reaches the
		// views through the message sent in finally.
		ThreadPool.getInstance().submitTask(new Runnable()
		{
			@Override
			public void run()
			{
				// Taken before the try so that the finally block can always send it, whatever
				// branch or exception ends the work.
				Message resultMessage = Message.obtain();
				try
				{
					Logger.i(TAG,"log_food", "requestFoodListSync start");
					DownloadStatusCode statusCode = FoodManager.getInstance()
							.requestFoodListSync();
					Logger.i(TAG,"log_food", "statusCode ={}", statusCode.name());
					if (statusCode == DownloadStatusCode.success)
					{
						foodObjects = FoodManager.getInstance().getFoodList();
						cityList = FoodManager.getInstance().getCityList();
						if (foodObjects != null && cityList != null)
						{
							// Waits at most 10000 ms for the city lookup; on timeout it goes on
							// with whatever citys holds, often the empty initial value.
							boolean isWait = countDownLatch.await(10000,
									TimeUnit.MILLISECONDS);
							if (!isWait)
							{
								Logger.i(TAG,"log_food",
										"waiting cityData out of time");
							}
							// Stops the repeating location client in case the listener never fired
							// and did not stop it itself.
							if (isLocation)
							{
								locationClient.stop();
								locationClient
										.unRegisterLocationListener(locationListener);
							}
							// City choice falls through three sources: the looked-up city filtered
							// against cityList, then the saved preference filtered the same way,
							// then the first server city. Example: a lookup giving a city not in
							// cityList yields "", so the saved value is tried next.
							citys = isExsitInList(cityList, citys);
							if (TextUtils.isEmpty(citys))
							{
								citys = MyPreference
										.getFoodCitys(FoodVideoActivity.this);
								citys = isExsitInList(cityList, citys);
								if (TextUtils.isEmpty(citys))
								{
									// An empty cityList makes get(0) throw, which the catch turns
									// into an error status.
									citys = cityList.get(0);
								}
							}
							// The resolved choice is saved, so it becomes the fallback for the
							// next load.
							MyPreference.setFoodCitys(
									getApplicationContext(), citys);
							citysTemp.clear();
							// citysTemp is rebuilt from citys so the grid and the filter start
							// from the resolved choice; "A、B" becomes ["A","B"].
							String[] citysTempStr = citys.split("、");
							citysTemp.addAll(Arrays.asList(citysTempStr));
							// A fresh list is filled here, so the list on screen is left untouched.
							foodCityObjects = null;
							selectFoodVideo();
							// Success with zero matching items is reported as not found rather
							// than as an empty list.
							if (foodCityObjects.size() <= 0)
							{
								resultMessage.arg1 = DownloadStatusCode.resNotFound
										.ordinal();
							}
							else
							{
								resultMessage.arg1 = DownloadStatusCode.success
										.ordinal();
							}

						}
						else
						{
							resultMessage.arg1 = DownloadStatusCode.error
									.ordinal();
							Logger.e(TAG,"log_food",
									"foodObjects or cityList =null");
						}
					}
					else
					{
						// Failure codes from FoodManager are passed through unchanged, so
						// handleMessage can show error or not found.
						resultMessage.arg1 = statusCode.ordinal();
					}
				}
				catch (Exception e)
				{
					// The finally block still runs after this return, so the error code reaches
					// handleMessage.
					resultMessage.arg1 = DownloadStatusCode.error.ordinal();
					Logger.e(TAG,"log_food","downloadDbAsyn->ERROR");
					e.printStackTrace();
					return;
				}
				finally
				{
					// Tags the message with the id handleMessage switches on.
					resultMessage.what = R.id.handle_food_show_foodvideo_list;
					mHandler.sendMessage(resultMessage);
				}
			}
		});
	}

	private void getLocation()
	{
		Logger.i(TAG,"log_food", "");
		// A new client and listener are made on each load; the listener stops and unregisters the
		// client after its first result.
		locationClient = new LocationClient(getApplicationContext());
		locationListener = new LocationListener();
		locationClient.registerLocationListener(locationListener);
		initLocation();
		locationClient.start();
	}

	private void initLocation()
	{
		Logger.i(TAG,"log_food", "");
		if (locationClient != null)
		{
			LocationClientOption option = new LocationClientOption();
			// Address output is requested because the listener reads the city name from the
			// result; results repeat every 5000 ms until the client is stopped.
			option.setLocationMode(LocationMode.Hight_Accuracy);
			option.setCoorType(tempcoor);
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);

			locationClient.setLocOption(option);
		}
	}

	private void initPopupWindow()
	{
		Logger.i(TAG,"log_food", "");
		View view = LayoutInflater.from(FoodVideoActivity.this).inflate(
				R.layout.food_video_popupwindow, null);
		// Full width and content height; being focusable with a background lets a touch outside
		// dismiss it, which also triggers onDismiss.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Rebuilds citys from the grid choice; the last character is cut to drop the
				// trailing separator, e.g. "A、B、" becomes "A、B". citysTemp is never empty here
				// because the grid refuses to remove the last city.
				StringBuilder stringBuilder = new StringBuilder();
				for (String city : citysTemp)
				{
					stringBuilder.append(city).append("、");
				}
				citys = stringBuilder.substring(0, stringBuilder.length() - 1);
				WindowManager.LayoutParams layoutParams = FoodVideoActivity.this
						.getWindow().getAttributes();
				layoutParams.alpha = 1f;
				FoodVideoActivity.this.getWindow().setAttributes(layoutParams);
				notifyCitysChange();
			}
		});

		gridView = (GridView) view
				.findViewById(R.id.food_video_popupwindow_gridView);
		// The grid shares cityList with the activity and reads citysTemp directly to mark selected
		// cells.
		gridViewAdapter = new GridViewAdapter(cityList);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Tapping a selected city removes it unless it is the only one; tapping an
				// unselected city adds it only while fewer than two are chosen. Each case shows a
				// toast when refused.
				if (citysTemp.contains(cityList.get(position)))
				{
					if (citysTemp.size() > 1)
					{
						citysTemp.remove(cityList.get(position));
						gridViewAdapter.notifyDataSetChanged();
					}
					else
					{
						MyToast.getToast(FoodVideoActivity.this, "至少选一个");
					}
				}
				else
				{
					if (citysTemp.size() < 2)
					{
						String city = cityList.get(position);
						citysTemp.add(city);
						gridViewAdapter.notifyDataSetChanged();
					}
					else
					{
						MyToast.getToast(FoodVideoActivity.this, "至多选两个");
					}
				}
			}
		});

		// The chooser was disabled in onCreate and is enabled only once cityList and the popup
		// exist.
		choiceCity.setEnabled(true);
	}

	// 查询需要搜索的城市信息，获取当前系统有的城市
	private String isExsitInList(List<String> list, String input)
	{
		Logger.d(TAG,"log_food", "input city = {}", input);
		String back = "";
		try
		{
			// Keeps only parts present in list, in input order, and joins them with "、". Example:
			// input "A、X" with list [A,B] gives "A". A null input throws inside the try and yields
			// "".
			for (String str : input.split("、"))
			{
				if (list.contains(str))
				{
					back += str;
					back += "、";
				}
			}
			if (back.endsWith("、")) {
				back = back.substring(0,back.length()-1);
			}
		}
		catch (Exception e)
		{
			Logger.w(TAG,"log_food", "exception");
			if (e != null)
				e.printStackTrace();
		}

		Logger.d(TAG,"log_food", "return city = {}", back);
		return back;
	}

	private void loadData()
	{
		Logger.i(TAG,"log_food", "");
		showLoading();
		// The latch must exist before either lookup path or the download task can touch it.
		countDownLatch = new CountDownLatch(1);
		// One network type takes the protocol path and the others use device location; both end by
		// counting the latch down.
		if (NetworkManager.getInstance().isDifiNetwork())
		{
			Logger.i(TAG,"log_food", "getCityMode: by protocol");
			isLocation = false;
			ThreadPool.getInstance().submitTask(new Runnable()
			{
				@Override
				public void run()
				{
					Logger.i(TAG,"log_food", "request line info");
					try
					{
						ResponseLine lineInfo = ProtocolManager.getInstance()
								.getLineInfo();
						// citys is only set when both ends are known; otherwise it keeps its old
						// value and the fallbacks in downloadDbAsyn apply.
						if (!TextUtils.isEmpty(lineInfo.fromCity)
								&& !TextUtils.isEmpty(lineInfo.toCity))
						{
							citys = lineInfo.fromCity + "、" + lineInfo.toCity;
						}
					}
					catch (Exception e)
					{
						Logger.e(TAG,"log_food", "exception={}", e.getMessage());
						e.printStackTrace();
					}
					finally
					{
						Logger.i(TAG,"log_food", "protocolLocation->city={}",
								citys);
						// Counted down in finally so a failed request does not hold the download
						// task for the full ten seconds.
						countDownLatch.countDown();
					}
				}
			});
		}
		else
		{
			Logger.i(TAG,"log_food", "getCityMode: by baiduLocatioin");
			isLocation = true;
			getLocation();
		}
		// Started right after the lookup, not after it ends; the latch is what orders the two.
		downloadDbAsyn();
	}

	private void notifyCitysChange()
	{
		Logger.i(TAG,"log_food", "citys={},citysTemp.size={}", citys,
				citysTemp.size());
		// Puts a position icon on the left and a down arrow on the right, in place of the up arrow
		// set when the popup opened.
		Drawable downBitmap = getResources().getDrawable(R.drawable.ico_position);
		Drawable upBitmap = getResources().getDrawable(R.drawable.icon_down);
		choiceCity.setCompoundDrawablesWithIntrinsicBounds(downBitmap,
				null, upBitmap, null);
		choiceCity.setText(citys);
		// Refills the list the adapter already holds, then tells the adapter to redraw it.
		selectFoodVideo();
		listViewAdapter.notifyDataSetInvalidated();
		listViewAdapter.notifyDataSetChanged();
		// The new pick is saved so later loads can fall back to it.
		MyPreference.setFoodCitys(FoodVideoActivity.this, citys);
	}

	private void setAdapter()
	{
		closeLoading();
		// Re-arms the refresh area that showError makes unclickable.
		resRefreshView.touchView.setClickable(true);
		resNotFound.setVisibility(View.INVISIBLE);
		Logger.i(TAG,"log_food", "videos.size={}", foodCityObjects.size());
		// The adapter is created on every load, so it points at the foodCityObjects list that
		// selectFoodVideo refills.
		listViewAdapter = new ListViewAdapter(foodCityObjects);
		listView.setAdapter(listViewAdapter);
	}

	private void showError()
	{
		Logger.logE(TAG,"log_food","");
		loading.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
		errorText.setVisibility(View.VISIBLE);
		resRefreshView.touchView.setClickable(false);
		resNotFound.setVisibility(View.INVISIBLE);
	}

	private void showLoading()
	{
		Logger.i(TAG,"log_food", "");
		loading.setTip(R.string.tip_resource_food_video_watting);
		loading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		errorText.setVisibility(View.INVISIBLE);
		resNotFound.setVisibility(View.INVISIBLE);
	}

	private void showResNotFound()
	{
		if (loading != null)
		{
			Logger.logE(TAG,"log_food","");
			loading.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			errorText.setVisibility(View.INVISIBLE);
			resNotFound.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_video_activity);
		if (!NetworkManager.getInstance().isLinked())
		{
			// Without a connection nothing is loaded and the chooser and refresh touch handler are
			// never set up; only the error image offers a retry.
			errorText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
		}
		else
		{
			resRefreshView.setTag("foodvideo");
			// A press on the refresh area clears the "foodvideo" network-change flag and reloads;
			// returning true consumes every touch event.
			resRefreshView.touchView.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						NetworkManager.getInstance().isNetChange
								.put("foodvideo", false);
						errorText.setVisibility(View.INVISIBLE);
						loadData();
					}
					return true;
				}
			});
			// Kept disabled until the first successful load builds the popup.
			choiceCity.setEnabled(false);
			loadData();
		}
	}

	/**
	 * Draws each city in the popup, with a selected background and check image when the city is in
	 * citysTemp.
	 */
	class GridViewAdapter extends BaseAdapter
	{
		private List<String> cityList = null;

		/**
		 * Holds the list it is given, not a copy.
		 */
		public GridViewAdapter(List<String> cityList)
		{
			super();
			this.cityList = cityList;
		}

		@Override
		public int getCount()
		{
			return cityList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			Gridholder gridholder = null;
			if (view == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater) FoodVideoActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.food_video_popupwindow_item, null);
				gridholder = new Gridholder(view);
				view.setTag(gridholder);
			}
			else
			{
				gridholder = (Gridholder) view.getTag();
			}
			gridholder.cityName.setText(cityList.get(position));
			// Both branches set the background and check image, since recycled cells keep the
			// state of the city they last showed.
			if (citysTemp.contains(cityList.get(position)))
			{
				gridholder.cityName.setBackgroundResource(R.drawable.but_1);
				gridholder.choseImg.setVisibility(View.VISIBLE);
			}
			else
			{
				gridholder.cityName.setBackgroundResource(R.drawable.but_2);
				gridholder.choseImg.setVisibility(View.INVISIBLE);
			}
			return view;
		}

	}

	/**
	 * Views of one grid cell, looked up by id through BaseHolder.
	 */
	class Gridholder extends BaseHolder
	{
		@ViewInject(id = R.id.food_video_popupwindow_item_cityname)
		TextView cityName;
		@ViewInject(id = R.id.food_video_popupwindow_item_chose)
		ImageView choseImg;

		public Gridholder(View view)
		{
			super(view);
		}
	}

	/**
	 * Holds the activity's filtered list by reference, so refilling that list and notifying is
	 * enough to refresh.
	 */
	class ListViewAdapter extends BaseAdapter
	{
		List<Object> foodCityObjects = null;

		public ListViewAdapter(List<Object> foodCityVideos)
		{
			super();
			this.foodCityObjects = foodCityVideos;
		}

		@Override
		public int getCount()
		{
			return foodCityObjects.size();
		}

		@Override
		public Object getItem(int position)
		{
			return foodCityObjects.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			Holder holder = null;
			if (view == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater) FoodVideoActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.food_video_item, null);
				holder = new Holder(view);
				view.setTag(holder);
			}
			else
			{
				holder = (Holder) view.getTag();
			}
			// Each row is fully rebind by setItemView, since recycled rows keep the previous
			// item's text and listeners.
			final Object object = foodCityObjects.get(position);
			setItemView(object, holder);
			return view;
		}

		@SuppressWarnings("deprecation")
		private void setItemView(final Object object, final Holder holder)
		{
			String videoImgUrl = "";
			if (object instanceof FoodShop)
			{
				FoodShop shop = (FoodShop) object;
				// The first image URL is used; with none, an empty string is passed to the image
				// loader.
				if (shop.splitImgUrl() != null
						&& shop.getImgUrls().size() >= 1)
				{
					videoImgUrl = shop.getImgUrls().get(0);
				}
				Logger.d(TAG,"log_food", "url()={}", videoImgUrl);
				holder.title.setText(shop.getName());
				// Shows the city followed by the station, or the city alone when the station is
				// null.
				holder.address.setText(shop.getCity()
						+ ((shop.getStation() != null) ? shop.getStation()
                    : ""));

				int front = (int) getResources()
						.getDimension(
								R.dimen.dimen_food_video_item_price_front_text_size);
				int behind = (int) getResources()
						.getDimension(
								R.dimen.dimen_food_video_item_price_behind_text_size);

				String str = "";
				String units = "";
				// A coupon for the shop replaces the per-person price with a coupon label.
				Coupon coupon = FoodManager.getInstance().getCouponByshopId(shop.getShop_id());
				if (coupon != null) {
				    if (coupon.getType() == 1) {//1折扣券,显示折扣值
				        // Type 1 is shown divided by ten; a value not divisible by ten keeps its
				        // fraction, e.g. 85 gives "8.5".
				        str = coupon.getPrice() % 10 == 0 ? String.valueOf(coupon.getPrice() / 10) : String.valueOf(coupon.getPrice() / 10.0);
				        units = "折打折券";
				    } else if (coupon.getType() == 2) {//2代金券,显示代金额
                        // Types 2 and 3 are shown divided by 100, e.g. 1250 gives "12" if the
                        // price is an integer.
                        str = String.valueOf(coupon.getPrice() / 100);
                        units = "元代金券";
                    } else {//3优惠券,显示优惠额
                        str = String.valueOf(coupon.getPrice() / 100);
                        units = "元优惠券";
                    }
				} else {
                    // Without a coupon the per-person expense is divided by 100f, e.g. 2550 gives
                    // "25.5".
                    str = String.valueOf(shop.getPer_expense() / 100f);
                    units = "元起";
                }
				// Splits the label in two: the number gets the front size and orange, the unit
				// text the behind size and grey. Example: "8.5" plus a five-character unit gives
				// spans 0 to 3 and 3 to 8.
				int length = str.length();
				ss = new SpannableString(str + units);
				ss.setSpan(new AbsoluteSizeSpan(front, false), 0, length,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(
						new ForegroundColorSpan(0xFFFF8000), 0, length,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(behind, false), length, length
						+ units.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(0xFF8B8B8B), length,
						+units.length() + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.price.setText(ss);
				MyOnclickListener myOnclickListener = new MyOnclickListener(
						shop);
				holder.buyImage
						.setBackgroundResource(R.drawable.selector_button_red);
				holder.buyImage.setText("立即领券");
				holder.buyImage.setOnClickListener(myOnclickListener);
				holder.videoImage.setOnClickListener(myOnclickListener);
			}
			else
			{
                FoodVideo video = (FoodVideo) object;
                if (video.splitImgUrl() != null && video.getImgUrls().size() >= 1) {
                    videoImgUrl = video.getImgUrls().get(0);
                }
                holder.title.setText(video.getTitle());
                holder.address.setText(video.getCity()
                        + ((video.getStation() != null) ? video.getStation()
                        : ""));

                int front = (int) getResources()
                        .getDimension(
                                R.dimen.dimen_food_video_item_price_front_text_size);
                int behind = (int) getResources()
                        .getDimension(
                                R.dimen.dimen_food_video_item_price_behind_text_size);

                // Same split as the shop row with a fixed two-character unit; a price of 2550
                // gives "25.5", so spans run 0 to 4 and 4 to 6.
                float price = video.getPrice() / 100f;
                int length = String.valueOf(price).length();
                ss = new SpannableString(price
                        + "元起");
                ss.setSpan(new AbsoluteSizeSpan(front, false), 0, length, // 为第一个部分设置字体
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(
                        new ForegroundColorSpan(0xFFFF8000),
                        0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(behind, false), length, length + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(0xFF8B8B8B), length,
                        +2 + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.price.setText(ss);
                MyOnclickListener myOnclickListener = new MyOnclickListener(
                        video);
                holder.buyImage
                        .setBackgroundResource(R.drawable.selector_food_item_buy);
                holder.buyImage.setText("立即抢购");
                holder.buyImage.setOnClickListener(myOnclickListener);
                holder.videoImage.setOnClickListener(myOnclickListener);
			}
			// The play icon is hidden while the image loads or when it fails, and shown only once
			// a bitmap arrives.
			ImageLoader.getInstance().displayImage(
                    RequestHelper.transformAbsoluteUrl(videoImgUrl, true),
					holder.videoImage, options,
					new ImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							holder.playIcon.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason)
						{
							holder.playIcon.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{
							holder.playIcon.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view)
						{

						}
					});
		}
	}

	/**
	 * Views of one list row, looked up by id through BaseHolder.
	 */
	class Holder extends BaseHolder
	{
		@ViewInject(id = R.id.food_video_item_video_image)
		ImageView videoImage;
		@ViewInject(id = R.id.id_icon_play)
		ImageView playIcon;
		@ViewInject(id = R.id.food_video_item_name)
		TextView title;
		@ViewInject(id = R.id.food_video_item_price)
		TextView price;
		@ViewInject(id = R.id.food_video_item_address)
		TextView address;
		@ViewInject(id = R.id.food_video_item_buy)
		TextView buyImage;

		public Holder(View view)
		{
			super(view);
		}
	}

	/**
	 * One listener per row, set on both the buy button and the image; it logs the click, then
	 * opens the detail screen for its item.
	 */
	class MyOnclickListener implements OnClickListener
	{
		Object object;

		public MyOnclickListener(Object object)
		{
			super();
			this.object = object;
		}

		@Override
		public void onClick(View v)
		{
			saveLog(v);
			// Shops open ShopInfoActivity with the shop id; videos open FoodInfoActivity with the
			// whole video object. Both pass this activity's tag as "from".
			if (object instanceof FoodShop)
			{
				FoodShop shop = (FoodShop) object;
				Intent intent = new Intent(FoodVideoActivity.this,
						ShopInfoActivity.class);
				intent.putExtra("shop_id", shop.shop_id);
				intent.putExtra("from", TAG);
				startActivity(intent);

			}
			else
			{
				FoodVideo video = (FoodVideo) object;
				Intent intent = new Intent(FoodVideoActivity.this,
						FoodInfoActivity.class);
				intent.putExtra("foodVideo", video);
				intent.putExtra("from", TAG);
				startActivity(intent);
			}
		}
		
		//action log
		private void saveLog(View v) {
		   // The buy button logs clickFood and the image logs clickFoodInfo; shops are tagged o2o
		   // and videos dianping.
		   if (object instanceof FoodShop) {
		       FoodShop shop = (FoodShop) object;
		       switch (v.getId()) {
            case R.id.food_video_item_buy:
                ActionLog.getInstance().clickFood(shop.getShop_id()+"",shop.getName(),ShopType.o2o);
                break;    
            case R.id.food_video_item_video_image:
                ActionLog.getInstance().clickFoodInfo(shop.getShop_id()+"",shop.getName(),ShopType.o2o);
                break;    
            default:
                break;
            }
		   } else {
		       FoodVideo video = (FoodVideo) object;
		       switch (v.getId()) {
            case R.id.food_video_item_buy:
                ActionLog.getInstance().clickFood(video.getId()+"",video.getTitle(),ShopType.dianping);
                break;    
            case R.id.food_video_item_video_image:
                ActionLog.getInstance().clickFoodInfo(video.getId()+"",video.getTitle(),ShopType.dianping);
                break;    
            default:
                break;
            }
		   }
		}
	}

	// 定位结果回调
	class LocationListener implements BDLocationListener
	{
		/**
		 * Handles the first location result, then stops the client and releases the latch even
		 * when the location or its city is null.
		 */
		public void onReceiveLocation(BDLocation location)
		{
			if (location != null)
			{
				if (location.getCity() != null)
				{
					// When the name contains that character its last character is cut off;
					// otherwise citys keeps its previous value.
					if (location.getCity().contains("市"))
					{
						citys = location.getCity().substring(0,
								location.getCity().length() - 1);
					}
					Logger.i(TAG,"log_food", "onReceiveLocation->location city={}",
							citys);
					isLocation = true;
				}
			}
			// Stopping and unregistering here makes the result count down the latch only once per
			// load.
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
			countDownLatch.countDown();
		}
	}

	@Override
	protected void onPause()
	{
		// Stops location updates when the screen is left, if the client exists and is running.
		if (locationClient != null)
		{
			if (locationClient.isStarted())
			{
				locationClient.stop();
			}
		}
		super.onPause();
	}

}
