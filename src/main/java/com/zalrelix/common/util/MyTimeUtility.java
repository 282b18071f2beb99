/*
 * Static helpers that move between Date values, epoch-millisecond timestamps and date or time
 * strings, mostly by building an unpadded "year-month-day hour:minute" string and parsing it with
 * a new SimpleDateFormat in the default time zone. The same class also reads the app's version,
 * turns two record types into JSON text, and sorts a moment of the day into meal and sleep periods
 * taken from a personal config. Many methods chain together: the getTimestamp overloads and the
 * period methods all go through stringToTimestamp, and getTimePeriod(long) splits a timestamp into
 * fields that end up in the string overload. Every call creates its own formatter and Calendar, so
 * calls share no state.
 */
package com.zalrelix.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalrelix.R;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.PatientDB;
import com.zalrelix.common.db.PersonalConfigDB;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTimeUtility {
	
	/**
	 * Both products are computed in int and then widened; 86,400,000 fits in an int, so no
	 * overflow occurs.
	 */
	public static final long TIMESTAMP_ONEDAY_INMILLIS = 24*60*60*1000;
	public static final long TIMESTAMP_HALFDAY_INMILLIS = 12*60*60*1000;
	public static final String DATE_FORMAT0 = "yyyy-MM";
	public static final String DATE_FORMAT1 = "yyyy-MM-dd";
	public static final String DATE_FORMAT2 = "yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT3 = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT4 = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String DATE_FORMAT5 = "HH:mm";
	public static final String DATE_FORMAT6 = "HH:mm:ss";
	/**
	 * Strings joined with these separators are never zero-padded, for example "2014-1-5". The MM
	 * and dd pattern letters still parse one-digit fields like these.
	 */
	public static final String DATE_SEPERATOR = "-";
	public static final String TIME_SEPERATOR = ":";
	
	/**
	 * Returns the placeholder text when the package lookup throws. The exception is only printed.
	 */
	public static String getVersionName(Context context){
		String version = "null version";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info;
			info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	/**
	 * Returns 0 when the package lookup throws.
	 */
	public static int getVersionCode(Context context){
		int version = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	/**
	 * Returns -1 for a birth date later than now. Otherwise it takes the difference in years and
	 * subtracts one if this year's birthday is still ahead. For example, now 2020-03-10 and birth
	 * 2000-03-15 gives 20, then 19, because the months match and 10 < 15.
	 */
	public static int getAge(Date birthDay) {
	    Calendar cal = Calendar.getInstance();
	    if (cal.getTime().before(birthDay)) {
	        return -1;
	    } else {
	        int yearNow = cal.get(Calendar.YEAR);
	        int monthNow = cal.get(Calendar.MONTH);
	        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
	        
	        // The current year, month and day must be read before this line, because it overwrites
	        // the same Calendar with the birth date.
	        cal.setTime(birthDay);
	        int yearBirth = cal.get(Calendar.YEAR);
	        int monthBirth = cal.get(Calendar.MONTH);
	        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
	        
	        int age = yearNow - yearBirth;
	        
	        if (monthNow <= monthBirth) {
	            if (monthNow == monthBirth) {
	                if (dayOfMonthNow < dayOfMonthBirth) {
	                    age--;
	                }
	            } else {
	                age--;
	            }
	        }
	        return age;
	    }
	}
	
	public static int getYear(Date date) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    
	    int yyyy = cal.get(Calendar.YEAR);
	    return yyyy;
	}
	
	public static int getMonth(Date date) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    
	    // Calendar.MONTH counts from 0, so the +1 gives 1 to 12.
	    int mm = cal.get(Calendar.MONTH)+1;
	    return mm;
	}
	
	public static int getDate(Date date) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    
	    int dd = cal.get(Calendar.DATE);
	    return dd;
	}
	
	
	public static int getDays(long ts){
		// Integer division counts whole 24-hour blocks since the epoch in UTC, not local calendar
		// days. For example, 90,000,000 ms gives 1.
		long d = ts / TIMESTAMP_ONEDAY_INMILLIS;
		return (int)d;
	}
	
	public static long getCurrentTimestamp(){
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		// Formatting to whole seconds and parsing back drops the milliseconds, so 10:15:12.345
		// returns the timestamp of 10:15:12.000. The same default zone is used both ways, so the
		// offset cancels out.
		ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT3);
        String time = sdf.format(date);
        Date d = sdf.parse(time, pos);
        long r_ts = d.getTime();
        return r_ts;
	}
	
	public static String getCurrentTime(){
		Calendar cal = Calendar.getInstance();
		return dateToString(cal.getTime(),DATE_FORMAT3);
	}
	
	public static String getCurrentTime(String format){
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		return dateToString(date,format);
	}
	
	/**
	 * Month is 1-based here. For example, 2014, 1, 5 becomes "2014-1-5", which parses to local
	 * midnight of that day.
	 */
	public static long getTimestamp(int year, int month, int day){
		return stringToTimestamp(year+DATE_SEPERATOR+month+DATE_SEPERATOR+day,DATE_FORMAT1);
	}
	
	/**
	 * Goes through the one-argument stringToTimestamp, which parses with DATE_FORMAT2.
	 */
	public static long getTimestamp(int year, int month, int day, int hour, int minute ){
		String r_date = year+DATE_SEPERATOR+month+DATE_SEPERATOR+day+" "+hour+TIME_SEPERATOR+minute;
        return stringToTimestamp(r_date);
	}
	
	public static long getTimestamp(int year, int month, int day, int hour, int minute, int second ){
		return stringToTimestamp(year+DATE_SEPERATOR+month+DATE_SEPERATOR+day+" "+hour+TIME_SEPERATOR+minute+TIME_SEPERATOR+second,DATE_FORMAT3);
	}
	
	/**
	 * Null or empty text gives 0. Parsing starts at position 0 with DATE_FORMAT2, and anything
	 * after the minutes is ignored. If the text does not match, parse returns null, and getTime
	 * then throws NullPointerException.
	 */
	public static long stringToTimestamp(String user_time){
		long time;
		if ((user_time == null)||(user_time.isEmpty()))
			time = 0;
		else
		{
			ParsePosition pos = new ParsePosition(0);
	        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT2);
	        Date d = sdf.parse(user_time, pos);
	        time = d.getTime();
		}
		return time;
	}
	
	/**
	 * Same as the overload above, but the caller supplies the pattern. The default
	 * SimpleDateFormat is lenient, so "2014-1-32" with DATE_FORMAT1 rolls over to February 1.
	 */
	public static long stringToTimestamp(String user_time, String format){
		long time;
		if ((user_time == null)||(user_time.isEmpty()))
			time = 0;
		else
		{
			ParsePosition pos = new ParsePosition(0);
	        SimpleDateFormat sdf = new SimpleDateFormat(format);
	        Date d = sdf.parse(user_time, pos);
	        time = d.getTime();
		}
		return time;
	}
	
	/**
	 * Gives the milliseconds from midnight to hh:mm by parsing both times on the same fixed day
	 * and subtracting. For example, "08:30" gives 30,600,000. Only null is mapped to 0, not an
	 * empty string.
	 */
	public static long stringHHmmToTimestamp(String hhmm){
		long time;
		if ((hhmm == null))
			time = 0;
		else
		{
			// The fixed date only anchors the two parses. Its value cancels out in the
			// subtraction.
			String r_date1 = "2014-1-1 00:00";
			ParsePosition pos1 = new ParsePosition(0);
	        SimpleDateFormat sdf1 = new SimpleDateFormat(DATE_FORMAT2);
	        Date d1 = sdf1.parse(r_date1, pos1);
	        long ts_1 = d1.getTime();
	        
	        String r_date2 = "2014-1-1 " + hhmm;
	        ParsePosition pos2 = new ParsePosition(0);
	        SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT2);
	        Date d2 = sdf2.parse(r_date2, pos2);
	        long ts_2 = d2.getTime();
	        
	        time = ts_2 - ts_1;
		}
		return time;
	}
	
	/**
	 * Works the same way with seconds. For example, "01:00:05" gives 3,605,000.
	 */
	public static long stringHHmmssToTimestamp(String hhmmss){
		long time;
		if ((hhmmss == null))
			time = 0;
		else
		{
			String r_date1 = "2014-1-1 00:00:00";
			ParsePosition pos1 = new ParsePosition(0);
	        SimpleDateFormat sdf1 = new SimpleDateFormat(DATE_FORMAT3);
	        Date d1 = sdf1.parse(r_date1, pos1);
	        long ts_1 = d1.getTime();
	        
	        String r_date2 = "2014-1-1 " + hhmmss;
	        ParsePosition pos2 = new ParsePosition(0);
	        SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT3);
	        Date d2 = sdf2.parse(r_date2, pos2);
	        long ts_2 = d2.getTime();
	        
	        time = ts_2 - ts_1;
		}
		return time;
	}
	
	public static long stringHHmmToTodayTimestamp(String hhmm){
		long time;
		if ((hhmm == null))
			time = 0;
		else
		{
			// Today's local year, month and day are combined with the given hh:mm, so the result
			// is an absolute epoch timestamp for that time today.
			Calendar r_cal = Calendar.getInstance();
			int yyyy=r_cal.get(Calendar.YEAR);
			int mm=r_cal.get(Calendar.MONTH)+1;
			int dd=r_cal.get(Calendar.DATE);
			
			String r_date = yyyy+DATE_SEPERATOR+mm+DATE_SEPERATOR+dd+" "+hhmm;
			time = stringToTimestamp(r_date,DATE_FORMAT2);
		}
		return time;
	}
	
	
	/**
	 * Cuts a Date back to local midnight by writing out only its year, month and day and parsing
	 * that string. For example, 2020-05-06 14:30 becomes 2020-05-06 00:00.
	 */
	public static Date dateToDate(Date date){
		Calendar r_cal = Calendar.getInstance();
		r_cal.setTime(date);
		
		int yyyy=r_cal.get(Calendar.YEAR);
		int mm=r_cal.get(Calendar.MONTH)+1;
		int dd=r_cal.get(Calendar.DATE);
		
		String r_string = yyyy+DATE_SEPERATOR+mm+DATE_SEPERATOR+dd;
		Date d = stringToDate(r_string,DATE_FORMAT1);
		return d;
	}
	
	
	/**
	 * Returns null for null input. SimpleDateFormat.parse with a ParsePosition also returns null
	 * when the text does not match.
	 */
	public static Date stringToDate(String aDate, String aFormat) {
        if(aDate == null) {
            return null;
        }
 
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat(aFormat);
        Date d = sdf.parse(aDate, pos);
        return d;
    }
	
	public static String dateToString(Date dateDate, String aFormat) {
	        SimpleDateFormat formatter = new SimpleDateFormat(aFormat);
	        String dateString = formatter.format(dateDate);
	        return dateString;
	    }
	
	public static String dateToString(Date dateDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT1);
        String dateString = formatter.format(dateDate);
        return dateString;
    }
	
	/**
	 * Produces zero-padded text via a lenient parse. For example, 2020, 5, 6 gives "2020-05-06",
	 * and 2020, 13, 1 rolls over to "2021-01-01".
	 */
	public static String dateToString(int yyyy, int mm, int dd) {
		String r_string = yyyy+DATE_SEPERATOR+mm+DATE_SEPERATOR+dd;
		Date r_date = MyTimeUtility.stringToDate(r_string, MyTimeUtility.DATE_FORMAT1);
		String r_date2 = MyTimeUtility.dateToString(r_date);
		return r_date2;
	}
	
	/**
	 * No padding or validation: 2020, 5, 6 gives "2020-5-6".
	 */
	public static String dateToDateString(int yyyy, int mm, int dd) {
		String r_date1 = yyyy+DATE_SEPERATOR+mm+DATE_SEPERATOR+dd;
		return r_date1;
	}
	
	public static String hhmmTohhmmss(String hhmm){
		String hhmmss = hhmm + TIME_SEPERATOR + "00";
		return hhmmss;
	}
	
	/**
	 * Removes everything from the last colon on, so "08:30:00" becomes "08:30". Text without a
	 * colon makes lastIndexOf return -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String hhmmssTohhmm(String hhmmss){
		int start = hhmmss.lastIndexOf( TIME_SEPERATOR );
		String hhmm = hhmmss.substring(0, start);
		return hhmm;
	}
	
	/**
	 * Pads through a parse and format in the same default zone, so 8, 5 gives "08:05". Leniency
	 * wraps large values, so 25, 0 gives "01:00".
	 */
	public static String hhmmToString(int hh, int mm) {
		String r_string = hh+TIME_SEPERATOR+mm;
		Date r_date = MyTimeUtility.stringToDate(r_string, MyTimeUtility.DATE_FORMAT5);
		
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT5);
        String hhmmString = formatter.format(r_date);
        return hhmmString;
    }
	
	/**
	 * Same round trip with seconds: 8, 5, 3 gives "08:05:03".
	 */
	public static String hhmmssToString(int hh, int mm, int ss) {
		String r_string = hh+TIME_SEPERATOR+mm+TIME_SEPERATOR+ss;
		Date r_date = MyTimeUtility.stringToDate(r_string, MyTimeUtility.DATE_FORMAT6);
		
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT6);
        String hhmmString = formatter.format(r_date);
        return hhmmString;
    }
	
	public static String timestampToString(long timeStamp){
        Date d  = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT1);
        return sdf.format(d);   
	}
	
	public static String timestampToString(long timeStamp, String aFormat){
        Date d  = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat(aFormat);
        return sdf.format(d);   
	}
	
	public static Date timestampToDate(long timeStamp){
        Date d  = new Date(timeStamp);
        return d;   
	}

	/**
	 * The date text uses the default zone, while the weekday is read from a Calendar set to GMT+8.
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7, so day-1 indexes the resource array from Sunday. The
	 * array needs at least seven entries.
	 */
	public static String getDateString(Context context){
		String str_date = getCurrentTime(DATE_FORMAT1);
		
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int day = c.get(Calendar.DAY_OF_WEEK);
		
		String [] str_days = context.getResources().getStringArray(R.array.day_strings);
		String str_day = str_days[day-1];
		
		return (str_date+"  "+str_day);
	}
	
	/**
	 * Month is 1-based. The Calendar starts at the current moment, so only year, month and day are
	 * replaced. Leniency rolls out-of-range days into the next month.
	 */
	public static String getDateString(Context context,int year, int month, int day) {
		    
		Calendar r_cal = Calendar.getInstance();
		r_cal.set(Calendar.YEAR, year);
		r_cal.set(Calendar.MONTH, month-1);
		r_cal.set(Calendar.DAY_OF_MONTH, day);
		String str_date = dateToString(r_cal.getTime(), DATE_FORMAT1);
	    return str_date;
	}
	
	public static String getMonthString(Context context,int year, int month) {
	    
		Calendar r_cal = Calendar.getInstance();
		r_cal.set(Calendar.YEAR, year);
		r_cal.set(Calendar.MONTH, month-1);
		// Setting the day to 1 keeps a current day such as the 31st from rolling month 2 over into
		// March before the month is formatted.
		r_cal.set(Calendar.DAY_OF_MONTH, 1);
		String str_date = dateToString(r_cal.getTime(), DATE_FORMAT0);
	    return str_date;
	}
	
	

	public static String getMonthString(Context context,Date date) {
	    
		Calendar r_cal = Calendar.getInstance();
		r_cal.setTime(date);
		
		int yyyy=r_cal.get(Calendar.YEAR);
		int mm=r_cal.get(Calendar.MONTH)+1;
		
		// For May 2020 the result is "2020", the year resource, "5", then the month resource. The
		// month is not padded.
		String str_date = String.valueOf(yyyy)+context.getResources().getString(R.string.info_year)+String.valueOf(mm)+context.getResources().getString(R.string.info_month);
	    return str_date;
	}
	
	public static String getJsonOfMyDailyRecordsDB(MyDailyRecordsDB myDailyRecordsDB){
		JSONObject r_jsonObject = new JSONObject();
		try {
			r_jsonObject.put("userid", String.valueOf(myDailyRecordsDB.getUserid()));
			r_jsonObject.put("testdate", myDailyRecordsDB.getDate());
			r_jsonObject.put("testtime", myDailyRecordsDB.getTime());
			r_jsonObject.put("source", myDailyRecordsDB.getSource());
			// The stored milliseconds become whole seconds in a string. For example,
			// 1,600,000,000,123 gives "1600000000".
			r_jsonObject.put("ts", String.valueOf(myDailyRecordsDB.getTs()/1000));
			r_jsonObject.put("timeperiod", String.valueOf(myDailyRecordsDB.getTimePeriod()));
			r_jsonObject.put("remark", "remark-text");
			r_jsonObject.put("type", String.valueOf(myDailyRecordsDB.getType()));
			// The record's data text must itself be a JSON object. If it is not, the JSONException
			// is caught, and the returned text has every earlier key but no "data".
			JSONObject r_jsonobj = new JSONObject(myDailyRecordsDB.getData());
			r_jsonObject.put("data",r_jsonobj);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r_jsonObject.toString();
	}
	
	public static String getJsonOfPatientDB(PatientDB patient){
		JSONObject r_jsonObject = new JSONObject();
		try {
			// Each value passes through String.valueOf, so numeric fields are sent as strings as
			// well.
			r_jsonObject.put("userid", String.valueOf(patient.getUserid()));
			r_jsonObject.put("type", String.valueOf(patient.getType()));
			r_jsonObject.put("name", String.valueOf(patient.getName()));
			r_jsonObject.put("gender", String.valueOf(patient.getGender()));
			r_jsonObject.put("birthday", String.valueOf(patient.getBirthday()));
			r_jsonObject.put("height", String.valueOf(patient.getHeight()));
			r_jsonObject.put("weight", String.valueOf(patient.getWeight()));
			r_jsonObject.put("address", String.valueOf(patient.getAddress()));
			r_jsonObject.put("telephone", String.valueOf(patient.getTelephone()));
			r_jsonObject.put("mobile", String.valueOf(patient.getMobile()));
			r_jsonObject.put("email", String.valueOf(patient.getEmail()));
			r_jsonObject.put("membershiptype", String.valueOf(patient.getMembershiptype()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r_jsonObject.toString();
	}
	
	
	public static String timeperiod2String(Context context,int timeperiod){
		String r_string;
		String[] str_timeperoid = context.getResources().getStringArray(R.array.timeperiod_strings);
		// Indexes outside the resource array return the fixed marker text instead of throwing.
		if((timeperiod>=0)&&(timeperiod<str_timeperoid.length))
			r_string = str_timeperoid[timeperiod];
		else
			r_string =  "SHOULD_SLEEP_NOW";
		
		return r_string;
	}
	
	public static String mealtime2String(Context context,int mealtime){
		String r_string;
		String[] str_timeperoid = context.getResources().getStringArray(R.array.mealtime_strings);
		// Uses the same bounds check as timeperiod2String, against the mealtime resource array.
		if((mealtime>=0)&&(mealtime<str_timeperoid.length))
			r_string = str_timeperoid[mealtime];
		else
			r_string =  "SHOULD_NOT_EAT_NOW";
		
		return r_string;
	}
	
	// Periods: 0 before breakfast, 1..6 alternate halves between meals and sleep, -1 after sleep
	public static int getTimePeriod(PersonalConfigDB personalconfig,String date, String time){
		// Every time is parsed on the given date with DATE_FORMAT2, so seconds in the time text
		// are ignored. Upper bounds are inclusive. With breakfast 07:00 and lunch 12:00, r1 is 2.5
		// hours: 07:00 gives 0, 09:00 gives 1, 09:30 gives 1 and 10:00 gives 2. When the four
		// config times are in ascending order, the branches cover every moment, so the last else
		// is reached only for out-of-order times.
		int r_timeperiod;
		String str_current = date+" "+time;
		long ts_current = MyTimeUtility.stringToTimestamp(str_current);
		
		String str_breakfest = date+" "+personalconfig.getStr_breakfest();
		long ts_breakfest = MyTimeUtility.stringToTimestamp(str_breakfest);
		
		String str_lunch = date+" "+personalconfig.getStr_lunch();
		long ts_lunch = MyTimeUtility.stringToTimestamp(str_lunch);
		
		String str_dinner = date+" "+personalconfig.getStr_dinner();
		long ts_dinner = MyTimeUtility.stringToTimestamp(str_dinner);
		
		String str_sleep = date+" "+personalconfig.getStr_sleep();
		long ts_sleep = MyTimeUtility.stringToTimestamp(str_sleep);
		
		long r1 = (ts_lunch-ts_breakfest)/2;
		long r2 = (ts_dinner-ts_lunch)/2;
		long r3 = (ts_sleep-ts_dinner)/2;
		
		if(ts_current<=ts_breakfest)
			r_timeperiod = 0;
		else if((ts_current>ts_breakfest)&&(ts_current<=(ts_breakfest+r1)))
			r_timeperiod = 1;
		else if((ts_current>(ts_breakfest+r1))&&(ts_current<=ts_lunch))
			r_timeperiod = 2;
		else if((ts_current>ts_lunch)&&(ts_current<=(ts_lunch+r2)))
			r_timeperiod = 3;
		else if((ts_current>(ts_lunch+r2))&&(ts_current<=ts_dinner))
			r_timeperiod = 4;
		else if((ts_current>ts_dinner)&&(ts_current<=(ts_dinner+r3)))
			r_timeperiod = 5;
		else if((ts_current>(ts_dinner+r3))&&(ts_current<=ts_sleep))
			r_timeperiod = 6;
		else if(ts_current>ts_sleep)
			r_timeperiod = -1;
		else
			r_timeperiod = 0;
		
		return r_timeperiod;
	}
	
	public static int getTimePeriod(PersonalConfigDB personalconfig, int yyyy, int mm, int dd, int hh,int minute) {
	    
		// Builds unpadded date and time strings, with mm 1-based, for the string overload.
		String r_date = yyyy+MyTimeUtility.DATE_SEPERATOR+mm+MyTimeUtility.DATE_SEPERATOR+dd;
		String r_time = hh+MyTimeUtility.TIME_SEPERATOR+minute;
		int r_timeperiod = getTimePeriod(personalconfig,r_date,r_time);
	  
	    return r_timeperiod;
	}
	
	public static int getTimePeriod(PersonalConfigDB personalconfig, long ts) {
	    
		// The timestamp is split in the default zone and its seconds are dropped, so 12:00:59 is
		// classified as 12:00.
		Date r_date = MyTimeUtility.timestampToDate(ts);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(r_date);
		int yyyy=calendar.get(Calendar.YEAR);
	    int mm=calendar.get(Calendar.MONTH)+1;
	    int dd=calendar.get(Calendar.DAY_OF_MONTH) ;
	    int hh=calendar.get(Calendar.HOUR_OF_DAY);
	    int minute=calendar.get(Calendar.MINUTE);
	    
		int r_timeperiod = getTimePeriod(personalconfig, yyyy, mm, dd, hh, minute);
	    return r_timeperiod;
	}
	
	/**
	 * Splits the day at the midpoints between consecutive config times instead of at the meals
	 * themselves. With breakfast 07:00, lunch 12:00, dinner 18:00 and sleep 22:00, the splits are
	 * 09:30, 15:00 and 20:00. So 09:30 gives 0, 14:00 gives 1, 17:00 gives 2 and 21:00 gives -1.
	 */
	public static int getMealTime(PersonalConfigDB personalconfig,String date, String time){
		int r_mealtime;
		String str_current = date+" "+time;
		long ts_current = MyTimeUtility.stringToTimestamp(str_current);
		
		String str_breakfest = date+" "+personalconfig.getStr_breakfest();
		long ts_breakfest = MyTimeUtility.stringToTimestamp(str_breakfest);
		
		String str_lunch = date+" "+personalconfig.getStr_lunch();
		long ts_lunch = MyTimeUtility.stringToTimestamp(str_lunch);
		
		String str_dinner = date+" "+personalconfig.getStr_dinner();
		long ts_dinner = MyTimeUtility.stringToTimestamp(str_dinner);
		
		String str_sleep = date+" "+personalconfig.getStr_sleep();
		long ts_sleep = MyTimeUtility.stringToTimestamp(str_sleep);
		
		long r1 = (ts_lunch-ts_breakfest)/2;
		long r2 = (ts_dinner-ts_lunch)/2;
		long r3 = (ts_sleep-ts_dinner)/2;
		
		// The first test has no lower bound, so every moment up to the first midpoint, including
		// before breakfast, gives 0.
		if(ts_current<=(ts_breakfest+r1))
			r_mealtime = 0;
		else if((ts_current>(ts_breakfest+r1))&&(ts_current<=(ts_lunch+r2)))
			r_mealtime = 1;
		else if((ts_current>(ts_lunch+r2))&&(ts_current<=(ts_dinner+r3)))
			r_mealtime = 2;
		else if(ts_current>(ts_dinner+r3))
			r_mealtime = -1;
		else
			r_mealtime = 0;
		
		return r_mealtime;
	}
}
