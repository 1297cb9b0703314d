/*
 * Wait indicator inflated by BaseView from its own layout; callers show or remove it and replace
 * its tip text, given either as a string or as a string resource id.
 */
package com.pelneren.qkmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;

public class LoadingView extends BaseView {

	@ViewInject( id= R.id.resource_watting_text)
	TextView mTip;
	
	
	
	public void setVisible(boolean visible)
	{
		// GONE rather than INVISIBLE, so a hidden indicator takes no space in its parent.
		setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.resource_waitting);
	}

	public void setTip(int id)
	{
		setTip(getResources().getString(id).toString());
	}
	public void setTip(String tip)
	{
		// A null tip leaves the current text as it is.
		if(tip!=null){
			mTip.setText(tip+"");
		}
	}
	
}
