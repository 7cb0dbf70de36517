/*
 * Formats the current date in the device's time zone as year-month-day, with Locale.US digits.
 */
package com.solnevio.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerUtils {
	/** 今天的日期，yyyy-MM-dd */
	public static String getToday() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
