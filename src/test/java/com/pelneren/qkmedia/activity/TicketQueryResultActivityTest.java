package com.pelneren.qkmedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.qkmedia.AppStart;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.view.MyCanlendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Coach tickets: Home -> 车票 opens the query screen, which takes its start cities and destinations from the ticket API
 * stand-in (standin.ApiServer) and its day from the calendar, the result screen lists the day's
 * trips from the API and hands the day back; the hotel deals of the destination come from DianPing.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketQueryResultActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		standin.StandIns.start();
	}

	private static String day(int fromToday) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** Idles the main looper until the condition holds (the app's workers run meanwhile). */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private static void awaitQuery(final TicketQueryResultActivity activity) throws Exception {
		await(() -> activity.waiting.getVisibility() != View.VISIBLE);
	}

	/** Opens the city picker the click started, waits for its list and taps the city. */
	private static void pickCity(ShadowActivity source, String city) throws Exception {
		Intent picker = source.getNextStartedActivityForResult().intent;
		QueryTicketActivity activity = Robolectric.buildActivity(QueryTicketActivity.class, picker).setup().get();
		final AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.query_ticket_activity_list);
		await(() -> list.getAdapter() != null);
		int position = 0;
		while (!String.valueOf(list.getAdapter().getItem(position)).contains("=" + city + ",")) {
			position++;
		}
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		source.receiveResult(picker, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static TicketQueryResultActivity open(String start, String end, String date) throws Exception {
		MyApplication.init(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketQueryResultActivity.class);
		intent.putExtra("startCity", (CharSequence) start);
		intent.putExtra("endCity", (CharSequence) end);
		intent.putExtra("date", (CharSequence) date);
		TicketQueryResultActivity activity = Robolectric.buildActivity(TicketQueryResultActivity.class, intent)
				.setup().get();
		awaitQuery(activity);
		return activity;
	}

	@Test
	public void aQueryFromTheQueryScreenListsTheDaysTripsAndTheDayLookedAtComesBack() throws Exception {
		MyApplication.init(RuntimeEnvironment.getApplication());
		AppStart.onWifi(RuntimeEnvironment.getApplication());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.id_main_item_tickets).performClick();
		Intent tickets = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(TicketQuerySourceActivity.class.getName(), tickets.getComponent().getClassName());
		TicketQuerySourceActivity source = Robolectric.buildActivity(TicketQuerySourceActivity.class, tickets)
				.setup().get();
		ShadowActivity shadowSource = shadowOf(source);
		click(source, R.id.ticket_query_source_submit_btn);
		assertNull(shadowSource.getNextStartedActivityForResult());
		assertEquals("请选择出发城市", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));

		click(source, R.id.ticket_query_source_start_btn);
		pickCity(shadowSource, "广州");
		click(source, R.id.ticket_query_source_end_btn);
		pickCity(shadowSource, "深圳");
		// the hotel deals of the destination, from DianPing; a deal opens in the web view
		await(() -> source.findViewById(R.id.id_hotel_pager) != null
				&& ((ViewPager) source.findViewById(R.id.id_hotel_pager)).getAdapter() != null);
		ViewPager hotels = (ViewPager) source.findViewById(R.id.id_hotel_pager);
		assertEquals(2, ((ViewGroup) source.findViewById(R.id.id_hotel_pager_dot)).getChildCount());
		((com.pelneren.qkmedia.adapter.HotelPagerAdapter) hotels.getAdapter()).getView(0, null, hotels).performClick();
		Intent deal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("http://api.dianping.com/h5/deal/1-7004", deal.getStringExtra("url"));

		click(source, R.id.ticket_query_source_time_btn);
		Intent calendarIntent = shadowSource.getNextStartedActivityForResult().intent;
		ActivityController<CalendarSelectActivity> calendarScreen = Robolectric
				.buildActivity(CalendarSelectActivity.class, calendarIntent).setup();
		CalendarSelectActivity calendar = calendarScreen.get();
		String[] chosen = day(2).split("-");
		String cell = chosen[0] + "-" + chosen[1] + "," + Integer.parseInt(chosen[2]);
		ViewGroup months = (ViewGroup) calendar.findViewById(R.id.id_calendar_root);
		for (int i = 0; i < months.getChildCount(); i++) {
			GridView grid = (GridView) months.getChildAt(i).findViewById(R.id.id_calendar_gridview);
			for (int position = 0; position < grid.getAdapter().getCount(); position++) {
				if (cell.equals(grid.getAdapter().getItem(position))) {
					grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
				}
			}
		}
		shadowSource.receiveResult(calendarIntent, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		// the closed calendar keeps no cell of its screen
		calendarScreen.pause().stop().destroy();
		assertNull(MyCanlendar.selectDateView);

		click(source, R.id.ticket_query_source_submit_btn);
		Intent query = shadowSource.getNextStartedActivityForResult().intent;
		TicketQueryResultActivity activity = Robolectric.buildActivity(TicketQueryResultActivity.class, query)
				.setup().get();
		awaitQuery(activity);
		assertEquals("广州 - 深圳", activity.titleText.getText().toString());
		assertEquals(day(2), activity.dateText.getText().toString());
		assertEquals(2, activity.trainList.getAdapter().getCount());
		View row = activity.trainList.getAdapter().getView(0, null, activity.trainList);
		assertEquals("07:45", text(row, R.id.ticket_query_result_listitem_starttime));
		assertEquals("天河客运站", text(row, R.id.ticket_query_result_listitem_starttext));
		assertEquals("10:15", text(row, R.id.ticket_query_result_listitem_endtime));
		assertEquals("￥60", text(row, R.id.ticket_query_result_listitem_price));

		// the next day has the daily trip only
		click(activity, R.id.ticket_query_result_date_selector_next_root);
		awaitQuery(activity);
		assertEquals(1, activity.trainList.getAdapter().getCount());
		click(activity, R.id.ticket_query_result_title_back_btn);
		assertTrue(activity.isFinishing());
		shadowSource.receiveResult(query, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		assertEquals(day(3), ((TextView) source.findViewById(R.id.ticket_query_source_time_value)).getText().toString());
	}

	@Test
	public void aDayWithoutTripsIsEmptyAFailedQueryOffersARetryAndNoDayBeforeToday() throws Exception {
		TicketQueryResultActivity activity = open("广州", "深圳", day(7));
		assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
		assertEquals(View.GONE, activity.trainList.getVisibility());

		// the API refuses a query without a start city (retcode 2)
		activity = open("", "深圳", day(1));
		assertEquals(View.VISIBLE, activity.errorImage.getVisibility());
		click(activity, R.id.ticket_query_result_net_error_image);
		assertEquals(View.VISIBLE, activity.waiting.getVisibility());
		awaitQuery(activity);
		assertEquals(View.VISIBLE, activity.errorImage.getVisibility());

		activity = open("广州", "深圳", day(1));
		click(activity, R.id.ticket_query_result_date_selector_prev_root);
		awaitQuery(activity);
		assertEquals(day(0), activity.dateText.getText().toString());
		int queries = activity.querySeq;
		click(activity, R.id.ticket_query_result_date_selector_prev_root);
		assertEquals(day(0), activity.dateText.getText().toString());
		assertEquals(queries, activity.querySeq);
		// a reply for a day left meanwhile is dropped: the screen shows the last day asked for
		click(activity, R.id.ticket_query_result_date_selector_next_root);
		click(activity, R.id.ticket_query_result_date_selector_next_root);
		click(activity, R.id.ticket_query_result_date_selector_next_root);
		awaitQuery(activity);
		assertEquals(day(3), activity.dateText.getText().toString());
		assertEquals(1, activity.trainList.getAdapter().getCount());
	}
}
