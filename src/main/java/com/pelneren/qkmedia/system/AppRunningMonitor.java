/*
 * Launches an app for a timed task, watches that it stays running, and reports the outcome.
 * startRunning launches the package and starts a polling loop on a pool thread. The loop moves the
 * monitor through the RunningState values via onState, which sends MSG_WHAT codes through mHandle
 * to handleMessage. handleMessage adds, updates and removes an overlay window holding a countdown
 * and a sliding bar. On success, submitTask reports completion to the server. doEnd then
 * broadcasts the result and tears down the handler and overlay.
 */
package com.pelneren.qkmedia.system;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.data.AppTaskStep;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.protocol.response.ResponseModifyAppStatus;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.util.ApplicationHelper;
import com.pelneren.util.PhoneHelper;

public class AppRunningMonitor implements MessageProcessor {

	/**
	 * 监听以下几个状态：
	 * 1: 当前运行的APP状态
	 * 2: 显示一个界面提示APP在运行
	 * 
	 */

	// 显示 视图
	Context mCtx;
	WindowManager wm;
	MonitorTimerView timerView;

	// 当前运行的APP，及其持续时间

	App mApp;
	/**
	 * Step at index 1 of the app's steps; its duration, in seconds, is both the required run time
	 * and the countdown start.
	 */
	AppTaskStep mStep;

	final String TAG = "AppRunningMonitor";

	// 消息处理
	TaskHandler mHandle;

	final int MSG_WHAT_SHOW_TIMER_UI = 1;
	final int MSG_WHAT_TASK_SUBMITING = 2;
	final int MSG_WHAT_TASK_SUCCESS = 3;
	final int MSG_WHAT_TASK_FAIL = 4;
	final int MSG_WHAT_CLOSE_TIMER_VIEW = 5;

	/**
	 * Launch failure returns false before any monitoring starts; otherwise polling begins and true
	 * is returned.
	 */
	public boolean startRunning(App app) {
		this.mApp = app;
		mStep = (AppTaskStep) app.getSteps().get(1);
		try {
			ApplicationHelper.run(mCtx, app.getPkgName());
		} catch (Exception e) {
			return false;
		}
		startMonitor();
		return true;
	}

	enum RunningState {
		STASK_LOC_DO_STATE_IDLE, // 空闲
		STASK_LOC_DO_STATE_DOING, // 正在执行
		STASK_LOC_DO_STATE_DONE, // 成功执行完成
		STASK_LOC_DO_STATE_FAIL, // 执行失败
	}

	RunningState mRunningState = RunningState.STASK_LOC_DO_STATE_IDLE;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_SHOW_TIMER_UI:
			showTimeUI(msg.arg1);
			break;
		case MSG_WHAT_TASK_SUBMITING:
			break;
		case MSG_WHAT_TASK_SUCCESS:
			// The close is scheduled only when an overlay exists, leaving the result text visible
			// for two seconds first.
			if (timerView != null) {
				timerView.finishTimer(true);
				mHandle.sendEmptyMessageDelayed(MSG_WHAT_CLOSE_TIMER_VIEW,
						2 * 1000);
			}

