package com.pelneren.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

import org.apache.cordova.CordovaWebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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
		injectViews();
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

	/** Fills the fields marked with the project's ViewInject and binds their click methods. */
	private void injectViews() {
		for (Class<?> c = getClass(); c != BaseCordovaActivity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View view = findViewById(vi.id());
				try {
					f.setAccessible(true);
					f.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (view != null && vi.click().length() > 0) {
					view.setOnClickListener(clickMethod(vi.click()));
				}
			}
		}
	}

	private View.OnClickListener clickMethod(String name) {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				final Method m = c.getDeclaredMethod(name, View.class);
				m.setAccessible(true);
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							m.invoke(BaseCordovaActivity.this, v);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						} catch (InvocationTargetException e) {
							throw new RuntimeException(e.getCause());
						}
					}
				};
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IllegalStateException("no method " + name + "(View) in " + getClass().getName());
	}
}
