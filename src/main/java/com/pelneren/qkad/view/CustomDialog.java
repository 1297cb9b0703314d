/*
 * Provides a dialog built from a Builder that collects a title, a message or custom content view,
 * up to three labelled buttons with listeners, and a show type. create() inflates ad_dialog, binds
 * those values to its views and returns the dialog without showing it. The show type has the final
 * say over which buttons are visible. With SHOW_STYLE_N, a five-second countdown on the negative
 * button dismisses the dialog. Each create call overwrites the Builder's view fields, so the
 * countdown writes to the negative button of the most recently built dialog.
 */
package com.pelneren.qkad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneren.qkad.R;

public class CustomDialog extends Dialog {

	/**
	 * Show types read by create(); since showType defaults to 0, an unset type behaves as
	 * SHOW_STYLE_PN, and any unknown value gets the same buttons.
	 */
	public static final int SHOW_STYLE_PN = 0;
	public static final int SHOW_STYLE_N = 1;
	public static final int SHOW_STYLE_PMN = 2;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private String midButtonText;
		private OnClickListener midButtonClickListener;
		private int showType;
		private TextView titleTextView;
		private TextView positiveButton;
		private TextView negativeButton;
		private TextView midButton;
		private LinearLayout content;
		private TextView messageTextView;
		private View contentView;
		/**
		 * Shared by CountDown and the dismiss listener; while it is non-null, no new countdown is
		 * started.
		 */
		private CountDownTimer countDownTimer;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Starts a 5000 ms timer ticking each second only if none is running; each tick appends
		 * the remaining whole seconds, truncated by integer division, to the negative label, and
		 * the finish writes "(0)" and dismisses.
		 */
		private void CountDown(final CustomDialog dialog) {
			if (countDownTimer == null) {
				countDownTimer = new CountDownTimer(5000, 1 * 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						negativeButton.setText(negativeButtonText + "("
								+ millisUntilFinished / 1000 + ")");
					}

					@Override
					public void onFinish() {
						if (dialog != null) {
							negativeButton
									.setText(negativeButtonText + "(0)");
							// Dismissing fires the SHOW_STYLE_N dismiss listener, which cancels
							// and clears the timer so a later create can start a fresh one.
							dialog.dismiss();
						}
					}
				};
				countDownTimer.start();
			}
		}

		/**
		 * Set the Dialog content view
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setMidButton(String text,
				OnClickListener listener) {
			this.midButtonText = text;
			this.midButtonClickListener = listener;
			return this;
		}

		public Builder setMidButton(int text,
				OnClickListener listener) {
			this.midButtonText = (String) context.getText(text);
			this.midButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param text
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String text,
				OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text,
				OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(text);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param text
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String text,
				OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text,
				OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(text);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setShowType(int showType) {
			this.showType = showType;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Binds all collected values in a fixed order: buttons, then content, then the show-type
		 * switch that overrides earlier visibility, then window settings.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.ad_dialog, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			titleTextView = (TextView) layout.findViewById(R.id.title);
			positiveButton = (TextView) layout
					.findViewById(R.id.positiveButton);
			negativeButton = (TextView) layout
					.findViewById(R.id.negativeButton);
			midButton = (TextView) layout
					.findViewById(R.id.midButton);
			content = (LinearLayout) layout.findViewById(R.id.content);
			messageTextView = (TextView) layout.findViewById(R.id.message);
			// Set unconditionally, so a null title shows as empty text.
			titleTextView.setText(title);
			// set the positive button text and it's listener
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// Visibility set here is provisional: the show-type switch below sets it again, so
				// under PN or PMN a positive button with no text is made visible.
				positiveButton.setVisibility(View.GONE);
				negativeButton
						.setBackgroundResource(R.drawable.ad_selector_button_blue);
			}
			// set the negative button text and it's listener
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					negativeButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				negativeButton.setVisibility(View.GONE);
				positiveButton
						.setBackgroundResource(R.drawable.ad_selector_button_blue);
			}
			if (midButtonText != null) {
				midButton.setText(midButtonText);
				if (midButtonClickListener != null) {
					midButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The mid button reports BUTTON_NEGATIVE, so a listener shared
									// with the negative button cannot tell the two apart by the
									// which argument.
									midButtonClickListener
											.onClick(
													dialog,
													DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				midButton.setVisibility(View.GONE);
			}
			// set the content view text
			if (message != null) {
				messageTextView.setText(message);
			} else if (contentView != null) {
				content.removeAllViews();
				content.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			switch (showType) {
			case SHOW_STYLE_PN:
				positiveButton.setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
				midButton.setVisibility(View.GONE);
				break;
			case SHOW_STYLE_N:
				positiveButton.setVisibility(View.GONE);
				negativeButton.setVisibility(View.VISIBLE);
				midButton.setVisibility(View.GONE);
				// Only this show type registers a dismiss listener, and it exists to stop and
				// clear the countdown started on the next line.
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer = null;
						}
					}
				});
				CountDown(dialog);
				break;
			case SHOW_STYLE_PMN:
				positiveButton.setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
				midButton.setVisibility(View.VISIBLE);
				break;
			default:
				positiveButton.setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
				midButton.setVisibility(View.GONE);
				break;
			}

			dialog.getWindow().setWindowAnimations(R.style.dialog_anim_style2);
			dialog.setContentView(layout);
			// Touches outside the dialog do not close it, so it ends through a button or, for
			// SHOW_STYLE_N, the countdown.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}

}
