/*
 * Shows the flavor items of one topic as a paged, pull-to-refresh list with a banner header, and
 * lets the user open, favorite and approve each item. Page requests run as tasks whose results
 * arrive on the main thread through EventBus subscribers picked by tag strings. Those subscribers
 * fill currentSpecialList, which the inner adapter reads directly. The page and lastGetPage fields
 * decide whether a result replaces or extends the list and whether loading more is allowed.
 * Favorite and approve taps change the item and icon at once; the matching callback only undoes
 * the flag if the server reports failure.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.TaskExecutor;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.exception.handler.HttpExceptionHandler;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pelneren.base.BaseActivity;
import com.pelneren.base.BaseHolder;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.ImageLoaderHelpers;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.adapter.MyPinnedSectionAdapter;
import com.pelneren.xunwei.data.FlavorImage;
import com.pelneren.xunwei.data.FlavorInfo;
import com.pelneren.xunwei.data.ManuallyModifyFavoriteMessage;
import com.pelneren.xunwei.data.TopicInfo;
import com.pelneren.xunwei.protocol.ProtocolHelper;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.ApproveRequest;
import com.pelneren.xunwei.protocol.request.FavoriteRequest;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.FlavorList;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.view.CircleImageView;
import com.pelneren.xunwei.view.FontTextView;
import com.pelneren.xunwei.view.MyPinnedSectionListView;
import com.pelneren.xunwei.view.MyToast.ToastType;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * The body of onCreate uses listView right after super.onCreate, so the injected layout and views
 * must already be in place by then; the pull-to-refresh and load-more events come back through the
 * IXListViewListener methods.
 */
