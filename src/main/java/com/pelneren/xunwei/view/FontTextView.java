package com.pelneren.xunwei.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelneren.xunwei.constant.MyTypeFace;

/**
 * TextView that uses the app's shared typeface (MyTypeFace.sTypeface) once it is set, keeping the
 * style (bold, italic) the view was given; without it the platform font stays.
 */
public class FontTextView extends TextView {

	public FontTextView(Context context) {
		super(context);
		applyTypeface(this);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(this);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyTypeface(this);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyTypeface(this);
	}

	static void applyTypeface(TextView view) {
		if (MyTypeFace.sTypeface != null) {
			Typeface current = view.getTypeface();
			view.setTypeface(MyTypeFace.sTypeface, current == null ? Typeface.NORMAL : current.getStyle());
		}
	}
}
