/*
 * Shows the detail screen for one flavor. It reads a flavor id from the launching Intent, fetches
 * the flavor on a background task and, on success, fills a pull-to-stretch list. The list header
 * shows the cover image, name, price, score and author, each row shows one of the remaining images
 * with its texts, and the footer shows up to two comments and a topic banner. Once the flavor
 * arrives, the comment, author follow-state and topic requests are started one after another, and
 * each result is handled in its own *Back method. Favorite and follow toggles send requests with
 * string tags that match the tags on the @Subscriber callbacks further down. The loading, warning
 * and empty hint layouts take turns with the list, and flavorInfo stays null until a load
 * succeeds, which click handlers check before doing anything.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.CustomActionBarActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.base.utils.ScreenShot;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.system.StateMachine;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.util.ApplicationHelper;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.data.CommentInfo;
import com.pelneren.xunwei.data.FlavorBuy;
import com.pelneren.xunwei.data.FlavorImage;
import com.pelneren.xunwei.data.FlavorInfo;
import com.pelneren.xunwei.data.ManuallyModifyFavoriteMessage;
import com.pelneren.xunwei.data.Share;
import com.pelneren.xunwei.data.TopicInfo;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.CommentList;
import com.pelneren.xunwei.protocol.response.ResponseFlavorInfo;
import com.pelneren.xunwei.protocol.response.ResponseTopicInfoList;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.umeng.Umenglog;
import com.pelneren.xunwei.view.AttentionButton;
import com.pelneren.xunwei.view.CircleImageView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyToast;
import com.pelneren.xunwei.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * "口味"详情
 */
@ContentView(R.layout.activity_flavor_info)
public class FlavorInfoActivity extends CustomActionBarActivity {
	/**
	 * Intent extra keys; EXTRA_KEY_FLAVOR_INFO is also passed as the request tag when the flavor
	 * is fetched in getData.
	 */
	public static final String EXTRA_KEY_FLAVOR_INFO = "flavorInfo";
	public static final String EXTRA_KEY_FLAVOR_ID = "flavorId";
	/**
	 * Set by commentBack from the comment response; makeCommentView and the footer's all-comments
	 * click read it, and it stays null until a comment response without an exception arrives.
	 */
	private CommentList comments;
	/**
	 * Follow state of the flavor's author, filled by userInfoBack and kept in step by the
	 * attention and cancelAttention callbacks.
	 */
	private ResponseUserInfo responseUserInfo;
	HeadHolder headHolder;
	/**
	 * Null until flavorInfoBack gets a successful result; click handlers return early while it is
	 * null.
	 */
	FlavorInfo flavorInfo;
	FootHolder footHolder;
	/**
	 * Injected as a dimension in pixels, which is why makeInfoView applies it with
	 * COMPLEX_UNIT_PX.
	 */
	@ResInject(id = R.dimen.activity_flavor_info_content_text_size, type = ResType.Dimension)
	float contentSize;
	/**
	 * Size for the "口味" label and the score number in the score line built in initView.
	 */
	@ResInject(id = R.dimen.activity_flavor_info_score1_text_size1, type = ResType.Dimension)
	float scoreTextSize1;
	/**
	 * Size for the trailing "分" suffix of the score line.
	 */
	@ResInject(id = R.dimen.activity_flavor_info_score1_text_size2, type = ResType.Dimension)
	float scoreTextSize2;
	/**
	 * Gray used for the label and suffix of the score line; scoreColor2 below colors the number
	 * itself.
	 */
	@ResInject(id = R.color.color_878787, type = ResType.Color)
	int scoreColor1;
	@ResInject(id = R.color.color_fb3913, type = ResType.Color)
	int scoreColor2;
	/**
	 * Horizontal padding in pixels, read in onCreate and used for the left and right padding of
	 * each row's text.
	 */
	int sidePadding;
	/**
	 * Built in code by initHeadFoot and handed to the list as its pull image, so it is not
	 * view-injected like the fields around it.
	 */
	ImageView headImgView;
	@ViewInject(R.id.actionbar_share)
	ImageView shareBtn;
	@ViewInject(R.id.actionbar_favorite)
	ImageView favoriteBtn;
	@ViewInject(R.id.activity_flavor_info_bottom_buy)
	FontTextView buyBtn;
	@ViewInject(R.id.activity_flavor_info_list)
	PullListView listView;
	@ViewInject(R.id.activity_flavor_info_bottom_face)
	CircleImageView bottomPhoto;
	@ViewInject(R.id.include_empty_text)
	ImageView emptyText;
	@ViewInject(R.id.include_warning_image)
	ImageView warningImage;
	/**
	 * Overlay inviting the user to browse images; it is shown by initContent and hidden once the
	 * image browser is opened.
	 */
	@ViewInject(R.id.activity_flavor_info_image_browse_hint)
	ImageView imageBrowseHint;

	/**
	 * These three hint layouts are switched by clearHints, showLoading, showResourceError,
	 * showNetError and showEmpty.
	 */
	@ViewInject(R.id.include_loading_hint)
	RelativeLayout loadingHint;
	@ViewInject(R.id.include_warning_hint)
	RelativeLayout warningHint;
	@ViewInject(R.id.include_empty_hint)
	RelativeLayout emptyHint;

	/**
	 * Layout used by the base activity for the custom action bar, which holds the share and
	 * favorite buttons injected above.
	 */
	protected int getCustomTitleBar() {
		return R.layout.actionbar_flavor_info;
	}

	/**
	 * Theme is set before super.onCreate so that it is in effect when the base class builds the
	 * views. Head and foot must exist before getData, because the load callbacks write into
	 * headHolder and footHolder.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTheme(R.style.OverlayActionBar);
		super.onCreate(savedInstanceState);
		// Pixel value of the dimension, rounded to a whole pixel for use as padding.
		sidePadding = getResources().getDimensionPixelSize(R.dimen.actionbar_padding_side);
		// init topicList
		topicList = this.getIntent().getParcelableArrayListExtra("topicList");

		initHeadFoot();
		getData();

	}

	/**
	 * init head and foot view
	 */
	void initHeadFoot() {
		// Cover image sized to the screen width at a 3:2 ratio; for example, a 1080 px wide screen
		// gives 1080 * 2 / 3 = 720 px high.
		headImgView = new ImageView(this);

		int w = this.getResources().getDisplayMetrics().widthPixels;
		int h = w * 2 / 3;
		headImgView.setLayoutParams(new AbsListView.LayoutParams(w, h));

		// The list stretches this view when pulled; CENTER_CROP keeps the image filling the 3:2
		// box without distortion.
		listView.setPullImageView(headImgView);
		headImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Inflated with a null parent because the list, not the inflater, attaches it as a header.
		View v = this.getLayoutInflater().inflate(R.layout.item_flavor_info_head, null);
		headHolder = new HeadHolder(v);

		footHolder = new FootHolder(this.getLayoutInflater().inflate(R.layout.item_flavor_info_foot, null));
		// Header and footer are added here, before initContent sets the adapter.
		listView.addHeaderView(headHolder.getContentView());
		listView.addFooterView(footHolder.getContentView());

	}

