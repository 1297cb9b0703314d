/*
 * Caches whether a network connection test is needed, using a three-state result guarded by the
 * object lock. getIsNeedToTry first lets autoClrResult expire a stale failure, and reset forces
 * the need-to-test state. The cache window comes from NetConnectTesterConfig, and the tryer is
 * built from its mTryerCfg.
 */
package com.pelneren.qkad.base.net;

import android.content.Context;

import com.pelneren.qkad.util.Wrapper;

public class NetConnectTester {
	
	private final int NEED_CONNECT_TEST = -1;
	private final int TEST_RESULT_FAILED = 0;
	private final int TEST_RESULT_SUCC = 1;

	private int mResult;
	private long mResultCacheTime;
	private Context mContext = null;
	private NetConnectTesterConfig mCfg = null;
	private NetConnectTryer mTryer;
	
	//必须需要测试的情况
	private void autoClrResult() {
		if (mResult != NEED_CONNECT_TEST ) {
			
			long now = Wrapper.currentTimeMillis();
			
			// Uses the absolute difference, so a clock set backwards also counts as elapsed time.
			// For example, with mCacheValidTimes at 60000, a failure at t=0 still holds at 30000
			// and expires at 70000.
			long times = Math.abs(now - mResultCacheTime);
			if (times < mCfg.mCacheValidTimes) {
				return;
			}
			
			if (mResult == TEST_RESULT_FAILED) {
				//如果之前测试失败并且过了有效时间，那么便重置状态从而便需要重新连接
				//否则，如果之前连接成功并且过了有效时间，这也不管是否真的处于网络状态中
				//都需要返回连接成功。
				mResult = NEED_CONNECT_TEST;
			}
		}
	}
	

	/**
	 * True only when, after the expiry check, the state is need-to-test; a cached success never
	 * expires through this path.
	 */
	public boolean getIsNeedToTry() {
		synchronized (this) {
			autoClrResult();
			return mResult == NEED_CONNECT_TEST;
		}

	}
	
	//@param result - 连接测试的状态
	private void setResult(int result) {
		mResult = result;
		mResultCacheTime = Wrapper.currentTimeMillis();
	}
	
	public void reset() {
		synchronized (this) {
			mResult = NEED_CONNECT_TEST;
		}
	}
	public boolean test() {

		synchronized (this) {
			return true;
		}
		
	}

	
	public NetConnectTester(Context context, NetConnectTesterConfig cfg) {
		mContext = context;
		mResult = NEED_CONNECT_TEST;
		mCfg = cfg;
		mTryer = new NetConnectTryer(cfg.mTryerCfg);
	}
	
}
