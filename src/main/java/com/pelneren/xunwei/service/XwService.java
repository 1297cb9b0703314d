/*
 * Background service that turns a parsed push Notify into a system notification and renews the
 * login token through EventBus. PushReceiver starts it with EXTRA_CMD set to CMD_PUSH, and
 * handlePush then branches on notify.action. Flavor and web pushes build a notification at once,
 * while topic pushes first fetch the topic and finish in getTopicInfoBack when the response is
 * posted under PUSH_GET_TOPIC_INFO. The service registers with EventBus in onCreate and
 * unregisters in onDestroy, so its subscriber methods fire only while it exists.
 */
package com.pelneren.xunwei.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.response.Response;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.base.trace.Logger;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.activity.FlavorInfoActivity;
import com.pelneren.xunwei.activity.MainActivity;
import com.pelneren.xunwei.activity.SpecialActivity;
import com.pelneren.xunwei.activity.WebViewActivity;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.data.Notify;
import com.pelneren.xunwei.data.TopicInfo;
import com.pelneren.xunwei.protocol.ProtocolConstant;
import com.pelneren.xunwei.protocol.ProtocolManager;
import com.pelneren.xunwei.protocol.request.FlavorInfoRequest;
import com.pelneren.xunwei.protocol.request.RequestTopic;
import com.pelneren.xunwei.protocol.response.ResponseLogin;
import com.pelneren.xunwei.protocol.response.ResponseTopicInfo;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class XwService extends Service {
	private static final String TAG = XwService.class.getSimpleName();
	public static final String EXTRA_CMD = "cmd";
	public static final String EXTRA_NOTIFY = "notify";

	private static final String PUSH_GET_FLAVOR_INFO = "push_get_flavor_info";
	private static final String PUSH_GET_TOPIC_INFO = "push_get_topic_info";
	public static final String TOKEN_RENEW_BACK = "token_renew_back";

	/**
	 * Both are set in onCreate; rewindToken re-fetches them if null, and the callbacks fall back
	 * to preferences or skip work when application is null.
	 */
	MyApplication application;
	ProtocolManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);
		application = MyApplication.getInstance();
		manager = ProtocolManager.getInstance();
	}

	@Override
	public void onDestroy() {

		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCmd(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	public static class XWServiceCmd {
		public static final int CMD_PUSH = 0x01;
	}

	private void handleCmd(Intent intent) {
		// The system can deliver a null intent when it restarts the service after killing it.
		if (intent == null) {
			return;
		}
		int cmd = intent.getIntExtra(EXTRA_CMD, 0);
		switch (cmd) {
		case XWServiceCmd.CMD_PUSH:
			handlePush(intent);
			break;

		default:
			break;
		}
	}

	private void handlePush(Intent intent) {
		Logger.v(TAG, "log_push", "intent={}", intent);
		Notify notify = intent.getParcelableExtra(EXTRA_NOTIFY);
		if (notify == null) {
			Logger.w(TAG, "log_push", "error:notify==null");
		} else {
			try {
				if ("flavor".equals(notify.action)) {// 风味push
					// A non-numeric param throws NumberFormatException here; the catch below logs
					// it and no notification is shown.
					long flavorId = Long.valueOf(notify.param);
					showFlavorInfoNotify(flavorId, notify);
				} else if ("topic".equals(notify.action)) {// 专题push
					getTopicInfo(notify);
				} else if ("web".equals(notify.action)) {// 网页push
					if (!TextUtils.isEmpty(notify.param)) {
						// The notification's back stack restarts MainActivity as the task root
						// with WebViewActivity on top, so Back from the page lands on the main
						// screen.
						Intent[] intents = new Intent[] {
								Intent.makeRestartActivityTask(new ComponentName(XwService.this, MainActivity.class)),
								new Intent(XwService.this, WebViewActivity.class) };

						intents[1].putExtra("url", UtilHelper.getValideUrl(notify.param));
						showNotification(notify.title, notify.content, intents);
					} else {
						Logger.e(TAG, "log_push", "go to web action param={}", notify.param);
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "log_push", "exception:");
			}
		}

	}

	/**
	 * Runs on a background thread for each "renewal" event and does nothing for new users.
	 */
	@Subscriber(mode = ThreadMode.ASYNC, tag = "renewal")
	public void rewindToken(Object object) {
		if (!MyApplication.getInstance().isNewUser()) {
			long lastKill = MyPreference.getRewindToken(XwService.this);
			long timeNow = System.currentTimeMillis();
			// Limits renewal to once a day: 1000*60*60 is 3,600,000 as int, and times 24L gives
			// 86,400,000 ms as long. A last renewal 23 hours ago (82,800,000 ms) does nothing.
			if (timeNow - lastKill >= (1000 * 60 * 60 * 24l)) {
				if (application == null)
					application = MyApplication.getInstance();
				if (manager == null)
					manager = ProtocolManager.getInstance();
				// The result is posted back under TOKEN_RENEW_BACK and handled by tokenRenewBack.
				manager.renewalToken(application.getUid(), application.getToken(), TOKEN_RENEW_BACK).execute();
			}
		}
	}

	@Subscriber(tag = TOKEN_RENEW_BACK)
	public void tokenRenewBack(Response<ResponseLogin> response) {
		if (response != null) {
			HttpStatus httpStatus = response.getHttpStatus();
			int code = httpStatus.getCode();
			// A 200 response with a body stores the new login, 401 or 403 signs the user out, and
			// any other code is ignored.
			switch (code) {
			case 200: {
				ResponseLogin login = response.getResult();
				if (login != null) {
					if (application != null) {
						application.saveLoginResponse(login);
					} else {
						// Used when application was never set: the token, user id and expiry go
						// straight into preferences.
						MyPreference.saveResponseLogin(this, login.token, login.user_id, login.expired);
					}
				} else {
					Logger.w(TAG, "log_account", " save login response={}", code);
				}
			}
				break;
			case 401:
			case 403:
				if (application != null) {
					Logger.i(TAG, "log_account", " removeUser code={}", code);
					application.removeUser();
				}
			}
		}
	}

	/**
	 * 获取风味信息
	 */
	private void getFlavorInfo(Notify notify) {
		if (notify == null) {
			Logger.w(TAG, "log_push", "notify==null return.");
			return;
		}
		try {
			// The param must be a decimal long, which fills the URL format. The Notify is set as
			// the request tag so the response handler can get the notification text back.
			long flavorId = Long.valueOf(notify.getParam());
			Logger.d(TAG, "log_push", "flavorId={}", flavorId);
			FlavorInfoRequest request = new FlavorInfoRequest(String.format(ProtocolConstant.URL_FLAVOR_INFO, flavorId));
			request.setTag(notify);
			ProtocolManager.getInstance().getFlavorInfoById(request, PUSH_GET_FLAVOR_INFO).execute();
		} catch (Exception e) {
			Logger.w(TAG, "log_push", "exception notify.param={}", notify.getParam());
		}

	}

	/**
	 * 显示风味通知
	 */
	private void showFlavorInfoNotify(long flavorId, Notify notify) {

		Logger.d(TAG, "log_push", "");
		Logger.d(TAG, "log_push", "send notification");

		// FLAG_CANCEL_CURRENT with request code 0 cancels an earlier matching pending intent, so
		// tapping opens the new flavorId rather than a stale extra.
		PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, getFlavorInfoIntentStack(this, flavorId),
				PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notification = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(notify.getContent()).setContentTitle(notify.getTitle()).setContentText(notify.getContent())
				.setContentIntent(pendingIntent).getNotification();
		// Auto-cancel removes the notification when tapped; assigning defaults rather than OR-ing
		// it keeps only the default sound.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is shared by every notification method here, so a new push replaces the one already
		// shown.
		notificationManager.notify(1, notification);

	}

	/**
	 * Builds the stack MainActivity, restarted as task root, then FlavorInfoActivity with the id
	 * as a long "flavorId" extra.
	 */
	Intent[] getFlavorInfoIntentStack(Context ctx, long flavorId) {

		Intent[] r = new Intent[] { Intent.makeRestartActivityTask(new ComponentName(ctx, MainActivity.class)),
				new Intent(ctx, FlavorInfoActivity.class) };

		r[1].putExtra("flavorId", flavorId);

		return r;

	}

	/**
	 * 获取专题
	 */
	private void getTopicInfo(Notify notify) {
		if (notify != null) {
			try {
				// A bad param or a failing request is swallowed without logging, and no
				// notification follows.
				long topicId = Long.valueOf(notify.getParam());
				Logger.d(TAG, "log_push", "topicId={}", topicId);
				RequestTopic requestTopic = new RequestTopic(String.format(ProtocolConstant.URL_GET_TOPIC, topicId));
				requestTopic.setTag(notify);
				ProtocolManager.getInstance().getTopicById(requestTopic, PUSH_GET_TOPIC_INFO).execute();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 显示专题通知
	 */
	private void showTopicNotify(TopicInfo topicInfo, Notify notify) {
		if (topicInfo == null || notify == null) {
			return;
		}
		PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, getTopicIntentStack(this, topicInfo),
				PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(notify.getContent()).setContentTitle(notify.getTitle()).setContentText(notify.getContent())
				.setContentIntent(pendingIntent).getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, notification);
	}

	@Subscriber(tag = PUSH_GET_TOPIC_INFO)
	private void getTopicInfoBack(Response<ResponseTopicInfo> response) {
		if (response != null) {
			HttpStatus httpStatus = response.getHttpStatus();
			int statusCode = httpStatus.getCode();
			Logger.d(TAG, "log_push", "response status code={}", statusCode);

			switch (statusCode) {
			case 200: {
				ResponseTopicInfo responseFlavorInfo = response.getResult();
				if (responseFlavorInfo != null) {
					// Only a successful body reaches the notification; the Notify comes back from
					// the request tag set in getTopicInfo.
					if (responseFlavorInfo.isSucess()) {
						TopicInfo topicInfo = responseFlavorInfo.topic;

						Notify notify = (Notify) response.getRequest().getTag();
						showTopicNotify(topicInfo, notify);
					} else {
						Logger.e(TAG, "log_push", "get flavorInfo error:error={}", responseFlavorInfo.error);
					}

				} else {
					Logger.e(TAG, "log_push", "getResult flavorInfo==null");
				}
			}
				break;
			// Auth failures sign the user out, as in tokenRenewBack.
			case 401:
			case 403:
				if (application != null) {
					Logger.w(TAG, "log_push", "remove user.");
					application.removeUser();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Same stack shape as getFlavorInfoIntentStack, but SpecialActivity receives the TopicInfo
	 * under "topic_info".
	 */
	Intent[] getTopicIntentStack(Context ctx, TopicInfo topicInfo) {

		Intent[] r = new Intent[] { Intent.makeRestartActivityTask(new ComponentName(ctx, MainActivity.class)),
				new Intent(ctx, SpecialActivity.class) };

		r[1].putExtra("topic_info", topicInfo);

		return r;

	}

	private void showNotification(final String title, final String content, final Intent[] intents) {
		// An empty title or content, or null intents, is logged and no notification is shown.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || intents == null) {
			Logger.e(TAG, "log_push", "title={},content={},intents={}", title, content, intents);
			return;
		}
		Logger.d(TAG, "log_push", "title={},content={},intents={}", title, content, intents);
		PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, intents, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setTicker(content).setContentTitle(title)
				.setContentText(content).setContentIntent(pendingIntent).getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, notification);
	}

}