@ContentView(R.layout.activity_special)
public class SpecialActivity extends BaseActivity implements
		MyPinnedSectionListView.IXListViewListener{

	/** 我的专题标题key */
	public static final String EXTRA_KEY_TOPIC_TITLE = "topicTitle";
	/** 我的专题信息 */
	public static final String EXTRA_KEY_TOPIC_INFO = "topic_info";

	/**
	 * Module label passed with TAG to every Logger call so this screen's log lines can be
	 * filtered.
	 */
	private static final String MOD = "log_specialActivity";

	@ViewInject(R.id.activity_special_list)
	MyPinnedSectionListView listView;

	@ViewInject(R.id.activity_special_empty_hint)
	RelativeLayout emptyHint;
	@ViewInject(R.id.activity_special_warning_hint)
	RelativeLayout warningHint;
	@ViewInject(R.id.activity_special_loading_hint)
	RelativeLayout loadingHint;
	@ViewInject(R.id.activity_special_warning_image)
	ImageView warningImage;

	/**
	 * Stays null until the first successful page arrives; that null check is what makes the header
	 * and adapter get built only once.
	 */
	SpecialAdapter specialAdapter;
	
	/**
	 * Filled from the topic extra; if the extra is missing it stays 0 and requests still go out
	 * with that id.
	 */
	long topicId;
	String topicImg;
	/**
	 * Page number the server returned with the last successful result; it is sent as the next
	 * load-more page, and 0 means there are no more pages.
	 */
	int page = 0;
	/**
	 * Page asked for by the most recent request; a value of 0 tells the callback to clear the list
	 * before appending, so a refresh replaces rather than duplicates rows.
	 */
	int lastGetPage = -1;
	String topicSubTitle;

	/**
	 * Backing data for SpecialAdapter and the list searched by flavor id in the favorite and
	 * approve callbacks; change it only on the main thread and follow with notifyDataSetChanged.
	 */
	ArrayList<FlavorInfo> currentSpecialList = new ArrayList<FlavorInfo>();
	/**
	 * At most one page request is kept; it is cancelled before a new one starts and when the
	 * activity is destroyed.
	 */
	RequestTask<FlavorList> getSpecialTask;
	/**
	 * True until the first successful load; while true, failures show a full-screen hint,
	 * afterwards only a toast so the rows already shown stay visible.
	 */
	boolean isFirstGetData = true;
	TopicInfo topicInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the first request, because onResume sends topicId and the callback later
		// uses topicImg and topicSubTitle for the header.
		getExtra();
		Logger.i(TAG, MOD, topicImg);

		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more starts enabled; setLoadMoreState turns it off once the server reports page 0.
		listView.setPullLoadEnable(true);
	}

	/**
	 * Reads the parcelable topic and copies title, subtitle, id and image into fields; when the
	 * intent or the topic is null, nothing is set and the screen still proceeds.
	 */
	private void getExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			topicInfo = intent.getParcelableExtra(EXTRA_KEY_TOPIC_INFO);
			if (topicInfo != null) {
				setTitle(topicInfo.title);
				topicSubTitle = topicInfo.sub_title;
				topicId = topicInfo.tid;
				topicImg = topicInfo.image;
				// An id of -1 ends the screen with a toast; finish does not stop the rest of
				// onCreate, so the listener setup still runs.
				if (topicId==-1){
					showToast("没有得到专题ID！", ToastType.wrong);
					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads from page 0, so the list, paging and per-item
		// flags are replaced with fresh server data.
		showLoading();
		getDataSource(0);
	}

	/**
	 * Records the requested page first, because getDataSourceBack reads lastGetPage rather than
	 * anything in the response to decide between replace and append.
	 */
	private void getDataSource(int getPageNumber) {
		Logger.i(TAG, MOD, "mySpecial getDataSource page " + getPageNumber);
		lastGetPage = getPageNumber;
		// Cancelling the older task keeps a stale page from arriving after the newer request and
		// being appended out of order.
		if (getSpecialTask != null) {
			getSpecialTask.cancel(true);
			getSpecialTask = null;
		}
		// The tag string equals the tag on getDataSourceBack, which is where this task's response
		// is handled.
		getSpecialTask = ProtocolManager.getInstance().getFlavorByTopicId(topicId, null,
				getPageNumber, "getTopicDataSource");
		
		TaskExecutor.newOrderedExecutor().put(getSpecialTask).start();	
	}

	/**
	 * Page 0 from the server disables pull-up loading; any other value re-enables it.
	 */
	private void setLoadMoreState(int page) {
		if (page == 0) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	/**
	 * 获取专题列表回调
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "getTopicDataSource")
	private void getDataSourceBack(Response<FlavorList> response) {
		// Hints are cleared first so the loading hint disappears whatever the outcome; a null
		// response leaves the list's refresh and load-more indicators running.
		Logger.i(TAG, MOD, "getDataSourceBack start");
		clearHints();
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "getDataSourceBack Exception");
				// On the first load the exception is mapped to a full-screen hint; later failures
				// keep the current rows, show a toast and stop both indicators.
				if (isFirstGetData) {
					handleHttpException(response.getException());
				} else {
					showToast("获取专题内容列表数据失败！", ToastType.warn);
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				// A 401 or 403 status is also passed to the token handler, in addition to the hint
				// or toast above.
				if(response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403))
				{
					handleTokenError();
				}
			} else {
				FlavorList result = response.getResult();
				// Success needs a result, its success flag and a non-null list; an empty list
				// still counts and ends up in the empty hint.
				if (result != null && result.isSucess() && result.list != null) {
					Logger.i(TAG, MOD, "getDataSourceBack topicList success");
					for (int i = 0; i < result.list.size(); i++) {
						Logger.i(TAG, MOD, result.list.get(i).toString());
					}
					// Example: after loading pages 0 and 3, a pull-to-refresh sets lastGetPage to
					// 0, so the list is cleared and only the fresh first page remains.
					if (lastGetPage == 0) {
						currentSpecialList.clear();
					}
					currentSpecialList.addAll(result.list);
					// The server's page value becomes the next load-more page; 0 here disables
					// loading more in setLoadMoreState below.
					page = result.page;
					if (specialAdapter != null) {
						Logger.i(TAG, MOD, "getDataSourceBack notifyDataSetChanged");
						specialAdapter.notifyDataSetChanged();
					} else {
						Logger.i(TAG, MOD, "getDataSourceBack new list");
						View headerView = View.inflate(this, R.layout.banner_special, null);
						ImageView image=(ImageView)headerView.findViewById(R.id.banner_special_image);
						
						ImageLoader.getInstance().displayImage(ProtocolHelper.getAbsUrl(topicImg), image);
	
						FontTextView text=(FontTextView)headerView.findViewById(R.id.banner_special_text);
						text.setText(topicSubTitle);
						
						// The header is added before setAdapter, the order ListView needs on older
						// Android releases for a header to be accepted.
						headerView.setPadding(0,0,0,0);
						listView.addHeaderView(headerView);
						specialAdapter = new SpecialAdapter();
						listView.setAdapter(specialAdapter);
					}
					// An empty result shows the empty hint over the list.
					if (currentSpecialList.isEmpty()) {
						showEmpty();
					}
					isFirstGetData = false;
				} else {
					// A result without a success flag or list is treated like an error:
					// full-screen hint on the first load, toast afterwards.
					if (isFirstGetData) {
						showResourceError();
					} else {
						showToast("获取专题内容列表数据失败！", ToastType.warn);
					}
					Logger.i(TAG, MOD, "getDataSourceBack specialList null or not success");
				}
			}
			// Runs for success and failure alike, so after a failure load-more follows the last
			// page value that did arrive.
			setLoadMoreState(page);
			listView.stopLoadMore();
			listView.stopRefresh();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending page request when the screen goes away.
		if (getSpecialTask != null) {
			getSpecialTask.cancel(true);
			getSpecialTask = null;
		}
	}

	@Override
	public void onRefresh() {
		getDataSource(0);
	}

	@Override
	public void onLoadMore() {
		// A page of 0 means the last page was already delivered, so no request is sent and only
		// the load-more indicator is stopped.
		if (page == 0) {
			showToast("已经是最后一页啦～", ToastType.warn);
			listView.stopLoadMore();
		} else {
			getDataSource(page);
		}
	}

	private void clearHints() {
		Logger.i(TAG, MOD, "clearHints");
		emptyHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	/**
	 * Same as showResourceError except for the picture in the warning hint.
	 */
	private void showNetError() {
		Logger.i(TAG, MOD, "showNetError");
		emptyHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ima_wrong);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	private void showResourceError() {
		Logger.i(TAG, MOD, "showResourceError");
		emptyHint.setVisibility(View.GONE);
		warningImage.setImageResource(R.mipmap.ico_nothing);
		warningHint.setVisibility(View.VISIBLE);
		loadingHint.setVisibility(View.GONE);
	}

	private void showEmpty() {
		Logger.i(TAG, MOD, "showEmpty");
		emptyHint.setVisibility(View.VISIBLE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.GONE);
	}

	private void showLoading() {
		Logger.i(TAG, MOD, "showLoading");
		emptyHint.setVisibility(View.GONE);
		warningHint.setVisibility(View.GONE);
		loadingHint.setVisibility(View.VISIBLE);
	}

	@OnClick({ R.id.activity_special_empty_hint,
			R.id.activity_special_warning_hint })
	private void clickEmpty(View view) {
		// Tapping the empty or warning hint retries from page 0 with the loading hint shown.
		showLoading();
		getDataSource(0);
	}

	@Override
	protected void handleHttpException(HttpException e) {
		// Each category first goes to the base class's handler of the same name, then picks a
		// hint: network problems show the network picture, client and server problems the resource
		// picture; any other type shows nothing, since clearHints already hid every hint.
		new HttpExceptionHandler() {

			@Override
			protected void onClientException(HttpClientException exception,
					ClientException type) {
				SpecialActivity.this.onClientException(exception, type);
				switch (exception.getExceptionType()) {
				case UrlIsNull:
					Logger.i(TAG, MOD, "onClientException: url is null");
					showResourceError();
					break;
				case ContextNeeded:
					Logger.i(TAG, MOD, "onClientException: context needed");
					showResourceError();
					break;
				case PermissionDenied:
					Logger.i(TAG, MOD, "onClientException: permission denied");
					showResourceError();
					break;
				case SomeOtherException:
					Logger.i(TAG, MOD, "onClientException: some other exception");
					showResourceError();
					break;
				default:
					break;
				}
			}

			@Override
			protected void onNetException(HttpNetException exception, NetException type) {
				SpecialActivity.this.onNetException(exception, type);
				switch (exception.getExceptionType()) {
				case NetworkNotAvilable:
					Logger.i(TAG, MOD, "onNetException: network not available");
					showNetError();
					break;
				case NetworkUnstable:
					Logger.i(TAG, MOD, "onNetException: network unstable");
					showNetError();
					break;
				case NetworkDisabled:
					Logger.i(TAG, MOD, "onNetException: network disabled");
					showNetError();
					break;
				default:
					break;
				}
			}

			@Override
			protected void onServerException(HttpServerException exception,
					ServerException type, HttpStatus status) {
				SpecialActivity.this.onServerException(exception, type, status);
				switch (exception.getExceptionType()) {
				case ServerInnerError:
					Logger.i(TAG, MOD, "onServerException: server inner error");
					showResourceError();
					break;
				case ServerRejectClient:
					Logger.i(TAG, MOD, "onServerException: server reject client");
					showResourceError();
					break;
				case RedirectTooMuch:
					Logger.i(TAG, MOD, "onServerException: redirect too much");
					showResourceError();
					break;
				default:
					break;
				}
			}

		}.handleException(e);
	}

	@Override
	protected void onClickLeftBtn(View view) {
		finish();
	}

	/**
	 * Reads currentSpecialList directly, so positions here are indexes into that list; the
	 * ListView accounts for the header row itself.
	 */
	class SpecialAdapter extends MyPinnedSectionAdapter {

		@Override
		public int getCount() {
			return currentSpecialList.size();
		}

		@Override
		public Object getItem(int position) {
			return currentSpecialList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Logger.i(TAG, MOD, "getview " + position);
			FoodHolder foodHolder;
			// A recycled view is reused only if its tag is a FoodHolder; otherwise the row layout
			// is inflated and a new holder is stored as its tag.
			if (convertView != null && convertView.getTag() instanceof FoodHolder) {
				foodHolder = (FoodHolder) convertView.getTag();
			} else {
				convertView = View.inflate(SpecialActivity.this,
						R.layout.item_mainlist_type_food, null);
				foodHolder = new FoodHolder(convertView);
				convertView.setTag(foodHolder);
			}

			// Click listeners are created anew for each bind and capture this item, so a recycled
			// row acts on the item it currently shows.
			final FlavorInfo info = currentSpecialList.get(position);
			// A photo value above 0 means the user has an avatar; otherwise the default head
			// picture is shown.
			if (info.user != null && info.user.photo > 0) {
				ImageLoader.getInstance().displayImage(
						ProtocolHelper.getPhotoUrl(info.user.uid,
								info.user.photo), foodHolder.headImg,ImageLoaderHelpers.dio);
			} else {
				foodHolder.headImg.setImageResource(R.mipmap.bg_nohead);
			}
			foodHolder.headImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.i(TAG, MOD, "click headImg in item " + position);
					if (info.user != null) {
						Intent i = new Intent(SpecialActivity.this, FinderHomeActivity.class);
						i.putExtra("finderId", info.user.uid);
						startActivity(i);
					}
				}
			});
			if (info.base != null) {
				setFlavorImage(foodHolder, position);
			}
			foodHolder.content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.i(TAG, MOD, "click viewpager in item " + position);
					if (info.base != null) {
						final Intent intent = new Intent(SpecialActivity.this,
								FlavorInfoActivity.class);
						intent.putExtra("flavorId",
								info.base.getFid());
						startActivity(intent);
					}
				}
			});
			// Missing stats show a placeholder text for score and comment count.
			if (info.stat != null) {
				foodHolder.score.setText("" + info.stat.grad);
				foodHolder.commentCount.setText(UtilHelper.editCount(info.stat.comment));
			} else {
				foodHolder.score.setText("无");
				foodHolder.commentCount.setText("无");
			}
			foodHolder.scoreRoot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info.base != null && info.stat != null) {
						final Intent intent = new Intent(SpecialActivity.this,
								GradeActivity.class);
						intent.putExtra("flavorId",
								info.base.getFid());
						intent.putExtra("score",
								info.stat.grad);
						startActivity(intent);
					}
				}
			});
			foodHolder.commentBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.i(TAG, MOD, "click commentBtn in item " + position);
					if (info.base != null) {
						final Intent intent = new Intent(SpecialActivity.this,
								CommentActivity.class);
						intent.putExtra("flavorId",
								info.base.getFid());
						if (info.stat != null) {
							intent.putExtra("count", ""
									+ info.stat.comment);
						}
						startActivity(intent);
					}
				}
			});
			// 0 means not collected; any other value shows the pressed favorite icon.
			if (info.is_collect == 0) {
				foodHolder.favoriteBtn.setImageResource(R.mipmap.ico_col);
			} else {
				foodHolder.favoriteBtn
						.setImageResource(R.mipmap.ico_col_press);
			}
			// The listeners need a final reference to the holder to update its icon and count.
			final FoodHolder finalHolder=foodHolder;
			foodHolder.favoriteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.i(TAG, MOD, "click favoriteBtn in item " + position);
					if (info.base != null) {
						// 此处判断登录状态！
						if (MyApplication.getInstance().isNewUser()) {
							Intent loginIntent = new Intent(SpecialActivity.this,
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							long uid = MyApplication.getInstance().getUid();
							// The flag and icon change before the server answers; favoriteBack
							// sets is_collect back to 0 if the request fails.
							if (info.is_collect == 0) {
								RequestTask<BaseResponse> task =ProtocolManager.getInstance()
										.favorite(uid, info.base.getFid(), "favoriteInSpecial");
							
								TaskExecutor.newOrderedExecutor().put(task).start();	

								info.is_collect = 1;
								finalHolder.favoriteBtn
										.setImageResource(R.mipmap.ico_col_press);
							} else {
								RequestTask<BaseResponse> task = ProtocolManager.getInstance()
										.cancelFavorite(uid, info.base.getFid(),
												"cancelFavoriteInSpecial");
							
								TaskExecutor.newOrderedExecutor().put(task).start();	
								
								info.is_collect = 0;
								finalHolder.favoriteBtn
										.setImageResource(R.mipmap.ico_col);
							}
						}
					}
				}
			});
			if (info.stat != null) {
				foodHolder.praiseCount.setText(UtilHelper.editCount(info.stat.approve));
			} else {
				foodHolder.praiseCount.setText("无");
			}
			if (info.is_approve == 0) {
				foodHolder.praiseBtn.setImageResource(R.mipmap.ico_zan);
			} else {
				foodHolder.praiseBtn.setImageResource(R.mipmap.ico_zan_press);
			}

			foodHolder.praiseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.i(TAG, MOD, "click praiseBtn in item " + position);
					// Approving needs both base, for the flavor id, and stat, for the count to
					// adjust.
					if (info.base != null && info.stat != null) {
						// For a new user the toggle only changes the local flag, count and icon;
						// no request is sent, so no callback ever revisits it.
						if (MyApplication.getInstance().isNewUser()) {
							if (info.is_approve == 0) {
								info.is_approve = 1;
								// Pre-increment updates the stored count and shows the new value
								// at once, for example 9 approvals become 10 on the first tap.
								finalHolder.praiseCount.setText(UtilHelper
										.editCount(++info.stat.approve));
								finalHolder.praiseBtn
										.setImageResource(R.mipmap.ico_zan_press);
							} else {
								info.is_approve = 0;
								finalHolder.praiseCount.setText(UtilHelper
										.editCount(--info.stat.approve));
								finalHolder.praiseBtn
										.setImageResource(R.mipmap.ico_zan);
							}

						} else {
							long uid = MyApplication.getInstance().getUid();
							// Logged-in path: request and immediate local change together;
							// approveBack resets is_approve to 0 if the server reports failure.
							if (info.is_approve == 0) {
								RequestTask<BaseResponse> task = ProtocolManager.getInstance()
										.approve(uid, info.base.getFid(), "approveInSpecial");
								
								TaskExecutor.newOrderedExecutor().put(task).start();	
								
								info.is_approve = 1;
								finalHolder.praiseCount.setText(UtilHelper
										.editCount(++info.stat.approve));
								finalHolder.praiseBtn
										.setImageResource(R.mipmap.ico_zan_press);
							} else {
								// Cancelling sends the cancel request and decrements the count,
								// for example 10 becomes 9; cancelApproveBack restores the flag to
								// 1 on failure.
								RequestTask<BaseResponse> task = ProtocolManager.getInstance()
										.cancelApprove(uid, info.base.getFid(),
												"cancelApproveInSpecial");
								
								TaskExecutor.newOrderedExecutor().put(task).start();	
								
								info.is_approve = 0;
								finalHolder.praiseCount.setText(UtilHelper
										.editCount(--info.stat.approve));
								finalHolder.praiseBtn
										.setImageResource(R.mipmap.ico_zan);
							}
						}
					}
				}
			});
			// Fixed fallback texts fill the row when user, base or stat is missing.
			if (info.user != null) {
				foodHolder.provider.setText(info.user.nick);
			} else {
				foodHolder.provider.setText("寻味大使");
			}
			if (info.base != null) {
				foodHolder.name.setText(info.base.getName());
				foodHolder.info.setText(info.base.getDes());
			} else {
				foodHolder.name.setText("经典美食");
				foodHolder.info.setText("美食简介");
			}
			if (info.stat != null) {
				foodHolder.watchCount.setText(info.stat.brow + "次");
			} else {
				foodHolder.watchCount.setText("无 次");
			}
			return convertView;
		}

		/**
		 * Holds the row's views from the food item layout, keyed by their ids; kept as the row
		 * view's tag for reuse.
		 */
		class FoodHolder extends BaseHolder {
			@ViewInject(R.id.item_mainlist_type_food_Image)
			ImageView image;
			@ViewInject(R.id.item_mainlist_type_food_name)
			FontTextView name;
			@ViewInject(R.id.item_mainlist_type_food_content)
			RelativeLayout content;
			@ViewInject(R.id.item_mainlist_type_food_info)
			FontTextView info;
			@ViewInject(R.id.item_mainlist_type_food_score_value)
			FontTextView score;
			@ViewInject(R.id.item_mainlist_type_food_score_root)
			RelativeLayout scoreRoot;
			@ViewInject(R.id.item_mainlist_type_food_comment_count)
			FontTextView commentCount;
			@ViewInject(R.id.item_mainlist_watch_text)
			FontTextView watchCount;
			@ViewInject(R.id.item_mainlist_type_food_comment_btn)
			ImageView commentBtn;
			@ViewInject(R.id.item_mainlist_type_food_favorite_btn)
			ImageView favoriteBtn;
			@ViewInject(R.id.item_mainlist_type_food_praise_btn)
			ImageView praiseBtn;
			@ViewInject(R.id.item_mainlist_type_food_head_image)
			CircleImageView headImg;
			@ViewInject(R.id.item_mainlist_type_food_provider)
			FontTextView provider;
			@ViewInject(R.id.item_mainlist_type_food_praise_count)
			FontTextView praiseCount;

			public FoodHolder(View v) {
				super(v);
			}

		}

		/**
		 * The row position is stored as the image's tag and read again at click time, so the
		 * listener opens whichever item the image currently belongs to.
		 */
		private void setFlavorImage(FoodHolder holder, final int pos) {
			Integer lastPos = holder.image.getTag() != null ? (Integer) holder.image
					.getTag() : -1;
			if (lastPos != pos) {
				holder.image.setTag(pos);
			}
			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FlavorInfo fi = (FlavorInfo) currentSpecialList.get((Integer) v
							.getTag());
					if (fi != null && fi.base != null) {
						Intent intent = new Intent(v.getContext(),
								FlavorInfoActivity.class);
						intent.putExtra("flavorId",
								fi.base.getFid());
						v.getContext().startActivity(intent);
					}
				}
			});
			// Only the first image of the item is loaded, using its small url.
			if (currentSpecialList.get(pos).base.getImgs() != null
					&& !currentSpecialList.get(pos).base.getImgs().isEmpty()) {
				FlavorImage img = (FlavorImage) currentSpecialList.get(pos).base.getImgs()
						.get(0);
				ImageLoader.getInstance().displayImage(
						ProtocolHelper.getAbsUrl(img.url_s),
						holder.image,new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View failView,
									FailReason reason) {
									// On failure the placeholder is stretched to full width and
									// two thirds of the screen width in height, for example 720
									// pixels on a 1080-pixel-wide screen.
									ImageView imgView = (ImageView)failView;
									int scw = imgView.getResources().getDisplayMetrics().widthPixels;
									int imageH = scw*2/3;
									imgView.setScaleType(ScaleType.FIT_XY);
									imgView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, imageH));
									imgView.setImageResource(R.mipmap.ima_picture_failure_grey);
									
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View loadedView,
									Bitmap loadedImage) {
									 // Height keeps the bitmap's aspect ratio at full screen
									 // width: a 400 by 300 bitmap on a 1080-pixel screen gives
									 // 1080*300/400 = 810; multiplying before dividing keeps the
									 // integer result exact enough.
									 ImageView imgView = (ImageView)loadedView;
									 int bitmapW = loadedImage.getWidth();  
									 int bitmapH = loadedImage.getHeight(); 
									 int scw = imgView.getResources().getDisplayMetrics().widthPixels;
									 int imageH = scw*bitmapH/bitmapW;
									 imgView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, imageH));
									 imgView.setImageBitmap(loadedImage);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
			} else {
				// With no images the loading drawable is stretched into the image view instead.
				holder.image.setScaleType(ScaleType.FIT_XY);
				holder.image.setImageResource(R.drawable.loading);
			}

		
		}
	}

	/**
	 * 美餐赞回调
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "approveInSpecial")
	private void approveBack(Response<BaseResponse> response) {
		// Errors with 401 or 403 go to the token handler; any other error only shows a toast,
		// leaving the optimistic change in place.
		Logger.i(TAG, MOD, "approveBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "approveBack Exception");
				if(response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403))
				{
					handleTokenError();
				}else{
					showToast("服务器返回异常",
							ToastType.warn);
				}
			} else {
				// The original request is read back to learn which flavor this answer is about.
				ApproveRequest requestInfo = (ApproveRequest) response
						.getRequest();
				long flavorId = requestInfo.flavorId;
				if (response.getResult() == null
						|| !response.getResult().isSucess()) {
					showToast("点赞失败", ToastType.warn);
					// The first item with the same flavor id gets is_approve reset to 0, and the
					// adapter redraws so the icon matches.
					for (int i = 0; i < currentSpecialList.size(); i++) {
						FlavorInfo favorite = (FlavorInfo) currentSpecialList
								.get(i);
						if (favorite.base != null
								&& favorite.base.getFid() == flavorId) {
							favorite.is_approve = 0;
							break;
						}
					}
					specialAdapter.notifyDataSetChanged();
				} else {
					showToast("点赞成功", ToastType.success);
				}
			}
		}
	}

	/**
	 * 取消美餐赞回调
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "cancelApproveInSpecial")
	private void cancelApproveBack(Response<BaseResponse> response) {
		// Same structure as approveBack, but a failed cancel sets is_approve back to 1.
		Logger.i(TAG, MOD, "cancelApproveBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "cancelApproveBack Exception");
				if(response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403))
				{
					handleTokenError();
				}else{
					showToast("服务器返回异常",
							ToastType.warn);
				}
			} else {
				// Cancel responses carry an ApproveRequest as well, which supplies the flavor id.
				ApproveRequest requestInfo = (ApproveRequest) response
						.getRequest();
				long flavorId = requestInfo.flavorId;
				if (response.getResult() == null
						|| !response.getResult().isSucess()) {
					showToast("取消点赞失败", ToastType.warn);
					for (int i = 0; i < currentSpecialList.size(); i++) {
						FlavorInfo favorite = (FlavorInfo) currentSpecialList
								.get(i);
						if (favorite.base != null
								&& favorite.base.getFid() == flavorId) {
							favorite.is_approve = 1;
							break;
						}
					}
					specialAdapter.notifyDataSetChanged();
				} else {
					showToast("取消点赞成功", ToastType.success);
				}
			}
		}
	}

	/**
	 * 收藏美餐回调
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "favoriteInSpecial")
	private void favoriteBack(Response<BaseResponse> response) {
		// Errors are handled as in approveBack; a failed favorite clears is_collect on the
		// matching item.
		Logger.i(TAG, MOD, "favoriteBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "favoriteBack Exception");
				if(response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403))
				{
					handleTokenError();
				}else{
					showToast("服务器返回异常",
							ToastType.warn);
				}
			} else {
				FavoriteRequest requestInfo = (FavoriteRequest) response
						.getRequest();
				long flavorId = requestInfo.flavorId;
				if (response.getResult() == null
						|| !response.getResult().isSucess()) {
					showToast("收藏失败", ToastType.warn);
					for (int i = 0; i < currentSpecialList.size(); i++) {
						FlavorInfo favorite = (FlavorInfo) currentSpecialList
								.get(i);
						if (favorite.base != null
								&& favorite.base.getFid() == flavorId) {
							favorite.is_collect = 0;
							break;
						}
					}
					specialAdapter.notifyDataSetChanged();
				} else {
					showToast("收藏成功", ToastType.success);
				
					// On success a message with true and the flavor id is posted under the
					// manuallyModifyFavorite tag, so other subscribers can update their own
					// favorite state.
					EventBus.getDefault().post(new ManuallyModifyFavoriteMessage(true,requestInfo.flavorId),"manuallyModifyFavorite");

				}
			}
		}
	}

	/**
	 * 登录回调
	 * 
	 * @param response
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "login_complete")
	private void loginBack(Response<ResponseUserInfo> response) {
		// A successful login reloads from page 0 so the per-user favorite and approve flags come
		// from the server; a failed login is only logged.
		Logger.i(TAG, MOD, "loginMyInfo callBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "loginCompleteBack Exception");
				if(response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403))
				{
					handleTokenError();
				}else{
					showToast("服务器返回异常",
							ToastType.warn);
				}
			} else {
				ResponseUserInfo result = response.getResult();
				if (result != null && result.isSucess()) {

					showLoading();
					getDataSource(0);
				} else {
					Logger.i(TAG, MOD, "loginBack failed");
				}
			}
		}
	}

	/**
	 * 取消收藏美餐回调
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "cancelFavoriteInSpecial")
	private void cancelFavoriteBack(Response<BaseResponse> response) {
		// Mirror of favoriteBack: failure puts is_collect back to 1, success posts the same
		// message with false.
		Logger.i(TAG, MOD, "cancelFacoriteBack start");
		if (response != null) {
			if (response.getException() != null) {
				Logger.i(TAG, MOD, "cancelFavoriteBack Exception");
				if(response.getHttpStatus()!=null&&(response.getHttpStatus().getCode()==401||response.getHttpStatus().getCode()==403))
				{
					handleTokenError();
				}else{
					showToast("服务器返回异常",
							ToastType.warn);
				}
			} else {
				FavoriteRequest requestInfo = (FavoriteRequest) response
						.getRequest();
				long flavorId = requestInfo.flavorId;
				if (response.getResult() == null
						|| !response.getResult().isSucess()) {
					showToast("取消收藏失败", ToastType.warn);
					for (int i = 0; i < currentSpecialList.size(); i++) {
						FlavorInfo favorite = (FlavorInfo) currentSpecialList
								.get(i);
						if (favorite.base != null
								&& favorite.base.getFid() == flavorId) {
							favorite.is_collect = 1;
							break;
						}
					}
					specialAdapter.notifyDataSetChanged();
				} else {
					showToast("取消收藏成功", ToastType.success);
					EventBus.getDefault().post(new ManuallyModifyFavoriteMessage(false,requestInfo.flavorId),"manuallyModifyFavorite");
				}
			}
		}
	}

}
