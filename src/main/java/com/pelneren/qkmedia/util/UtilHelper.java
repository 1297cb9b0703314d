/*
 * Static helpers used across the app: reading streams into bytes or text, reading a manifest
 * meta-data value, converting bytes to and from hex, formatting second counts and timestamps,
 * counting days between date strings, prefixing a URL scheme, simple text checks, and printing
 * byte counts in K, M or G. The methods share no state beyond the 1024-based constants used by
 * sizeToStr, and the date helpers use SimpleDateFormat with the default locale and time zone.
 */
package com.pelneren.qkmedia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilHelper {

	private static final int         KILO             = 1024;
	
	private static final int         MEGA             = KILO * KILO;

	/**
	 * Reads 4 KB chunks until read returns -1; the stream is left open for the caller to close.
	 */
	public static byte[]  readDataFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        byte[] buffer = new byte[4096];
        int len = -1;
        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, len);
        }
        return output.toByteArray();
    }
	
	public static String inputstreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        byte[] buffer = new byte[4096];
        int len = -1;
        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, len);
        }
        // toString decodes the collected bytes with the platform default charset.
        return output.toString();
    }
	
	/**
	 * Returns null when an argument is null, the package lookup fails, there is no metadata, or
	 * the key is missing or not a string.
	 */
	public static String getMetaValue(Context ctx,String key) {
	    
	    String str = null;
        
        if((ctx==null)||(key==null)){
            return null ;
        }
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo;
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
            
            Bundle bundle = null ;
            if(applicationInfo!=null){
                bundle = applicationInfo.metaData;
            }
            if(bundle!=null){
                str = bundle.getString(key);
            }
        } catch (NameNotFoundException e) {
        }
        
        return str ;
    }
	
	/**
	 * Two lowercase hex digits per byte, so {0x0A, (byte)0xFF} gives "0aff"; null gives the text
	 * "null".
	 */
	public static String byteToHexString(byte[] data) {
		if (data == null) {
			return "null";
		}

		String ret = "";
		for (int i = 0; i < data.length; ++i) {
			ret += String.format("%02x", data[i]);
		}
		return ret;
	}
	public static String currentTimeString(){
		
	     return longToTimeStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
	}
	/* 
	 * 将秒数转换成时分秒的格式
	 */
	public static String formatTimer(long time){
		// 3725 seconds splits into 1, 2 and 5, printed as 01时02分05秒; values under 10 get a leading
		// zero and hours above 99 print in full.
		long hour = time / 3600;
		long minute = (time % 3600)/60;
		long second = (time % 3600)%60;
		String hstr = null;
		String mstr = null;
		String sstr = null;
		String str = null;
		if ( hour > 9)
		{
			hstr = hour+"时";
		}else
		{
			hstr = "0"+hour+"时";
		}
		if (minute > 9)
		{
			mstr = hstr+minute+"分";
		}else
		{
			mstr = hstr+"0"+minute+"分";
		}
		if(second > 9)
		{
			sstr = mstr+second+"秒";
		}else
		{
			sstr = mstr+"0"+second+"秒";
		}
		str = sstr;
		return str;
	}
	
	/* 
	 * 将秒数转换成时：分：秒的格式
	 */
	public static String formatTimer2(long time){
		long hour = time / 3600;
		long minute = (time % 3600)/60;
		long second = (time % 3600)%60;
		String hstr = null;
		String mstr = null;
		String sstr = null;
		String str = null;
		if ( hour > 9)
		{
			hstr = hour+":";
		}else
		{
			hstr = "0"+hour+":";
		}
		if (minute > 9)
		{
			mstr = hstr+minute+":";
		}else
		{
			mstr = hstr+"0"+minute+":";
		}
		if(second > 9)
		{
			sstr = mstr+second;
		}else
		{
			sstr = mstr+"0"+second;
		}
		str = sstr;
		return str;
	}
	public static Date getDayAfterToday( int day ) {  
		Calendar calendar = Calendar.getInstance(); // 得到日历  
		// Calendar is lenient by default, so going past the month's end rolls into the next month;
		// the current time of day is kept.
		calendar.set(Calendar.DATE,calendar.get(Calendar.DATE) + day);// 日期加上day天
		int d = calendar.get( Calendar.DATE ); // 获得日量  
		Date curDate = calendar.getTime(); // 取得日期  
		return curDate;
		
	}
	
	//返回是多少天
	@SuppressLint("SimpleDateFormat")
	public static long getIntervalDays(String startTime, String endTime, String date) {
		// Stays -1 when any argument is empty or a date fails to parse; otherwise it is whole days
		// of start minus end, truncated toward zero, so 36 hours either way gives 1 or -1.
		long result = -1;
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(date)) {

			try {
				SimpleDateFormat sdf = null;
				
				sdf = new SimpleDateFormat(date);

				Date start = sdf.parse(startTime);

				Date end = sdf.parse(endTime);

				long startL = start.getTime();

				long endL = end.getTime();

				long betweenL = (startL - endL);

				long betweenLDays = betweenL / (1000 * 3600 * 24);
				
				result = betweenLDays;
			} catch (ParseException e) {

				e.printStackTrace();

			}
		}
		return result;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static long getIntervalDaysNow(String endTime){
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		// Now carries a time part but is parsed with the date-only pattern, and
		// SimpleDateFormat.parse ignores trailing text, so both sides count from midnight and an
		// endTime three days back yields 3.
		String StringOfNow = simple.format(new Date());
		
		String pattern = "yyyy-MM-dd" ;
		long interval = getIntervalDays(StringOfNow, endTime, pattern) ; 
		return interval ;
	}
	
	public static String getValideUrl(String url){
	    
	    if(!TextUtils.isEmpty(url)){
	        if(!url.startsWith("http://")&&!url.startsWith("https://")){
	            url = "http://"+url ;
            }
        }else{
            url = "http://"+url ;
        }
	    
	    return url ; 
	    
	}
	
	public static byte[]  hexStringToByte(String strSrc){

	        // Spaces are stripped and each character pair becomes a byte: "0a ff" gives 0x0A and
	        // 0xFF (stored as -1); an odd last character is dropped and a non-hex pair makes
	        // Integer.decode throw.
	        strSrc = strSrc.trim().replace(" ", "");

	        int m = 0, n = 0;
	        strSrc = strSrc.toUpperCase(Locale.US);
	        int byteLen = strSrc.length() / 2; // 长度取半
	        byte[] bt = new byte[byteLen];
	        for (int i = 0; i < byteLen; i++) {
	            m = i * 2 + 1;
	            n = m + 1;
	            bt[i] = (byte) (Integer.decode("0x" + strSrc.substring(i * 2, m) + strSrc.substring(m, n))  & 0xFF);
	        }
	        
	        return bt;
	    }
	        
	    		public static boolean isHaveChina(String str){

	    	boolean isSpace = false;
	    	for(int i=0; i < str.length(); i++){
	    		// True at the first character in the CJK range U+4E00 to U+9FA5; an empty string
	    		// gives false.
	    		if(String.valueOf(str.charAt(i)).matches("[\u4e00-\u9fa5]")){
	    		isSpace = true;
	    		break;
	    		}
	    	}
	    	return isSpace;
	    }
	    
	    public static boolean isNumeric(String str){
    		   // The * lets the empty string match, so "" counts as numeric; signs and decimal
    		   // points do not.
    		   Pattern pattern = Pattern.compile("[0-9]*");
    		   return pattern.matcher(str).matches();
    		}
	    
	    public static boolean isPhoneNum(String phone){
	    	  // Exactly 11 digits beginning 13, 14, 15, 17 or 18.
	    	  Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");  
	    	  Matcher m = p.matcher(phone);  
	    	  return m.matches();  
	    }
		
		//Long --> String
		public static String longToTimeStr(long time,String pattern){
			
			 SimpleDateFormat simple = new SimpleDateFormat(pattern) ;
			 Date date = new Date(time) ;
			 String dateStr = simple.format(date);
			 return  dateStr ;
		}
		
		//String --> Long
		public static long timeStringToLong(String timeString,String pattern) throws ParseException{
			// Success returns the parsed milliseconds and a parse failure is rethrown, so -1 never
			// reaches the caller.
			long timeLong = -1;
			 SimpleDateFormat simple = new SimpleDateFormat(pattern) ;
			 Date date;
			try {
				date = simple.parse(timeString);
				timeLong = date.getTime();
				return timeLong;
			} catch (ParseException e) {
				throw e ;
			}
			
		}
		
		public static InputStream readDatafromByte(byte[] data)
		{
			InputStream in = new ByteArrayInputStream(data);
			return in;
		}
		
		/*
		 * Byte --> 单位
		 */
		public static String sizeToStr(long size) {
			String size_string = "";
			
			if ( size < 0 ) {
				return size_string;
			}

			DecimalFormat df = new DecimalFormat("#.##");
			double amount ;
			String  extension ;
			
			// Starts in K and rescales once: 512 gives 0.5K, 1536 gives 1.5K, 3145728 gives 3M,
			// and sizes of 2^30 or more divide by MEGA again for G; #.## keeps at most two
			// decimals. Negative sizes return an empty string before this.
			amount = size / (double)KILO;
			extension = "K";
			
			if ((size >> 30) != 0) {
				amount /= (double)MEGA;
				extension = "G";
			}
			else if ((size >> 20) != 0) {
				amount /= (double)KILO;
				extension = "M";
			}
			
			size_string = df.format(amount) + extension;
			
			return size_string;
		}
	
}