			break;
		case MSG_WHAT_TASK_FAIL:
			if (timerView != null) {
				timerView.finishTimer(false);
			}
			// Unlike the success branch, the close is queued even with no overlay, and that case
			// handles a null view.
			mHandle.sendEmptyMessageDelayed(MSG_WHAT_CLOSE_TIMER_VIEW,
					2 * 1000);
			break;
		case MSG_WHAT_CLOSE_TIMER_VIEW:
			if (timerView != null) {
				wm.removeView(timerView);
				timerView = null;
			}
			break;
		default:
			break;
		}
	}

	public AppRunningMonitor(Context ctx) {
		mCtx = ctx;
		wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		init();
	}

	/**
	 * Stops the handler, halts the view's countdown and animation, and removes the overlay.
	 * Clearing wm and timerView leaves the instance holding no window references.
	 */
	private void close() {
		mHandle.close();
		if (wm != null && timerView != null) {
			timerView.close();
			wm.removeView(timerView);
		}
		wm = null;
		timerView = null;
	}


	/**
	 * Broadcasts the result under action_app_run_monitor with extras ret, point and the package
	 * name. Point is 0 on every failure path. Teardown is then posted through the handler instead
	 * of run inline.
	 */
	private void doEnd(boolean ret, App app, int point) {
		// send broadcast
		Intent action = new Intent("action_app_run_monitor");
		action.putExtra("ret", ret);
		action.putExtra("point", point);
		action.putExtra("pkg", mApp.getPkgName());
		mCtx.sendBroadcast(action);

		mHandle.postExt(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}

	private void init() {
		mHandle = new TaskHandler(this);
	}

	private void onState(App app, RunningState state) {
		mRunningState = state;
		if (state == RunningState.STASK_LOC_DO_STATE_IDLE) {
			Logger.logD(
					TAG,
					"onState", "AppName:{} State:STASK_STATE_IDLE ", app.getName());
		} else if (state == RunningState.STASK_LOC_DO_STATE_DOING) {
			Logger.logD(
					TAG,
					"onState", "app:{} STASK_STATE_DOING ", app.getName());

			// arg1 carries the step duration in seconds, which becomes the overlay's countdown
			// start.
			Message msg1 = new Message();
			msg1.what = MSG_WHAT_SHOW_TIMER_UI;
			msg1.arg1 = mStep.duration;
			mHandle.sendMessage(msg1);
		} else if (state == RunningState.STASK_LOC_DO_STATE_FAIL) {
			Logger.logD(
					TAG,
					"onState", "app:{} STASK_STATE_FAIL ", app.getName());
			// The fail message is queued before doEnd is posted, so the overlay gets the fail text
			// before teardown.
			mHandle.sendEmptyMessage(MSG_WHAT_TASK_FAIL);
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					doEnd(false,mApp,0);
				}
			});

		} else if (state == RunningState.STASK_LOC_DO_STATE_DONE) {
			Logger.logD(
					TAG,
					"onState", "app:{} STASK_STATE_SUCCESS ", app.getName());
			// The DONE state does not end the task by itself; the outcome comes from the server
			// response in submitTask.
			mHandle.sendEmptyMessage(MSG_WHAT_TASK_SUBMITING);
			submitTask();
		}

	}

	private void showTimeUI(int Duration) {
		// The check stops a second overlay from being added if the show message arrives again.
		if (timerView == null) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

			lp.flags = 8;

			lp.format = PixelFormat.RGBA_8888;
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.x = 0;
			lp.y = 0;

			timerView = new MonitorTimerView(mCtx, null, R.layout.wm_timer_layout,Duration);
			wm.addView(timerView, lp);
		}
	}

	private class MonitorTimerView extends BaseView {
		@ViewInject(id = R.id.timer_slider)
		public ImageView timerSlide;
		@ViewInject(id = R.id.timer_text)
		public TextView timer;
		TranslateAnimation anim;
		long curNum;
		Handler handle;

		/**
		 * Dropping pending what-0 messages stops the per-second countdown at its current value.
		 */
		void finishTimer(boolean succuess) {
			if (succuess) {
				timer.setText(R.string.app_stask_success);
			} else {
				timer.setText(R.string.app_stask_fail);
			}
			handle.removeMessages(0);
			stopAnima();
		}

		public MonitorTimerView(Context context, AttributeSet attrs,
				int layoutResID,int timeNum) {
			super(context, attrs, layoutResID);
			curNum = timeNum;
			updateTimer();
			// Each tick lowers curNum by one and reschedules itself only while curNum is still
			// above 0. A 30-second duration therefore ticks 30 times and then stops.
			handle = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						reducte();
						if (curNum > 0) {
							handle.sendEmptyMessageDelayed(0, 1000);
						}
					}
				};
			};
			handle.sendEmptyMessageDelayed(0, 1000);
			startAnimation(timeNum);
		}

		private void reducte() {
			curNum--;
			if (curNum < 0) {
				curNum = 0;
			}
			updateTimer();
		}

		private void startAnimation(int duration) {
			// The animation is built once and reused until stopAnima clears it.
			if (anim == null) {

				// 获取屏幕宽度
				DisplayMetrics dm = new DisplayMetrics();
				AppRunningMonitor.this.wm.getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				// The bar starts a full bar width left of the screen and ends a bar width past the
				// right edge, so it enters and leaves completely. For example, if the bar width is
				// 300 px on a 1080 px screen, it travels from -300 to 1380 every 2000 ms,
				// restarting forever.
				int swidth = width + PhoneHelper.dip2px(getContext(), 100);
				int slideWidth = PhoneHelper.dip2px(getContext(), 100);
				anim = new TranslateAnimation(-slideWidth, swidth, 0, 0);
				anim.setDuration(2000);
				anim.setFillAfter(true);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setRepeatMode(Animation.RESTART);
			}
			timerSlide.setAnimation(anim);
			timerSlide.startAnimation(anim);
		}

		private void stopAnima() {
			timerSlide.setVisibility(View.GONE);
			if (anim != null) {
				anim.cancel();
				timerSlide.clearAnimation();
				anim = null;
			}
			timerSlide.setVisibility(View.GONE);
		}

		private void updateTimer() {
			// 把秒数部分设置大小和颜色
			String text = mCtx.getResources().getString(R.string.app_stask_timer) + curNum + "秒";
			int s1 = mCtx.getResources().getString(R.string.app_stask_timer).length();
			// The span runs from the end of the prefix to just before the final character, so it
			// covers only the digits. For example, with a 4-character prefix and curNum 30, the
			// text is 7 long and the span covers indices 4 to 6, exclusive.
			int s2 = text.length() - 1;
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.setSpan(new RelativeSizeSpan(1.5f), s1, s2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的大小为原先的1.5倍
			// 第一个参数表示大小的倍数，float类型；第二个和第三个参数表示指定位置的范围；第四个参数为常数
			style.setSpan(new ForegroundColorSpan(0xff00cade), s1, s2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色

			timer.setText(style);
		}

		/**
		 * Zeroing curNum keeps the tick handler from rescheduling after its next tick.
		 */
		public void close() {
			curNum = 0;
			stopAnima();
		}

	}

	private void startMonitor() {
		ThreadPool.getInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				int runTime = 0;
				while (true) {

					try {
						// Checking the state first means DOING, and so the overlay, is triggered
						// only on the first pass.
						if (mRunningState != RunningState.STASK_LOC_DO_STATE_DOING)
							onState(mApp, RunningState.STASK_LOC_DO_STATE_DOING);
						Thread.sleep(2000);
						runTime += 2000;
						final boolean r = AppManager.getInstance().isRunning(mApp);
						// 判断APP是否已经运行过了执行时间，
						// 如果是则进入积分流程
						// 否则判断是否在运行，如果不在，则任务失败
						if (runTime >= mStep.duration * 1000) { // 运行时间达到
							onState(mApp, RunningState.STASK_LOC_DO_STATE_DONE);
							break;
						}
						else if (!r) {// //运行时间没到，但APP已退出
							onState(mApp, RunningState.STASK_LOC_DO_STATE_FAIL);
							break;
						}

					} catch (Exception e) {
						// An exception only prints; the loop continues polling.
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 任务中APP运行时间满足后，向服务器提交完成
	private void submitTask() {

		ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				try {
					// The resver and app_id come from step 0, while the completion flag is set on
					// step 1.
					ResponseModifyAppStatus res = ProtocolManager.getInstance().modifyAppStatus(
							AccountManager.getInstance().getSessionByte(),
							((AppTaskStep) mApp.getSteps().get(0)).resver,
							((AppTaskStep) mApp.getSteps().get(0)).app_id, 4L, 0L,
							System.currentTimeMillis());
					// Only error 0 counts as success: the step is marked done and the account
					// total is replaced with the server's figure. The earned points are then
					// broadcast.
					if (res.error == 0) {
						((AppTaskStep) mApp.getSteps().get(1)).isDone = true;
						AccountManager.getInstance().setPoint(res.totalPoint);
						doEnd(true,mApp,res.point);

						Logger.d(
								TAG,
								"log_app_task",
								"success ,AppName:{} ",
								mApp.getName());

					} else {
						doEnd(false,mApp,0);

						Logger.logD(
								TAG,
								"log_app_task",
								"fail ,AppName:{}  error={}",
								mApp.getName(),
								res.error);

					}
				} catch (Exception e) {
					// Any exception, including a failed request, reports failure with 0 points,
					// the same as a nonzero error.
					doEnd(false,mApp,0);
					Logger.logD(
							TAG,
							"log_app_task",
							"fail ,AppName:{}  error={}",
							mApp.getName(),
							e.toString());
				}
			}
		});

	}
}
