/*
 * Downloads one image on a worker thread and shows one of four states: loading, content, download
 * error or resource-not-found. initFragmentView shows the loading view and starts SubThread.
 * SubThread builds a message loop, posts itself a task and sends a result code through mHandler,
 * and handleMessage then swaps the visible view. subHandler is shared between the worker thread,
 * which sets it, and onDestroy, which stops its loop.
 */
package com.pelneren.qkmedia.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneren.base.BaseFragment;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.util.Download;
import com.pelneren.qkmedia.view.LoadingView;

import java.io.FileNotFoundException;

public class TestFragment extends BaseFragment  {
	@ViewInject(id=R.id.id_protocol_content)
	LinearLayout content;
	@ViewInject(id=R.id.id_protocol_error)
	TextView dataError;
	@ViewInject(id=R.id.id_loading)
	LoadingView loading;
	@ViewInject(id=R.id.id_res_not_found)
	ImageView resNotFound;
	
	TaskHandler subHandler;
	/**
	 * Codes 1, 2 and 3 match what the worker sends for a missing file, a failed download and a
	 * success; any other code is ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
			case 1:
				showResNotFound();
				break;
			case 2:
				showError();
				break;
			case 3:
				showData();
				break;
		}
	}
	/**
	 * Each show method makes exactly one of the four views visible and hides the other three.
	 */
	private void showData(){
		content.setVisibility(View.VISIBLE);
		dataError.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.INVISIBLE);
		resNotFound.setVisibility(View.INVISIBLE);
	}
	private void showError(){
		dataError.setVisibility(View.VISIBLE);
		loading.setVisibility(View.INVISIBLE);
		content.setVisibility(View.INVISIBLE);
		resNotFound.setVisibility(View.INVISIBLE);
	}
	private void showResNotFound(){
		dataError.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.INVISIBLE);
		content.setVisibility(View.INVISIBLE);
		resNotFound.setVisibility(View.VISIBLE);
	}
	private void showWating(){
		loading.setVisibility(View.VISIBLE);
		content.setVisibility(View.INVISIBLE);
		dataError.setVisibility(View.INVISIBLE);
		resNotFound.setVisibility(View.INVISIBLE);
	}
	
	
	@Override
	public void initFragmentView(View decorView) {
		// Each call starts a new worker thread.
		showWating();
		new SubThread().start();
	}
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test_protocol);
	}
	@Override
	public void onDestroy(){
		// subHandler is null until the worker has built it. Removing queued messages first keeps a
		// pending task from running, and quit lets loop() return so the thread can end.
		if(subHandler!=null){
			subHandler.removeCallbacksAndMessages(null);
			subHandler.getLooper().quit();
		}
		super.onDestroy();
	}
	class SubThread extends Thread{
		
		@Override
		public void run() {
			// The looper must be prepared before a handler is built on this thread, and loop()
			// blocks until onDestroy quits it.
			Looper.prepare();
			subHandler = new TaskHandler( new MessageProcessor() {
				
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case 1:
						try {
							int response = Download.downloadFile("http://192.168.3.3:8080/11.png", "/data/data/com.pelneren.qkmedia/databases/db_test.png");
							// Integer division keeps only the hundreds digit: 200 or 206 give 2
							// and count as success, while 404 gives 4 and reports an error.
							if(response/100==2){
								mHandler.sendEmptyMessage(3);
							}else{
								mHandler.sendEmptyMessage(2);
							}
						} catch (FileNotFoundException e) {
							// A missing file maps to code 1, the resource-not-found view; any
							// other exception falls through to code 2.
							mHandler.sendEmptyMessage(1);
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(2);
						}
						break;
					}
				}
			});
			subHandler.sendEmptyMessage(1);
			Looper.loop();
		}
	}
	
	
}
