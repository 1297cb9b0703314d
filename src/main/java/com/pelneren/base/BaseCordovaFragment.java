package com.pelneren.base;

import android.view.View;
import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;

/**
 * Fragment that shows pages in a Cordova web view. initFragmentView makes mWebView; the subclass
 * places it in its layout and loads a page with mWebView.loadUrlIntoView.
 */
public class BaseCordovaFragment extends BaseFragment {

	protected CordovaWebView mWebView;

	@Override
	public void initFragmentView(View root) {
		super.initFragmentView(root);
		mWebView = makeWebView();
	}

	/** A new web view for this fragment; the caller adds it to its layout. */
	protected CordovaWebView makeWebView() {
		return new CordovaWebView(getActivity());
	}

	@Override
	public void onDestroyView() {
		if (mWebView != null) {
			if (mWebView.getParent() instanceof ViewGroup) {
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
			}
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroyView();
	}
}
