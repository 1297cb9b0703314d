/*
 * Runnable base type that carries a LogManager reference for subclasses to use.
 */
package com.pelneren.log;

public abstract class LogRunnable implements Runnable {
	public LogManager mLogMgr;
}
