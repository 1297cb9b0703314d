package com.pelneren.qkmedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.data.TicketTrainResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The coach ticket query: the query screen starts the result screen, which lists the trips of a
 * day and hands the day back. The ticket API's URL is a fixed host on port 80, which no setting
 * can point at a local server; src/test/resources/hosts makes that host this machine, so the
 * screen's own query always fails here. The replies are therefore parsed as ProtocolManager
 * parses them and handed to the screen where its query hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketQueryResultActivityTest {

	private static String day(int fromToday) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** Opens the screen with the extras TicketQuerySourceActivity puts, and waits for its query. */
	private static TicketQueryResultActivity open(String date) throws Exception {
		MyApplication.init(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketQueryResultActivity.class);
		intent.putExtra("startCity", (CharSequence) "广州");
		intent.putExtra("endCity", (CharSequence) "深圳");
		intent.putExtra("date", (CharSequence) date);
		TicketQueryResultActivity activity = Robolectric.buildActivity(TicketQueryResultActivity.class, intent)
				.setup().get();
		awaitQuery(activity);
		return activity;
	}

	private static void awaitQuery(TicketQueryResultActivity activity) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (activity.waiting.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void reply(TicketQueryResultActivity activity, int query, String json) {
		TicketTrainResult result = new GsonBuilder().create().fromJson(json, TicketTrainResult.class);
		activity.handleMessage(Message.obtain(null, TicketQueryResultActivity.WHAT_QUERY_SUCCESS, query, 0, result));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aQueryFromTheQueryScreenListsItsTripsAndTheDayLookedAtComesBack() throws Exception {
		MyApplication.init(RuntimeEnvironment.getApplication());
		TicketQuerySourceActivity source = Robolectric.buildActivity(TicketQuerySourceActivity.class).setup().get();
		ShadowActivity shadowSource = shadowOf(source);
		click(source, R.id.ticket_query_source_submit_btn);
		assertNull(shadowSource.getNextStartedActivityForResult());
		assertEquals("请选择出发城市", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));

		click(source, R.id.ticket_query_source_start_btn);
		shadowSource.receiveResult(shadowSource.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("type", QueryTicketActivity.StartMode.startCity.ordinal()).putExtra("city", "广州"));
		click(source, R.id.ticket_query_source_end_btn);
		shadowSource.receiveResult(shadowSource.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("type", QueryTicketActivity.StartMode.destinationCity.ordinal())
						.putExtra("city", "深圳"));
		click(source, R.id.ticket_query_source_submit_btn);
		Intent query = shadowSource.getNextStartedActivityForResult().intent;
		assertEquals(TicketQueryResultActivity.class.getName(), query.getComponent().getClassName());

		TicketQueryResultActivity activity = Robolectric.buildActivity(TicketQueryResultActivity.class, query)
				.setup().get();
		awaitQuery(activity);
		assertEquals("广州 - 深圳", activity.titleText.getText().toString());
		assertEquals(day(1), activity.dateText.getText().toString());
		reply(activity, activity.querySeq, "{\"retcode\":\"0\",\"list\":[{\"preshellList\":["
				+ "{\"startStationName\":\"天河客运站\",\"lastPlaceName\":\"深圳\",\"fullPrice\":\"60\"}]}]}");
		assertEquals(1, activity.trainList.getAdapter().getCount());

		click(activity, R.id.ticket_query_result_date_selector_next_root);
		awaitQuery(activity);
		click(activity, R.id.ticket_query_result_title_back_btn);
		assertTrue(activity.isFinishing());
		shadowSource.receiveResult(query, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		assertEquals(day(2), ((TextView) source.findViewById(R.id.ticket_query_source_time_value)).getText().toString());
	}

	@Test
	public void aFailedQueryOffersARetryAndNoDayBeforeToday() throws Exception {
		TicketQueryResultActivity activity = open(day(1));
		assertEquals(View.VISIBLE, activity.errorImage.getVisibility());
		assertEquals(View.GONE, activity.trainList.getVisibility());
		assertEquals(day(1), activity.dateText.getText().toString());

		click(activity, R.id.ticket_query_result_net_error_image);
		assertEquals(View.VISIBLE, activity.waiting.getVisibility());
		awaitQuery(activity);
		assertEquals(View.VISIBLE, activity.errorImage.getVisibility());

		// no day before today
		click(activity, R.id.ticket_query_result_date_selector_prev_root);
		awaitQuery(activity);
		assertEquals(day(0), activity.dateText.getText().toString());
		int queries = activity.querySeq;
		click(activity, R.id.ticket_query_result_date_selector_prev_root);
		assertEquals(day(0), activity.dateText.getText().toString());
		assertEquals(queries, activity.querySeq);
		for (int i = 0; i < 3; i++) {
			click(activity, R.id.ticket_query_result_date_selector_next_root);
			awaitQuery(activity);
		}
		assertEquals(day(3), activity.dateText.getText().toString());
	}

	@Test
	public void theTripsOfEveryDayOfTheReplyAreListed() throws Exception {
		TicketQueryResultActivity activity = open(day(1));
		Calendar departure = Calendar.getInstance();
		departure.set(Calendar.HOUR_OF_DAY, 7);
		departure.set(Calendar.MINUTE, 45);
		reply(activity, activity.querySeq, "{\"retcode\":\"0\",\"retdesc\":\"成功\",\"list\":["
				+ "{\"preshellDate\":\"" + day(1) + "\",\"preshellList\":["
				+ "{\"busNumber\":\"K1\",\"startCityName\":\"广州\",\"startStationName\":\"天河客运站\","
				+ "\"lastPlaceName\":\"深圳\",\"startTimestamp\":\"" + departure.getTimeInMillis() / 1000 + "\","
				+ "\"lastTimestamp\":\"" + (departure.getTimeInMillis() + 150 * 60000) + "\","
				+ "\"distance\":\"150\",\"fullPrice\":\"60\",\"halfPrice\":\"30\"},"
				+ "{\"startStationName\":\"省汽车站\",\"lastPlaceName\":\"深圳福田\",\"startTimestamp\":\"09:30\","
				+ "\"fullPrice\":\"65\"}]},"
				+ "{\"preshellDate\":\"" + day(2) + "\",\"preshellList\":["
				+ "{\"startStationName\":\"芳村客运站\",\"lastPlaceName\":\"深圳\",\"fullPrice\":\"55\"}]},"
				+ "{\"preshellDate\":\"" + day(3) + "\"}]}");

		assertEquals(View.VISIBLE, activity.trainList.getVisibility());
		assertEquals(View.GONE, activity.errorImage.getVisibility());
		ListView list = activity.trainList;
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("07:45", text(row, R.id.ticket_query_result_listitem_starttime));
		assertEquals("天河客运站", text(row, R.id.ticket_query_result_listitem_starttext));
		assertEquals("10:15", text(row, R.id.ticket_query_result_listitem_endtime));
		assertEquals("深圳", text(row, R.id.ticket_query_result_listitem_endtext));
		assertEquals("￥60", text(row, R.id.ticket_query_result_listitem_price));
		assertEquals("150", text(row, R.id.ticket_query_result_listitem_distance));
		row = list.getAdapter().getView(1, row, list);
		assertEquals("09:30", text(row, R.id.ticket_query_result_listitem_starttime));
		assertEquals("深圳福田", text(row, R.id.ticket_query_result_listitem_endtext));
		assertEquals("芳村客运站", text(list.getAdapter().getView(2, null, list),
				R.id.ticket_query_result_listitem_starttext));
	}

	@Test
	public void onlyRetcodeZeroIsASuccessNoTripIsEmptyAndAnOlderReplyIsDropped() throws Exception {
		TicketQueryResultActivity activity = open(day(1));
		reply(activity, activity.querySeq, "{\"retcode\":\"0\",\"list\":[]}");
		assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
		assertEquals(View.GONE, activity.trainList.getVisibility());

		reply(activity, activity.querySeq, "{\"retcode\":\"3\",\"retdesc\":\"签名认证失败\"}");
		assertEquals(View.VISIBLE, activity.errorImage.getVisibility());

		click(activity, R.id.ticket_query_result_date_selector_next_root);
		awaitQuery(activity);
		reply(activity, activity.querySeq, "{\"retcode\":\"0\",\"list\":[{\"preshellList\":[{\"fullPrice\":\"55\"}]}]}");
		assertEquals(View.VISIBLE, activity.trainList.getVisibility());
		// the reply for the day before arrives late
		reply(activity, activity.querySeq - 1, "{\"retcode\":\"0\",\"list\":[]}");
		assertEquals(View.VISIBLE, activity.trainList.getVisibility());
		assertEquals(1, activity.trainList.getAdapter().getCount());
	}
}
