/*
 * Builds and immediately shows a progress dialog from the progress_dialog layout. Each show
 * overload fills in defaults and delegates to creatDialog, returning the already-visible dialog so
 * the caller can dismiss it.
 */
package com.pelneren.qkmedia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelneren.qkmedia.R;

public class CustomProgressDialog {
	/**
	 * Touches outside never cancel the dialog. cancelable only governs other cancel routes such as
	 * the back key, and lcl, when given, receives those cancels.
	 */
	private static Dialog creatDialog(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener lcl) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		if (lcl != null)
			dialog.setOnCancelListener(lcl);
		View dialogView = inflater.inflate(R.layout.progress_dialog, null);
		// A null or empty message leaves the layout's own text in place, which the two-argument
		// show relies on by passing "".
		if (message != null && message.length() > 0) {
			TextView dialog_msg = (TextView) dialogView.findViewById(R.id.dialog_msg);
			dialog_msg.setText(message);
		}
		dialog.setContentView(dialogView);
		dialog.getWindow().setWindowAnimations(R.style.dialog_anim_style);
		dialog.show();
		return dialog;
	}

	public static Dialog show(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener lcl) {
		return creatDialog(context, message, cancelable, lcl);
	}

	public static Dialog show(Context context, String message, boolean cancelable) {
		return creatDialog(context, message, cancelable, null);
	}

	public static Dialog show(Context context, boolean cancelable) {
		return creatDialog(context, "", cancelable, null);
	}

}
