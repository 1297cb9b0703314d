/*
 * Shows download progress for a client update from broadcasts. The Builder registers a receiver
 * for update_client_state when it is constructed, and create() builds the dialog and stores its
 * views in fields. onReceive then updates the state text, size and progress bar from each
 * broadcast's extras. Retry restarts ClientUpdateService with the stored info; cancel or reaching
 * 100 percent unregisters the receiver and hands the dialog to the cancel listener. create() must
 * run before broadcasts arrive, because onReceive writes to views that create() assigns.
 */
package com.pelneren.xunwei.view;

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
import com.pelneren.util.StringHelper;
import com.pelneren.xunwei.update.ClientUpdateService;
import com.pelneren.qkmedia.update.UpdateVerInfo;

public class ClientUpdateProgressDialog extends Dialog {
    public interface OnCancelListener{
        public void onCancel(ClientUpdateProgressDialog dialog);
    }

    public ClientUpdateProgressDialog(Context context, int theme){
        super(context, theme);
    }

    public ClientUpdateProgressDialog(Context context){
        super(context);
    }

    public static class Builder implements View.OnClickListener, BroadReceiverCallback {
        private Context context;
        private BroadReceiver mBroadReceiver;

        private UpdateVerInfo mInfo;
        private ClientUpdateProgressDialog.OnCancelListener cancleButtonClickListener;

        TextView stateView, sizeView;
        ProgressBar progressBar;
        Button retyBtn, cancelBtn;

        ClientUpdateProgressDialog dialog;

        /**
         * The receiver is registered on context and stays registered until cancel or completion
         * unregisters it.
         */
        public Builder(Context context) {
            this.context = context;
            mBroadReceiver = new BroadReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("update_client_state");
            context.registerReceiver(mBroadReceiver, filter);
        }

        public Builder setUpdateInfo(UpdateVerInfo info) {
            mInfo = info;
            return this;
        }

        public Builder setCancleButtonOnClicklistener(ClientUpdateProgressDialog.OnCancelListener l) {
            cancleButtonClickListener = l;
            return this;
        }

        public ClientUpdateProgressDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new ClientUpdateProgressDialog(context, R.style.Dialog2);
            View layout = inflater.inflate(R.layout.download_progress_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
           ((TextView) layout.findViewById(R.id.update_dlg_name)).setText(context.getString(com.pelneren.qkmedia.R.string.app_name) + mInfo.version + "版本");
           stateView = ((TextView) layout.findViewById(R.id.update_dlg_state));
            sizeView = ((TextView) layout.findViewById(R.id.update_dlg_size));

            progressBar = (ProgressBar) layout.findViewById(R.id.update_dlg_progressbar);
            retyBtn = ((Button) layout.findViewById(R.id.update_dlg_retry));
            cancelBtn = ((Button) layout.findViewById(R.id.update_dlg_cancle));
            cancelBtn.setOnClickListener(this);
            retyBtn.setOnClickListener(this);

            dialog.setCancelable(false);
            dialog.getWindow().setWindowAnimations(com.pelneren.qkad.R.style.dialog_anim_style);
            dialog.setContentView(layout);

            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onClick(View v) {
            // Only the retry and cancel buttons use this listener, so every click that is not
            // retry is handled as cancel.
            if(v == retyBtn){
                Intent intent = new Intent(context, ClientUpdateService.class);
                intent.putExtra("info", mInfo);
                context.startService(intent);
            }
            else {
                // Setting the field to null stops a later cancel or completion from unregistering
                // again, which would throw IllegalArgumentException.
                if(mBroadReceiver != null) {
                    context.unregisterReceiver(mBroadReceiver);
                    mBroadReceiver = null;
                }

                if(cancleButtonClickListener != null)
                    cancleButtonClickListener.onCancel(dialog);

                Intent intent = new Intent(context, ClientUpdateService.class);
                // The cancel request sends only the cancel flag and no update info.
                intent.putExtra("cancel", true);
                context.startService(intent);

            }
        }

        @Override
        public void onReceive(Intent intent) {
            // Missing extras default to 0; the percentage is read from the key process.
            long total_size = intent.getLongExtra("total_size", 0);
            int progress = intent.getIntExtra("process", 0);

            // On failure the retry button appears next to the last reported percentage.
            if(intent.getBooleanExtra("is_fail", false)){
                retyBtn.setVisibility(View.VISIBLE);
                stateView.setText(context.getString(R.string.status_failed) + "  " + progress + "%");
            } else{
                retyBtn.setVisibility(View.GONE);
                stateView.setText(context.getString(R.string.status_downloading) + "  " + progress + "%");
            }

            sizeView.setText(StringHelper.toUnitSize(total_size));
            progressBar.setProgress(progress);

            // At 100 or above, the same cleanup as cancel runs, but no cancel request is sent to
            // the service.
            if(progress >= 100){
                if(mBroadReceiver != null) {
                    context.unregisterReceiver(mBroadReceiver);
                    mBroadReceiver = null;
                }
                if(cancleButtonClickListener != null)
                    cancleButtonClickListener.onCancel(dialog);
            }
        }
    }
}
