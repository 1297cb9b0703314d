/*
 * Unchecked view error that keeps its message in its own field and logs it on printStackTrace.
 */
package com.pelneren.qkmedia.base;

import com.pelneren.base.trace.Logger;

/***
 * View异常处理
 */
public class ViewException extends ViewInjectException {
	private static final long serialVersionUID = 1L;

	private String strMsg = null;

	/**
	 * The message is not passed to the superclass, so getMessage returns null.
	 */
	public ViewException(String strExce) {
		strMsg = strExce;
	}

	public void printStackTrace() {
		if (strMsg != null) {
			Logger.e("ViewException", "printStackTrace", strMsg);
		}
		super.printStackTrace();
	}
}
