package com.pelneren.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.litesuits.http.exception.HttpException;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.message.MessageProcessor;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.view.CustomProgressDialog;

import org.simple.eventbus.EventBus;

/**
 * 基类Fragment. Its view is the layout given by {@link #setContentView(int)} in onCreate or by
 * {@link #getContentLayoutId()}; the annotated view fields are filled before
 * {@link #initFragmentView(View)} and {@link #onViewInited(View)} run. It is registered with the
 * default EventBus while it exists.
 */
public abstract class BaseFragment extends Fragment implements MessageProcessor {
	protected String TAG = this.getClass().getSimpleName();
	// 消息处理
	protected TaskHandler mHandler = new TaskHandler(this);
	private int mContentLayoutId = 0;
	private Dialog mProgressDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	/**
	 * Sets the layout that onCreateView inflates; called from onCreate.
	 */
	public void setContentView(int layoutResID) {
		mContentLayoutId = layoutResID;
	}

	public int getContentLayoutId() {
		return mContentLayoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentLayoutId(), container, false);
		ViewInjector.inject(this, view);
		ViewUtils.inject(this, view);
		initFragmentView(view);
		onViewInited(view);
		return view;
	}

	/**
	 * Called with the inflated view once its fields are injected.
	 */
	public void initFragmentView(View view) {
	}

	/**
	 * Called after {@link #initFragmentView(View)}.
	 */
	public void onViewInited(View rootView) {
	}

	/**
	 * @see MessageProcessor#handleMessage(Message)
	 */
	public void handleMessage(Message msg) {
	}

	protected void showProgressDialog(String message, boolean isCancel, DialogInterface.OnCancelListener l) {
		// Only one progress dialog at a time; any earlier one is dismissed first.
		closeProgressDialog();
		mProgressDlg = CustomProgressDialog.show(getActivity(), message, isCancel, l);
	}

	protected void closeProgressDialog() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	protected void handleHttpException(HttpException exception) {
		Logger.w(TAG, "http", "request failed: {}", exception);
	}

	/**
	 * The login has expired: the hosting activity logs the user out and offers a new login.
	 */
	protected void handleTokenError() {
		if (getActivity() instanceof CustomActionBarActivity) {
			((CustomActionBarActivity) getActivity()).handleTokenError();
		}
	}

	@Override
	public void onDestroy() {
		closeProgressDialog();
		mHandler.close();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
