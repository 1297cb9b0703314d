/*
 * Hosts a Cordova web view that loads the URL from the EXTRA_URL Intent extra and surrounds it
 * with a spinner, an error image and a refresh button. The view from makeWebView is added into
 * root, reports load events to this activity, and sends link clicks to jumptoTaoBaoClient, which
 * hands a link to an installed external app's detail screen when that screen can open it.
 * onLoadstart, onLoadEnd and onLoadError switch the controls, and loadingError carries a failure
 * from the error callback to the end callback. A load that ends without error logs an analytics
 * page event at most once per activity and reveals the content after a 2-second delay.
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
import com.pelneren.xunwei.umeng.Umenglog;
import com.pelneren.xunwei.view.CustomSpiner;
import com.pelneren.xunwei.view.FontTextView;

import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

@ContentView(R.layout.activity_webview)
public class HuodongWebViewActivity extends BaseCordovaActivity implements
		CordovaWebView.OnLoadListener {

	@ViewInject(R.id.webview_activity_back)
	ImageView webback;

	@ViewInject(R.id.id_webview_refresh)
	ImageView refreshView;
	@ViewInject(R.id.id_webview_error)
	ImageView errorView;
	@ViewInject(R.id.id_webview_content)
	RelativeLayout root;
	@ViewInject(R.id.webview_activity_spiner)
	CustomSpiner spiner;

	@ViewInject(R.id.webview_activity_name)
	FontTextView Webname;
	/**
	 * Read from EXTRA_ACTIVITY_TITLE and used only as the analytics page name.
	 */
	String activityTitle;

	public static final String EXTRA_ACTIVITY_TITLE = "extra_activity_title";

	@ViewInject(R.id.webview_activity_name)
	FontTextView webtitle;

	public static final String EXTRA_URL = "url";
	public final String mod = "log_web";

	static final String TAG = "WebViewActivity";
	Handler mHandler = new Handler();
	String url = "";
	/**
	 * Package and activity class of the external app that jumptoTaoBaoClient targets.
	 */
	public static final String TAOBAO_PACKAGE = "com.taobao.taobao";
	public static final String TAOBAO_DETAIL_ACTIVITY = "com.taobao.tao.detail.activity.DetailActivity";

	/**
	 * Set after the first analytics page event so that later reloads don't log it again.
	 */
	public Boolean isSavedUmengLog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWebView();
	}

	private void initWebView() {

		Intent intent = getIntent();
		if (intent != null) {
			activityTitle = intent.getStringExtra(EXTRA_ACTIVITY_TITLE);
		}
		errorView.setVisibility(View.INVISIBLE);
		appView = makeWebView();
		appView.setOnLoadListener(this);
		// Weight 1.0 with MATCH_PARENT makes the web view fill root.
		appView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		root.addView(appView);

		appView.setIWebClientListener(new CordovaWebViewClient.IWebClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 跳转到淘宝
				boolean jumpToTaoBao = false;
				// Returns true only when the link was handed to the external app's detail screen.
				jumpToTaoBao = jumptoTaoBaoClient(url);
				return jumpToTaoBao;
			}
		});

		Intent intentData = getIntent();
		if (intentData != null) {
			url = intentData.getStringExtra(EXTRA_URL);
		}
		loadUrl(url);
	}

	@OnClick({ R.id.webview_activity_back, R.id.id_webview_refresh,
			R.id.id_webview_error })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_activity_back:
			finish();
			break;
		// Both buttons hide themselves, re-register the load listener, show the content area again
		// and reload the same URL.
		case R.id.id_webview_refresh:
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
	public void onReceivedTitle(CordovaWebView view, String title) {
		webtitle.setText(title);
		Logger.d(TAG, mod, "onLoadstart", "title={}", title);
	}

	@Override
	public void onLoadstart(CordovaWebView view, String url) {
		Logger.d(TAG, mod, "onLoadstart", "url={}", url);
		// Cleared at each start so that an earlier failure does not block the reveal in onLoadEnd.
		loadingError = false;
		spiner.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.INVISIBLE);
		refreshView.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onLoading(CordovaWebView view, int progress) {
		Logger.d(TAG, mod, "onLoading", "progress={}", progress);
	}

	@Override
	public void onLoadEnd(CordovaWebView view, String url) {
		Logger.d(TAG, mod, "onLoadEnd", "url={},loadingError={}", url,
				loadingError);
		// Skipped after an error so the error image stays visible. The reveal is posted on
		// mHandler so onDestroy can cancel it.
		if (!loadingError) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if (!isSavedUmengLog) {
							Umenglog.showActivityPage(activityTitle);
							isSavedUmengLog = true;
						}
						root.setVisibility(View.VISIBLE);
						spiner.setVisibility(View.GONE);
						refreshView.setVisibility(View.VISIBLE);
						webtitle.setText(appView.getTitle());
					} catch (Exception e) {

					}

				}
			}, 2000);
		}

	}

	/**
	 * Set by onLoadError and read by onLoadEnd for the same load.
	 */
	boolean loadingError = false;

	@Override
	public void onLoadError(CordovaWebView view, int httpStatus) {
		Logger.d(TAG, mod, "");
		// Hides the content and shows the error image, which is itself clickable to reload.
		loadingError = true;
		root.setVisibility(View.INVISIBLE);
		errorView.setVisibility(View.VISIBLE);
		spiner.setVisibility(View.INVISIBLE);
		refreshView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onDestroy() {
		// Pending delayed reveals are removed first so none runs against views after the activity
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Only acts when the target package is installed. It resolves a browsable VIEW Intent for the
	 * link, and MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT. It pins the
	 * Intent to the detail activity only if that activity is among the matches, and otherwise
	 * returns false.
	 */
	private boolean jumptoTaoBaoClient(String url) {

		boolean isjump = false;
		String buyUrl = UtilHelper.getValideUrl(url);
		// 判断是否有淘宝客户端
		if (ApplicationHelper.hasApp(this, TAOBAO_PACKAGE)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(buyUrl));

			List<ResolveInfo> resolves = this
					.getBaseContext()
					.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);

			ResolveInfo detail = null;
			if (resolves != null) {
				for (ResolveInfo resolve : resolves) {
					if (resolve.activityInfo.name
							.equals(TAOBAO_DETAIL_ACTIVITY)) {
						detail = resolve;
						break;
					}
				}
			}

			if (detail != null) {
				intent.setClassName(TAOBAO_PACKAGE, TAOBAO_DETAIL_ACTIVITY);
				this.startActivity(intent);
				isjump = true;
			}
		}
		return isjump;
	}
}
