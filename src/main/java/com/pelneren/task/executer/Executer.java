package com.pelneren.task.executer;

/**
 * <ol>
 * <li><b>the executer can not be reused.</b></li>
 * <li>the executer should be start by start() ,only run() will block the thread
 * </li>
 * <li>the only way to stop a executer is stop() ,but this method can not break
 * a blocking runnable code</li>
 * </ol>
 * The way to do a custom executer:
 * <ol>
 * <li>implement run()</li>
 * <li> be sure to check isStopped before or after any blocking code</li>
 * </ol>
 */
public abstract class Executer implements Runnable {
	/**
	 * Created once. A second start() calls start on the same Thread and throws, which is why an
	 * executer cannot be reused.
	 */
	private Thread thread;
	protected Object result;
	protected boolean isStopped;
	protected ExecuterListener executerListener;
	protected int priority;

	public final static int PRIORITY_MAX = 10;
	public final static int PRIORITY_MIN = 1;
	public final static int PRIORITY_NORMAL = 5;

	public Executer() {
		setPriority(PRIORITY_MIN);
	}

	public Executer(int priority, ExecuterListener executerListener) {
		this.setExecuterListener(executerListener);
		this.setPriority(priority);
	}

	private void setPriority(int priority) {
		this.priority = priority;
		// Only 1, 5 and 10 are kept; any other value becomes 5. The value is also passed on as the
		// Java thread priority.
		if (this.priority != PRIORITY_MIN && this.priority != PRIORITY_NORMAL && this.priority != PRIORITY_MAX) {
			this.priority = PRIORITY_NORMAL;
		}
	}

	public Executer(ExecuterListener executerListener) {
		this.setExecuterListener(executerListener);
		setPriority(PRIORITY_MIN);
	}

	public ExecuterListener getExecuterListener() {
		return executerListener;
	}

	public void setExecuterListener(ExecuterListener executerListener) {
		this.executerListener = executerListener;
	}

	/**
	 * Runs this executer in a new thread.
	 * 
	 * @see #run()
	 */
	public void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.setPriority(priority);
		}
		thread.start();
	}

	/**
	 * Mark this instance as stopped.
	 */
	public void stop() {
		// Only sets a flag. run() checks it between steps and does not interrupt blocking I/O.
		isStopped = true;
	}

}
