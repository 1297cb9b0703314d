/*
 * Unchecked exception for view injection errors. Its four constructors pass the message and cause
 * straight to RuntimeException.
 */
package com.pelneren.qkmedia.base;

/**
 * View异常的处理
 */
public class ViewInjectException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ViewInjectException() {
		super();
	}

	public ViewInjectException(String detailMessage) {
		super(detailMessage);
	}

	public ViewInjectException(Throwable throwable) {
		super(throwable);
	}

	public ViewInjectException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
