/*
 * Command run on the log thread, given the handler's LogManager first.
 */
package com.pelneren.qkad.base.log;

public abstract class LogRunnable implements Runnable{
	public LogManager mLogMgr;
}
