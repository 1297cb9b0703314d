/*
 * Shows a web page in a Cordova web view, with a progress indicator, an error image and a refresh
 * button. initFragmentView adds the web view to rootView and starts loading. The web view's load
 * callbacks switch the screen between loading, error and loaded states, and a tap on the error
 * image or the refresh button reloads the page. loadingError is set by onLoadError and cleared by
 * onLoadstart, and it decides whether onLoadEnd shows the page.
 */
package com.pelneren.qkmedia.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneren.base.BaseCordovaFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.system.NetworkManager;

import org.apache.cordova.CordovaWebView;

public class FindFragment extends BaseCordovaFragment implements CordovaWebView.OnLoadListener{
	private static final String LOG_FIND = "log_find";
	
	@ViewInject(id=R.id.find_root_view)
	LinearLayout rootView;
	@ViewInject(id=R.id.find_pb)
	View pb;
	Animation animation ;
	@ViewInject(click = "onClick",id=R.id.id_load_error_image)
	ImageView errorView;
	@ViewInject(click = "onClick",id=R.id.id_webview_refresh)
	ImageView refreshView;
	@ViewInject(id=R.id.id_find_title)
	TextView titleTextView;
	
	boolean loadingError = false;
	/**
	 * Bound to both buttons through the click attribute of ViewInject. Each tap hides the buttons,
	 * sets the load listener again and reloads.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_load_error_image:
		case R.id.id_webview_refresh:
			errorView.setVisibility(View.INVISIBLE);
			refreshView.setVisibility(View.INVISIBLE);
			
			mWebView.setOnLoadListener(this);
			loadUrl();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_find);
	}

	@Override
	public void initFragmentView(View root){
		super.initFragmentView(root);
		//发现界面 ，关闭app cache
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		rootView.addView(mWebView);
		mWebView.setOnLoadListener(this);
		loadUrl();
	}
	private void loadUrl() {
		Logger.d(TAG, LOG_FIND, "");
		showLoading();
		// In test mode the URL depends on NetworkManager's isConnectedDifi check; otherwise
		// FIND_URL is always used.
		if(RequestHelper.isTestUrl){
			if(NetworkManager.getInstance().isConnectedDifi()){
				mWebView.loadUrlIntoView(RequestHelper.FIND_URL );
			}else{
				mWebView.loadUrlIntoView(RequestHelper.FIND_URL_3180);
			}
		}else {
			mWebView.loadUrlIntoView(RequestHelper.FIND_URL);
		}
	}

	@Override
	public void onReceivedTitle(CordovaWebView view, String title) {
	}
	@Override
	public void onLoadstart(CordovaWebView view, String url) {
		Logger.d(TAG, LOG_FIND, "url={}",url);
		loadingError = false;
		showLoading();
	};
	@Override
	public void onLoadEnd(CordovaWebView view, String url) {
		Logger.d(TAG, LOG_FIND, "url={}",url);
		refreshView.setVisibility(View.VISIBLE);
		// If an error was reported during this load, the page stays hidden and the error image and
		// refresh button remain visible.
		if(loadingError){
			rootView.setVisibility(View.INVISIBLE);
		}else {
			// Fades out the progress bar before it is hidden.
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			pb .startAnimation(animation);
			hideWatingAndError();
		}
	};

	@Override
	public void onLoadError(CordovaWebView view, int errorCode) {
		Logger.d(TAG, LOG_FIND, "errorCode={}",errorCode);
		loadingError = true;
		showError();
	}
	
	@Override
	public void onLoading(CordovaWebView view, int progress) {
		Logger.d(TAG, LOG_FIND, "progress={}",progress);
	}
	
	/**
	 * The loading state hides the error image and the refresh button and shows the progress bar
	 * over the page.
	 */
	void showLoading(){
		errorView.setVisibility(View.INVISIBLE);
		pb.setVisibility(View.VISIBLE);
		rootView.setVisibility(View.VISIBLE);
		refreshView.setVisibility(View.INVISIBLE);
	}
	
	void showError(){
		errorView.setVisibility(View.VISIBLE);
		pb.setVisibility(View.INVISIBLE);
		rootView.setVisibility(View.INVISIBLE);
		refreshView.setVisibility(View.VISIBLE);
	}
	
	void hideWatingAndError(){
		errorView.setVisibility(View.INVISIBLE);
		pb.setVisibility(View.INVISIBLE);
		rootView.setVisibility(View.VISIBLE);
	}
}
