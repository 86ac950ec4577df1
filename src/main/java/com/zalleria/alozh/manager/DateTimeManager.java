/*
 * Provides static time helpers. Test logs the current moment converted between local time and UTC
 * in two ways, and isExpireDatetime compares an end time in epoch milliseconds with now. Both read
 * the locale from MainActivity._instance, so that field must be set before either is called, or
 * the access throws NullPointerException.
 */
package com.zalleria.alozh.manager;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.util.CustomLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeManager {
	public static final String TAG = DateTimeManager.class.getSimpleName();

	public static void Test() {
		long time = System.currentTimeMillis();
		Date dt = new Date(time);
		
		SimpleDateFormat sdfgmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdfgmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		String gmt = sdfgmt.format(dt);
		// The UTC text carries no zone, so the Date(String) constructor reads it as local time. In
		// a UTC+9 zone the resulting millis are 32400000 lower than dt, and adding the offset
		// below restores them.
		Date gmt2local = new Date(gmt);
		CustomLog.d(TAG, "Local:" + dt.toString() + "," + dt.getTime() + " --> UTC time:" + gmt2local.toString() + "," + gmt2local.getTime());
		
		long time2 = gmt2local.getTime();
		long t = TimeZone.getDefault().getOffset(dt.getTime());
		time2 += t;
		Date local = new Date(time2);
		CustomLog.d(TAG, "UTC time:" + gmt2local.toString() + "," + gmt2local.getTime() + " --> Local:" + local.toString() + "-" + local.getTime());
		
		////////////////////////////////////////////////////////////////////////
		// GMT calendar
		time = System.currentTimeMillis();
		
		Locale locale = MainActivity._instance.getResources().getConfiguration().locale;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),locale);
		cal.setTimeInMillis(time);
		
		CustomLog.d(TAG, "current time:" + DateFormat.getDateTimeInstance().format(cal.getTime()));
		// getDateTimeInstance() builds a new formatter on each call, so the zone is set on one
		// kept instance that also formats the next line.
		DateFormat utcFormat = DateFormat.getDateTimeInstance();
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		CustomLog.d(TAG, "UTC time:" + utcFormat.format(cal.getTime()));
	}
	
	public static boolean isExpireDatetime(long endtime) {
		long time = System.currentTimeMillis();
		
		Locale locale = MainActivity._instance.getResources().getConfiguration().locale;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),locale);
		cal.setTimeInMillis(time);
		
		// Calendar millis equal System.currentTimeMillis whatever its zone, so this returns true
		// when endtime is now or earlier. An endtime of now minus 1 ms counts as expired.
		if( endtime <= cal.getTimeInMillis() )
			return true;
		else
			return false;
	}
}
