package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.base.BaseHolder;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.qkmedia.data.TicketTrainResult;
import com.pelneren.qkmedia.protocol.ProtocolManager;
import com.pelneren.qkmedia.util.ThreadPool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 汽车票查询结果: the coach trips from startCity to endCity on one day. The day can be moved
 * with the date bar, and the shown day goes back to the caller in "date".
 */
public class TicketQueryResultActivity extends BaseActivity {
	private static final String TRACE = "log_ticket";

	static final int WHAT_QUERY_SUCCESS = 1;
	static final int WHAT_QUERY_ERROR = 2;

	@ViewInject(click = "onClick", id = R.id.ticket_query_result_title_back_btn)
	ImageView backBtn;
	@ViewInject(id = R.id.ticket_query_result_title_text)
	TextView titleText;
	@ViewInject(click = "onClick", id = R.id.ticket_query_result_date_selector_prev_root)
	TextView prevBtn;
	@ViewInject(id = R.id.ticket_query_result_date_selector_now_text)
	TextView dateText;
	@ViewInject(click = "onClick", id = R.id.ticket_query_result_date_selector_next_root)
	TextView nextBtn;
	@ViewInject(id = R.id.ticket_query_result_list)
	ListView trainList;
	@ViewInject(id = R.id.ticket_query_result_waiting)
	View waiting;
	@ViewInject(id = R.id.ticket_query_result_empty_text)
	TextView emptyText;
	@ViewInject(click = "onClick", id = R.id.ticket_query_result_net_error_image)
	ImageView errorImage;

