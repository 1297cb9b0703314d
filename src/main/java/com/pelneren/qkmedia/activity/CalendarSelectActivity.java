/*
 * Shows calendar month views for choosing a day between today and an end day, and returns the
 * chosen day in the result Intent under PARMS_DATE. The end day comes from PARMS_DATE_PRESALE or
 * defaults to two days after today, and the day passed in under PARMS_DATE is pushed into
 * MyCanlendar's static inDay. getDateList yields one or two yyyy-MM-dd strings, init builds one
 * MyCanlendar per string, and each reports taps back through onDaySelectListener.
 */
package com.pelneren.qkmedia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneren.qkmedia.base.BaseActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.qkmedia.view.MyCanlendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CalendarSelectActivity extends BaseActivity implements MyCanlendar.OnDaySelectListener{
    public static final String PARMS_DATE="date";
    public static final String PARMS_DATE_PRESALE="presell_date";
    
	String inputDate;
	@ViewInject(click="onClick",id=R.id.id_title_back)
	ImageView backBtn;
	@ViewInject(id=R.id.id_calendar_root)
	LinearLayout calendarRoot;
	MyCanlendar calender;
	String endDay;
	/**
	 * Parses and formats every yyyy-MM-dd string here: intent extras, both bounds and the month
	 * list.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sd1 = new SimpleDateFormat("yyyy");
	/**
	 * Two-digit day of month, so the 1st formats as 01, which getDateList compares against.
	 */
	SimpleDateFormat sd2 = new SimpleDateFormat("dd");
	private String nowday;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_calendar);
		Intent intent=getIntent();
		if (intent!=null) {
		    inputDate=intent.getStringExtra(PARMS_DATE);
		    endDay=intent.getStringExtra(PARMS_DATE_PRESALE);
		}
		// Without an end day from the intent, the range ends two days after today.
		if (TextUtils.isEmpty(endDay)) {
		    Date dayAfterToday2 = UtilHelper.getDayAfterToday(2);
		    endDay=simpleDateFormat.format(dayAfterToday2);
		}
		init();
	}
	@Override
	protected void onDestroy() {
		// The selected cell is a static of the calendar and would keep this screen alive.
		MyCanlendar.selectDateView = null;
		super.onDestroy();
	}
    @Override
    public void onDaySelectListener(View view, String inDay) {
		try {
			// Both comparisons are strict, so a tap on today or on endDay itself is accepted;
			// earlier or later days are ignored and the screen stays open.
			long dia=simpleDateFormat.parse(inDay).getTime();
			if(dia<simpleDateFormat.parse(nowday).getTime())
				return ;
			if(dia>simpleDateFormat.parse(endDay).getTime())
				return ;
		} catch (ParseException e) {
             e.printStackTrace();
		}
		calender.clearSelectView();
		
		String te=inDay.split("-")[2];
		int tem=Integer.parseInt(te);
		if(tem<10)
			te=	te.replace("0", "");

		 // The tapped cell is recoloured, the static inDay is updated, and the day is returned
		 // with RESULT_OK before finishing.
		 TextView today_tv=(TextView) view.findViewById(R.id.id_calendar_text);
		 View root_view=view.findViewById(R.id.id_calendar_root);
		 today_tv.setTextColor(Color.parseColor("#ffffff"));
		 today_tv.setText("\u51fa\u53d1");
		 today_tv.setVisibility(View.VISIBLE);
		 root_view.setBackgroundColor(Color.parseColor("#47abef"));
		 
		 MyCanlendar.inDay = inDay;
		 Intent intent=new Intent();
		 intent.putExtra(PARMS_DATE, inDay);
		 setResult(RESULT_OK,intent);
		 finish();
    }


    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.id_title_back:
	    finish();
	    break;
	}
    }
    private void init() {
	// Formatting drops the time, so parsing nowday gives the start of today and today's cell
	// passes the lower bound.
	nowday=simpleDateFormat.format(new Date());
    	calendarRoot=(LinearLayout) findViewById(R.id.id_calendar_root);
		List<String> dateList = getDateList();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < dateList.size(); i++) {
			calender = new MyCanlendar(this);
			// Every month view gets the same incoming day through the static field.
			MyCanlendar.inDay = inputDate;
			calender.setEndDay(endDay);
			calender.setLayoutParams(params);
			Date date = null;
			try {
				 date = simpleDateFormat.parse(dateList.get(i));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calender.setDate(date);
			calender.setOnDaySelectListener(this);
			calendarRoot.addView(calender);
		}
    }
	@SuppressLint("SimpleDateFormat")
	public List<String> getDateList() {

		List<String> datelist = new ArrayList<String>();

		Date date = new Date();
		int month = date.getMonth() + 1;
		String yearss = sd1.format(date);
		String currentDay = sd2.format(date);

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.get(Calendar.MONTH);

		// current month, plus the next one unless today is the 1st
		if (month == 11) {
			datelist.add(yearss + "-11-" + currentDay);
			if (!currentDay.equals("01"))
				datelist.add(yearss + "-12-" + currentDay);
		} else if (month == 12) {
			datelist.add(yearss + "-12-" + currentDay);
			if (!currentDay.equals("01")) {
				yearss = Integer.parseInt(yearss) + 1 + "";
				datelist.add(yearss + "-01-" + currentDay);
			}
		} else {
			datelist.add(yearss + "-" + getMon(month) + "-" + currentDay);
			if (!currentDay.equals("01")) {
				c.add(Calendar.MONTH, 1);
				datelist.add(yearss + "-" + getMon(month + 1) + "-" + sd2.format(c.getTime()));
			}
		}

		return datelist;
	}
	
	
	/**
	 * Pads single-digit months to two digits: 5 gives 05, while 12 stays 12.
	 */
	public String getMon(int month) {
		if (month < 10) {
			return "0" + month;
		} else {
			return "" + month;
		}
	}
}
