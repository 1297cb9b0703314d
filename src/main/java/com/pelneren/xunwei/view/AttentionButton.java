/*
 * A text view that acts as a two-state follow toggle. setButton draws one of two fixed looks
 * (text, text color, background, left icon) from the isAttention flag, and it re-enables the
 * button each time. The wrapped click listener first switches to a disabled in-progress look and
 * then calls the caller's listener. The flag changes only through setAttention, so the caller must
 * call it when its request ends to re-enable and redraw the button.
 */
package com.pelneren.xunwei.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelneren.qkmedia.R;

public class AttentionButton extends FontTextView {
	private boolean isAttention = false;

	public AttentionButton(Context context) {
		super(context);
		setButton(isAttention);
	}

	public AttentionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButton(isAttention);
	}

	public AttentionButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setButton(isAttention);
	}

	public AttentionButton(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setButton(isAttention);
	}

	@Override
	public void setOnClickListener(final View.OnClickListener l) {
		// Wrapping l means the in-progress swap always runs before the caller's code. The look is
		// chosen from the flag as it stood before the click, and the disabled button ignores
		// further taps.
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAttention) {
					setCanceling();
				} else {
					setAttenting();
				}
				l.onClick(v);
			}
		});
	}

	/**
	 * Storing the flag and redrawing in one step is how a pending follow or cancel finishes and
	 * the button becomes clickable again.
	 */
	public void setAttention(boolean attention) {
		this.isAttention = attention;
		setButton(isAttention);
	}

	public boolean isAttention() {
		return isAttention;
	}

	private void setAttenting() {
		setEnabled(false);
		setText("关注中...");
	}

	private void setCanceling() {
		setEnabled(false);
		setText("取消中...");
		// Dropping the icon and padding gives the in-progress look the same layout as the
		// unfollowed look.
		setCompoundDrawables(null, null, null, null);
		setPadding(0, 0, 0, 0);
	}

	private void setButton(boolean attention) {
		setEnabled(true);
		if (attention) {
			setText("已关注");
			setTextColor(0xFF727272);
			Drawable d = getResources().getDrawable(
					R.mipmap.ico_attention_mark_ok);
			// The icon bounds are shifted 10 px to the right, and setCompoundDrawables uses these
			// bounds as given.
			d.setBounds(10, 0, d.getIntrinsicWidth() + 10,
					d.getIntrinsicHeight());
			setBackgroundResource(R.drawable.frame_line_white_black);
			setCompoundDrawables(d, null, null, null);
		} else {
			setText("+ 关注");
			setTextColor(0xFFFB3913);
			setBackgroundResource(R.drawable.frame_line_white_red);
			setCompoundDrawables(null, null, null, null);
			setPadding(0, 0, 0, 0);
		}
	}
}
