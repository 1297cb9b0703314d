/*
 * Handles push broadcasts by their integer "action" extra. For 10001 it turns the byte payload
 * into a Notify through JSON and, if it parses and passes isValid, starts XwService with the push
 * command and the Notify attached. For 10002 it tags the push client with the app channel, at most
 * once. Any exception, including one from a missing extras bundle, is logged and dropped.
 */
package com.pelneren.xunwei.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.litesuits.android.async.AsyncTask;
import com.pelneren.base.trace.Logger;
import com.pelneren.xunwei.constant.MyPreference;
import com.pelneren.xunwei.data.Notify;
import com.pelneren.xunwei.manager.ClientManager;
import com.pelneren.xunwei.service.XwService;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = PushReceiver.class.getSimpleName();
	public static StringBuilder payloadData = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		try {

			Logger.d(TAG, "log_push", " action={}", bundle.getInt("action"));

			switch (bundle.getInt("action")) {

			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				if (payload == null) {
					Logger.w(TAG, "log_push", "payload==null return");
					break;
				}

				// Decodes with the platform default charset; Gson returns null for an empty
				// document, which the null check below covers.
				String json = new String(payload);
				Logger.d(TAG, "log_push", "json={}", json);
				Notify notify = new Gson().fromJson(json, Notify.class);

				if (notify == null) {
					Logger.w(TAG, "log_push", "parsed notify == null");
					break;
				}

				if (!notify.isValid()) {
					Logger.w(TAG, "log_push", " notify is not valid");
					break;
				}

				Logger.d(TAG, "log_push", "start XwService");
				// XwService reads these same EXTRA_CMD and EXTRA_NOTIFY keys back in
				// onStartCommand, and it reads the Notify with getParcelableExtra.
				Intent _intent = new Intent(context, XwService.class);
				_intent.putExtra(XwService.EXTRA_CMD, XwService.XWServiceCmd.CMD_PUSH);
				_intent.putExtra(XwService.EXTRA_NOTIFY, notify);
				context.startService(_intent);
				break;

			case 10002:
				// 获取ClientID(CID)
				setGetTuiTAG(context);
				break;

			default:
				break;
			}

		} catch (Exception e) {
			Logger.w(TAG, "log_push", "exception:e=={}", e);
			e.printStackTrace();
		}

	}

	/**
	 * Sets the channel tag on a background thread. The preference flag is raised only when setTag
	 * returns 0, so an empty client id or a failed call is retried on the next 10002 broadcast.
	 */
	private void setGetTuiTAG(final Context ctx) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The application context is used because the background task can run after this
				// receiver's onReceive has returned.
				final Context context = ctx.getApplicationContext();
				if (!MyPreference.getIsSetGeTuiTag(context)) {

					String clientId = PushManager.getInstance().getClientid(
							context);
					com.pelneren.base.trace.Logger.d(TAG, "log_push", "setGetTuiTAG clientId={}", clientId);
					if (!TextUtils.isEmpty(clientId)) {
						Tag tag = new Tag();
						tag.setName(ClientManager.getInstance().getChannel());
						Tag[] tags = new Tag[] { tag };
						int ret = PushManager.getInstance().setTag(context,
								tags);
						// 0 means the tag was set successfully
						if (ret == 0) {
							MyPreference.setIsSetGeTuiTag(context, true);
						}
						com.pelneren.base.trace.Logger.d(TAG, "log_push", "settag ret={}", ret);
					}
				}
				return null;
			}
		}.execute();
	}

}