	/**
	 * Loads the flavor named by the Intent's id and is also the retry path from the warning image.
	 * An id that is missing (default -1) or not positive shows the resource error at once and
	 * starts no request.
	 */
	public void getData() {
		Intent i = this.getIntent();
		if (i != null) {

			flavorId = i.getLongExtra(EXTRA_KEY_FLAVOR_ID, -1);
			if (flavorId > 0) {
				showLoading();
				// The request future is waited on with get() inside doInBackground so the blocking
				// wait stays off the main thread; onPostExecute then runs on the main thread.
				new AsyncTask() {

					@Override
					protected Object doInBackground(Object[] objects) {
						Object response = null;
						try {

							response = ProtocolManager
								.getInstance()
								.getFlavorInfoById(flavorId,
									FlavorInfoActivity.
									EXTRA_KEY_FLAVOR_INFO).execute().get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
						// Stays null if the wait is interrupted or the request fails with an
						// ExecutionException, and the null case becomes a resource error in
						// onPostExecute.
						return response;
					}

					@Override
					protected void onPostExecute(Object o) {
						if (o == null) {
							showResourceError();
							return;
						}
						// Unchecked cast; the value came from getFlavorInfoById, whose response
						// carries a ResponseFlavorInfo.
						flavorInfoBack((Response<ResponseFlavorInfo>) o);
					}
				}.execute();

			} else {
				showResourceError();
			}
		}
	}

	/**
	 * fill the views
	 */
	private void flavorInfoBack(Response<ResponseFlavorInfo> response) {

		// Handles the flavor response on the main thread: it either shows an error hint or copies
		// the result into flavorInfo and builds the screen.
		Logger.i(TAG, "init", "");
		// A 401 or 403 status is treated as a token error and ends handling here; any other
		// exception is passed to handleHttpException and handling goes on to inspect the result.
		if (response.getException() != null) {
			showResourceError();
			if (response.getHttpStatus() != null) {
				HttpStatus httpStatus = response.getHttpStatus();
				if (httpStatus.getCode() == 401
					|| httpStatus.getCode() == 403) {// token错误
					handleTokenError();
					return;
				}
			}
			handleHttpException(response.getException());
		}
		// A null result or isSucess() false leaves flavorInfo untouched and shows the resource
		// error; a false result also shows the server's message as a warning toast.
		ResponseFlavorInfo result = response.getResult();
		if (result == null) {
			showResourceError();
		} else if (result.isSucess()) {
			// The copy becomes the activity's model; clearHints and making the list visible come
			// before initView so the filled views can be seen.
			flavorInfo = FlavorInfo.copyResponseFlavorInfo(result);
			Logger.i(TAG, "log_flavor_info", flavorInfo.toString());
			clearHints();
			listView.setVisibility(View.VISIBLE);
			initView();
		} else {
			showResourceError();
			showToast(result.message, MyToast.ToastType.warn);
		}
	}

	/**
	 * Fills the header from flavorInfo and then starts the follow-up requests. It returns early,
	 * doing nothing, if flavorInfo is null.
	 */
	private void initView() {

		if (flavorInfo == null) {
			Logger.w(TAG, "init", "flavorInfo==null");
			return;
		} else {
			// A non-positive fid is only logged; the rest of the screen is still filled.
			if (flavorInfo.base.getFid() > 0) {
				long uid = MyApplication.getInstance().getUid();
				if (uid != -1) {

				} else {
				}
			} else {
				Logger.w(TAG, "init", "uid or fid  ERROR !");
			}
			setTitle(flavorInfo.base.getName());
			// The first image (index 0) is the cover shown in the header; with no images a loading
			// drawable is shown instead. This branch expects getImgs() to be non-null.
			if (flavorInfo.base.getImgs().size() > 0) {
				String imgStr = flavorInfo.base.getImgs().get(0).url_s;
				ImageLoader.getInstance().displayImage(
					ProtocolHelper.getAbsUrl(imgStr), headImgView,
					ImageLoaderHelpers.getImageLoadListener());
			} else {
				headImgView.setImageResource(R.drawable.loading);
				Logger.w(TAG, "init", " no imgs !");
			}

			// 加载用户头像
			if (flavorInfo.user != null && flavorInfo.user.photo > 0) {
				// The author photo is loaded into the header only when photo is positive. After it
				// succeeds, the same URL is loaded into the bottom avatar, and after it fails the
				// bottom avatar gets the no-head placeholder.
				ImageLoader.getInstance()
					.displayImage(
						ProtocolHelper.getPhotoUrl(
							flavorInfo.user.uid,
							flavorInfo.user.photo),
						headHolder.photo,
						ImageLoaderHelpers.dio,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(
									String s,
									View view) {
							}

							@Override
							public void onLoadingFailed(
									String s,
									View view,
									FailReason failReason) {
								bottomPhoto
									.setImageResource(R.mipmap.bg_nohead);
							}

							@Override
							public void onLoadingComplete(
									String s,
									View view,
									Bitmap bitmap) {

								ImageLoader
									.getInstance()
									.displayImage(
										ProtocolHelper.getPhotoUrl(
											flavorInfo.user.uid,
											flavorInfo.user.photo),
										bottomPhoto,
										ImageLoaderHelpers.dio);
							}

							@Override
							public void onLoadingCancelled(
									String s,
									View view) {
							}
						});

			} else {
				Logger.w(TAG, "init", "flavorInfo no user id !");
			}

			if (flavorInfo != null) {
				// is_collect equal to 1 means collected and selects the favorite button; any other
				// value leaves it unselected.
				if (flavorInfo.is_collect == 1) {
					favoriteBtn.setSelected(true);
				} else {
					favoriteBtn.setSelected(false);
				}
			}

			// Started here because every follow-up request reads flavorInfo, which is only set at
			// this point.
			requsetData();

			headHolder.name.setText(flavorInfo.base.getName());
			headHolder.des.setText(flavorInfo.base.getDes());
			// Price is divided by 100.0, so a stored price of 1250 displays as "¥12.5".
			headHolder.price.setText("¥" + flavorInfo.base.getPrice()
				/ 100.0);

			// Counts from the stat block with their labels appended, for example 37 becomes
			// "37想吃".
			headHolder.wangEat.setText(flavorInfo.stat.favorite
				+ "想吃");
			headHolder.hasEat.setText(flavorInfo.stat.buy + "尝过");
			// The leading space is part of grad so that the number is set off from the label. With
			// grad 4.5 the text is "口味 4.5分", 7 characters long: the label covers 0–2, " 4.5"
			// covers 2–6 and "分" covers 6–7.
			String grad = " " + flavorInfo.stat.grad;
			SpannableString ss = new SpannableString("口味" + grad + "分");
			// Label span, characters 0 to 2: size scoreTextSize1 in pixels (dip flag false), gray
			// color.
			ss.setSpan(new AbsoluteSizeSpan((int) scoreTextSize1, false),
				0,
				2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(scoreColor1), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Number span from 2 to grad.length() + 2, same size as the label but in the highlight
			// color scoreColor2.
			ss.setSpan(new AbsoluteSizeSpan((int) scoreTextSize1, false),
				2,
				grad.length() + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(scoreColor2), 2,
				grad.length() + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Suffix span from the end of the number to the end of the text, in scoreTextSize2 and
			// gray.
			ss.setSpan(new AbsoluteSizeSpan((int) scoreTextSize2, false),
				grad.length() + 2,
				ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(scoreColor1), grad
				.length() + 2, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			Logger.i(TAG,
				"",
				"scoreTextSize1={},scoreColor1={}",
				scoreTextSize1,
				scoreColor1);
			headHolder.score1.setText(ss);

			if (flavorInfo.user != null) {
				headHolder.nick.setText(flavorInfo.user.nick);
			}

			// Shows province and city separated by a space only when a user is present and the
			// city is non-empty; otherwise "--".
			if (flavorInfo.user != null && !TextUtils.isEmpty(flavorInfo.user.city)) {
				headHolder.address.setText(flavorInfo.user.province + " "
					+ flavorInfo.user.city);
			} else {
				headHolder.address.setText("--");
			}

			// Row content is built after the header, since initContent sets the list adapter.
			initContent();

			// Marks the flavor as loaded, then tries the one-time show log, which also waits for
			// onResume to have run.
			isInitSuccess = true;
			isGetFalvorSuccess = true;
			saveShowFlavorInfoLog();
		}
	}

	/**
	 * 口味界面往下的正文内容
	 */
	private void initContent() {
		// Builds the image rows below the header. With a null or empty image list no adapter is
		// set and the list shows only its header and footer.
		if (flavorInfo.base.getImgs() == null
			|| flavorInfo.base.getImgs().isEmpty()) {
			return;
		}

		// Index 0 is the cover, so these lists start at index 1. With 4 images, imgs_l and dess
		// each get 3 entries, matching the adapter's 3 rows.
		imgs_l = new ArrayList<String>();
		dess = new ArrayList<String>();
		int count = flavorInfo.base.getImgs().size();
		for (int i = 1; i < count; i++) {
			FlavorImage flavorImage = flavorInfo.base.getImgs().get(i);
			imgs_l.add(flavorImage.url_l);
			dess.add(flavorImage.des);
		}

		listView.setAdapter(new MyAdapter());

		// The browse hint appears only while the preference says images were never browsed and at
		// least one row image exists.
		if (!MyPreference.getIsBrowsedImage(this)) {
			if (!imgs_l.isEmpty()) {
				imageBrowseHint.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * @param pos 显示的是第几张图片
	 */
	private View makeInfoView(View contentView, int pos) {
		// Builds or reuses one row for list position pos, which displays image pos + 1 because
		// image 0 is the cover.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = (LinearLayout) contentView;
		FontTextView textView1;
		ImageView imageView;
		FontTextView textView2;

		// A fresh row gets three children in a fixed order: intro text, image, description text. A
		// recycled row is read back by child index 0, 1 and 2, so that order must stay the same in
		// both branches.
		if (layout == null) {
			layout = new LinearLayout(this);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);

			textView1 = new FontTextView(this);
			textView1.setLayoutParams(params);
			// The 20 px top and bottom padding here, like the 0xff676767 text color and 10 px
			// extra line spacing below, are raw values, not resources.
			textView1.setPadding(sidePadding, 20, sidePadding, 20);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
			textView1.setTextColor(0xff676767);
			textView1.setLineSpacing(10, 1f);
			layout.addView(textView1);

			imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			layout.addView(imageView);

			textView2 = new FontTextView(this);
			textView2.setLayoutParams(params);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
			textView2.setTextColor(0xff676767);
			textView2.setLineSpacing(10, 1f);
			layout.addView(textView2);
		} else {
			textView1 = (FontTextView) layout.getChildAt(0);
			imageView = (ImageView) layout.getChildAt(1);
			textView2 = (FontTextView) layout.getChildAt(2);
		}

		// Only the first row shows the introduction, which is the description of the cover image
		// (index 0); it is hidden when that description is empty and hidden on all other rows.
		if (pos == 0) {
			String introduction = flavorInfo.base.getImgs().get(0).des;
			if (!TextUtils.isEmpty(introduction)) {
				textView1.setVisibility(View.VISIBLE);
				textView1.setText(introduction);
			} else {
				textView1.setVisibility(View.GONE);
			}
		} else {

			textView1.setVisibility(View.GONE);
		}

		// Position 0 shows image 1, so the list never shows the cover image a second time.
		FlavorImage flavorImage = flavorInfo.base.getImgs().get(pos + 1);
		String url = ProtocolHelper.getAbsUrl(flavorImage.url_s);
		// imgListener resizes the image view to the bitmap's aspect ratio once loading finishes.
		ImageLoader.getInstance().displayImage(url, imageView, imgListener);

		// The page passed to the browser equals pos because imgs_l[pos] holds image pos + 1, the
		// same image this row shows.
		final int finalIndex = pos;
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlavorInfoActivity.this,
					ImageBrowseActivity.class);
				intent.putStringArrayListExtra("infos", imgs_l);
				intent.putStringArrayListExtra("dess", dess);
				intent.putExtra("page", finalIndex);
				FlavorInfoActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.activity_zoomin, 0);
				imageBrowseHint.setVisibility(View.GONE);
			}
		});

		// With a description the text gets 20 px vertical padding; without one it is cleared and
		// keeps only 10 px on top as spacing under the image.
		if (!TextUtils.isEmpty(flavorImage.des)) {
			textView2.setText(flavorImage.des);
			textView2.setPadding(sidePadding, 20, sidePadding, 20);
		} else {
			textView2.setText("");
			textView2.setPadding(sidePadding, 10, sidePadding, 0);
		}
		return layout;
	}

