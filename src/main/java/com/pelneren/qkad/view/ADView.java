/*
 * Builds an ad view from a short name and forwards control calls to it. When the layout is
 * visible, the short name comes from the argument or, failing that, the view's tag. That name is
 * matched to an ADLoc entry, whose showClass is built by reflection with (Context, ADLoc). The
 * result is added as a child and kept as an ICallBack. Every public control method forwards to
 * that child and does nothing if it was never built.
 */
package com.pelneren.qkad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelneren.qkad.adview.ICallBack;
import com.pelneren.qkad.callback.ADViewCallBack;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.util.Trace;

import java.lang.reflect.Constructor;

public class ADView extends RelativeLayout {

	private ICallBack mADBaseView;
	boolean isVisible = true;

	/**
	 * Visibility is read only once, at construction, so a layout declared GONE or INVISIBLE never
	 * builds its child and stays inert even if shown later.
	 */
	private void init(Context context, String shortName) throws Exception {
		isVisible = getVisibility() == VISIBLE;
		if (isVisible) {
			// An explicit name wins and the tag is only a fallback; for example, a name of "" with
			// tag "x" resolves to "x".
			if (shortName == null || shortName.length() <= 0) {
				shortName = (String) getTag();
			}
			if (shortName == null || shortName.length() <= 0) {
				throw new Exception(
						"ADView NOT TAG,Please see com.pelneren.qkad.loc.ADLoc!!!");
			}
			boolean exsitShortName = false;
			ADLoc currLoc = null;
			// Linear scan over every ADLoc value; the first entry whose shortName matches is used.
			for (ADLoc loc : ADLoc.values()) {
				if (loc.shortName.equals(shortName)) {
					exsitShortName = true;
					currLoc = loc;
					break;
				}
			}
			if (!exsitShortName || currLoc == null) {
				throw new Exception(
						"ADView TAG NOT CORRECT!!!,Please see com.pelneren.qkad.loc.ADLoc!!!");
			}
			// Reflection failures are only logged, leaving mADBaseView null so the forwarding
			// methods below become no-ops; a class that is a View but not an ICallBack is still
			// added before the cast fails.
			try {
				@SuppressWarnings("rawtypes")
				Class[] params = new Class[] { Context.class, ADLoc.class };
				Object[] values = new Object[] { context, currLoc };
				Constructor<?> c1 = currLoc.showClass
						.getDeclaredConstructor(params);
				// Allows showClass to expose a non-public (Context, ADLoc) constructor.
				c1.setAccessible(true);
				View iCallBack = (View) c1.newInstance(values);
				this.addView(iCallBack);
				mADBaseView = (ICallBack) iCallBack;
			} catch (Exception e) {
				Trace.printStackTrace(e);
			}
		}
	}

	public void setADCallback(ADViewCallBack baseViewCallBack) {
		if (mADBaseView != null) {
			mADBaseView.setADViewCallBack(baseViewCallBack);
		}
	}

	public void refreshADView() {
		if (mADBaseView != null) {
			mADBaseView.refreshADView();
		}
	}

	public void destroy() {
		if (mADBaseView != null) {
			mADBaseView.destroy();
		}
	}

	/**
	 * Returns null when the name is missing or unknown, because the constructor's exception is
	 * caught here, so callers must null-check the result.
	 */
	public static ADView buildADView(Context context, String sourceName) {
		ADView adView = null;
		try {
			adView = new ADView(context, sourceName);
			adView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
			Trace.printStackTrace(e);
		}
		return adView;
	}

	public void setLocShowMessage(String string) {
		if (mADBaseView != null) {
			mADBaseView.setLocShowMessage(string);
		}
	}
	
	public void pauseADView(){
		if(mADBaseView != null){
			mADBaseView.pauseADView();
		}
	}
	
	public void resumeADView(){
		if(mADBaseView != null){
			mADBaseView.resumeADView();
		}
	}

	/**
	 * The XML-style constructors pass a null name, so for them the tag alone must hold a valid
	 * ADLoc short name.
	 */
	public ADView(Context context) throws Exception {
		super(context);
		init(context);
	}

	public ADView(Context context, AttributeSet attrs) throws Exception {
		super(context, attrs);
		init(context);
	}

	public ADView(Context context, AttributeSet attrs, int defStyle)
			throws Exception {
		super(context, attrs, defStyle);
		init(context);
	}

	public ADView(Context context, String shortName) throws Exception {
		super(context);
		init(context, shortName);
	}

	private void init(Context context) throws Exception {
		init(context, null);
	}

}
