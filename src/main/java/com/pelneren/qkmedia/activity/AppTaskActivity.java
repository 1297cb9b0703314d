/*
 * Activity that lists app tasks a user can complete for points, and drives each task through
 * install and run steps. Data loads in two background stages: app records come from
 * AppManager.requestAppsSync, then task state comes from getMyAppTask. Each stage posts a message
 * to mHandler, and handleMessage passes it to the matching finish method. curGetDataState records
 * the current stage so reloadData can start, skip or resume, and setShowState switches between the
 * loading, error, empty and list views. Package-install broadcasts trigger submitStep1, and
 * run-monitor broadcasts finish the second step in onAppRunningEnd, which removes the app from the
 * list and animates the awarded points.
 */
package com.pelneren.qkmedia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.adapter.AppTaskAdapter;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.data.AppStatus;
import com.pelneren.qkmedia.data.AppTaskStep;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.message.AppStateFilter;
import com.pelneren.qkmedia.message.AppStateReceiver;
import com.pelneren.qkmedia.message.BroadReceiver;
import com.pelneren.qkmedia.message.BroadReceiverCallback;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.response.ResponseModifyAppStatus;
import com.pelneren.qkmedia.service.TaskService;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.AppManager;
import com.pelneren.qkmedia.system.AppRunningMonitor;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkad.view.CustomDialog;
import com.pelneren.qkmedia.view.LoadingView;
import com.pelneren.qkmedia.view.MyToast;
import com.pelneren.qkmedia.view.ResRefreshView;

import java.util.List;
import java.util.concurrent.Future;

