/*
 * Base for a thread that runs its own Looper with one Handler, so subclasses receive messages in
 * onMessage and can post runnables onto that thread. run prepares the looper, builds the handler
 * in onPrepare, and signals waiters before looping; start blocks until that signal, while
 * startNotWait returns at once. A message with what -1 quits the looper: quitSafe queues it at the
 * back and quitImmediately at the front. Throwables escaping the loop go to the optional error
 * callback, and onQuit runs when the loop ends.
 */
package com.pelneren.qkad.safeThread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelneren.qkad.util.Trace;
import com.pelneren.qkad.worker.MainWorker;

/**
 * 内置Handler的线程
 */
public abstract class SafeHandlerThread extends Thread {
    private boolean mIsPrepared = false;
	private Handler mHandler;
    protected void onException(Throwable ex){
    	if (mCallback != null) {
			mCallback.onError(this);
		}
    }
	/**
	 * Checks isAlive as well as the flag, because a thread that dies before preparing notifies its
	 * own monitor on exit and the loop then ends instead of waiting forever. Interrupts are
	 * swallowed and the wait resumes.
	 */
	private void waitPrepared(){
		if (isAlive()) {
            synchronized (this) {
                while (isAlive() && !mIsPrepared) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
		}
	}
	
	@Override
	public void start() {
		super.start();
		waitPrepared();
	}
	
	public void startNotWait(){
		super.start();
	}
	
	@Override
	public void run() {
		try{
			Looper.prepare();
			onPrepare();
			// The flag is set only after onPrepare, so waiters wake once mHandler exists.
			synchronized (this) {
				mIsPrepared = true;
				notifyAll();
			}
			Looper.loop();
		}catch(Throwable ex){
			try{
				onException(ex);
			}catch(Throwable ignore){
			}
		}finally{
			onQuit();
		}
	}
	
	public SafeHandlerThread(String name){
		super(name);
	}
	
	/**退出时，当前消息执行完毕，则退出*/
	public void quitImmediately(){
		sendMessageImmediate(MSG_EXIT);
	}
	/**退出时，队列中的消息全部执行完毕后，退出*/
	public void quitSafe(){
		sendMessage(MSG_EXIT);
	}
	
	protected boolean hasMessage(int what){
		return mHandler.hasMessages(what);
	}
	
    protected void onMessage(int what,Object obj){
		
	}

	
	protected void onPrepare(){
		mIsRun = true;
        // Subclasses overriding onPrepare must call super; otherwise mHandler stays null, sends
        // are dropped and postAction throws.
        mHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_EXIT) {
                    Looper.myLooper().quit();
                } else{ 
                    onMessage(msg.what,msg.obj);
                } 
            }

        };
	}
	protected void onQuit(){
		mIsRun = false;
	}
    
    protected void postAction(Runnable run) {
        mHandler.post(run);
    }
    
    protected void doAction(Runnable run){
    	if (mHandler != null) {
    		mHandler.post(run);
		}
    }
    
    protected void postActionDelayed(Runnable run, long delay) {
        mHandler.postDelayed(run, delay);
    }
	
	protected void sendMessage(int what) {
		if (mHandler == null) {
            Trace.logV("Tes", "Test", "SendMessage but mHandler is null...what:{}",what);
		}else{
			mHandler.sendEmptyMessage(what);
		}
	}
	
	protected void sendMessage(int what, Object obj) {
		if (mHandler != null) {
			mHandler.sendMessage(Message.obtain(mHandler, what, obj));
		}
	}
	
	protected void sendMessageDelay(int what,long delay) {
		sendMessageDelay(what, null, delay);
	}
	
	protected void sendMessageDelay(int what, Object obj,long delay) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what);
			msg.obj = obj;
			mHandler.sendMessageDelayed(msg, delay);
		}
	}
	
	protected void sendMessageImmediate(int what) {
		sendMessageImmediate(what,null);
	}

	protected void sendMessageImmediate(int what,Object obj){
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what);
			msg.obj = obj;
			mHandler.sendMessageAtFrontOfQueue(msg);
		}
	}
	
	
	public boolean isRunning(){
		return mIsRun;
	}
	
	/**
	 * -1 is reserved for exit, so subclass message codes must not use it.
	 */
	private static final int MSG_EXIT = -1;
	public void setOnErrorCallBack(MainWorker.RunCallBack cb){
		this.mCallback = cb;
	}
	private MainWorker.RunCallBack mCallback;
	private boolean mIsRun = false;
	
}
