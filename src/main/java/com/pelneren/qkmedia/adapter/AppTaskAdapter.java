/*
 * List adapter for app tasks; each row is an ItemView that shows an app's icon, name and size plus
 * two task steps. listMap maps each package name to its index in the current list and is rebuilt
 * by the constructor and by setDataList. updateDownloadState uses that map to store a new status
 * and progress in the App, then redraws only the row that is on screen. Inside a row, setData
 * fills in the step texts, and refreshUI picks the layout from whether step 1 is done and from the
 * app's status. Row clicks need a logged-in account, then start, cancel or install a download
 * through AppManager, or hand step submission and app launch to AppTaskActivity.
 */
package com.pelneren.qkmedia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelneren.base.BaseView;
import com.pelneren.qkmedia.base.ListAdapter;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.AppInfoActivity;
import com.pelneren.qkmedia.activity.AppTaskActivity;
import com.pelneren.qkmedia.data.App;
import com.pelneren.qkmedia.data.AppStatus;
import com.pelneren.qkmedia.data.AppTaskStep;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.log.ActionLog;
import com.pelneren.qkmedia.system.AccountManager;
import com.pelneren.qkmedia.system.AppManager;
import com.pelneren.qkmedia.umeng.UmengLog;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkmedia.view.AppTaskItemStep;
import com.pelneren.qkmedia.view.MyToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppTaskAdapter extends ListAdapter<App> {

	final String TAG = AppTaskAdapter.class.getSimpleName();

	final String LOG_SUB_TAG = "task_app_download";
	/**
	 * Maps package name to list index; both setMap and updateDownloadState synchronize on it, so a
	 * rebuild and a lookup never interleave.
	 */
	Map<String, Integer> listMap;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is cast straight to ItemView, which holds only because every row
		// view is created here.
		ItemView itemView = null;
		if (convertView == null) {
			convertView = itemView = new ItemView(mCtx);
		} else {
			itemView = (ItemView) convertView;
		}
		itemView.setData(position, getItem(position));
		return convertView;
	}

	/**
	 * Clears the map, then numbers packages in list order; for [a, b, c] it stores a=0, b=1, c=2,
	 * and a repeated package keeps its last index.
	 */
	private void setMap(List<App> list) {
		synchronized (listMap) {
			listMap.clear();
			int i = 0;
			for (App app : list) {
				listMap.put(app.getPkgName(), i);
				i++;
			}
		}
	}

	/**
	 * Stores the state in the App first, then finds its row as child (position -
	 * firstVisiblePosition); with position 7 and first visible 5, child 2 is refreshed if 2 <
	 * childCount. Rows off screen pick up the new values when getView binds them again. A null
	 * package does nothing, and an unknown package logs an error and returns.
	 */
	public void updateDownloadState(ListView listView, String pkg,
			int DownloadState, int progress) {
		Logger.logD(TAG, Consts.LOG_DOWNLOAD,"updateDownloadState->pkg={},progress={},state={}",pkg,progress,DownloadState);
		if (pkg != null) {
			synchronized (listMap) {
				if (!listMap.containsKey(pkg)) {
					Logger.logE(TAG, Consts.LOG_DOWNLOAD,
							"updateDownloadState->listMap is not containsKey={} return.",
							pkg);
					return;
				}
				int position = listMap.get(pkg);
				// A mapped index at or beyond getCount is skipped, so no App is touched.
				if (position < getCount()) {
					App app = getItem(position);
					app.setStatus(DownloadState);
					app.setProgress(progress);
					int total = listView.getFirstVisiblePosition();
					if (position - total >= 0
							&& position - total < listView.getChildCount()) {
						View view = listView.getChildAt(position - total);
						// Only an ItemView child is refreshed; any other child is left as it is.
						if (view != null && view instanceof ItemView) {
							ItemView item = (ItemView) view;
							item.refreshProgress();
						}
					} else {
						Logger.logD(TAG, Consts.LOG_DOWNLOAD,"updateDownloadState->not refrestProgress");
					}
				}
			}
		}
	}

	/**
	 * The default icon covers the loading stub, an empty URI and a failed load; images are cached
	 * in memory and on disc and decoded as RGB_565.
	 */
	DisplayImageOptions mIconOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ico_resource_default)
			.showImageForEmptyUri(R.drawable.ico_resource_default)
			.showImageOnFail(R.drawable.ico_resource_default).cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * The map must exist before setMap runs, because setMap synchronizes on it.
	 */
	public AppTaskAdapter(List<App> list, Context context) {
		super(list, context);
		listMap = new HashMap<String, Integer>();
		setMap(list);
	}

	@Override
	public void setDataList(List<App> list2) {
		super.setDataList(list2);
		// Rebuilding after super.setDataList keeps every index matching the new list, which
		// updateDownloadState relies on.
		setMap(list2);
	}

	/**
	 * One reusable row; mApp is swapped on each bind, and every refresh method reads it.
	 */
	class ItemView extends BaseView implements View.OnClickListener {

		@ViewInject(id = R.id.app_task_list_item_awards)
		TextView awards;
		@ViewInject(id = R.id.app_task_list_item_icon)
		ImageView icon;
		@ViewInject(id = R.id.app_task_list_item_name)
		TextView name;
		@ViewInject(id = R.id.app_task_list_item_size)
		TextView size;
		@ViewInject(id = R.id.app_task_list_item_btn)
		View btn;
		@ViewInject(id = R.id.app_task_list_item_progress)
		ProgressBar proBar;
		@ViewInject(id = R.id.app_task_list_item_state)
		TextView mState;
		@ViewInject(id = R.id.app_task_list_item_btn_icon, click = "onClick")
		ImageView btnIcon;

		@ViewInject(id = R.id.app_task_list_item_state_view)
		View progressView;
		@ViewInject(id = R.id.app_task_list_item_step1, click = "onClick")
		AppTaskItemStep step1;
		@ViewInject(id = R.id.app_task_list_item_step2, click = "onClick")
		AppTaskItemStep step2;
		@ViewInject(id = R.id.app_task_list_item_info_view, click = "onClick")
		View appInfoView;

		/**
		 * Set only by setData with a non-null App; the refresh and click methods read it, so a row
		 * must be bound before use.
		 */
		App mApp;

		public ItemView(Context context) {
			super(context, null, R.layout.app_task_list_item);
		}

		private void goToAppInfoPage(App app) { // 跳转到指定的应用商店的详情界面
			Logger.logI(TAG, "goToAppInfoPage  ", "App is " + app);
			Intent intent = new Intent(mCtx, AppInfoActivity.class);
			// The AppInfoActivity intent gets "is_task" = true and the App itself under "app_tag".
			intent.putExtra("is_task", true);
			intent.putExtra("app_tag", app);
			mCtx.startActivity(intent);
		}

		/**
		 * First resets the row to its default look (button and award shown, progress hidden), then
		 * branches on the first step's isDone flag. Needs at least one step, and setStepData needs
		 * two.
		 */
		private void refreshUI() {
			btn.setVisibility(View.VISIBLE);
			awards.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(mApp.getIconUrl(), icon,
					mIconOptions);
			name.setText(mApp.getName());
			size.setText(UtilHelper.sizeToStr(mApp.getApkSize()));
			if (((AppTaskStep) mApp.getSteps().get(0)).isDone) {
				setViewWhenStep1Done();
			} else {
				setViewWhenStep1Idle();
			}
		}

		/**
		 * Step 2's texts replace each "X" in the string resource with the step's duration; a
		 * duration of 3 turns "X" into "3". Idle and doing texts use the same resource for each
		 * step.
		 */
		private void setStepData() {// 设置文字
			step1.setPoints(((AppTaskStep) mApp.getSteps().get(0)).points);
			step1.setIdle_des(mCtx.getString(R.string.get_points_item_step1_doing_des));
			step1.setDoing_des(mCtx.getString(R.string.get_points_item_step1_doing_des));
			step2.setPoints(((AppTaskStep) mApp.getSteps().get(1)).points);
			step2.setIdle_des(mCtx
					.getString(R.string.get_points_item_step2_doing_des)
					.replace("X", "" + ((AppTaskStep) mApp.getSteps().get(1)).duration));
			step2.setDoing_des(mCtx
					.getString(R.string.get_points_item_step2_doing_des)
					.replace("X", "" + ((AppTaskStep) mApp.getSteps().get(1)).duration));
		}

		/**
		 * Step 1 is shown as done (state 2) and not clickable. Step 2 turns active and clickable
		 * only once the app is installed; otherwise the button follows the download status.
		 */
		private void setViewWhenStep1Done() {
			if (mApp.getStatus() == AppStatus.STATUS_INSTALLED) { // 安装完成区分这两种状态
				btn.setVisibility(View.INVISIBLE);
				step2.setState(1);
				step2.setClickable(true);
			} else {
				step2.setState(0);
				step2.setClickable(false);
				// DOWNLOADED
				if (mApp.getStatus() == AppStatus.STATUS_DOWNLOADED) {
					btn.setVisibility(View.VISIBLE);
					btnIcon.setImageResource(R.drawable.app_info_install_selector);
				} else if (mApp.getStatus() == AppStatus.STATUS_DOWNLOADING
						|| mApp.getStatus() == AppStatus.STATUS_DOWNLOAD_WAITING
						|| mApp.getStatus() == AppStatus.STATUS_DOWNLOAD_FAILED) {
					refreshDownloading();
				} else {
					btnIcon.setImageResource(R.drawable.app_info_download_selector);
				}
			}
			step1.setState(2);
			step1.setClickable(false);
		}

		/**
		 * A downloaded app makes step 1 clickable for installing, with the button hidden; step 2
		 * always stays inactive here.
		 */
		private void setViewWhenStep1Idle() {
			if (mApp.getStatus() == AppStatus.STATUS_DOWNLOADED) {
				step1.setState(1);
				step1.setClickable(true);
				btn.setVisibility(View.INVISIBLE);
			} else {
				step1.setState(0);
				step1.setClickable(false);
				if (mApp.getStatus() == AppStatus.STATUS_DOWNLOADING
						|| mApp.getStatus() == AppStatus.STATUS_DOWNLOAD_WAITING
						|| mApp.getStatus() == AppStatus.STATUS_DOWNLOAD_FAILED) {
					refreshDownloading();
				} else {
					btnIcon.setImageResource(R.drawable.app_info_download_selector);
				}
			}
			step2.setState(0);
			step2.setClickable(false);
		}

		@Override
		public void onClick(View v) {
			// Every click path is blocked with a toast until the account is logged in.
			if (AccountManager.getInstance().getLoginState() != AccountManager.LoginState.LOGIN) {
				MyToast.getToast(mCtx, "请先登录").show();
				return;
			}
			// Waiting or downloading cancels, downloaded installs, and every other status, failed
			// included, starts a download, but only when external storage is mounted.
			if (btnIcon == v) { // 左下角图标是否被点击
				if (mApp.getStatus() == AppStatus.STATUS_DOWNLOAD_WAITING
						|| mApp.getStatus() == AppStatus.STATUS_DOWNLOADING) { // 等待下载,下载中，可取消下载
					AppManager.getInstance().deleteDownloadTask(mApp);
					refreshUI();
					Logger.logI(TAG, LOG_SUB_TAG, "user cancel download.");
				} else if (mApp.getStatus() == AppStatus.STATUS_DOWNLOADED) {// 下载完成
					AppManager.getInstance().installApp(mCtx, mApp);
					Logger.logI(TAG, LOG_SUB_TAG,
							"user click download button start install.");
				} else {
					if (!Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)) { // no sdcard
						Logger.logE(TAG, Consts.LOG_DOWNLOAD,
								"onClick->no sdcard.return.");
						MyToast.getToast(getContext(), "未检测到sdcard,请插入sdcard后，退出客户端重试")
								.show();
						return;
					}
					// Marking the app as waiting before refreshUI makes the row show the waiting
					// text and the cancel icon right away, before the task is queued.
					mApp.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
					UmengLog.lotteryClick(UmengLog.LotteryPlace.get_point_by_app);
					refreshUI();
					AppManager.getInstance().addDownloadTask(mApp);
					Logger.logI(TAG, LOG_SUB_TAG, "user start download.");
				}
			} else if (step1 == v) { // 步骤1的被点击
				if (mApp.getStatus() == AppStatus.STATUS_DOWNLOADED) { // 下载完成
																		// 需要安装
					Logger.logI(TAG, LOG_SUB_TAG,
							"user click step1 start install.");
					AppManager.getInstance().installApp(mCtx, mApp);
				} else if (mApp.getStatus() == AppStatus.STATUS_INSTALLED) { // 安装完毕
					Logger.logI(TAG, LOG_SUB_TAG,
							"user click step1, the app is install , direct submit.");
					((AppTaskActivity) mCtx).submitStep1(mApp);
				}
			} else if (step2 == v) {// 第二步被点击，打开应用
				ActionLog.getInstance().runApp(mApp.getPkgName(), 0,
						mApp.getPkgName(), "-");
				((AppTaskActivity) mCtx).startRunApp(mApp);
			} else if (v == appInfoView) { // 跳转到单独 的详细的应用商店的详情界面
				goToAppInfoPage(mApp);
			}
		}

		/**
		 * A failed download shows the download icon, so a tap goes to onClick's start branch;
		 * waiting and downloading show the cancel icon. The status text reads waiting, failed, or
		 * the downloading text plus the percent, e.g. progress 45 gives "   45%" after it. Any
		 * other status is only logged.
		 */
		private void refreshDownloading() {
			if (mApp.getStatus() == AppStatus.STATUS_DOWNLOAD_WAITING
					|| mApp.getStatus() == AppStatus.STATUS_DOWNLOADING
					|| mApp.getStatus() == AppStatus.STATUS_DOWNLOAD_FAILED) {
				if (mApp.getStatus() == AppStatus.STATUS_DOWNLOAD_FAILED) {
					btnIcon.setImageResource(R.drawable.app_info_download_selector);
				} else {
					btnIcon.setImageResource(R.drawable.app_info_cancel_selector);
				}
				awards.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				proBar.setProgress(mApp.getProgress());
				if (mApp.getStatus() == AppStatus.STATUS_DOWNLOAD_WAITING) {
					mState.setText(R.string.status_waitting);
				} else if (mApp.getStatus() == AppStatus.STATUS_DOWNLOAD_FAILED) {
					mState.setText(R.string.status_failed);
				} else
					mState.setText(mCtx.getString(R.string.status_downloading)
							+ "   " + mApp.getProgress() + "%");
			} else {
				Logger.logI(TAG, LOG_SUB_TAG, "app state error state={}",
						mApp.getStatus());
			}
		}

		/**
		 * Called from updateDownloadState; while downloading it redraws only the progress part,
		 * and any other status rebuilds the whole row so icons and steps switch over.
		 */
		public void refreshProgress() {
			if (mApp.getStatus() == AppStatus.STATUS_DOWNLOADING) {
				refreshDownloading();
			} else {
				refreshUI();
			}
		}

		public void setData(int position, App app) {
			// A null App is ignored, and the row keeps showing its previous app.
			if (app != null) {
				this.mApp = app;
				setStepData();
				refreshUI();
			}
		}
	}
}
