package com.pelneren.qkad.adview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.pelneren.qkad.callback.ADViewCallBack;
import com.pelneren.qkad.config.StatusBoard;
import com.pelneren.qkad.data.ADData;
import com.pelneren.qkad.loc.ADLoc;
import com.pelneren.qkad.mgr.ADManager;
import com.pelneren.qkad.mgr.base.ManagerPool;
import com.pelneren.qkad.util.MODS;
import com.pelneren.qkad.util.Trace;

import java.util.List;

/**
 * Base of the ad views that ADView builds for a slot: reads the slot's ads from ADManager, hands
 * clicks and show logs to it, and tells the ADViewCallBack what happened. An event that comes
 * before the callback is set (no ads, an error) is reported as soon as the callback is set.
 */
public abstract class ADBaseView extends RelativeLayout implements ICallBack {
	protected static final String MOD = "" + MODS.UI;

	protected static final int EVENT_NOT_ADS = 1;
	protected static final int EVENT_ERROR = 2;
	protected static final int EVENT_FINISH_SHOW = 3;
	protected static final int EVENT_FINISH_BY_SELF = 4;

	protected final ADLoc mLoc;
	protected ADViewCallBack mCallBack;
	private int mPendingEvent;

	protected ADBaseView(Context context, ADLoc loc, int layoutId) {
		super(context);
		mLoc = loc;
		LayoutInflater.from(context).inflate(layoutId, this, true);
	}

	/**
	 * The ads of a slot, or null while the ad platform is not started, its database is being
	 * replaced, or it has none for the slot.
	 */
	protected static List<ADData> loadADData(ADLoc loc) {
		if (!StatusBoard.isInited() || StatusBoard.isDBUpdating()) {
			return null;
		}
		return ManagerPool.getMgr(ADManager.class).getADData(loc);
	}

	protected void clickAD(ADData data) {
		Context context = getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (data == null || !(context instanceof Activity)) {
			Trace.logW(MOD, mLoc.shortName, "click without ad data or activity");
			return;
		}
		ManagerPool.getMgr(ADManager.class).clickAD((Activity) context, data, mCallBack);
	}

	protected void addShowLog(ADData data) {
		ManagerPool.getMgr(ADManager.class).addShowLog(data);
	}

	protected void report(int event) {
		if (mCallBack == null) {
			mPendingEvent = event;
			return;
		}
		mPendingEvent = 0;
		Trace.logV(MOD, mLoc.shortName, "report event:{}", event);
		switch (event) {
		case EVENT_NOT_ADS:
			mCallBack.onNotADs();
			break;
		case EVENT_ERROR:
			mCallBack.onError();
			break;
		case EVENT_FINISH_SHOW:
			mCallBack.onFinishShowAD();
			break;
		case EVENT_FINISH_BY_SELF:
			mCallBack.onFinishBySelf();
			break;
		}
	}

	@Override
	public void setADViewCallBack(ADViewCallBack callBack) {
		mCallBack = callBack;
		if (mPendingEvent != 0) {
			report(mPendingEvent);
		}
	}
}
