package com.pelneren.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

import org.apache.cordova.CordovaWebView;

/**
 * Activity that shows pages in a Cordova web view. Subclasses build appView with makeWebView(),
 * place it in their layout and open pages with loadUrl(). Views are injected for both annotation
 * kinds: xUtils' (with @ContentView) in onCreate, and the project's @ViewInject whenever a layout is
 * set.
 */
public class BaseCordovaActivity extends Activity {

	protected CordovaWebView appView;
	protected Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ViewInjector.inject(this, getWindow().getDecorView());
	}

	/** A new web view for this activity; the caller adds it to its layout. */
	protected CordovaWebView makeWebView() {
		return new CordovaWebView(this);
	}

	/** Loads the url in appView, which is made and shown as the whole content if still missing. */
	public void loadUrl(String url) {
		if (appView == null) {
			appView = makeWebView();
			super.setContentView(appView);
		}
		appView.loadUrlIntoView(url);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (appView != null) {
			if (appView.getParent() instanceof ViewGroup) {
				((ViewGroup) appView.getParent()).removeView(appView);
			}
			appView.destroy();
			appView = null;
		}
		super.onDestroy();
	}
}
