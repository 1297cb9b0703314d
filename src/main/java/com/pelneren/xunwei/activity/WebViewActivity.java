/*
 * Hosts a Cordova web view that loads the URL from the launching intent, and switches a spinner,
 * an error image and a refresh button as page loads start, finish or fail. initWebView builds the
 * web view, registers this activity as its load listener, and sends every link navigation through
 * jumptoTaoBaoClient, which hands the link to an installed external app's detail activity when
 * that activity resolves it. The loadingError flag links onLoadError to onLoadEnd, so a failed
 * page is never revealed by its end callback. finishAfterJumpToTaobao starts true and is cleared
 * two seconds after the first successful load, so only a jump made before then also closes this
 * activity.
 */
package com.pelneren.xunwei.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelneren.base.BaseCordovaActivity;
import com.pelneren.base.trace.Logger;
import com.pelneren.base.utils.UtilHelper;
import com.pelneren.qkmedia.R;
import com.pelneren.util.ApplicationHelper;
import com.pelneren.xunwei.view.CustomSpiner;
import com.pelneren.xunwei.view.FontTextView;

import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseCordovaActivity implements CordovaWebView.OnLoadListener {
	static final String TAG = WebViewActivity.class.getSimpleName();
	/**
	 * Module name passed to every Logger call in this activity.
	 */
	public final String mod = "log_web";
	public static final String EXTRA_URL = "url";
	public static final String TAOBAO_PACKAGE = "com.taobao.taobao";
	public static final String TAOBAO_DETAIL_ACTIVITY = "com.taobao.tao.detail.activity.DetailActivity";
	/**
	 * Runs the delayed reveal in onLoadEnd; onDestroy clears it so the reveal cannot run after the
	 * activity is gone.
	 */
	Handler mHandler = new Handler();
	@ViewInject(R.id.id_webview_content)
	RelativeLayout root;
	@ViewInject(R.id.webview_activity_back)
	ImageView webback;
	@ViewInject(R.id.webview_activity_name)
	FontTextView webtitle;
	@ViewInject(R.id.id_webview_error)
	ImageView errorView;
	@ViewInject(R.id.id_webview_refresh)
	ImageView refreshView;
	@ViewInject(R.id.webview_activity_spiner)
	CustomSpiner spiner;
	@ViewInject(R.id.webview_activity_name)
	FontTextView Webname;
	/**
	 * Set once in initWebView and reused by the refresh and error clicks, so a reload always
	 * returns to the first URL, not to a page reached by navigation.
	 */
	String url = "";
	/**
	 * While true, a successful hand-off to the external app also finishes this activity; it is
	 * cleared by the first delayed reveal in onLoadEnd.
	 */
	boolean finishAfterJumpToTaobao = true;
	/**
	 * Set by onLoadError and reset by onLoadstart, so it only describes the current load.
	 */
	boolean loadingError=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWebView();
	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		errorView.setVisibility(View.INVISIBLE);
		appView = makeWebView();
		appView.setOnLoadListener(this);
		// Fills the parent in both directions, with weight 1.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
		appView.setLayoutParams(lp);
		root.addView(appView);
		//设置自定义IWebClient
		appView.setIWebClientListener(new CordovaWebViewClient.IWebClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return jumptoTaoBaoClient(url);
			};
		});
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, so url can be null here and is
		// passed to loadUrl as is.
		if (intent != null) {
			url = intent.getStringExtra(EXTRA_URL);
		}
		loadUrl(url);
	}

	@OnClick({ R.id.webview_activity_back, R.id.id_webview_refresh, R.id.id_webview_error })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_activity_back:
			finish();
			break;
		case R.id.id_webview_refresh:
		// Both buttons reload the original URL; root is made visible again because onLoadError hid
		// it, and both buttons are hidden until the next load ends or fails.
		case R.id.id_webview_error:
			refreshView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			appView.setOnLoadListener(this);
			root.setVisibility(View.VISIBLE);
			loadUrl(url);
			break;
		}
	}

	@Override
	public void onReceivedTitle(CordovaWebView webView, String title) {
		webtitle.setText(title);
		Logger.d(TAG, mod, "onLoadstart", "title={}", title);
	}

	@Override
	public void onLoadstart(CordovaWebView webView, String url) {
		Logger.d(TAG, mod, "onLoadstart", "url={}", url); 
		loadingError = false;
		spiner.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.INVISIBLE);
		refreshView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoading(CordovaWebView webView, int progress) {
		Logger.d(TAG, mod, "onLoading", "progress={}", progress);
	}

	@Override
	public void onLoadEnd(CordovaWebView webView, String url) {
		Logger.d(TAG, mod, "onLoadEnd", "url={},loadingError={}", url,loadingError);
		// When the load failed, onLoadError has already shown the error view, so nothing is
		// revealed.
		if(!loadingError)
		{
			// Shows the page, hides the spinner, shows refresh and takes the title from the web
			// view after 2000 ms; any exception from the views is swallowed so a late run cannot
			// crash.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						root.setVisibility(View.VISIBLE);
						spiner.setVisibility(View.GONE);
						refreshView.setVisibility(View.VISIBLE);
						webtitle.setText(appView.getTitle());
						finishAfterJumpToTaobao = false;
					}catch(Exception e){
						
					}
				}
			}, 2000l);
		}
	}

	@Override
	public void onLoadError(CordovaWebView webView, int errCode) {
		Logger.d(TAG, mod, "");
		// Must be set before onLoadEnd fires so that callback skips its reveal; the next
		// onLoadstart clears it.
		loadingError=true;
		root.setVisibility(View.INVISIBLE);
		errorView.setVisibility(View.VISIBLE);
		spiner.setVisibility(View.INVISIBLE);
		refreshView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Normalizes the URL with UtilHelper.getValideUrl, then, only if TAOBAO_PACKAGE is installed,
	 * builds a browsable VIEW intent and asks the package manager for default activities that
	 * handle it, looking for one whose class name equals TAOBAO_DETAIL_ACTIVITY. Returns false
	 * when the app is missing, nothing resolves or no entry matches, leaving the web view to load
	 * the URL itself.
	 */
	private boolean jumptoTaoBaoClient(String url) {
		String buyUrl = UtilHelper.getValideUrl(url);
		if (ApplicationHelper.hasApp(this, TAOBAO_PACKAGE)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setData(Uri.parse(buyUrl));
			PackageManager packageManager = getBaseContext().getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			ResolveInfo ra = null;
			if (list != null) {
				for (ResolveInfo info : list) {
					if (info.activityInfo.name.equals(TAOBAO_DETAIL_ACTIVITY)) {
						ra = info;
						break;
					}
				}
			}
			if (ra != null) {
				// Pins the intent to that single component, so the system starts it directly
				// instead of choosing among handlers.
				intent.setClassName(TAOBAO_PACKAGE, TAOBAO_DETAIL_ACTIVITY);
				startActivity(intent);
				if(finishAfterJumpToTaobao)
					finish();
				return true;
			}
		}
		return false;
	}
}
