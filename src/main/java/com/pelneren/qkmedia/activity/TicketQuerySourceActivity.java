/*
 * Collects a ticket query of start city, destination city and date, then opens the result screen.
 * The city picker and calendar are started for a result, and onActivityResult routes their replies
 * by request code. onCreate restores the last queried cities from MyPreference, sets the date to
 * tomorrow, and requests start cities on a ThreadPool task. The HotelFragment in the ad area is
 * rebuilt for the destination city whenever it changes or the cities are swapped.
 */
package com.pelneren.qkmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.fragment.HotelFragment;
import com.pelneren.qkmedia.system.TicketManager;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadPool;
import com.pelneren.qkmedia.view.MyToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TicketQuerySourceActivity extends BaseFragmentActivity {

	@ViewInject(click = "onClick", id = R.id.ticket_query_source_title_back_btn)
	ImageView backBtn;

	@ViewInject(click = "onClick", id = R.id.ticket_query_source_change_root)
	RelativeLayout changeBtn;

	@ViewInject(click = "onClick", id = R.id.ticket_query_source_start_btn)
	RelativeLayout startBtn;

	@ViewInject(click = "onClick", id = R.id.ticket_query_source_end_btn)
	RelativeLayout endBtn;

	@ViewInject(click = "onClick", id = R.id.ticket_query_source_time_btn)
	RelativeLayout timeBtn;

	@ViewInject(click = "onClick", id = R.id.ticket_query_source_submit_btn)
	Button submitBtn;

	@ViewInject(id = R.id.ticket_query_source_start_value)
	TextView startText;

	@ViewInject(id = R.id.ticket_query_source_end_value)
	TextView endText;

	@ViewInject(id = R.id.ticket_query_source_ad)
	RelativeLayout adContent;

	/**
	 * Mirror the city labels; set in onCreate, on swap and from the picker result.
	 */
	String startCity;
	String endCity;

	HotelFragment adFragment;

	String date;

	@ViewInject(id = R.id.ticket_query_source_time_value)
	TextView timeText;

	@ViewInject(id = R.id.ticket_query_source_time_value)
	TextView dateText;

	/**
	 * Request codes that onActivityResult uses to pick a handler; both city pickers share
	 * REQUESTCODE_CITY_SELECT.
	 */
	private static final int REQUESTCODE_CALENDAR = 1;

	private static final int REQUESTCODE_CITY_SELECT = 2;

	private static final int REQUESTCODE_QUERYRESULT = 3;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket_query_source_title_back_btn:
			finish();
			break;
		case R.id.ticket_query_source_change_root:
			// The swap reads the displayed labels, so the ad refresh then uses the former start
			// city as the destination.
			startCity = (String) startText.getText();
			endCity = (String) endText.getText();
			String temp = startCity;
			startCity = endCity;
			endCity = temp;
			setupAd();
			startText.setText(startCity);
			endText.setText(endCity);
			break;
		case R.id.ticket_query_source_start_btn:

			Intent intent = new Intent(TicketQuerySourceActivity.this,
					QueryTicketActivity.class);
			this.startActivityForResult(intent, REQUESTCODE_CITY_SELECT);
			break;
		case R.id.ticket_query_source_end_btn:

			// The destination picker needs a start city and receives it as the "city" extra; the
			// start picker gets no extra.
			if (TextUtils.isEmpty(startCity)) {
				MyToast.getToast(getApplicationContext(), "请先选择出发城市")
						.show();
			} else {
				Intent intent2 = new Intent(TicketQuerySourceActivity.this,
						QueryTicketActivity.class);
				intent2.putExtra("city", startCity);
				this.startActivityForResult(intent2, REQUESTCODE_CITY_SELECT);
			}

			break;
		case R.id.ticket_query_source_time_btn:

			Intent intent3 = new Intent(TicketQuerySourceActivity.this,
					CalendarSelectActivity.class);
			// Passes the current date text so the calendar has the shown date.
			intent3.putExtra("date", dateText.getText());
			this.startActivityForResult(intent3, REQUESTCODE_CALENDAR);
			break;
		case R.id.ticket_query_source_submit_btn:

			// Checks start, destination, then date; the first empty one shows its toast and
			// nothing is launched.
			if (TextUtils.isEmpty(startText.getText())) {
				MyToast.getToast(TicketQuerySourceActivity.this, "请选择出发城市");
			} else if (TextUtils.isEmpty(endText.getText())) {
				MyToast.getToast(TicketQuerySourceActivity.this, "请选择目的城市");
			} else if (TextUtils.isEmpty(dateText.getText())) {
				MyToast.getToast(TicketQuerySourceActivity.this, "请选择出发日期");
			} else {
				Intent intent5 = new Intent(TicketQuerySourceActivity.this,
						TicketQueryResultActivity.class);
				intent5.putExtra("startCity", startText.getText());
				intent5.putExtra("endCity", endText.getText());
				intent5.putExtra("date", dateText.getText());
				// The cities are saved before the result screen opens, so onCreate restores them
				// next time.
				MyPreference.saveTicketOfLastQuery(getApplication(),
						startText.getText().toString(), endText.getText()
								.toString());
				TicketQuerySourceActivity.this.startActivityForResult(intent5,
						REQUESTCODE_QUERYRESULT);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored; each handler returns early on null data, which covers a picker
		// closed without a reply.
		Logger.i(TAG, "log_ticket", "requestCode={}", requestCode);
		switch (requestCode) {
		case REQUESTCODE_CALENDAR:
			onActivityResultCalendar(data);
			break;
		case REQUESTCODE_CITY_SELECT:
			onActivityResultSelectCity(data);
			break;
		case REQUESTCODE_QUERYRESULT:
			onActivityResultQueryResult(data);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only a non-empty returned date replaces the label.
	 */
	private void onActivityResultCalendar(Intent data) {
		if (data == null) {
			Logger.e(TAG, "log_ticket", "result intent = null");
			return;
		}
		String date = data.getStringExtra("date");
		Logger.d(TAG, "log_ticket", "date={}", date);
		if (!TextUtils.isEmpty(date)) {
			dateText.setText(date);
		}
	}

	/**
	 * The result screen may send back a changed date, which is shown here when non-empty.
	 */
	private void onActivityResultQueryResult(Intent data) {
		if (data == null) {
			return;
		}
		String date = data.getStringExtra("date");
		if (!TextUtils.isEmpty(date)) {
			dateText.setText(date);
		}
	}

	/**
	 * The "type" extra is a QueryTicketActivity.StartMode ordinal that tells which field to fill;
	 * the default -1 matches neither. Only a new destination refreshes the ad.
	 */
	private void onActivityResultSelectCity(Intent data) {
		if (data != null) {
			int type = data.getIntExtra("type", -1);
			Logger.i(TAG, "log_ticket", "type={}", type);
			if (type == QueryTicketActivity.StartMode.startCity.ordinal()) {
				startCity = data.getStringExtra("city");
				Logger.i(TAG, "log_ticket", "startCity={}", startCity);
				if (!TextUtils.isEmpty(startCity)) {
					startText.setText(startCity);
				}

			} else if (type == QueryTicketActivity.StartMode.destinationCity
					.ordinal()) {
				endCity = data.getStringExtra("city");
				Logger.i(TAG, "log_ticket", "endCity={}", endCity);
				if (!TextUtils.isEmpty(endCity)) {
					endText.setText(endCity);
					setupAd();
				}

			}
		}
	}

	/**
	 * A new HotelFragment with endCity as its "city" argument replaces whatever is in the ad
	 * container. commitAllowingStateLoss lets the commit go ahead even after the state has been
	 * saved.
	 */
	private void setupAd() {
		adFragment = new HotelFragment();
		Bundle arg = new Bundle();
		arg.putString("city", endCity);
		adFragment.setArguments(arg);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.ticket_query_source_ad, adFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_query_sourse);
		// Only the "startCity" and "endCity" extras of the returned intent are read.
		Intent intent = MyPreference.getTicketOfLastQuery(getApplicationContext());
		startCity = intent.getStringExtra("startCity");
		endCity = intent.getStringExtra("endCity");
		if (!TextUtils.isEmpty(startCity)) {
			startText.setText(startCity);
		}
		if (!TextUtils.isEmpty(endCity)) {
			endText.setText(endCity);
			setupAd();
		}
		// Calendar rolls over month and year, so on a month's last day this gives the next month's
		// first day, in yyyy-MM-dd.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		date = df.format(calendar.getTime());
		dateText.setText(date);
		// The start-city request runs on a ThreadPool task; exceptions are logged there and not
		// passed on.
		ThreadPool.getInstance().submitTask(new Runnable() {

			@Override
			public void run() {
				try {
					TicketManager.getInstance().requestStartCitys();
				} catch (Exception e) {
					Logger.e(TAG, "log_ticket","ERROR e={}",e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
}
