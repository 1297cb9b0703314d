/*
 * Callback for a back-key press, with no arguments or result.
 */
package com.pelneren.qkmedia.activity;

public interface OnBackKeyDownListener {

	public void onBackKeyDown();
}
