/*
 * Shows a web page in a Cordova web view, using the address passed in the launching intent's "url"
 * extra. onCreate inflates the layout, then initWebView builds the web view, adds it to the
 * content container, registers this activity as its load listener and loads the address. The load
 * callbacks switch the spinner, the content, the error icon and the refresh icon, and they share
 * the loadingError flag. onLoadstart clears the flag, onLoadError sets it, and onLoadEnd reveals
 * the page only while it is still clear. The refresh and error icons reload the same saved
 * address.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.base.BaseCordovaActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.view.CustomSpiner;

import org.apache.cordova.CordovaWebView;

public class WebViewActivity extends BaseCordovaActivity implements CordovaWebView.OnLoadListener {
	static final String TAG = WebViewActivity.class.getSimpleName();
	/**
	 * Module tag passed to every Logger.d call as its second argument.
	 */
	public final String mod = "log_web";
	@ViewInject(id=R.id.webview_activity_back,click="onClick")
	ImageView webback;
	@ViewInject(id=R.id.webview_activity_name)
	TextView webtitle;
	@ViewInject(id=R.id.webview_activity_spiner)
	CustomSpiner spiner;
	@ViewInject(id=R.id.webview_activity_name)
	TextView Webname;
	@ViewInject(id=R.id.id_webview_refresh,click="onClick")
	ImageView refreshView;
	@ViewInject(id=R.id.id_webview_content)
	RelativeLayout root;
	@ViewInject(id=R.id.id_webview_error,click="onClick")
	ImageView errorView;
	/**
	 * Address reused by the refresh and error clicks; it stays "" only if the activity has no
	 * intent, and a missing extra leaves it null.
	 */
	String url="";
	/**
	 * Set in onLoadError and cleared in onLoadstart, so onLoadEnd can tell whether the load that
	 * just ended failed.
	 */
	boolean loadingError=false;
	/**
	 * Wired through the click="onClick" attributes on the back, refresh and error views.
	 */
	public void onClick(View view) {
	  switch(view.getId())
	  {
	  case R.id.webview_activity_back:
		  finish();
		  break;
	  // Error and refresh share one path: hide both icons, register the listener again, show the
	  // content and reload the saved address.
	  case R.id.id_webview_error:
	  case R.id.id_webview_refresh:
		 refreshView.setVisibility(View.INVISIBLE);
		 errorView.setVisibility(View.INVISIBLE);
		 appView.setOnLoadListener(WebViewActivity.this);
		 root.setVisibility(View.VISIBLE);
		 loadUrl(url);
	  }
	}
	
	/**
	 * Runs from onCreate after setContentView, so the injected container and icons already belong
	 * to the inflated layout.
	 */
	private void initWebView()
	{
		errorView.setVisibility(View.INVISIBLE);
		appView=this.makeWebView();
		appView.setOnLoadListener(this);
		// Fill both ways with weight 1 so the web view takes all the space in the content
		// container.
		appView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 1.0F));
		root.addView(appView);
		Intent intent=getIntent();
		if(intent!=null)
		url = intent.getStringExtra("url");
		loadUrl(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_webview);
		initWebView();
	}
	
	@Override
	public void onLoadEnd(CordovaWebView view, String url) {
		Logger.d(TAG, mod, "onLoadEnd", "url={},loadingError={}", url,loadingError);
		// After an error, skip the reveal so the error icon stays in view and the content stays
		// hidden.
		if(!loadingError)
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try
				{
				root.setVisibility(View.VISIBLE);
				spiner.setVisibility(View.GONE);
				refreshView.setVisibility(View.VISIBLE);
				webtitle.setText(appView.getTitle());
				}
				catch(Exception ex){}
			}
		},2000);
	}


	@Override
	public void onLoadError(CordovaWebView view, int errorCode) {
		Logger.d(TAG, mod, "");
		// Raising the flag here stops the onLoadEnd that follows a failed load from showing the
		// content again.
		loadingError=true;
		root.setVisibility(View.INVISIBLE);
		errorView.setVisibility(View.VISIBLE);
		spiner.setVisibility(View.INVISIBLE);
		refreshView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoading(CordovaWebView view, int progress) {
		Logger.d(TAG, mod, "onLoading", "progress={}", progress);
	}

	@Override
	public void onLoadstart(CordovaWebView view, String url) {
		Logger.d(TAG, mod, "onLoadstart", "url={}", url);
		// Clearing the flag at each new start lets a reload after an error reveal the page once it
		// ends.
		loadingError=false;
		spiner.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.INVISIBLE);
		refreshView.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onReceivedTitle(CordovaWebView view, String title) {
		// The title shown in the bar comes from the page, and onLoadEnd sets it again from
		// appView.getTitle().
		webtitle.setText(title);
		Logger.d(TAG, mod, "onLoadstart", "title={}", title);
	}
}
