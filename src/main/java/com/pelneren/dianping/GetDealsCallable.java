package com.pelneren.dianping;

import com.google.gson.Gson;
import com.pelneren.base.trace.Logger;
import com.pelneren.dianping.data.DealResult;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.message.TaskHandler;
import com.pelneren.qkmedia.util.DianPingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs a DianPing deal search on a pool thread and returns the deals found, an empty list when the
 * search fails. The handler then gets R.id.handle_get_deals_back and reads the list from the
 * Future.
 */
public class GetDealsCallable implements Callable<List<DealResult>> {
	private static final String TAG = "GetDealsCallable";

	private final TaskHandler mHandler;
	private final Map<String, String> mParams;

	/** The deal search reply: status "OK" and the deals. */
	private static class FindDealsResult {
		String status;
		List<DealResult> deals;
	}

	public GetDealsCallable(TaskHandler handler, Map<String, String> params) {
		mHandler = handler;
		mParams = params;
	}

	@Override
	public List<DealResult> call() {
		List<DealResult> deals = new ArrayList<DealResult>();
		try {
			String json = DianPingUtils.requestFindDeals(mParams.get("city"), mParams);
			FindDealsResult result = json == null ? null : new Gson().fromJson(json, FindDealsResult.class);
			if (result != null && "OK".equals(result.status) && result.deals != null) {
				deals = result.deals;
			} else {
				Logger.w(TAG, "log_hotel", "find deals failed status={}", result == null ? null : result.status);
			}
		} catch (Exception e) {
			Logger.w(TAG, "log_hotel", "find deals exception e={}", e.getMessage());
		} finally {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(R.id.handle_get_deals_back);
			}
		}
		return deals;
	}
}
