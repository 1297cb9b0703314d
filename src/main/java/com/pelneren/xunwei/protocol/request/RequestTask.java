/*
 * Runs one request synchronously inside a background task, saves any JSESSIONID response header
 * through MyPreference, and posts the result on the default EventBus under the caller's tag. The
 * post happens in a finally block, so subscribers on that tag get an event even when execution
 * throws.
 */
package com.pelneren.xunwei.protocol.request;

import com.litesuits.android.async.SimpleTask;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;
import com.pelneren.base.trace.Logger;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.constant.MyPreference;

import org.simple.eventbus.EventBus;

public class RequestTask<T> extends SimpleTask {
	private String TAG = RequestTask.class.getSimpleName();
	LiteHttp liteHttp;
	AbstractRequest<T> request;
	String tag;
	/**
	 * Stays null when execute throws, so a null response is what gets posted and returned on
	 * failure.
	 */
	Response<T> response = null;

	public RequestTask(LiteHttp liteHttp, AbstractRequest<T> request,
			String tag) {
		this.liteHttp = liteHttp;
		this.request = request;
		this.tag = tag;
	}

	@Override
	protected Response<T> doInBackground() {

		try {
			Logger.d(TAG, "log_protocol", "send={}", request.toString());
			response = liteHttp.execute(request);
			NameValuePair[] headers = response.getHeaders();
			if(headers!=null){
				for (NameValuePair nv : headers) {
					// The match is case-sensitive and exact; if more than one header matches, the
					// last one saved wins.
					if(nv.getName().equals("JSESSIONID")){
						MyPreference.saveSession(
								MyApplication.getInstance(), nv.getValue());
					}
				}
			}
			Logger.i(TAG, "log_protocol", "response={}", response.toString());

		} catch (Exception e) {
			Logger.w(TAG, "log_protocol", "exception e={}", e.getMessage());
			e.printStackTrace();
		} finally {
			Logger.i(TAG, "log_protocol", "post event tag={}", tag);
			// Subscribers must handle a null response, because this post runs after exceptions as
			// well.
			EventBus.getDefault().post(response, tag);
		}

		return response;
	}

}
