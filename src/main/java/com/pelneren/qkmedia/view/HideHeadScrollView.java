/*
 * A ScrollView subclass built from a context alone, whose constructor only passes that context on
 * to ScrollView.
 */
package com.pelneren.qkmedia.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.ScrollView;

public class HideHeadScrollView extends ScrollView {

	public HideHeadScrollView(Context context) {
		super(context);
	}

	private void init()
	{
		ObjectAnimator animator = ObjectAnimator.ofInt(this, "scaleY", new int[]{0,100});
		
	}
	

	
}
