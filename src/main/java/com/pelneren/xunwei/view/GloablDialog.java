/*
 * Static helpers that show modal prompts. showDialogOne, showDialogTwo and showDialogThree put
 * their own layouts into a full-screen AlertDialog held in the shared static field dlg. Each of
 * those calls cancels whatever the field still holds, so at most one of them is on screen.
 * showStandardDialog and the two session-error methods build a CustomDialog instead, which is not
 * stored anywhere and can stack over other dialogs. Results go back through the OnOkListner and
 * OnCancelListner interfaces, and every listener parameter may be null.
 */
package com.pelneren.xunwei.view;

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

import com.pelneren.qkmedia.R;
import com.pelneren.qkad.view.CustomDialog;
import com.pelneren.xunwei.activity.LoginActivity;

public class GloablDialog {
	
	/**
	 * Shared by showDialogOne, showDialogTwo and showDialogThree; the click handlers of One and
	 * Three set it back to null once they dismiss it.
	 */
	static AlertDialog dlg;
	
	public static void showDialogOne(Context context,String content,String textOk,String textCancel,final OnOkListner okListner,final OnCancelListner cancelListener){
		// cancel() rather than dismiss(), so if the previous dialog came from showDialogThree, its
		// cancel listener still fires when it is replaced.
		if(dlg!=null){
			dlg.cancel();
			dlg = null;
		}
		dlg = new AlertDialog.Builder(context).create();
		// The dialog is shown first because AlertDialog builds its default content when shown;
		// calling setContentView afterwards lets the custom layout replace that content rather
		// than be replaced by it.
		dlg.show();
		final Window window = dlg.getWindow();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// Stretches the window to the full display size so the layout's root view, which closes
		// the dialog when tapped, covers the screen.
		p.width = d.getWidth();
		p.height = d.getHeight();
		window.setAttributes(p);
		window.setContentView(R.layout.layout_dialog_one);
		final RelativeLayout root = (RelativeLayout) window.findViewById(R.id.id_dialog_one_root);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the root outside the buttons closes the dialog without calling either
				// listener.
				dlg.dismiss();
				dlg = null;
			}
		});
		final TextView contentTextView = (TextView) window.findViewById(R.id.id_dialog_content);
		contentTextView.setText(content);
		final TextView okBtn = (TextView) window.findViewById(R.id.id_dialog_btn_ok);
		okBtn.setText(textOk);
		window.findViewById(R.id.id_dialog_btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is cleared before the callback, so a listener that opens a new dialog
				// here keeps that dialog instead of having it nulled afterwards.
				dlg.dismiss();
				dlg = null;
				if(okListner!=null){
					okListner.onClick();
				}
				
			}
		});
		final TextView cancelBtn = (TextView) window.findViewById(R.id.id_dialog_btn_cancel);
		cancelBtn.setText(textCancel);
		window.findViewById(R.id.id_dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg = null;
				if(cancelListener!=null){
					cancelListener.onClick();
				}
				
			}
		});

	}
	
	/**
	 * Shows a title and message with no buttons; a tap on the root closes it and reports through
	 * the cancel listener. The layout must contain a view with the id id_dialog_one_root, the same
	 * id that showDialogOne uses.
	 */
	public static void showDialogTwo(Context context,String title,String content,final OnCancelListner cancelistener){
		if(dlg!=null){
			dlg.cancel();
			dlg = null;
		}
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		final Window window = dlg.getWindow();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = d.getWidth();
		p.height = d.getHeight();
		window.setAttributes(p);
		window.setContentView(R.layout.layout_dialog_two);
		final TextView titleTextView = (TextView) window.findViewById(R.id.id_dialog_title);
		titleTextView.setText(title);
		final TextView contentTextView = (TextView) window.findViewById(R.id.id_dialog_content);
		contentTextView.setText(content);
		final RelativeLayout root = (RelativeLayout) window.findViewById(R.id.id_dialog_one_root);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Dropping the listener stops a second tap, made before the window goes away, from
				// calling the callback again. dlg is left set here, so the next show call cancels
				// this already dismissed dialog.
				root.setOnClickListener(null);
				if(cancelistener!=null){
					cancelistener.onClick();
				}
			}
		});	
	}
	
	/**
	 * Shows an optional message; both a tap on the root and a system cancel report through the
	 * cancel listener.
	 */
	public static void showDialogThree(Context context, String content,
			final OnCancelListner cancelListener) {
		if (dlg != null) {
			dlg.cancel();
			dlg = null;
		}
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		final Window window = dlg.getWindow();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = d.getWidth();
		p.height = d.getHeight();
		window.setAttributes(p);
		window.setContentView(R.layout.layout_dialog_three);
		final RelativeLayout root = (RelativeLayout) window
				.findViewById(R.id.id_dialog_three_root);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg = null;
				if (cancelListener != null) {
					cancelListener.onClick();
				}

			}
		});
		// Covers cancels that bypass the root view, including the cancel() another show call makes
		// when it replaces this dialog.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelListener != null) {
					cancelListener.onClick();
				}

			}
		});

		// With null content, the text view keeps whatever text the layout defines.
		if (content != null) {
			final TextView contentTextView = (TextView) window
					.findViewById(R.id.id_dialog_content);
			contentTextView.setText(content);
		}

	}

	/**
	 * The left label goes on the positive button and reaches okListner; the right label goes on
	 * the negative button and reaches cancelListner. A null title is passed to the builder
	 * unchanged.
	 */
	public static void showStandardDialog(Context context, String title, 
			String content, String left, String right,
			final OnOkListner okListner,
			final OnCancelListner cancelListner) {
		
		CustomDialog.Builder bl = new CustomDialog.Builder(context);
		final CustomDialog dialog = bl.setTitle(title)
				.setMessage(content)
				.setPositiveButton(left,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Each button closes the dialog before its callback runs.
								dialog.dismiss();
								if (okListner != null) {
									okListner.onClick();
								}
							}
						})
				.setNegativeButton(right,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (cancelListner != null) {
									cancelListner.onClick();
								}
							}
						}).create();
		// Outside taps leave the dialog open.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * 公用的账号离线提示
	 * */
	public static void showSessionError(Context context,final OnOkListner okListner,final OnCancelListner cancelListner ){
		// Joins the two session string resources with a line break and shows them with no title;
		// the positive button carries the re-login label, and the choice goes to the caller's
		// listeners.
		String lineOne = context.getString(R.string.str_lottery_show_session_text_one);
		String linetwo = context.getString(R.string.str_lottery_show_session_text_two);
		String content = lineOne+"\n"+linetwo;
		String left = "重新登录";
		String right = "取消";
		showStandardDialog(context, null, content, left, right, okListner, cancelListner);
	}
	
	/**
	 * 公用的账号离线提示
	 * */
	public static void showSessionErrorDialog(final Context context ){
		// Same text and labels as showSessionError, but it handles the choice itself: the positive
		// button opens LoginActivity from the given context, and the negative one only closes the
		// dialog.
		String lineOne = context.getString(R.string.str_lottery_show_session_text_one);
		String linetwo = context.getString(R.string.str_lottery_show_session_text_two);
		String content = lineOne+"\n"+linetwo;
		String left = "重新登录";
		String right = "取消";
		String title = null;
		
		CustomDialog.Builder bl = new CustomDialog.Builder(context);
		final CustomDialog dialog = bl.setTitle(title)
				.setMessage(content)
				.setPositiveButton(left,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
								
							}
						})
				.setNegativeButton(right,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	
	
	
	/**
	 * One-method callbacks for the confirming choice and, below, for cancelling; both are optional
	 * wherever a method takes them.
	 */
	public interface OnOkListner{
		public void onClick();
	}
	
	public interface OnCancelListner{
		public void onClick();
	}
	
	
	

	
}