	/**
	 * Sets the follow button from the author's info. is_attention 0 means not followed and 1 means
	 * followed; any other value leaves the button unchanged.
	 */
	private void userInfoBack(Response<ResponseUserInfo> response) {

		if (response.getException() != null) {
			Logger.w(TAG, "init", " ERROR ！");
			handleHttpException(response.getException());
		} else {
			responseUserInfo = response.getResult();
			if (responseUserInfo.isSucess()) {
				if (responseUserInfo.is_attention == 0) {
					headHolder.attentionBtn.setAttention(false);
				} else if (responseUserInfo.is_attention == 1) {
					headHolder.attentionBtn.setAttention(true);
				}
			} else {
				Logger.w(TAG, "init", "result unSuccess !");
			}
		}
	}

	/**
	 * 显示前两条评论
	 */
	private void makeCommentView() {
		// Rebuilds the footer with at most the first two comments, so the count is min(2, size);
		// removeAllViews keeps a repeated call from stacking duplicate rows.
		LayoutInflater inflater = LayoutInflater.from(this);
		int count = 2;
		if (comments.list.size() <= 2) {
			count = comments.list.size();
		}
		footHolder.commentsLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			View view = inflater.inflate(R.layout.item_comment, null);
			CommentInfo info = comments.list.get(i);
			Holder holder = new Holder(view);
			if (info.user != null) {
				holder.nick.setText(info.user.nick);
				if (info.user.photo > 0) {
					ImageLoader.getInstance().displayImage(
						ProtocolHelper.getPhotoUrl(
							info.user.uid, info.user.photo),
						holder.photo, ImageLoaderHelpers.dio);
				} else {
					holder.photo
						.setImageResource(R.mipmap.bg_nohead);
				}
			} else {
				// A comment without a user shows "游客" and the default avatar.
				holder.nick.setText("游客");
				holder.photo.setImageResource(R.mipmap.bg_nohead);
			}

			// Time text comes from UtilHelper.getIntervalToNow with the comment timestamp and 24.
			holder.time
				.setText(UtilHelper.getIntervalToNow(info.comment.ts,
					24));
			holder.content.setText(info.comment.content);
			footHolder.commentsLayout.addView(view);
		}
	}

	/**
	 * A 401 or 403 status is a token error and any other exception goes to the shared HTTP
	 * handler. On success the result is kept in comments, and rows are drawn only when the list is
	 * non-empty.
	 */
	private void commentBack(Response<CommentList> response) {
		Logger.i(TAG, "init", "");
		if (response.getException() != null) {
			Logger.w(TAG, "init", " ERROR ！");
			if (response.getHttpStatus() != null
				&& (response.getHttpStatus().getCode() == 401
				|| response.getHttpStatus().getCode() == 403)) {// token错误
				handleTokenError();
			} else {
				handleHttpException(response.getException());
			}
		} else {
			comments = response.getResult();
			if (comments.isSucess()) {
				if (comments.list != null && !comments.list.isEmpty()) {
					makeCommentView();
				}
			} else {
				Logger.w(TAG, "init", "result unSuccess !");
			}
		}
	}

	/**
	 * Returns false for a new user and, when authLogin is true, also opens the login screen;
	 * callers stop their action on false.
	 */
	private boolean hasUser(boolean authLogin) {
		boolean userExist = true;
		if (MyApplication.getInstance().isNewUser()) {
			if (authLogin) {
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
			}
			userExist = false;
		}
		return userExist;
	}

	private class Holder extends BaseHolder {
		public Holder(View contentView) {
			super(contentView);
		}

		@ViewInject(R.id.item_comment_nick)
		FontTextView nick;

		@ViewInject(R.id.item_comment_time)
		FontTextView time;
		@ViewInject(R.id.item_comment_head_image)
		CircleImageView photo;
		@ViewInject(R.id.item_comment_content)
		FontTextView content;
	}

	/**
	 * Shared click handler for the action-bar and bottom-bar buttons; it does nothing until
	 * flavorInfo is loaded.
	 */
	@OnClick({ R.id.actionbar_share, R.id.actionbar_favorite,
		R.id.activity_flavor_info_bottom_buy,
		R.id.activity_flavor_info_bottom_face })
	private void onClick(View view) {
		if (flavorInfo == null) {
			Logger.i(TAG, "onclick", "flavorInfo=null ");
			return;
		}
		switch (view.getId()) {
			case R.id.actionbar_share:
				doShare();
				break;
			case R.id.actionbar_favorite:
				clickFavorite();
				break;
			case R.id.activity_flavor_info_bottom_face:
				gotoFinderHome();
				break;
			case R.id.activity_flavor_info_bottom_buy:
				Logger.i(TAG, "onClick", "buy");
				gotoBuy();

			default:
				break;

		}

	}

	/**
	 * Opens the image browser at the first row image, then hides the hint; it does nothing when
	 * there are no row images.
	 */
	@OnClick({ R.id.activity_flavor_info_image_browse_hint })
	private void clickImageBrowseHint(View view) {
		if (imgs_l != null && !imgs_l.isEmpty()) {
			Intent intent = new Intent(this, ImageBrowseActivity.class);
			intent.putStringArrayListExtra("infos", imgs_l);

			intent.putStringArrayListExtra("dess", dess);

			intent.putExtra("page", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_zoomin, 0);
			imageBrowseHint.setVisibility(View.GONE);
		}
	}

	/**
	 * 前往购买
	 */
	private void gotoBuy() {
		// New users are sent to login first. One buy option opens its link directly, more than one
		// opens the order screen with the whole flavorInfo, and a null or empty list shows "no
		// goods" toasts.
		if (MyApplication.getInstance().isNewUser()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		if (flavorInfo == null || flavorInfo.buy_list == null) {
			showToast("当前无商品可购买", MyToast.ToastType.warn);
			return;
		}
		if (flavorInfo.buy_list.size() == 1) {
			openNet(flavorInfo.buy_list.get(0));
		} else if (flavorInfo.buy_list.size() > 1) {
			Intent intent = new Intent(this, OrderCommitActivity.class);
			intent.putExtra("flavorInfo",
				flavorInfo);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_in_from_down, 0);
		} else {
			showToast("当前无商品可购买", MyToast.ToastType.warn);
		}
	}

	/**
	 * Shows a progress dialog and does the purchase work on the thread pool; a null flavorBuy does
	 * nothing and shows no dialog.
	 */
	private void openNet(final FlavorBuy flavorBuy) {
		if (flavorBuy != null) {
			showProgressDialog("正在跳转...");
			ThreadPool.getInstance().submitTask(new Runnable() {

				@Override
				public void run() {
					// On the isDifiNetwork network while the state machine is not AUTHED, a
					// temporary network grant is requested first; if it throws, the error is only
					// logged and the purchase still goes ahead.
					if (NetworkManager.getInstance().isDifiNetwork()
						&& NetworkManager.getInstance()
						.getCurrentStateMachine() != StateMachine.AUTHED) {
						try {
							com.pelneren.qkmedia.protocol.ProtocolManager
								.getInstance().applyNetTemp();
							Logger.logD(TAG, "clickBuy",
								"apply difi network temp");
						} catch (Exception e) {
							Logger.logE(TAG, "clickBuy",
								"apply difi network temp fial");
							e.printStackTrace();
						}
					}
					// Runs on the pool thread, so gotoBuy(FlavorBuy) and its startActivity calls
					// run off the main thread; only closing the dialog is posted back.
					gotoBuy(flavorBuy);
					FlavorInfoActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							closeProgressDialog();
						}
					});
				}
			});
		}
	}

	/**
	 * 前往购买
	 */
	protected void gotoBuy(FlavorBuy buyInfo) {
		// Reports the order to the server first, then opens the buy URL. Both the report and the
		// URL use flavorInfo.base and buyInfo as they are when this runs.
		long uid = MyApplication.getInstance().getUid();
		ProtocolManager
			.getInstance()
			.orderV2(uid, flavorInfo.base.getFid(), buyInfo.id, "order")
			.execute();

		if (buyInfo != null) {
			String buyUrl = UtilHelper.getValideUrl(buyInfo.url);
			// When the shopping app with this package is installed, the URL is sent to it only if
			// one of the activities that can open the URL is its detail activity; otherwise it is
			// opened in WebViewActivity.
			if (ApplicationHelper.hasApp(FlavorInfoActivity.this,
				"com.taobao.taobao")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(buyUrl));
				List<ResolveInfo> resolveInfos = this
					.getBaseContext()
					.getPackageManager()
					.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				// Keeps the first matching ResolveInfo; it is only used as a found-or-not flag
				// before the explicit component is set.
				ResolveInfo taobaoInfo = null;
				if (resolveInfos != null) {
					for (ResolveInfo resolveInfo : resolveInfos) {
						if (resolveInfo.activityInfo.name
							.equals("com.taobao.tao.detail.activity.DetailActivity")) {
							taobaoInfo = resolveInfo;
							break;
						}
					}
				}
				if (taobaoInfo != null) {
					intent.setClassName("com.taobao.taobao",
						"com.taobao.tao.detail.activity.DetailActivity");
					startActivity(intent);
					return;
				}
			}
			// Fallback for every case that did not start the detail activity above.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", buyUrl);
			startActivity(intent);
		}
	}

	/**
	 * The screenshot is taken before the null check, so it captures the screen as it is at tap
	 * time.
	 */
	private void doShare() {
		Intent intent = new Intent(this, CustomShareActivity.class);
		Share share = null;
		Bitmap bitmap = ScreenShot.getScreenShot(this);

		if (flavorInfo == null || flavorInfo.base == null) {
			showToast("没有内容可分享", MyToast.ToastType.wrong);
			return;
		}
		String shareImage = null;
		share = new Share();
		// A share block with a non-empty title supplies title, content and image, and its relative
		// image path is made absolute. When that block gives no image, the first flavor image is
		// used; without a usable block the flavor's own name, description and first image are
		// used.
		if (flavorInfo.share != null
			&& !TextUtils.isEmpty(flavorInfo.share.title)) {

			shareImage = flavorInfo.share.image;
			if (shareImage == null) {
				if (flavorInfo.base.getImgs() != null
					&& !flavorInfo.base.getImgs().isEmpty()) {
					shareImage = ProtocolHelper
						.getAbsUrl(flavorInfo.base.getImgs().get(0).url_s);
				}
			} else {
				shareImage = ProtocolHelper.getAbsUrl(shareImage);
			}
			share.image = shareImage;
			share.title = flavorInfo.share.title;
			share.content = flavorInfo.share.content;
		} else {
			if (flavorInfo.base.getImgs() != null
				&& !flavorInfo.base.getImgs().isEmpty()) {
				shareImage = ProtocolHelper
					.getAbsUrl(flavorInfo.base.getImgs().get(0).url_s);
			}
			share.image = shareImage;
			share.title = flavorInfo.base.getName();
			share.content = flavorInfo.base.getDes();
		}
		// Share link points at the flavor detail page for this fid in every case.
		share.jumpUrl = ProtocolHelper.getFlavorDetailUrl(flavorInfo.base
			.getFid());

		intent.putExtra("share", share);
		// The screenshot is passed through a static field of CustomShareActivity, not through the
		// Intent.
		CustomShareActivity.mScreenshot = bitmap;
		startActivity(intent);
	}

	// 去Finder的个人中心
	private void gotoFinderHome() {
		// Opens the author's home page by uid and does nothing when the flavor has no user.
		if (flavorInfo.user == null) {
			return;
		}
		Intent toFinderI = new Intent(this, FinderHomeActivity.class);
		toFinderI.putExtra("finderId", flavorInfo.user.uid);
		startActivity(toFinderI);
	}

	/**
	 * Receives responses sent with the "attention" tag from HeadHolder.onClick. Any failure sets
	 * the button back to not-followed; success sets it to followed and updates the cached
	 * is_attention.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "attention")
	private void attentionBack(Response<BaseResponse> response) {
		if (response.getException() != null) {
			Logger.w(TAG, "init", " ERROR ！");
			headHolder.attentionBtn.setAttention(false);
			if (response.getHttpStatus() != null
				&& (response.getHttpStatus().getCode() == 401
				|| response.getHttpStatus().getCode() == 403)) {// token错误
				handleTokenError();
			} else {
				handleHttpException(response.getException());
			}
		} else {
			BaseResponse result = response.getResult();
			if (result.isSucess()) {
				headHolder.attentionBtn.setAttention(true);
				showToast("添加关注成功", MyToast.ToastType.success);
				if (responseUserInfo != null) {
					responseUserInfo.is_attention = 1;
				}
			} else {
				headHolder.attentionBtn.setAttention(false);
				showToast(result.message, MyToast.ToastType.wrong);
				Logger.w(TAG, "onClick", "attention fail !");
			}
		}
	}

	/**
	 * Mirror of attentionBack for the "cancelAttention" tag: failure sets the button back to
	 * followed, and success clears it and sets is_attention to 0.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "cancelAttention")
	private void cancelAttentionBack(Response<BaseResponse> response) {
		if (response.getException() != null) {
			Logger.w(TAG, "init", " ERROR ！");
			headHolder.attentionBtn.setAttention(true);
			if (response.getHttpStatus() != null
				&& (response.getHttpStatus().getCode() == 401
				|| response.getHttpStatus().getCode() == 403)) {// token错误
				handleTokenError();
			} else {
				handleHttpException(response.getException());
			}
		} else {
			BaseResponse result = response.getResult();
			if (result.isSucess()) {
				headHolder.attentionBtn.setAttention(false);
				showToast("取消关注成功", MyToast.ToastType.success);
				if (responseUserInfo != null) {
					responseUserInfo.is_attention = 0;
				}
			} else {
				headHolder.attentionBtn.setAttention(true);
				showToast(result.message, MyToast.ToastType.wrong);
				Logger.w(TAG, "onClick", "cancelAttention fail !");
			}
		}
	}

	/**
	 * 点击收藏或者取消收藏
	 */
	private void clickFavorite() {
		// Flips the button at once and sends the matching request tagged "favoriteInFlavorInfo".
		// is_collect itself is changed only in favoriteBack. The button stays unclickable until
		// that callback runs.
		if (hasUser(true)) {
			if (flavorInfo == null || flavorInfo.base == null) {
				return;
			}
			ProtocolManager pro = ProtocolManager.getInstance();
			MyApplication application = MyApplication.getInstance();
			if (flavorInfo.is_collect == 1) {
				favoriteBtn.setSelected(false);
				pro.cancelFavorite(application.getUid(),
					flavorInfo.base.getFid(),
					"favoriteInFlavorInfo").execute();
			} else {
				favoriteBtn.setSelected(true);
				pro.favorite(application.getUid(),
					flavorInfo.base.getFid(),
					"favoriteInFlavorInfo").execute();
			}
			favoriteBtn.setClickable(false);
		}
	}

	/**
	 * Restores the state from before the click: a failed DELETE (cancel) means the flavor is still
	 * collected, and any other method means it is not.
	 */
	private void setFavoriteBtnFailed(HttpMethods httpMethods) {
		if (httpMethods != null) {
			if (httpMethods == HttpMethods.Delete) {
				favoriteBtn.setSelected(true);
				flavorInfo.is_collect = 1;
			} else {
				favoriteBtn.setSelected(false);
				flavorInfo.is_collect = 0;
			}
		}
	}

	/**
	 * Re-enables the favorite button first, so it is clickable again even when the response is
	 * null. The request method tells a cancel (DELETE) from an add.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "favoriteInFlavorInfo")
	private void favoriteBack(Response<BaseResponse> response) {
		favoriteBtn.setClickable(true);
		if (response == null) {
			return;
		}
		HttpMethods method = response.getRequest().getMethod();
		if (response.getException() != null) {
			Logger.w(TAG, "init", " ERROR ！");
			setFavoriteBtnFailed(method);
			if (response.getHttpStatus() != null
				&& (response.getHttpStatus().getCode() == 401
				|| response.getHttpStatus().getCode() == 403)) {// token错误
				handleTokenError();
			} else {
				handleHttpException(response.getException());
			}
		} else {
			BaseResponse result = response.getResult();
			// On success is_collect is updated and a ManuallyModifyFavoriteMessage with the new
			// state and fid is posted under "manuallyModifyFavorite" for other screens.
			if (result.isSucess()) {
				if (method == HttpMethods.Delete) {
					flavorInfo.is_collect = 0;
					showToast("取消收藏成功", MyToast.ToastType.success);
					ManuallyModifyFavoriteMessage favoriteMessage = new ManuallyModifyFavoriteMessage(
						false, flavorInfo.base.getFid());
					EventBus.getDefault().post(favoriteMessage,
						"manuallyModifyFavorite");
				} else {
					flavorInfo.is_collect = 1;
					showToast("收藏成功", MyToast.ToastType.success);
					ManuallyModifyFavoriteMessage favoriteMessage = new ManuallyModifyFavoriteMessage(
						true, flavorInfo.base.getFid());
					EventBus.getDefault().post(favoriteMessage,
						"manuallyModifyFavorite");
				}
			} else {
				setFavoriteBtnFailed(method);
				showToast("收藏失败," + result.message, MyToast.ToastType.wrong);
				Logger.w(TAG, "onClick", "attention fail !");
			}
		}
	}

	/**
	 * Shows a network warning toast on top of the base class handling.
	 */
	@Override
	protected void onNetException(HttpNetException e, NetException type) {
		super.onNetException(e, type);
		showToast("网络异常，请检查网络是否畅通", MyToast.ToastType.warn);
	}

	/**
	 * One row per image after the cover; with 4 images getCount returns 3. It is only set as
	 * adapter when at least one image exists, so the count is never negative.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return flavorInfo.base.getImgs().size() - 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return makeInfoView(convertView, position);
		}
	}

	/**
	 * Header view holder. Its click handler sends the follow and unfollow requests whose results
	 * arrive in attentionBack and cancelAttentionBack.
	 */
	class HeadHolder extends BaseHolder {
		public HeadHolder(View contentView) {
			super(contentView);
		}

		@ViewInject(R.id.activity_flavor_info_name)
		FontTextView name;

		@ViewInject(R.id.activity_flavor_info_nick)
		FontTextView nick;
		@ViewInject(R.id.activity_flavor_info_head_photo)
		CircleImageView photo;
		@ViewInject(R.id.activity_flavor_info_des)
		FontTextView des;
		@ViewInject(R.id.activity_flavor_info_score1)
		FontTextView score1;
		@ViewInject(R.id.activity_flavor_info_price)
		FontTextView price;
		@ViewInject(R.id.activity_flavor_info_wang_eat)
		FontTextView wangEat;
		@ViewInject(R.id.activity_flavor_info_has_eat)
		FontTextView hasEat;
		@ViewInject(R.id.activity_flavor_info_address)
		FontTextView address;
		@ViewInject(R.id.activity_flavor_info_add_attention)
		AttentionButton attentionBtn;

		/**
		 * Ignores clicks until flavorInfo is loaded; the photo opens the author's page and the
		 * attention button toggles follow.
		 */
		@OnClick({ R.id.activity_flavor_info_head_photo,
			R.id.activity_flavor_info_add_attention })
		private void onClick(View view) {
			if (flavorInfo == null) {
				Logger.i(TAG, "onclick", "flavorInfo=null ");
				return;
			}
			switch (view.getId()) {
				case R.id.activity_flavor_info_head_photo:
					Logger.i(TAG, "onClick", "head_photo");
					gotoFinderHome();
					break;
				case R.id.activity_flavor_info_add_attention:
					Logger.i(TAG, "onClick", "attention");
					// The current button state picks the request: followed sends cancelAttention
					// and not followed sends attention. With no user, or when hasUser fails after
					// opening login, the button is set back to not-followed.
					if (flavorInfo.user != null && hasUser(true)) {
						if (headHolder.attentionBtn.isAttention()) {
							ProtocolManager
								.getInstance()
								.cancelAttention(
									flavorInfo.user.uid,
									"cancelAttention")
								.execute();
						} else {
							ProtocolManager.getInstance()
								.attention(flavorInfo.user.uid,
									"attention").execute();
						}
					} else {
						headHolder.attentionBtn.setAttention(false);
					}
				default:
					break;
			}
		}
	}

	/**
	 * Footer view holder for the comment rows, the all-comments button and the topic banner.
	 */
	class FootHolder extends BaseHolder {
		public FootHolder(View contentView) {
			super(contentView);
		}

		@ViewInject(R.id.activity_flavor_info_comments)
		LinearLayout commentsLayout;
		@ViewInject(R.id.activity_flavor_info_all_comments)
		FontTextView allCommentsBtn;

		@ViewInject(R.id.activity_flavor_info_special_image)
		ImageView topicImage;

		@ViewInject(R.id.activity_flavor_info_special_background)
		RelativeLayout topicRoot;

		@OnClick({ R.id.activity_flavor_info_all_comments,
			R.id.activity_flavor_info_add_attention })
		private void onClick(View view) {
			switch (view.getId()) {
				case R.id.activity_flavor_info_all_comments:
					Logger.i(TAG, "onClick", "comments");
					Intent i = new Intent(FlavorInfoActivity.this,
						CommentActivity.class);
					// Without loaded comments, CommentActivity is started with no extras at all.
					if (comments != null) {
						i.putParcelableArrayListExtra("comments",
							comments.list);
						i.putExtra("page", comments.page);
						i.putExtra("flavorId", flavorInfo.base.getFid());
						i.putExtra("count", flavorInfo.stat.comment);
					}
					startActivity(i);
					break;
			}
		}
	}

	/**
	 * Module tag for the hint and topic log lines.
	 */
	private final String MOD = "log_flavor_info";

	private boolean isInitSuccess = false;
	/**
	 * Read from the Intent in getData and checked again by the reload handler.
	 */
	private long flavorId;
	/**
	 * Large image URLs for rows 1..n, in list order, handed to the image browser with dess.
	 */
	private ArrayList<String> imgs_l;
	/** 图片的步骤 */
	private ArrayList<String> dess;

	/**
	 * Taken from the Intent in onCreate; when present, requestTopicInfo shows it and no topic
	 * request is sent.
	 */
	private ArrayList<TopicInfo> topicList;

	/**
	 * Shared listener for row images that sizes each image view to the screen width.
	 */
	private final ImageLoadingListener imgListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
			// A failed row falls back to a 3:2 box, for example 1080 x 720 on a 1080 px screen,
			// with a failure image.
			ImageView imgView = (ImageView) view;
			int scw = imgView.getResources().getDisplayMetrics().widthPixels;
			int imageH = scw * 2 / 3;
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, imageH));
			imgView.setImageResource(R.mipmap.ima_picture_failure_grey);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {

			ImageView imgView = (ImageView) view;
			// Height follows the bitmap's ratio: an 800 x 600 bitmap on a 1080 px wide screen gets
			// 1080 * 600 / 800 = 810 px.
			int bitmapW = loadedImage.getWidth();
			int bitmapH = loadedImage.getHeight();

			int scw = getResources().getDisplayMetrics().widthPixels;
			int imageH = scw * bitmapH / bitmapW;
			imgView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, imageH));
			imgView.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	/**
	 * These three flags make the show-flavor log fire once, only after the flavor has loaded and
	 * while the activity is resumed.
	 */
	public boolean isOnResume = false;
	public boolean isGetFalvorSuccess = false;
	public boolean isSavedFlavorLog = false;

	/**
	 * Started from initView once flavorInfo is set; each request updates its own part of the
	 * screen when it returns.
	 */
	private void requsetData() {
		requestComment();
		requestUserInfo();
		requestTopicInfo();
	}

	/**
	 * Fetches comments for this fid with "0" as the second argument; a null outcome is dropped
	 * without any message.
	 */
	private void requestComment() {
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] objects) {
				Object response = null;
				try {

					response = ProtocolManager
						.getInstance()
						.getComment(flavorInfo.base.getFid(), "0",
							"commemt").execute().get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (o == null) {
					return;
				}
				commentBack((Response<CommentList>) o);
			}
		}.execute();
	}

	/**
	 * Fetches the author's info to get the follow state; skipped when the flavor has no user. Also
	 * called again after a login completes.
	 */
	private void requestUserInfo() {
		if (flavorInfo.user == null) {
			return;
		}
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] objects) {
				Object response = null;
				try {

					response = ProtocolManager
						.getInstance()
						.getUserInfo(
							flavorInfo.user.uid,
							MyPreference
								.getIsFourceUpdate(FlavorInfoActivity.this),
							"FlavorInfouserInfo").execute()
						.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (o == null) {
					return;
				}
				userInfoBack((Response<ResponseUserInfo>) o);
			}
		}.execute();
	}

	/**
	 * A topic list passed in the Intent is shown directly and no topic request is sent; an empty
	 * one hides the banner. Only when none was passed is the first page requested.
	 */
	private void requestTopicInfo() {
		Logger.i(TAG, "init", "requestTopicInfo");
		if (topicList != null) {
			if (topicList.size() > 0) {
				footHolder.topicRoot.setVisibility(View.VISIBLE);
				Logger.i(TAG, MOD, "topicImage="
					+ topicList.get(0).image);
				ImageLoader.getInstance().displayImage(
					ProtocolHelper
						.getAbsUrl(topicList.get(0).image),
					footHolder.topicImage);
				footHolder.topicImage.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the banner reports the first topic by its tid and, when it
							// has a link, opens that link with the topic title in
							// HuodongWebViewActivity.
							final TopicInfo topicInfo = topicList
								.get(0);
							if (topicInfo != null) {
								ProtocolManager
									.getInstance()
									.getTopicById(
										topicInfo.tid,
										"notcare")
									.execute();
								if (topicInfo.link != null) {
									Intent intent = new Intent(
										FlavorInfoActivity.this,
										HuodongWebViewActivity.class);
									intent.putExtra(
										"url",
										topicInfo.link);
									intent.putExtra(
										"extra_activity_title",
										topicInfo.title);
									FlavorInfoActivity.this
										.startActivity(intent);
								}
							}
						}
					});

			} else {
				footHolder.topicRoot.setVisibility(View.GONE);
			}
			return;
		}
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] objects) {
				Object response = null;
				try {

					response = ProtocolManager
						.getInstance()
						.getTopicList(1, "FlavorInfoTopicInfo").execute()
						.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(Object o) {
				topicInfoBack((Response<ResponseTopicInfoList>) o);
			}
		}.execute();
	}

	/**
	 * On success the fetched list replaces topicList and only its first entry is shown; a null or
	 * empty list hides the banner.
	 */
	private void topicInfoBack(Response<ResponseTopicInfoList> response) {
		Logger.i(TAG, "init", "topicinfoback");
		if (response.getException() != null) {
			Logger.w(TAG, "init", " ERROR ！");
			if (response.getHttpStatus() != null
				&& (response.getHttpStatus().getCode() == 401
				|| response.getHttpStatus().getCode() == 403)) {// token错误
				handleTokenError();
			} else {
				handleHttpException(response.getException());
			}
		} else {
			if (response.getResult().isSucess()) {
				topicList = response.getResult().list;
				Logger.i(TAG, MOD, "topicList=null:"
					+ (topicList == null));

				if (topicList != null && topicList.size() > 0) {
					footHolder.topicRoot.setVisibility(View.VISIBLE);
					Logger.i(TAG, MOD, "topicImage="
						+ topicList.get(0).image);
					ImageLoader.getInstance().displayImage(
						ProtocolHelper
							.getAbsUrl(topicList.get(0).image),
						footHolder.topicImage);
					footHolder.topicImage
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// In this path the topic is reported only when it has a link, and
								// the link opens in WebViewActivity.
								if (topicList.get(0).link != null) {
									ProtocolManager
										.getInstance()
										.getTopicById(
											topicList
												.get(0).tid,
											"notcare")
										.execute();
									Intent intent = new Intent(
										FlavorInfoActivity.this,
										WebViewActivity.class);
									intent.putExtra(
										"url",
										topicList
											.get(0).link);
									FlavorInfoActivity.this
										.startActivity(intent);
								}
							}
						});

				} else {
					footHolder.topicRoot.setVisibility(View.GONE);
					Logger.i(TAG, MOD, "topicList is null or empty");
				}

			} else {

				Logger.w(TAG, "init", "result unSuccess !");
			}
		}
	}

	/*----------- 点击重新刷新 ---------*/
	@OnClick({ R.id.include_warning_image })
	private void onclickReloadData(View v) {
		// Retry from the warning image; it reloads only when a valid id was read before.
		switch (v.getId()) {
			case R.id.include_warning_image:
				if (flavorId > 0) {
					getData();
				}
				break;
		}
	}

	/**
	 * Hides all three hints; it leaves the list's visibility to the caller.
	 */
	private void clearHints() {
		Logger.i(TAG, MOD, "clearHints");
		emptyHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * Same layout as the resource error but with the "wrong" image.
	 */
	private void showNetError() {
		Logger.i(TAG, MOD, "showNetError");
		emptyHint.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		warningImage.setImageResource(R.mipmap.ima_wrong);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * Hides the list and shows the warning hint with the "nothing" image, which is also the image
	 * the reload tap target shows.
	 */
	private void showResourceError() {
		Logger.i(TAG, MOD, "showResourceError");
		emptyHint.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ico_nothing);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	private void showEmpty() {
		Logger.i(TAG, MOD, "showEmpty");
		listView.setVisibility(View.GONE);
		emptyHint.setVisibility(View.VISIBLE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * Hides the list and every other hint while the flavor request is running.
	 */
	private void showLoading() {
		Logger.i(TAG, MOD, "showLoading");
		emptyHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * A flavor that finished loading while the activity was paused is logged here once the
	 * activity is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isOnResume = true;
		saveShowFlavorInfoLog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnResume = false;
	}

	/**
	 * Sends Umenglog.showFlavorInfo only once per activity, and only when the activity is resumed
	 * and the flavor has loaded. It is called from both onResume and initView because either one
	 * can happen last.
	 */
	public void saveShowFlavorInfoLog() {
		Logger.d(TAG,
			"log_umeng",
			"isOnResume={},isGetFalvorSuccess={},isSavedFlavorLog={}",
			isOnResume,
			isGetFalvorSuccess,
			isSavedFlavorLog);
		if (isOnResume
			&& isGetFalvorSuccess
			&& !isSavedFlavorLog) {
			Umenglog.showFlavorInfo();
			isSavedFlavorLog = true;
		}
	}

	/*----------- 登陆成功后更新界面 ---------*/

	@Subscriber(mode = ThreadMode.MAIN, tag = "login_complete")
	private void loginBack(Response<ResponseUserInfo> response) {
		// After a login completes, the author info is fetched again so the follow button matches
		// the new user.
		Logger.i(TAG, "login", "");
		if (response.getException() != null) {
			if (response.getHttpStatus() != null
				&& (response.getHttpStatus().getCode() == 401
				|| response.getHttpStatus().getCode() == 403)) {// token错误
				handleTokenError();
			} else {
				handleHttpException(response.getException());
			}
		} else {
			ResponseUserInfo result = response.getResult();

			if (result.isSucess()) {
				requestUserInfo();
			}
		}
	}

}
