/*
 * Shows a non-cancelable dialog that tracks a client update download, built through the nested
 * Builder. The Builder registers itself for "update_client_state" broadcasts as soon as it is
 * constructed. create() inflates the layout and keeps references to its views, and onReceive then
 * writes each broadcast's size, percentage and failure flag into them. The retry button restarts
 * ClientUpdateService with the stored update info. The cancel button and a progress of 100 both
 * unregister the receiver and pass the dialog to the OnCancelListener, which is left to close it.
 * Call setUpdateInfo before create, because create reads the version from it.
 */
package com.pelneren.qkmedia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.message.BroadReceiver;
import com.pelneren.qkmedia.message.BroadReceiverCallback;
import com.pelneren.qkmedia.update.ClientUpdateService;
import com.pelneren.qkmedia.update.UpdateVerInfo;
import com.pelneren.util.StringHelper;

public class ClientUpdateProgressDialog extends Dialog {

	public ClientUpdateProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public ClientUpdateProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder implements View.OnClickListener, BroadReceiverCallback {

		/**
		 * These view fields are assigned only in create, so onReceive and onClick depend on create
		 * having run first.
		 */
		TextView stateView;
		TextView sizeView;
		Button retyBtn;
		Button cancelBtn;

		private Context context;

		/**
		 * Called with the built dialog both when cancel is tapped and when progress reaches 100;
		 * when it is null, neither path closes the dialog.
		 */
		private OnCancelListener cancleButtonClickListener;
		private UpdateVerInfo mInfo;
		ClientUpdateProgressDialog dialog;
		ProgressBar progressBar;
		/**
		 * Set to null once unregistered, so the cancel path and the completion path can both run
		 * without unregistering twice.
		 */
		BroadReceiver mBroadReceiver;

		/**
		 * Constructor using a context for this builder; registers a receiver
		 * for update state broadcasts.
		 */
		public Builder(Context context) {
			this.context = context;
			// The builder itself is the callback, so update broadcasts reach onReceive from
			// construction onward, before any dialog exists.
			mBroadReceiver = new BroadReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("update_client_state");
			context.registerReceiver(mBroadReceiver, filter);
		}

		/**
		 * Set the listener notified when the dialog should be closed
		 */

		public Builder setCancleButtonOnClicklistener(OnCancelListener listener) {
			cancleButtonClickListener = listener;
			return this;
		}

		public ClientUpdateProgressDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new ClientUpdateProgressDialog(context, R.style.Dialog2);
			View layout = inflater.inflate(R.layout.download_progress_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the version name
			TextView name = (TextView) layout.findViewById(R.id.update_dlg_name);

			// Throws if setUpdateInfo has not been called, because mInfo is dereferenced here.
			name.setText(context.getString(R.string.app_name) + mInfo.version + "版本");

			stateView = (TextView) layout.findViewById(R.id.update_dlg_state);
			sizeView = (TextView) layout.findViewById(R.id.update_dlg_size);
			progressBar = (ProgressBar) layout.findViewById(R.id.update_dlg_progressbar);
			retyBtn = (Button) layout.findViewById(R.id.update_dlg_retry);
			cancelBtn = (Button) layout.findViewById(R.id.update_dlg_cancle);
			cancelBtn.setOnClickListener(this);
			retyBtn.setOnClickListener(this);
			dialog.setCancelable(false);
			dialog.getWindow().setWindowAnimations(R.style.dialog_anim_style);
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;

		}

		/**
		 * Any view other than the retry button is treated as cancel. Cancel first stops listening,
		 * then notifies the listener, then asks ClientUpdateService to stop by starting it with
		 * the "cancel" extra.
		 */
		@Override
		public void onClick(View v) {
			if (v == retyBtn) {
				Intent intent = new Intent(context, ClientUpdateService.class);
				intent.putExtra("info", mInfo);
				// Retry starts the same service again with the update info. The receiver stays
				// registered, so the restarted download keeps updating the dialog.
				context.startService(intent);
			} else {
				if (mBroadReceiver != null) {
					context.unregisterReceiver(mBroadReceiver);
					mBroadReceiver = null;
				}
				if (cancleButtonClickListener != null) {
					cancleButtonClickListener.onCancel(dialog);
				}
				Intent intent = new Intent(context, ClientUpdateService.class);
				intent.putExtra("cancel", true);
				context.startService(intent);

			}

		}

		public Builder setUpdateInfo(UpdateVerInfo info) {
			mInfo = info;
			return this;

		}

		/**
		 * Missing extras default to size 0, progress 0 and not failed. For example, is_fail true
		 * with process 45 shows the retry button, sets the failed-status string followed by "45%",
		 * and puts the bar at 45. Any process of 100 or more then ends listening and notifies the
		 * listener, even when the failure flag is set.
		 */
		@Override
		public void onReceive(Intent intent) {
			long size = intent.getLongExtra("total_size", 0);
			int process = intent.getIntExtra("process", 0);
			boolean isFail = intent.getBooleanExtra("is_fail", false);
			if (isFail) {
				retyBtn.setVisibility(View.VISIBLE);
				stateView.setText(context.getString(R.string.status_failed) + "  " + process + "%");
			} else {
				retyBtn.setVisibility(View.GONE);
				stateView
						.setText(context.getString(R.string.status_downloading) + "  " + process
								+ "%");
			}
			sizeView.setText(StringHelper.toUnitSize(size));
			progressBar.setProgress(process);
			if (process >= 100) {
				if (mBroadReceiver != null) {
					context.unregisterReceiver(mBroadReceiver);
					mBroadReceiver = null;
				}
				if (cancleButtonClickListener != null) {
					cancleButtonClickListener.onCancel(dialog);
				}

			}

		}
	}

	public interface OnCancelListener {
		public void onCancel(ClientUpdateProgressDialog dialog);
	}
}
