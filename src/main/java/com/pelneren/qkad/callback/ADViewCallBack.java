/*
 * Ad view event callback whose methods all do nothing, so subclasses override only the events they
 * need.
 */
package com.pelneren.qkad.callback;

/**
* @ClassName ADViewCallBack
* @Description 广告回调接口
*/
public class ADViewCallBack {
	/**
	 * 无广告展示(广告时间到还没下载到)
	 */
	public void onNotADs(){
	}
	
	public void onClickInside(String action){
	}
	
	public void onFinishBySelf() {
		
	}
	
	public void onError() {
		
	}
	
	public void onFinishShowAD() {
		
	}
	
}
