/*
 * Plays a queue of point-earning ad videos and reports each finished view to the server to award
 * points. On resume, if the player has not started, a pool task loads the ad list and the
 * id-to-task map, then posts to the main handler to show the first tip and start AdVideoView. Each
 * completion is passed via mHandler.postExt into watVideoComplete, which submits a watchVideo
 * request on the pool when logged in and hands the result back to the UI thread. onEnd and onError
 * finish the activity.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.AdData;
import com.pelneren.qkmedia.data.AdVideoTaskInfo;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.response.ResponseWatchVideo;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.AdManager;
import com.pelneren.qkmedia.system.MyWindowManager;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.AdVideoView;
import com.pelneren.qkmedia.view.GloablDialog;
import com.pelneren.qkmedia.view.MyToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class GetPointVideoActivity extends BaseActivity implements
		AdVideoView.OnAdVideoPlayerListener, View.OnClickListener {
	/**
	 * Keyed by ad id cast to int; filled by initTask and read by showAdTips and watVideoComplete,
	 * so it must match the ids in pointsAd.
	 */
	private Map<Integer, AdVideoTaskInfo> pointVideoTask;
	private String mod = "log_ad";
	@ViewInject(id = R.id.id_home_adview)
	AdVideoView adView;
	private List<AdData> pointsAd;
	@ViewInject(id = R.id.id_ad_tips)
	TextView tips;
	@ViewInject(id = R.id.id_tips_container)
	RelativeLayout tipsLayout;
	@ViewInject(id = R.id.id_homead_btn_close_tips, click = "onClick")
	ImageView closetips;
	private Future<?> initTask;
	private Future<?> submitTask;

	/**
	 * Sets the tip text to the points for the given ad; if its id is missing from pointVideoTask,
	 * get returns null, the dereference throws, and the catch leaves the old tip unchanged.
	 */
	private void showAdTips(AdData adData) {
		try {
			if (pointsAd != null) {
				int adId = (int) adData.ad_id;
				String message = String
						.format(getString(R.string.str_advideo_getpoint_tips),
								pointVideoTask.get(adId).points);
				tips.setText(message);
			}
		} catch (Exception e) {
		}
	}

	private Animation pointsChangeAnimation;
	@ViewInject(id = R.id.id_lottery_video_points)
	TextView pointChangeText;

	/**
	 * The animation is loaded once, on first use, and reused for later point changes.
	 */
	private void chagePointAnim(int points) {
		if (pointsChangeAnimation == null) {
			pointsChangeAnimation = AnimationUtils.loadAnimation(this,
					R.anim.anim_point_change);
		}
		pointChangeText.setText("暴增" + points + "点积分");
		pointChangeText.startAnimation(pointsChangeAnimation);
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		// cancel(true) interrupts pool tasks still running so they stop touching this destroyed
		// activity.
		if (submitTask != null) {
			submitTask.cancel(true);
		}
		if (initTask != null) {
			initTask.cancel(true);
		}
		// Quitting the looper lets SubThread's loop return so the thread ends.
		if (mSubHandler != null) {
			mSubHandler.getLooper().quit();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_homead_btn_close_tips:
			tipsLayout.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void requestWatchVideoBackLogic(ResponseWatchVideo p,
			Exception exception) {
		// do-while(false) lets the failure branch break out early without nested else blocks.
		do {
			if (exception != null || p == null) {
				MyToast.getToast(getApplicationContext(), "积分兑换失败").show();
				break;
			}
			if (p.isSuccess()) {
				// 点积分改变动画
				chagePointAnim(p.point);
				// 设置新的积分金额
				AccountManager.getInstance().setPoint(p.totalPoint);
			} else {
				switch (p.error) {
				// Error 52 is handled as a lost session: pause playback, ask the user to log in
				// again, and clear local login and auth state.
				case 52:
					GloablDialog.OnOkListner onOk = new GloablDialog.OnOkListner() {
						@Override
						public void onClick() {
							Intent intent = new Intent(
									GetPointVideoActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					};
					GloablDialog.OnCancelListner onCancel = new GloablDialog.OnCancelListner() {
						@Override
						public void onClick() {
							finish();
						}
					};
					this.adView.pause();
					GloablDialog
							.showSessionError(this, onOk, onCancel);
					AccountManager.getInstance().logout();
					NetworkManager.getInstance().resetAuthStateMachine();
					break;
				default:
					MyToast.getToast(getApplicationContext(), "积分兑换失败")
							.show();
				}
			}
		} while (false);
	}

	/**
	 * 上传看视频完毕接口
	 */
	private void requestWatchVideoBack(final ResponseWatchVideo p,
			final Exception exception) {
		// Called from the pool thread, so toasts, dialogs and view changes are moved onto the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestWatchVideoBackLogic(p, exception);
			}
		});
	}

	/**
	 * 看视频完毕发消息
	 */
	private void watVideoComplete(final AdData ad) {
		AccountManager.LoginState state = AccountManager.getInstance()
				.getLoginState();
		Logger.logI(TAG, mod, "watVideoComplete-> ad_id={},loginState={}",
				ad.ad_id, state);
		// 只有登录后才能看广告得积分
		if (state == AccountManager.LoginState.LOGIN) {
			// Ad ids are long but the map uses int keys, so the id is narrowed before lookup.
			final int ad_id = (int) ad.ad_id;
			if (pointVideoTask != null && pointVideoTask.containsKey(ad_id)) {
				final AdVideoTaskInfo taskInfo = pointVideoTask.get(ad_id);
				submitTask = ThreadPool.getInstance().submitTask(
						new Runnable() {
							@Override
							public void run() {
								try {
									byte[] session = AccountManager
											.getInstance().getSessionByte();
									ResponseWatchVideo p = ProtocolManager
											.getInstance().watchVideo(session,
													taskInfo.resver,
													taskInfo.video_id, 0L,
													System.currentTimeMillis());
									requestWatchVideoBack(p, null);
								} catch (Exception e) {
									requestWatchVideoBack(null, e);
									e.printStackTrace();
								}
							}
						});
			} else {
				Logger.logE(TAG, mod,
						"watVideoComplete-> have no id={} in table_ad_points",
						ad_id);
			}
		} else {
			Logger.logI(TAG, mod, "watVideoComplete-> not login.loginState={}",
					state);
		}
		// Preloads the tip for the ad after this one, whether or not points were requested. With
		// three ads, finishing index 1 gives next 2 and shows its tip; finishing index 2 gives
		// next 3, so nothing is shown.
		final int next = pointsAd.indexOf(ad) + 1;
		if (next < pointsAd.size()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showAdTips(pointsAd.get(next));
				}
			});
		}
	}

	/**
	 * 广告播放完毕
	 */
	@Override
	public void onCompletion(final AdData ad) {
		Logger.logI(TAG, "log_ad", "onCompletion->");
		mHandler.postExt(new Runnable() {
			@Override
			public void run() {
				watVideoComplete(ad);
			}
		});
	}

	@Override
	public void onEnd() {
		Logger.logI(TAG, "log_ad", "onAllComplete");
		MyToast.getToast(this, "播放完成").show();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_getpoint_ad_video);
		new SubThread().start();
	}

	/**
	 * Prepares its own looper and publishes mSubHandler; the handler has no cases, so any message
	 * sent to it is ignored.
	 */
	class SubThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			mSubHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					}
				}
			};
			Looper.loop();
		}
	}

	private Handler mSubHandler;

	@Override
	public void onError(AdData ad) {
		Logger.logE(TAG, "log_ad", "onError===");
		// -1 is the value of Activity.RESULT_OK.
		setResult(-1);
		MyToast.getToast(this, "网络出错").show();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyWindowManager.removeSpeedUpFloatView(this.getApplicationContext());

		// A started player is only paused, so it resumes in place; otherwise the list is loaded
		// again and playback restarts from the first ad.
		if (adView.isStarted()) {
			// 播放器已被开启
			adView.resume();
		} else {
			// 播放器被重置数据或尚未开始
			Logger.logI(TAG, "log_ad", "onResume->else");
			initTask = ThreadPool.getInstance().submitTask(new Runnable() {
				@Override
				public void run() {
					// The "ad" network-change flag forces a fresh sync even when the cache already
					// holds ads.
					Boolean adNetChanged = NetworkManager.getInstance().isNetChange
							.get("ad") ? true : false;
					// 尝试从缓存中读取广告资源
					pointsAd = AdManager.getInstance().getPointsVideo();
					// 缓存中如果不存在数据则进行请求
					if (pointsAd.size() <= 0 || adNetChanged) {// 广告网络状态发生变化,需要同步广告
						try {
							AdManager.getInstance().requestAdListSync();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pointsAd = AdManager.getInstance().getPointsVideo();
					}
					// Read after any sync so the point table matches the ad list just loaded.
					pointVideoTask = AdManager.getInstance().getPointVideos();
					Logger.logI(TAG, "log_ad", "onResume-> ad.size={}",
							pointsAd.size());
					// Still empty after the sync: there is nothing to play, so the user is told to
					// retry and the activity closes on the main thread.
					if (pointsAd.size() <= 0) {
						Logger.logE(TAG, "log_ad", "onResume-> no  ad.");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								MyToast.getToast(GetPointVideoActivity.this,
										"获取数据失败，请重试").show();
								finish();
							}
						});
					} else {
						// 有广告资源则开始进行播放
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// View calls must run on the main thread, so they are posted
								// rather than made from the pool task.
								showAdTips(pointsAd.get(0));
								adView.setOnAdVideoCompletionListener(GetPointVideoActivity.this);
								adView.setShowTimer(false);
								adView.start(pointsAd, "point");
							}
						});
					}
				}
			});

		}

	}
}
