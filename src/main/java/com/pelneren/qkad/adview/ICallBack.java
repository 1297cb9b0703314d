package com.pelneren.qkad.adview;

import com.pelneren.qkad.callback.ADViewCallBack;

/**
 * What ADView asks of the ad view it builds for a slot (see ADLoc.showClass).
 */
public interface ICallBack {
	void setADViewCallBack(ADViewCallBack callBack);

	void refreshADView();

	void pauseADView();

	void resumeADView();

	void setLocShowMessage(String message);

	void destroy();
}
