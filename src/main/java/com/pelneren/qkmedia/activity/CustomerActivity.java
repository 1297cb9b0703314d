/*
 * Shows the customer service screen, where the back icon closes it and the phone icon opens the
 * dialer with a fixed number.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;

public class CustomerActivity extends BaseFragmentActivity{
	
	@ViewInject(id=R.id.suggestion_back_btn,click="onClick")
	ImageView backBtn;
	@ViewInject(id=R.id.suggestion_phone_ico,click="onClick")
	ImageView phoneBtn;
	
	
	
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.suggestion_back_btn:
				finish();
				break;
			case R.id.suggestion_phone_ico:
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
				break;
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_customer);
	}
}
