package com.pelneren.xunwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with the app's shared typeface, as FontTextView.
 */
public class FontEditView extends EditText {

	public FontEditView(Context context) {
		super(context);
		FontTextView.applyTypeface(this);
	}

	public FontEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontTextView.applyTypeface(this);
	}

	public FontEditView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		FontTextView.applyTypeface(this);
	}
}
