package com.pelneren.qkmedia.util;

import android.os.Handler;
import android.os.HandlerThread;

/*!@brief 一个跑在自己线程中的 handler. 
 * @warning 需要在计算中快速处理的的操作才 最适宜放在此线程中.!!!
 * {@link #getThreadHandler(Handler.Callback)} 每次执行此函数都将会创建一个 hanler 对象.在enque 中发送到自己的
 * 等候队列.  以此次序处理.
 * 如果需要刷新任务界面，请在 handler中判断,  <br/>
 * Looper.getMainLooper() == Looper.myLooper() 并根据情况 context post(runnable). </br>
 * 
 */
public class ThreadHandler {
		
	static ThreadHandler instans = null;
	/**
	 * A single background looper. Every Handler made by this object queues onto the same thread,
	 * so messages run one at a time in the order they are sent.
	 */
	HandlerThread mHandlerThread =  new HandlerThread("my_handler_thread");
	
	public static ThreadHandler getInstans(){
		if(instans != null)
			return instans;
		synchronized (ThreadHandler.class) {
			if(instans == null){
				instans = new ThreadHandler();
			}
		}
		return instans;
	}
	
	/**
	 * The constructor is public, so each instance made outside getInstans starts another thread.
	 */
	public ThreadHandler() {
		mHandlerThread.start();
		
		
	}
	
	/**
	 * getLooper() waits until the thread has prepared its looper.
	 */
	public Handler getThreadHandler(Handler.Callback cb ){
		return new Handler(mHandlerThread.getLooper(), cb);
	}
	
}
