package com.mp3.freedownload.musicdownloader.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.briteria.framework.log.NLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Convenience utility class to deal with date time.
 */
public class DateUtils {

	/**
	 * How many milliseconds in a second.
	 */
	public static final long MILLIS_PER_SECOND = 1000;

	/**
	 * How many milliseconds in a day.
	 */
	public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

	/**
	 * How many seconds in a minute.
	 */
	public static final int SECONDS_PER_MINUTE = 60;

	/**
	 * How many seconds in a hour.
	 */
	public static final int SECONDS_PER_HOUR = 60 * 60;

	/**
	 * How many seconds in a day.
	 */
	public static final long SECONDS_PER_DAY = 24 * 60 * 60;

	/**
	 * Converts Date object to String.
	 *
	 * @param date Date object
	 * @return String representation of Date
	 */
	static public String formatDateTime(Date date) {
		// A new SimpleDateFormat is made on each call because the class is not thread-safe. It
		// uses the default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * Parse String to DateTime
	 *
	 * @param dateTimeStr String representation of Date
	 * @return Date parsed from the string
	 */
	public static Date parseDateTime(String dateTimeStr) throws ParseException {
		if (TextUtils.isEmpty(dateTimeStr)) {
			throw new ParseException("date string is empty!", 0);
		}

		// parse(String) may stop before the end of the text, so trailing characters after a valid
		// date are ignored.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTimeStr);
	}

	/**
	 * Returns the start of the day containing the given time in milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date getStartOfDayFromMillis(long currentTimeMillis) {
		return truncateToDay(new Date(currentTimeMillis));
	}

	/**
	 * 将日期截取到天。
	 *
	 * @param date Date 目标日期
	 * @return Date 截取后的日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date truncateToDay(Date date) {
		// Formatting to a date-only string and parsing it back gives local midnight in the default
		// time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = formatter.format(date);
		try {
			return formatter.parse(strDate);
		} catch (ParseException e) {
			NLog.printStackTrace(e);
			// On a parse failure the date is returned untruncated.
			return date;
		}
	}

	/**
	 * Judge if two millis fall on the same day.
	 *
	 * @param date1 Milli seconds first to judge.
	 * @param date2 Milli seconds second to judge.
	 * @return If is same day, return true; else false.
	 */
	public static boolean isSameDay(long date1, long date2) {
		return isSameDay(new Date(date1), new Date(date2));
	}

	/**
	 * Judge if the two date are the same day.
	 *
	 * @param date1 Date first to judge.
	 * @param date2 Date second to judge.
	 * @return If is same day, return true; else false.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		// True when both are the same reference, including both null.
		if (date1 == date2) {
			return true;
		} else if ((date1 == null) || (date2 == null)) {
			return false;
		} else {
			Calendar calendar1 = Calendar.getInstance();
			Calendar calendar2 = Calendar.getInstance();
			calendar1.setTime(date1);
			calendar2.setTime(date2);

			// Fields are read in the default time zone, so two instants can be one day in one zone
			// and two days in another.
			if (calendar1.get(Calendar.DAY_OF_MONTH) != calendar2
					.get(Calendar.DAY_OF_MONTH)) {
				return false;
			}
			if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)) {
				return false;
			}
			return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
		}
	}

	/**
	 * Returns the time string representation of a duration that is passed in seconds.
	 *
	 * @param iDuration The duration in second.
	 * @return String the string representation of the duration.
	 */

	@SuppressLint("DefaultLocale")
	public static String formatDuration(int iDuration) {
		// Example: 3725 gives "01:02:05" and 125 gives "02:05". Hours are not capped at 24.
		int iHour = iDuration / SECONDS_PER_HOUR;
		int iMin = (iDuration % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
		int iSec = (iDuration % SECONDS_PER_HOUR) % SECONDS_PER_MINUTE;

		if (iHour > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", iHour, iMin, iSec);
		} else {
			return String.format(Locale.US, "%02d:%02d", iMin, iSec);
		}
	}

	/**
	 * Converts a duration string in the format HH:MM:SS to a regular number of
	 * seconds.
	 *
	 * @param strDuration The duration as a string in the format above.
	 * @return The number of seconds represented by the string.
	 */
	public static int parseDuration(String strDuration) {
		// Null or empty input gives 0.
		if (TextUtils.isEmpty(strDuration)) {
			return 0;
		} else {
			String[] times = strDuration.split(":");
			int nTime = 0;
			// Each field to the left is worth 60 times the one to its right, so "1:02:05" = 5 +
			// 2*60 + 1*3600 = 3725. A field that is not a number throws NumberFormatException.
			for (int i = times.length - 1, r = 1; i >= 0; i--, r *= 60) {
				nTime += Integer.parseInt(times[i]) * r;
			}
			return nTime;
		}
	}

}
