/*
 * Runs LogManager work on a single HandlerThread named "log_thread". Each public method wraps its
 * request in a Message, and LogHandler carries these out one at a time in queue order on that
 * thread, so callers are not blocked by database or upload work. Custom work is passed as a
 * LogRunnable that receives the LogManager just before it runs. MSG_EXIT closes the databases and
 * quits the looper, after which the thread handles no further messages.
 */
package com.pelneren.qkad.base.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/** 异步方式的日志管理，这是对LogManager的扩展集合，使其能正常
 * 适用于多线程的环境下进行工作，保证LOG管理尽量少占用主线程
 * 的工作时间
 */
public class LogManagerAsync {
	
	private static final int MSG_SUBMIT = 1;
	private static final int MSG_ADD_ITEM = 2;
	private static final int MSG_MODIFY_ITEM = 3;
	private static final int MSG_EXIT = 4;
	private static final String LOG_THREAD = "log_thread";
	private LogHandler mHandler;
	
	/**
	 * Static, so constructing a second instance replaces the tracer used by every handler.
	 */
	private static TraceI MyLogger;
	
	private static class LogHandler extends Handler {
		private LogManager mLogManager;
		private Looper mLooper;
		public LogHandler (Looper looper, LogManager logMgr)
		{
			super (looper);
			mLogManager = logMgr;
			mLooper = looper;
		}
		
		@Override
		public void handleMessage (Message msg)
		{
			LogAddItem addItem;
			LogRunnable runable;
			
			switch (msg.what) {
			case MSG_ADD_ITEM:
			{
				MyLogger.fmtI ("handing message", "add item");
				addItem = (LogAddItem) msg.obj;
				mLogManager.addItem (addItem.key, addItem.object);
				break;
			}
			case MSG_SUBMIT:
			{
				MyLogger.fmtI ("handing message", "submit log");
				mLogManager.submitLog ();
				break;
			}
			case MSG_MODIFY_ITEM:
			{
				MyLogger.fmtI ("handing message", "modify item");
				runable = (LogRunnable) msg.obj;
				// Hands the handler's LogManager to the command before running it, so the
				// command's code can use mLogMgr on this thread.
				runable.mLogMgr = mLogManager;
				runable.run ();
				break;
			}
			case MSG_EXIT:
			{
				MyLogger.fmtI ("handing message", "exit");
				mLogManager.exit ();
				// Quitting the looper ends the thread and drops any messages still queued behind
				// MSG_EXIT.
				mLooper.quit ();
				break;
			}
			default:
			{
				MyLogger.fmtI ("handling message", "unkonw");
				break;
			}
			}
	
		}
	}
	
	/** 将所需要执行的上传日志命令发送到消息队列中，
	 * 这样可以避免需要上传之前，阻塞主线程的工作
	 * */
	public void submit ()
	{
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_SUBMIT);
		}
	}
	
	/** 退出，释放线程 */
	public void exit ()
	{
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_EXIT);
		}
	}
	
	public LogManagerAsync (Context context, LogManager logMgr, TraceI tracer)
	{
		MyLogger = tracer;
		startHandlerThread (logMgr);
	}
	
	private void startHandlerThread (LogManager logMgr) {
		HandlerThread thread;
		
		thread = new HandlerThread (LOG_THREAD);
		thread.start ();		
		// getLooper waits until the started thread has prepared its looper, so the handler is
		// bound to the log thread.
		mHandler = new LogHandler (thread.getLooper (), logMgr);
	}
	
	private class LogAddItem {
		public String key;
		public LogParcelableI object;
	}
	
	/** 将需要执行的添加日志命令发送到消息队列中
	 * 避免意外情况下阻塞主线程的工作 */
	public void addItem (String key, LogParcelableI object)
	{
		if (mHandler != null) {
			Message msg;
			LogAddItem addItem;
			
			msg = mHandler.obtainMessage(MSG_ADD_ITEM);
			addItem = new LogAddItem ();
			addItem.key = key;
			addItem.object = object;
			msg.obj = addItem;
			mHandler.sendMessage(msg);	
		}
	}

	/** 将需要执行的修改工作发送到工作线程中去处理，对于
	 * 外部实现的功能，改为利用该条命令融入LogManagerAsync的工
	 * 作线程中
	 * */
	public void modifyItem (LogRunnable command)
	{
		if (mHandler != null) {
			Message msg;
			msg = mHandler.obtainMessage (MSG_MODIFY_ITEM);
			msg.obj = command;
			mHandler.sendMessage (msg);
		}
	}

}
