/*
 * A loading dialog in the ProgressDialog style that shows a tip text under the layout's loading
 * view. The tip passed to a constructor is stored and only written to the text view in onCreate,
 * which runs when the dialog is first shown.
 */
package com.pelneren.xunwei.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pelneren.qkmedia.R;

public class LoadingDialogOne extends Dialog {
	private TextView mLoadingText ;
	private String mLoadingTip;
	
	
	public LoadingDialogOne(Context context,String content) {
		super(context,R.style.ProgressDialog);
		this.mLoadingTip = content;
		this.setCanceledOnTouchOutside(true);

	}
	
	public LoadingDialogOne(Context context,String content,OnCancelListener onCancelListener){
		super(context,R.style.ProgressDialog);
		this.mLoadingTip = content;	
		this.setCanceledOnTouchOutside(true);
		this.setOnCancelListener(onCancelListener);
		
	}
	
	/**
	 * cancelable controls both the back key and outside taps, and the listener is attached only
	 * when it is true; a null Boolean fails when unboxed.
	 */
	public LoadingDialogOne(Context context,String content,Boolean cancelable,OnCancelListener onCancelListener){
		super(context,R.style.ProgressDialog);
		this.mLoadingTip = content;	
		this.setCanceledOnTouchOutside(cancelable);
		this.setCancelable(cancelable);
		if(cancelable)this.setOnCancelListener(onCancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		mLoadingText.setText(mLoadingTip);
		
	}

	

	/**
	 * mLoadingText exists only after onCreate, so this works only once the dialog has been shown.
	 */
	public void setContent(String str){
		mLoadingText.setText(str);
	}
	
	private void initView() {
		setContentView(R.layout.layout_loading);
		mLoadingText = (TextView) findViewById(R.id.loading_one_text);
		findViewById(R.id.id_loading_lv).setClickable(true);
		findViewById(R.id.loading_view).setBackgroundResource(R.drawable.shape_loading_view_one);

	}
	
	

}