public class AppTaskActivity extends BaseActivity implements
		View.OnClickListener, AppStateReceiver.AppStateProcessor {

	/**
	 * Message codes posted by the background runnables; handleMessage maps 0x80 to
	 * downloadAppSqlFinish and 0x81 to requestTaskStateFinish.
	 */
	final int WHAT_MSG_DOWNLOAD_APP_SQL = 0x80;
	final int WHAT_MSG_REQUEST_TASK_STATE = 0x81;

	/**
	 * Loading stage, normally moving IDLE, APP_SQL_ING, APP_SQL_END, TASK_STATE_ING,
	 * TASK_STATE_END. A failed app download goes back to IDLE, and a failed task-state request
	 * goes back to APP_SQL_END, so a retry repeats only the stage that failed.
	 */
	enum GetDataState {
		STATE_GET_DATA_IDLE,
		STATE_GET_DATA_APP_SQL_ING,
		STATE_GET_DATA_APP_SQL_END,
		STATE_GET_DATA_TASK_STATE_ING,
		STATE_GET_DATA_TASK_STATE_END,
	}

	/**
	 * Selects which of the loading view, tip text or list setShowState makes visible.
	 */
	enum ShowState {
		STATE_SHOW_DATA_GETTING,
		STATE_SHOW_ERROR,
		STATE_SHOW_DATA_NULL,
		STATE_SHOW_SUCCESS,
	}

	GetDataState curGetDataState = GetDataState.STATE_GET_DATA_IDLE;
	ShowState curShowState = ShowState.STATE_SHOW_DATA_GETTING;

	@ViewInject(id = R.id.activity_app_task_back_icon, click = "onClick")
	ImageView backBtn;
	@ViewInject(id = R.id.activity_app_task_List)
	ListView listView;
	@ViewInject(id = R.id.activity_app_task_progress)
	LoadingView loadingView;
	@ViewInject(id = R.id.activity_app_task_no_task_msg, click = "onClick")
	TextView tipView;

	@ViewInject(id = R.id.activity_app_task_points_view)
	View pointView;
	@ViewInject(id = R.id.activity_app_task_points)
	TextView pointText;

	@ViewInject(id = R.id.id_resrefresh_vew)
	ResRefreshView resRefreshView;
	

	@ViewInject(id = R.id.id_task_video_item_root, click = "onClick")
	RelativeLayout videoItem;

	/**
	 * Created on first use by loadListView; the refresh touch handler sets it to null so the next
	 * successful load builds a fresh adapter.
	 */
	AppTaskAdapter adapter;
	/**
	 * Assigned on a pool thread in requestTaskState and read on the UI thread; null means the
	 * task-state request threw.
	 */
	List<App> taskApps;
	/**
	 * Highest update sequence index seen by statusUpdated, used to drop progress updates that
	 * arrive out of order.
	 */
	int stateIndex;
	AppStateReceiver appStateReceiver;
	BroadReceiver runMonitorReceiver;
	/**
	 * Non-null while a launched app is being monitored; startRunApp refuses to start another until
	 * onAppRunningEnd or a failed start clears it.
	 */
	AppRunningMonitor monitor;

	/**
	 * Future of the current app download, cancelled before a new one is submitted and in
	 * onDestroy.
	 */
	private Future<?> downloadTaskDb;

	/**
	 * True between onResume and onPause; showPoints only animates while it is true, and onResume
	 * replays the animation otherwise.
	 */
	boolean isActivityVisible = false;

	@Override
	public void onClick(View view) {
		if (view == backBtn) {
			finish();
		} else if (view == tipView) {
			reloadData();
		}
		// The switch runs for every clicked view, so the back and tip views also reach it and fall
		// through to default.
		switch (view.getId()) {
		case R.id.id_task_video_item_root:

			UmengLog.lotteryClick(UmengLog.LotteryPlace.get_point_by_video);
			AccountManager.LoginState loginState = AccountManager.getInstance()
					.getLoginState();
			// Without a login the video screen is not opened; a toast asks the user to sign in.
			if (loginState != AccountManager.LoginState.LOGIN) {
				MyToast.getToast(this, "请先登录").show();
				return;
			}
			startActivity(new Intent(this, GetPointVideoActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Judges success by whether AppManager's app cache is non-empty after the download, not by how
	 * the background task ended. On success it enables the refresh touch view and either shows the
	 * empty state or moves on to requestTaskState. On failure it returns to IDLE, so a tip click
	 * restarts the download. The waiting view is closed on every path, including the early return.
	 */
	private void downloadAppSqlFinish() {
		if (AppManager.getInstance().getAppCache().size() > 0) {
			resRefreshView.touchView.setClickable(true);
			curGetDataState = GetDataState.STATE_GET_DATA_APP_SQL_END;
			Logger.d(TAG, "log_app_task", "app sql download success!");
			List<App> apps = AppManager.getInstance().getTaskApp();
			if (apps.isEmpty()) {
				Logger.d(TAG, "log_app_task", "task app list is empty");
				curGetDataState = GetDataState.STATE_GET_DATA_TASK_STATE_END;
				setShowState(ShowState.STATE_SHOW_DATA_NULL);
				resRefreshView.closeWaitingView();
				return;
			}
			requestTaskState();
		} else {
			// Clears the "app" entry of isNetChange, the same key init clears and uses as
			// resRefreshView's tag.
			NetworkManager.getInstance().isNetChange.put("app", false);
			resRefreshView.touchView.setClickable(false);
			curGetDataState = GetDataState.STATE_GET_DATA_IDLE;
			setShowState(ShowState.STATE_SHOW_ERROR);
			Logger.d(TAG, "log_app_task", "app sql download fail!");
		}
		resRefreshView.closeWaitingView();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_MSG_DOWNLOAD_APP_SQL:
			downloadAppSqlFinish();
			break;
		case WHAT_MSG_REQUEST_TASK_STATE:
			requestTaskStateFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void statusUpdated(String action, String name, int status,
			int progress) {
		// Only a completed install of an app already in the task list leads to a step-one
		// submission. Every broadcast, install or not, then goes on to the progress update below.
		if (action.endsWith(Intent.ACTION_PACKAGE_ADDED)
				&& status == AppStatus.STATUS_INSTALLED.ordinal()) {
			Logger.d(TAG, "log_app_task", "install end action={} pkg={}", action,
					name);
			App app = AppManager.getInstance().getAppByPackageName(name);
			// contains uses App.equals against the current task list, so apps outside the list are
			// ignored.
			if (app == null || taskApps == null || !taskApps.contains(app)) {
				Logger.d(TAG, "log_app_task", "app is not in task list");
				return;
			}
			app.setStatus(AppStatus.STATUS_INSTALLED);
			// Step 0 is the install step; isDone stops a repeated add broadcast from submitting it
			// twice.
			AppTaskStep step1 = app.getSteps().get(0);
			if (step1.isDone) {
				Logger.d(TAG, "log_app_task", "app is done step1");
				return;
			}
			submitStep1(app);
		}
		Logger.d(TAG, Consts.LOG_DOWNLOAD,
				"statusUpdated-> name={},progress={},status={}", name, progress,
				status);
		// upper bits hold an update sequence index, the low byte the progress
		int index = progress >> 8;
		// Example: progress 0x0305 gives index 3 and percent 5. If index 4 was already seen, this
		// update is dropped. Index 0 resets the counter, so a new sequence is never blocked by a
		// stale higher index.
		if (index == 0) {
			stateIndex = 0;
		} else {
			if (stateIndex > index) {
				Logger.d(TAG, Consts.LOG_DOWNLOAD,
						"statusUpdated-> stateIndex>index.return.");
				Logger.logE(TAG, "log_app_task", "download state index error");
				return;
			}
			stateIndex = index;
		}
		if (adapter != null) {
			// The low byte is the percentage, e.g. 0x0305 & 0xff = 5.
			adapter.updateDownloadState(listView, name, status, progress & 0xff);
		}
	}

	/**
	 * Locks on the activity, the same lock reloadData uses, and only acts when no monitor is
	 * active. It shows a progress dialog, asks TaskService to run in the foreground, then starts
	 * the monitor. If the start fails, every step is undone and monitor is reset. If it succeeds,
	 * monitor stays set until the run-monitor broadcast reaches onAppRunningEnd.
	 */
	public void startRunApp(final App app) {
		synchronized (this) {
			if (monitor == null) {
				closeProgressDialog();
				showProgressDialog(getString(R.string.task_doing), false, null);
				makeClientForgrund();
				Logger.d(TAG, "log_app_task",
						"run and monitor app,  pkg={} name={}",
						app.getPkgName(), app.getName());
				monitor = new AppRunningMonitor(getApplicationContext());
				boolean result = monitor.startRunning(app);
				if (!result) {
					MyToast.getToast(this,
							getString(R.string.get_points_run_fail)).show();
					closeProgressDialog();
					closeClientForgrund();
					monitor = null;
				}
			}
		}
	}

	/**
	 * Handles the run-monitor broadcast, which carries ret (success), point (points earned) and
	 * pkg. Even when no matching app is found, onAppRunningEnd still runs with a null app, so the
	 * dialog and foreground mode are closed and monitor is cleared.
	 */
	private BroadReceiverCallback runMonitorCallback = new BroadReceiverCallback() {

		@Override
		public void onReceive(Intent intent) {
			String action = intent.getAction();
			// 通过action辨别不同的广播，
			if (action.endsWith("action_app_run_monitor")) {
				boolean ret = intent.getBooleanExtra("ret", false);
				int point = intent.getIntExtra("point", 0);
				String pkg = intent.getStringExtra("pkg");
				Logger.d(TAG, "log_app_task",
						"Do and submit step2 success,  pkg={}", pkg);
				App app = null;
				if (taskApps == null || taskApps.isEmpty()) {
					Logger.d(TAG, "log_app_task",
							"run app end,but taskApps=null pkg=" + pkg);
					onAppRunningEnd(ret, app, point);
					return;
				}
				if (pkg != null) {
					for (App itr : taskApps) {
						// Uses a suffix match, and the first task app whose package name ends with
						// pkg is taken.
						if (itr.getPkgName().endsWith(pkg)) {
							app = itr;
							break;
						}
					}
				}
				if (app == null) {
					Logger.d(TAG, "log_app_task",
							"run app end,but app=null pkg=" + pkg);
				}
				onAppRunningEnd(ret, app, point);
			}
		}
	};

	/**
	 * pointView waits 1500 ms, then fades out over 1500 ms. pointText drops in from 400 px above
	 * over 600 ms, then waits 1000 ms and grows to 2.5 times its size around its centre over 1200
	 * ms. Both views are hidden only when the scale ends, about 2800 ms in, so an interrupted run
	 * leaves them visible and onResume replays it.
	 */
	private void animationPoints() {

		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(1500L);
		alpha.setFillAfter(false);
		alpha.setStartOffset(1500L);
		pointView.setAnimation(alpha);
		pointView.startAnimation(alpha);

		TranslateAnimation translate = new TranslateAnimation(0, 0, -400, 0);
		translate.setDuration(600L);
		alpha.setFillAfter(false);
		pointText.setAnimation(translate);
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ScaleAnimation scale = new ScaleAnimation(1.0f, 2.5f, 1.0f,
						2.5f, Animation.RELATIVE_TO_SELF, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(1200L);
				scale.setStartOffset(1000L);
				scale.setFillAfter(false);
				scale.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						pointView.setVisibility(View.GONE);
						pointText.setVisibility(View.GONE);
					}
				});
				pointText.setAnimation(scale);
				pointText.startAnimation(scale);
			}
		});
		pointText.startAnimation(translate);
	}

	/**
	 * Sends TaskService cmd 1 with startForeground false, the counterpart of makeClientForgrund;
	 * called on resume, on destroy and when a monitored run ends.
	 */
	private void closeClientForgrund() {
		Intent intent = new Intent(this, TaskService.class);
		intent.putExtra("cmd", 1);
		intent.putExtra("startForeground", false);
		startService(intent);
	}

	/**
	 * Marks the app download as running and shows the loading view, then replaces any earlier
	 * download future. The finish message is sent even after an interrupt, so downloadAppSqlFinish
	 * always runs and decides by cache size.
	 */
	private void downlaodAppSql() {
		curGetDataState = GetDataState.STATE_GET_DATA_APP_SQL_ING;
		setShowState(ShowState.STATE_SHOW_DATA_GETTING);
		if (downloadTaskDb != null) {
			downloadTaskDb.cancel(true);
			downloadTaskDb = null;
		}
		downloadTaskDb = ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				try {
					AppManager.getInstance().requestAppsSync();
				} catch (InterruptedException e) {
					Logger.logE(TAG, "log_app_task", e.toString());
				}
				mHandler.sendEmptyMessage(WHAT_MSG_DOWNLOAD_APP_SQL);
			}
		});

	}

	/**
	 * Same download as downlaodAppSql but without switching to the loading view, because the
	 * pull-refresh caller shows resRefreshView's own waiting view.
	 */
	private void downloadDb() {
		curGetDataState = GetDataState.STATE_GET_DATA_APP_SQL_ING;
		if (downloadTaskDb != null) {
			downloadTaskDb.cancel(true);
			downloadTaskDb = null;
		}
		downloadTaskDb = ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				try {
					AppManager.getInstance().requestAppsSync();
				} catch (InterruptedException e) {
					Logger.logE(TAG, "log_app_task", e.toString());
				}
				mHandler.sendEmptyMessage(WHAT_MSG_DOWNLOAD_APP_SQL);
			}
		});
	}

	private void init() {
		NetworkManager.getInstance().isNetChange.put("app", false);
		resRefreshView.setTag("app");
		// On ACTION_DOWN the touch view does a full reset: it clears tasks, cache and adapter,
		// sets the stage to IDLE and downloads again without going through reloadData's checks.
		// Returning true consumes every touch event on this view.
		resRefreshView.touchView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					tipView.setVisibility(View.GONE);
					resRefreshView.showWaitingView();
					
					curGetDataState = GetDataState.STATE_GET_DATA_IDLE;
					AppManager.getInstance().removeAllTask();
					adapter=null;
					AppManager.getInstance().clearCache();
					NetworkManager.getInstance().isNetChange
							.put("app", false);
					downloadDb();
					
				}
				return true;
			}
		});
		// Receivers are registered before loading begins, so install and run broadcasts are
		// handled as soon as the list appears.
		registerBroadcast();
		setShowState(ShowState.STATE_SHOW_DATA_GETTING);
		reloadData();
	}

	/**
	 * The first call builds the adapter over taskApps; later calls only notify it of changes.
	 */
	private void loadListView() {
		if (adapter == null) {
			adapter = new AppTaskAdapter(taskApps, this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends TaskService cmd 1 with startForeground true and the task-doing text as the foreground
	 * message.
	 */
	private void makeClientForgrund() {
		Intent intent = new Intent(this, TaskService.class);
		intent.putExtra("cmd", 1);
		intent.putExtra("startForeground", true);
		intent.putExtra("msg_startForeground", getString(R.string.task_doing));
		startService(intent);
	}

	/**
	 * Runs on the UI thread because it is called from the broadcast callback. Success marks step
	 * index 1 (the run step) done, removes the app, refreshes the adapter, and shows the empty
	 * state when no tasks remain. Points are shown even when app is null. Both outcomes log an
	 * action, "1S" or "1F", when an app is known.
	 */
	private void onAppRunningEnd(final boolean isSuccess, final App app,
			final int point) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				closeClientForgrund();
				closeProgressDialog();
				if (isSuccess) {
					// 提交成功，
					if (app != null) {
						if (taskApps != null) {
							Logger.d(TAG, "log_app_task",
									"Do and submit step2 success,  pkg={} name={}",
									app.getPkgName(), app.getName());
							app.getSteps().get(1).isDone = true;
							taskApps.remove(app);
							if (adapter != null) {
								adapter.setDataList(taskApps);
							}
							if (taskApps.isEmpty()) {
								listView.setVisibility(View.INVISIBLE);
								setShowState(ShowState.STATE_SHOW_DATA_NULL);
								Logger.d(TAG, "log_app_task", "任务全部被做完了");
							}
						}
					}
					showPoints(point);
					if (app != null) {
						ActionLog.getInstance().runApp(app.getPkgName(),
								1, app.getPkgName(), "1S");
					}
				} else {
					// 提交失败
					if (app != null) {
						ActionLog.getInstance().runApp(app.getPkgName(),
								1, app.getPkgName(), "1F");
						Logger.d(TAG, "log_app_task",
								"Do step2 fail,  pkg={} name={}", app.getPkgName(),
								app.getName());
					}
					MyToast.getToast(AppTaskActivity.this,
							getString(R.string.get_points_run_fail)).show();
				}

				// Clearing monitor here is what lets startRunApp launch the next app.
				if (monitor != null) {
					monitor = null;
				}

			}

		});
	}

	/**
	 * Called from pool threads, so work is moved to the UI thread. Code 52 shows the session
	 * dialog, logs out and resets auth state. Any other code shows a network-failure toast,
	 * including 1, which callers pass when an exception is thrown.
	 */
	private void processResponseError(final int errorCode) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (errorCode) {
				case 52:
					showSessionErrorDialog();
					AccountManager.getInstance().logout();
					NetworkManager.getInstance().resetAuthStateMachine();
					break;
				default:
					MyToast.getToast(AppTaskActivity.this,"网络连接失败").show();
					break;
				}

			}
		});
	}

	/**
	 * The null checks make repeated calls register each receiver once; unregisterBroadcast nulls
	 * the fields so registering can happen again.
	 */
	private void registerBroadcast() {
		if (appStateReceiver == null) {
			appStateReceiver = new AppStateReceiver(this);
			// 注册AppStateFilter广播过滤器，
			registerReceiver(appStateReceiver, new AppStateFilter());
		}

		if (runMonitorReceiver == null) {
			runMonitorReceiver = new BroadReceiver(runMonitorCallback);
			registerReceiver(runMonitorReceiver, new IntentFilter(
					"action_app_run_monitor"));
		}
	}

	/**
	 * Called from init and from the tip click, which is clickable only in the error state.
	 * Example: after a failed task-state request the stage is APP_SQL_END, so a click skips the
	 * app download and goes straight to requestTaskState. While a stage is running, or once
	 * TASK_STATE_END is reached, the call does nothing.
	 */
	private void reloadData() {
		synchronized (this) {
			if (curGetDataState == GetDataState.STATE_GET_DATA_IDLE) {
				Logger.d(TAG, "log_app_task", "start download app sql...");
				downlaodAppSql();
			} else if (curGetDataState == GetDataState.STATE_GET_DATA_APP_SQL_ING) {
				Logger.d(TAG, "log_app_task", "downloading app sql , return...");
			} else if (curGetDataState == GetDataState.STATE_GET_DATA_TASK_STATE_ING) {
				Logger.d(TAG, "log_app_task",
						"request task state ing , return...");
			} else if (curGetDataState == GetDataState.STATE_GET_DATA_APP_SQL_END) {
				Logger.d(TAG, "log_app_task",
						"get app sql end, next is request task state");
				requestTaskState();
			} else if (curGetDataState == GetDataState.STATE_GET_DATA_TASK_STATE_END) {
				Logger.d(TAG, "log_app_task", "get task app data is finish");
			}
		}
	}

	private void requestTaskState() {
		curGetDataState = GetDataState.STATE_GET_DATA_TASK_STATE_ING;
		setShowState(ShowState.STATE_SHOW_DATA_GETTING);
		Logger.d(TAG, "log_app_task", "start request task state");
		// A non-zero error is reported, but taskApps is still read from getTaskApp. Only an
		// exception leaves it null. The finish message is sent in every case.
		ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				try {
					int error = AppManager.getInstance().getMyAppTask(
							AppManager.getInstance().getResVersion());
					if (error != 0) {
						Logger.d(TAG, "log_app_task",
								"request task state fail error=" + error);
						processResponseError(error);
					}
					taskApps = AppManager.getInstance().getTaskApp();
				} catch (Exception e) {
					Logger.e(TAG, "log_app_task",
							"request task state fail:" + e.toString());
					taskApps = null;
					processResponseError(1);
				}
				mHandler.sendEmptyMessage(WHAT_MSG_REQUEST_TASK_STATE);
			}
		});
	}

	/**
	 * A null list returns to APP_SQL_END with the clickable error tip, so a retry repeats only
	 * this request. An empty list ends loading in the empty state, and a non-empty list ends
	 * loading with the list shown.
	 */
	private void requestTaskStateFinish() {

		if (taskApps == null) {
			Logger.d(TAG, "log_app_task", "request task state fail!");
			curGetDataState = GetDataState.STATE_GET_DATA_APP_SQL_END;
			setShowState(ShowState.STATE_SHOW_ERROR);
		} else if (taskApps.isEmpty()) {
			Logger.d(TAG, "log_app_task",
					"request task state success!,but task list is empty");
			curGetDataState = GetDataState.STATE_GET_DATA_TASK_STATE_END;
			setShowState(ShowState.STATE_SHOW_DATA_NULL);
		} else {
			Logger.d(TAG, "log_app_task",
					"request task state success! show list.");
			curGetDataState = GetDataState.STATE_GET_DATA_TASK_STATE_END;
			setShowState(ShowState.STATE_SHOW_SUCCESS);
			loadListView();
		}
	}

	/**
	 * Only the error state makes tipView clickable, and that is the one path onClick uses to
	 * retry. The loading state leaves the list's visibility unchanged, and the success state
	 * leaves tipView's clickability unchanged.
	 */
	private void setShowState(ShowState state) {
		curShowState = state;
		if (curShowState == ShowState.STATE_SHOW_DATA_GETTING) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setTip(R.string.get_points_loading_data);
			tipView.setVisibility(View.GONE);
			tipView.setClickable(false);
		} else if (curShowState == ShowState.STATE_SHOW_ERROR) {
			loadingView.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(R.string.get_points_error);
			tipView.setClickable(true);
			listView.setVisibility(View.INVISIBLE);
		} else if (curShowState == ShowState.STATE_SHOW_DATA_NULL) {
			loadingView.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(R.string.get_points_no_task);
			tipView.setClickable(false);
			listView.setVisibility(View.INVISIBLE);
		} else if (curShowState == ShowState.STATE_SHOW_SUCCESS) {
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.GONE);
		}
	}

	private void showPoints(int points) {
		pointView.setVisibility(View.VISIBLE);
		pointText.setVisibility(View.VISIBLE);
		// Every "X" in the award string is replaced by the point count. The span then enlarges
		// everything from index 2 up to three characters before the end to 30 dip; for a
		// 10-character text it covers indices 2 to 6.
		String text = getString(R.string.get_points_item_awards).replace("X",
				points + "");
		SpannableString ss = new SpannableString(text);
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(30, true);
		ss.setSpan(sizeSpan, 2, text.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pointText.setText(ss);
		// When the activity is paused the views stay visible without animating, and onResume
		// starts the animation instead.
		if (this.isActivityVisible) {
			animationPoints();
		}
	}

	/**
	 * 显示session错误弹窗
	 */
	private void showSessionErrorDialog() {
		
		String sessionErrorTextOne=getString(R.string.str_lottery_show_session_text_one);
		String sessionErrorTextTwo=getString(R.string.str_lottery_show_session_text_two);
		
		// The two session strings are joined by a newline. The positive button opens
		// LoginActivity, the negative one only dismisses, and a touch outside does not close the
		// dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(null)

		.setMessage(sessionErrorTextOne+"\n"+sessionErrorTextTwo)

		.setPositiveButton("重新登录",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent intent = new Intent(
								AppTaskActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		CustomDialog popdialog = builder.create();
		popdialog.setCanceledOnTouchOutside(false);
		popdialog.show();
	}

	/**
	 * Also calls closeReciver on the app state receiver before dropping it.
	 */
	private void unregisterBroadcast() {
		if (appStateReceiver != null) {
			unregisterReceiver(appStateReceiver);
			appStateReceiver.closeReciver();
			appStateReceiver = null;
		}
		if (runMonitorReceiver != null) {
			unregisterReceiver(runMonitorReceiver);
			runMonitorReceiver = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(TAG, "log_lifecycle_time", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_task_view);
		init();
	}

	@Override
	protected void onDestroy() {
		// Leaves foreground mode, stops broadcasts, empties AppManager's tasks and cache, and
		// cancels any pending app download before the activity goes away.
		closeClientForgrund();
		unregisterBroadcast();
		AppManager.getInstance().removeAllTask();
		AppManager.getInstance().clearCache();
		if (downloadTaskDb != null) {
			downloadTaskDb.cancel(true);
			downloadTaskDb = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		this.isActivityVisible = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		this.isActivityVisible = true;
		// Returning to the screen, for example after a launched app, ends the foreground mode
		// started for a monitored run.
		closeClientForgrund();
		super.onResume();
		// Points awarded while paused were left visible without animating; this replays the
		// animation.
		if (pointView.getVisibility() == View.VISIBLE) {
			Logger.d(TAG, "log_app_task", "onResume->pointView visible");
			animationPoints();
		} else {
			Logger.d(TAG, "log_app_task", "onResume->pointView invisible");
		}
	}

	/**
	 * Runs on a pool thread and reports step one through modifyAppStatus, using the resver and
	 * app_id of step 0 and the current time. On error 0 it marks the step done, stores the new
	 * total, and on the UI thread shows the earned points and sets the row to installed at 100.
	 * Other errors, and exceptions as code 1, go to processResponseError.
	 */
	public void submitStep1(final App app) {
		Logger.d(TAG, "log_app_task",
				"start submit step1 pkg={} name={}", app.getPkgName(),
				app.getName());
		ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				try {
					final ResponseModifyAppStatus res = ProtocolManager
							.getInstance().modifyAppStatus(
									AccountManager.getInstance()
											.getSessionByte(),
									app.getSteps().get(0).resver,
									app.getSteps().get(0).app_id, 2L, 0L,
									System.currentTimeMillis());
					if (res.error == 0) {
						Logger.d(TAG, "log_app_task",
								"submit step1 success, " + " pkg={} name={}",
								app.getPkgName(), app.getName());
						app.getSteps().get(0).isDone = true;
						AccountManager.getInstance().setPoint(
								res.totalPoint);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showPoints(res.point);
								if (adapter != null) {
									adapter.updateDownloadState(listView, app
											.getPkgName(),
											AppStatus.STATUS_INSTALLED
													.ordinal(), 100);
								}
							}
						});
					} else {
						Logger.d(TAG, "log_app_task",
								"submit step1 fail, " + " pkg={} name={}",
								app.getPkgName(), app.getName());
						processResponseError(res.error);
					}
				} catch (Exception e) {
					Logger.e(TAG, "log_app_task", e.toString());
					processResponseError(1);
				}
			}
		});
	}

}
