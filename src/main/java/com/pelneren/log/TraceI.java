/*
 * Tracing callback that takes a title and content, in error and info variants.
 */
package com.pelneren.log;

public interface TraceI {
	public void fmtE(String title, String content);

	public void fmtI(String title, String content);
}
