/*
 * Static helpers that show app dialogs in two styles. showStandardDialog and both session-error
 * helpers build a CustomDialog with a message and two buttons, and each button dismisses before
 * calling its listener. showDialogOne, showDialogTwo and showDialogThree instead share the static
 * dlg. Each of them first cancels whichever dialog is still recorded there, then shows a new
 * AlertDialog stretched to the display size and fills it with its own layout, so opening one
 * replaces any earlier one still recorded.
 */
package com.pelneren.qkmedia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.qkad.view.CustomDialog;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.activity.LoginActivity;

public class GloablDialog {
	/**
	 * showDialogOne and showDialogThree null this when their dialog closes by a tap. showDialogTwo
	 * leaves it pointing at its dismissed dialog until the next call cancels it.
	 */
	static AlertDialog dlg;

	public interface OnCancelListner {
		void onClick();
	}

	public interface OnOkListner {
		void onClick();
	}

	public static void showStandardDialog(Context context, String title, String message,
			String positiveLabel, String negativeLabe, final OnOkListner okListner,
			final OnCancelListner cancelListner) {

		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (okListner != null)
							okListner.onClick();
					}
				}).setNegativeButton(negativeLabe, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (cancelListner != null)
							cancelListner.onClick();
					}
				});
		// This local shadows the static dlg, so the standard dialog is neither recorded nor
		// cancelled by the other methods.
		CustomDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	public static void showDialogOne(final Context context, String content, String OK_Text,
			String Cancel_Text, final OnOkListner okListner, final OnCancelListner cancelListner) {
		if (dlg != null) {
			// cancel(), unlike dismiss(), fires the old dialog's cancel listener, so replacing a
			// showDialogThree dialog calls its listener.
			dlg.cancel();
			dlg = null;
		}
		dlg = new AlertDialog.Builder(context).create();
		// Shown before its window is set up because AlertDialog installs its own content when
		// shown; setting the layout afterwards replaces that content.
		dlg.show();

		Window window = dlg.getWindow();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();

		WindowManager.LayoutParams p = window.getAttributes();
		p.width = d.getWidth();
		p.height = d.getHeight();
		window.setAttributes(p);
		window.setContentView(R.layout.layout_dialog_one);

		RelativeLayout rootLayout = (RelativeLayout) window.findViewById(R.id.id_dialog_one_root);
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the background closes the dialog without calling either listener.
				dlg.dismiss();
				dlg = null;
			}
		});

		TextView textView = (TextView) window.findViewById(R.id.id_dialog_content);
		textView.setText(content);

		TextView okTextView = (TextView) window.findViewById(R.id.id_dialog_btn_ok);
		okTextView.setText(OK_Text);
		window.findViewById(R.id.id_dialog_btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is cleared before the listener runs, so a dialog that the listener
				// opens through these methods stays recorded instead of being cleared.
				dlg.dismiss();
				dlg = null;
				if (okListner != null)
					okListner.onClick();
			}
		});

		TextView CancleTextView = (TextView) window.findViewById(R.id.id_dialog_btn_cancel);
		CancleTextView.setText(Cancel_Text);
		window.findViewById(R.id.id_dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg = null;
				if (cancelListner != null)
					cancelListner.onClick();
			}
		});
	}

	public static void showDialogThree(Context context, String content,
			final OnCancelListner cancelListener) {
		if (dlg != null) {
			dlg.cancel();
			dlg = null;
		}
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();

		Window window = dlg.getWindow();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();

		WindowManager.LayoutParams p = window.getAttributes();
		p.width = d.getWidth();
		p.height = d.getHeight();
		window.setAttributes(p);
		window.setContentView(R.layout.layout_dialog_three);

		RelativeLayout rootLayout = (RelativeLayout) window.findViewById(R.id.id_dialog_three_root);
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg = null;
				if (cancelListener != null)
					cancelListener.onClick();
			}
		});
		// Cancelling by the back key or by a later showDialog call also reaches cancelListener. A
		// background tap dismisses instead, so the listener runs only once for it.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelListener != null)
					cancelListener.onClick();
			}
		});
		// A null content keeps the text from layout_dialog_three.
		if (content != null) {
			TextView textView = (TextView) window.findViewById(R.id.id_dialog_content);
			textView.setText(content);
		}

	}

	public static void showDialogTwo(Context context, String title, String content,
			final OnCancelListner cancelistener) {
		if (dlg != null) {
			dlg.cancel();
			dlg = null;
		}
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();

		Window window = dlg.getWindow();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();

		WindowManager.LayoutParams p = window.getAttributes();
		p.width = d.getWidth();
		p.height = d.getHeight();
		window.setAttributes(p);
		window.setContentView(R.layout.layout_dialog_two);

		TextView titileView = (TextView) window.findViewById(R.id.id_dialog_title);
		titileView.setText(title);

		TextView contentView = (TextView) window.findViewById(R.id.id_dialog_content);
		contentView.setText(content);

		// The root of this layout carries the id_dialog_one_root id.
		final RelativeLayout rootLayout = (RelativeLayout) window.findViewById(R.id.id_dialog_one_root);
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Removing the click listener keeps a second tap during the dismiss from calling
				// cancelistener again.
				rootLayout.setOnClickListener(null);
				if (cancelistener != null)
					cancelistener.onClick();
			}
		});
	}

	public static void showSessionError(Context context, final OnOkListner okListner,
			final OnCancelListner cancelListner) {
		// Same message as showSessionErrorDialog with fixed button labels, but the caller decides
		// what each button does.
		showStandardDialog(context, null, context.getString(R.string.str_lottery_show_session_text_one)
				+ "\n" + context.getString(R.string.str_lottery_show_session_text_two), "重新登录",
				"取消", okListner, cancelListner);
	}

	/*
	 * 弹出登陆过期
	 */
	public static void showSessionErrorDialog(final Context context) {
		String titleString = context.getString(R.string.str_lottery_show_session_text_one);
		String msgString = context.getString(R.string.str_lottery_show_session_text_two);
		// Unlike showSessionError, the positive button here opens LoginActivity directly, and the
		// negative button only dismisses.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(null).setMessage(titleString + "\n" + msgString)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent loginIntent = new Intent(context, LoginActivity.class);
						context.startActivity(loginIntent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();

	}
}
