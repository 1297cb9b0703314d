package com.pelneren.task.executer;

import com.pelneren.io.HttpBox;
import com.pelneren.util.MyLogger;

import java.io.InputStream;

import org.apache.http.Header;

public abstract class NetExecuter extends Executer {
	static String TAG = "NetExecuter";
	public final static int ACTION_GET = 0;
	public final static int ACTION_POST = 1;

	HttpBox messenger;

	public NetExecuter(ExecuterListener executerListener) {
		super();
		this.setExecuterListener(executerListener);
	}

	public NetExecuter(String root, int action, String xml, ExecuterListener executerListener) {
		this(root, action, xml, (Header[]) null, executerListener);
	}

	public NetExecuter(String root, int action, String xml, Header[] headers, ExecuterListener executerListener) {
		super();
		initMessenger(root, action, xml, headers);
		this.setExecuterListener(executerListener);
	}

	public NetExecuter(String root, int action, byte[] xml, Header[] headers, ExecuterListener executerListener) {
		super();
		try {
			if (root != null && root.startsWith("http://")) {
				messenger = new HttpBox(root, action, xml, headers);
			} else {
				messenger = null;
				MyLogger.logV("initMessenger", "url is invalid");
			}
			// This logs the byte array's identity string, not its contents.
			MyLogger.logV("initMessenger", root + " XML = " + xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setExecuterListener(executerListener);
	}

	/**
	 * do init .
	 * 
	 * @param root
	 * @param action
	 * @param xml
	 * @param headers
	 */
	protected void initMessenger(String root, int action, String xml, Header[] headers) {
		try {
			if (root != null && root.startsWith("http://")) {
				messenger = new HttpBox(root, action, xml, headers);
			} else {
				messenger = null;
				MyLogger.logV("initMessenger", "url is invalid");
			}
			MyLogger.logV("initMessenger", root + " XML = " + xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepare must be run before all the job. <br>
	 * It is run in the current thread
	 * 
	 * @return true to continue the execution, false to abort it.
	 */
	protected boolean prepare() {
		return true;
	}

	/**
	 * Once the instance is marked as canceled via the method {@link #stop()}, the execution should stop quickly
	 * possible from the method. <br>
	 * The data returned by {@link #analyseData(InputStream)} is stored in the variable result and passed to the
	 * listener. <br>
	 * It is run in another thread.
	 */
	public void run() {
		try {
			// prepare() is skipped when the executer is already stopped. A false return ends run
			// without telling the listener.
			if (isStopped || !prepare())
				return;
			if (isStopped)
				return;
			if (messenger == null) {
				if (executerListener != null)
					executerListener.onExecuterFail(3);
				return;
			}
			statusCode = connect();
			MyLogger.logD(TAG, "statusCode = " + statusCode);
			length = getContentLength();

			// Once stopped, the listener hears nothing: no success and no failure.
			if (isStopped) {
				close();
				return;
			}

			if (statusCode == 401) {
				if (executerListener != null) {
					executerListener.onExecuterFail(9);
				}
				close();
				return;
			}
			// Any status outside 200 to 299 is failure 3; 401 is checked first and reported as 9.
			if (statusCode / 100 != 2) {// 200系列为正确返回
				if (executerListener != null) {
					executerListener.onExecuterFail(3);
				}
				close();
				return;
			}

			InputStream is = messenger.getInputstream();
			result = analyseData(is);

			// The result is dropped when stop() was called during analyseData.
			if (isStopped) {
				close();
				return;
			}
			if (executerListener != null) {
				executerListener.onExecuterFinish(result);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (executerListener != null)
				executerListener.onExecuterFail(5);
			close();
		} catch (OutOfMemoryError ex) {
			if (executerListener != null) {
				executerListener.onExecuterFail(5);
			}
			close();
		} finally {
			// close() runs on every path, sometimes twice. The second call is harmless because
			// close() swallows exceptions.
			close();
		}
	}

	private void close() {
		try {
			if (messenger != null)
				messenger.close();
		} catch (Exception e) {

		}
	}

	protected int statusCode;
	protected long length;

	int connect() {
		return messenger.connect();
	}

	/**
	 * the subclass should override the method do the actual analyse thing. Its result is reported by
	 * {@link #run()} through {@link ExecuterListener#onExecuterFinish(Object)}.
	 * 
	 * @param inputStream
	 */
	public abstract Object analyseData(InputStream inputStream);

	long getContentLength() {
		return messenger.getContentLength();
	}
}
