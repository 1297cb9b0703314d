/*
 * Month grid that setDate builds from a date. It turns the month into one string per cell: blank "
 * , " slots for the weekdays before the 1st, then "yyyy-MM,d" entries. It inflates the calendar
 * layout and binds a CalendarAdapter over those strings to the grid. The adapter marks today, the
 * static inDay, weekend columns, and days before today or after endDay. A tap on a day cell passes
 * "yyyy-MM-dd" to the OnDaySelectListener and stores the tapped cell in the static selectDateView.
 */
package com.pelneren.qkmedia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneren.qkmedia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyCanlendar extends LinearLayout{

	private MyGridView calendarGridview;

	/**
	 * Shared by all instances and used only to parse "yyyy-MM-dd" strings for the past and end-day
	 * checks.
	 */
	private static SimpleDateFormat dateFormat2=new SimpleDateFormat("yyyy-MM-dd");
	
	public CalendarAdapter adapter;
	
	ArrayList<String> dataSource;
	
	Date date;
	
	/**
	 * Static, so the selected cell and inDay are shared by every calendar instance. The screen
	 * that shows the calendars lets go of the cell when it is destroyed.
	 */
	public static View selectDateView;
	
	/**
	 * Compared with each cell's "yyyy-MM-dd" string; the matching cell gets the highlighted label
	 * and background.
	 */
	public static String inDay;
	
	private OnDaySelectListener callBack;
	
	/**
	 * Expected as "yyyy-MM-dd"; days after it are greyed. A null or empty value turns that check
	 * off.
	 */
	String endDay;
	
	public MyCanlendar(Context context) {
		this(context, null);
	}
	
	public MyCanlendar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public MyCanlendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each branch equals
	 * firstDayOfMonth-1, so the week starts on Sunday. A month whose 1st is a Wednesday (4) gets 3
	 * blanks, and one starting on a Sunday gets 0.
	 */
	private int countNeedHowMuchEmpety(Calendar calendar) {
	     int firstDayOfMonth=calendar.get(Calendar.DAY_OF_WEEK);
	     if (firstDayOfMonth == 2) {
	            return   1;
	     }
	      if (firstDayOfMonth == 3) {
	            return  2;
	      }
	     
	      if (firstDayOfMonth == 4) {
	            return  3;
	     }
	     
	     if (firstDayOfMonth == 5) {
	            return   4;
	      }
	      
	      if (firstDayOfMonth == 6) {
	            return  5;
	      }
	      
	      if (firstDayOfMonth == 7) {
	            return  6;
	      }
	      
	      return  firstDayOfMonth-1;
	}

	private int getDayNumInMonth(Calendar currentDate) {
        
		return currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);  
		
	}

	/**
	 * Pads to two digits, so 3 becomes "03" and 11 stays "11", to match the "yyyy-MM-dd"
	 * comparisons.
	 */
	private String getMonth(int month) {
     if(month<10)
		{
			 return "0"+month ;
		}
		return month+"";

}

	/**
	 * Needs date set first, as setDate does; it inflates the layout into this view each time it
	 * runs, in place of the one before.
	 */
	private void init() {

		dataSource=new ArrayList<String>();
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		// Moving to the 1st makes DAY_OF_WEEK give the weekday the month starts on.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int emNum=countNeedHowMuchEmpety(calendar);
		int dayNum=getDayNumInMonth(calendar);
		// Calendar.MONTH is zero-based, hence the +1.
		String month=calendar.get(Calendar.YEAR)+"-"+getMonth(calendar.get(Calendar.MONTH)+1);
		
		initDataSource(emNum, dayNum, month);
		
		// Without clearing, each later setDate would stack another copy of the layout.
		removeAllViews();
		// With attachToRoot true, inflate returns this view, so the lookups below search the newly
		// added layout.
		View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_calendar, this,true);
		TextView dateTextView = (TextView) root.findViewById(R.id.id_canlendar_date);

		dateTextView.setVisibility(View.VISIBLE);
		// Date.getMonth is also zero-based; the header shows the year and month.
		dateTextView.setText(calendar.get(Calendar.YEAR)+"年"+(calendar.getTime().getMonth()+1)+"月");
		calendarGridview = (MyGridView) root.findViewById(R.id.id_calendar_gridview);
		setAdapter();

	}

	
	

	


	private void initDataSource( int emNum, int dayNum,String month) {
		dataSource.clear();
		
		for(int i=0;i<emNum;i++)
		{
			// A blank splits into two " " parts; the click handler and getView both test that
			// second part to skip the cell.
			dataSource.add(" , ");
		}
		
		for(int i=1;i<=dayNum;i++)
		{
			// Day numbers are stored without padding, for example "yyyy-03,7"; the adapter and
			// click handler pad them.
			dataSource.add(month+","+String.valueOf(i));
		}
	}
	
	private void setAdapter() {
		adapter = new CalendarAdapter(getContext(),dataSource);
		calendarGridview.setAdapter(adapter);
		calendarGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				String dateString=(String) parent.getAdapter().getItem(position);
				// A blank entry gives " " at index 1 and is ignored.
				String[] daysStrings=dateString.split(",");
				String day=daysStrings[1];
				String str=day;
				String md=daysStrings[0]+"-";
				if(!" ".equals(day))
				{
					// Pads day 7 to "07" so str has the same "yyyy-MM-dd" form as inDay and today.
					if(Integer.parseInt(day)<10)
					{
						day="0"+daysStrings[1];
					}
					str=md+day;
					// The listener runs before selectDateView is updated, so within it
					// selectDateView still holds the previously selected cell.
					if(callBack!=null)
					callBack.onDaySelectListener(view,str);
					
					selectDateView=view;
				}
				
				
			}
		});
		
	}

	/**
	 * Resets only the background and label of the last stored cell; the new selection is not
	 * redrawn here.
	 */
	public void clearSelectView()
	{
		if(selectDateView!=null)
		{
			selectDateView.findViewById(R.id.id_calendar_root).setBackgroundColor(Color.WHITE);
			((TextView)selectDateView.findViewById(R.id.id_calendar_text)).setText("");
			
		}
		
	}
	
	
	class CalendarHolder
	{
		View root;
		TextView text;
		TextView day;
		
	}
	
	class CalendarAdapter extends BaseAdapter{
		/**
		 * Computed once per adapter, so it is refreshed only by the next setDate.
		 */
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		ArrayList<String> days;
		Context context;
		

		public CalendarAdapter(Context context,ArrayList<String> days) {
			this.context=context;
			this.days=days;
		}
		
		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public String getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			
			CalendarHolder holder=null;
			if (convertView == null) {
				holder=new CalendarHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_of_calendar_gridview, null);
				holder.root=convertView.findViewById(R.id.id_calendar_root);
				holder.text=(TextView) convertView.findViewById(R.id.id_calendar_text);
				holder.day=(TextView) convertView.findViewById(R.id.id_calendar_day);
				convertView.setTag(holder);
			}else{
				holder=(CalendarHolder) convertView.getTag();
			}
			String[] daysStrings=getItem(position).split(",");
			String day;
			// Hidden first because a recycled cell may still show an earlier label.
			holder.text.setVisibility(View.INVISIBLE);
			if(!daysStrings[1].equals(" "))
			{
				day=daysStrings[1];
				if(Integer.parseInt(daysStrings[1])<10)
				{
					day="0"+daysStrings[1];
				}
				holder.day.setText(daysStrings[1]);
				if((daysStrings[0]+"-"+day).equals(today))
				{
					holder.text.setTextColor(Color.parseColor("#fd461e"));
					holder.text.setText("今天");
					holder.text.setVisibility(View.VISIBLE);
				}
				
				holder.day.setTextColor(Color.parseColor("#000000"));
				// Positions count the leading blanks, so columns follow the weekdays: position 0
				// or 7 is a Sunday and position 6 or 13 is a Saturday.
				if((position+1)%7==0||(position)%7==0)
				{
					holder.day.setTextColor(Color.parseColor("#fd461e"));
				}
				

				// The inDay styling comes after the weekend colour, so it overrides it; the cell
				// drawn last is stored as the selected cell.
				if((daysStrings[0]+"-"+day).equals(inDay))
				{
					holder.text.setTextColor(Color.parseColor("#ffffff"));
					holder.text.setText("出发");
					holder.text.setVisibility(View.VISIBLE);
					holder.day.setTextColor(Color.parseColor("#ffffff"));
					holder.root.setBackgroundColor(Color.parseColor("#47abef"));
					selectDateView=convertView;
				}
				
				try {
					// This runs after the inDay styling, so a past or out-of-range inDay shows
					// grey text on the blue background.
					if(dateFormat2.parse(daysStrings[0]+"-"+day).getTime()<dateFormat2.parse(today).getTime())
					{
						holder.day.setTextColor(Color.parseColor("#a7a7a7"));
					}else if(!TextUtils.isEmpty(endDay)){
						// Only days not already in the past are checked against endDay.
						if(dateFormat2.parse(daysStrings[0]+"-"+day).getTime()>dateFormat2.parse(endDay).getTime())
						{
							holder.day.setTextColor(Color.parseColor("#a7a7a7"));
						}
					}
					
				} catch (ParseException e) {
					// On a parse failure the colours set above stay unchanged.
					e.printStackTrace();
				}
				
				
				
				
			}
			
			return convertView;
		}
		
		
		
	}

	public Date getDate(){
		return date;
	}
	public String getEndDay() {
		return endDay;
	}
	

	/**
	 * Rebuilds the whole view, so the date must be set before the calendar shows anything.
	 */
	public void setDate(Date date) {
		this.date = date;
		init();
	}

	/**
	 * Does not rebuild; the new end day is used only when cells are next drawn.
	 */
	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}
	
	public void setOnDaySelectListener(OnDaySelectListener onDaySelectListener)
	{
		this.callBack=onDaySelectListener;
	}
	
	/**
	 * Receives the tapped cell and its date as "yyyy-MM-dd".
	 */
	public interface OnDaySelectListener{
		public void onDaySelectListener(View view,String millDay);
	}
}