	String startCity;
	String endCity;
	/** yyyy-MM-dd, as TicketQuerySourceActivity and CalendarSelectActivity write it. */
	String date;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	List<TicketTrainResult.Preshell> preshells = new ArrayList<TicketTrainResult.Preshell>();
	TrainAdapter adapter;
	Future<?> queryTask;
	/** Counts the queries; a reply for an older one (the day was changed meanwhile) is dropped. */
	int querySeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_query_result);
		// The caller puts the TextViews' CharSequences, not Strings.
		Intent intent = getIntent();
		startCity = String.valueOf(intent.getCharSequenceExtra("startCity"));
		endCity = String.valueOf(intent.getCharSequenceExtra("endCity"));
		date = String.valueOf(intent.getCharSequenceExtra("date"));
		Logger.i(TAG, TRACE, "startCity={} endCity={} date={}", startCity, endCity, date);
		titleText.setText(startCity + " - " + endCity);
		adapter = new TrainAdapter();
		trainList.setAdapter(adapter);
		query();
	}

	/**
	 * Asks the ticket server for the trips of the current day on a pool thread; the reply, or null
	 * when the request or its parsing failed, comes back to handleMessage.
	 */
	private void query() {
		showWaiting();
		dateText.setText(date);
		if (queryTask != null) {
			queryTask.cancel(true);
		}
		final int seq = ++querySeq;
		final String queryDate = date;
		queryTask = ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				TicketTrainResult result = null;
				try {
					result = ProtocolManager.getInstance().getTicketTrain(startCity, null, endCity, queryDate);
				} catch (Exception e) {
					Logger.e(TAG, TRACE, "ERROR e={}", e.getMessage());
					e.printStackTrace();
				}
				mHandler.sendMessage(mHandler.obtainMessage(result == null ? WHAT_QUERY_ERROR : WHAT_QUERY_SUCCESS,
						seq, 0, result));
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.arg1 != querySeq) {
			Logger.i(TAG, TRACE, "drop reply of query {}", msg.arg1);
			return;
		}
		switch (msg.what) {
		case WHAT_QUERY_SUCCESS:
			showResult((TicketTrainResult) msg.obj);
			break;
		case WHAT_QUERY_ERROR:
			showError();
			break;
		default:
			break;
		}
	}

	/**
	 * Only retcode "0" is a success (the codes are read as in TicketManager); its trips of every
	 * TicketTrain are listed in the server's order.
	 */
	private void showResult(TicketTrainResult result) {
		Logger.i(TAG, TRACE, "retcode={} retdesc={}", result.retcode, result.retdesc);
		if (!"0".equals(result.retcode)) {
			showError();
			return;
		}
		preshells.clear();
		if (result.list != null) {
			for (TicketTrainResult.TicketTrain train : result.list) {
				if (train != null && train.preshellList != null) {
					preshells.addAll(train.preshellList);
				}
			}
		}
		adapter.notifyDataSetChanged();
		if (preshells.isEmpty()) {
			showView(emptyText);
		} else {
			showView(trainList);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket_query_result_title_back_btn:
			finish();
			break;
		case R.id.ticket_query_result_date_selector_prev_root:
			moveDate(-1);
			break;
		case R.id.ticket_query_result_date_selector_next_root:
			moveDate(1);
			break;
		case R.id.ticket_query_result_net_error_image:
			query();
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the day by the given number of days and queries again. Like the calendar, no day before
	 * today is offered.
	 */
	private void moveDate(int days) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(df.parse(date));
		} catch (ParseException e) {
			Logger.e(TAG, TRACE, "date={} ERROR e={}", date, e.getMessage());
			return;
		}
		calendar.add(Calendar.DAY_OF_YEAR, days);
		String newDate = df.format(calendar.getTime());
		if (newDate.compareTo(df.format(new Date())) < 0) {
			return;
		}
		date = newDate;
		query();
	}

	/**
	 * Every way out hands the shown day back, so the query screen shows the day last looked at.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("date", date);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queryTask != null) {
			queryTask.cancel(true);
			queryTask = null;
		}
	}

	private void showWaiting() {
		showView(waiting);
	}

	private void showError() {
		showView(errorImage);
	}

	/** Shows one of the list, waiting, empty and error views and hides the others. */
	private void showView(View shown) {
		trainList.setVisibility(shown == trainList ? View.VISIBLE : View.GONE);
		waiting.setVisibility(shown == waiting ? View.VISIBLE : View.GONE);
		emptyText.setVisibility(shown == emptyText ? View.VISIBLE : View.GONE);
		errorImage.setVisibility(shown == errorImage ? View.VISIBLE : View.GONE);
	}

	/**
	 * A timestamp of digits only is read as seconds, or milliseconds when it has more than 10
	 * digits, since 1970 and shown as HH:mm; any other text is shown as it is.
	 */
	static String formatTime(String timestamp) {
		if (TextUtils.isEmpty(timestamp) || !TextUtils.isDigitsOnly(timestamp)) {
			return timestamp;
		}
		long time = Long.parseLong(timestamp);
		if (timestamp.length() <= 10) {
			time *= 1000;
		}
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	class TrainAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return preshells.size();
		}

		@Override
		public Object getItem(int position) {
			return preshells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TrainHolder holder;
			if (convertView == null) {
				convertView = View.inflate(TicketQueryResultActivity.this, R.layout.ticket_query_result_listitem, null);
				holder = new TrainHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TrainHolder) convertView.getTag();
			}
			TicketTrainResult.Preshell preshell = preshells.get(position);
			holder.startTime.setText(formatTime(preshell.startTimestamp));
			holder.startText.setText(preshell.startStationName);
			holder.endTime.setText(formatTime(preshell.lastTimestamp));
			holder.endText.setText(preshell.lastPlaceName);
			holder.price.setText("￥" + preshell.fullPrice);
			holder.distance.setText(preshell.distance);
			return convertView;
		}
	}

	class TrainHolder extends BaseHolder {
		@ViewInject(id = R.id.ticket_query_result_listitem_starttime)
		TextView startTime;
		@ViewInject(id = R.id.ticket_query_result_listitem_starttext)
		TextView startText;
		@ViewInject(id = R.id.ticket_query_result_listitem_endtime)
		TextView endTime;
		@ViewInject(id = R.id.ticket_query_result_listitem_endtext)
		TextView endText;
		@ViewInject(id = R.id.ticket_query_result_listitem_price)
		TextView price;
		@ViewInject(id = R.id.ticket_query_result_listitem_distance)
		TextView distance;

		public TrainHolder(View view) {
			super(view);
		}
	}
}
