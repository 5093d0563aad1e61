/*
 * Turns the app's integer day codes, minute counts, month codes and week codes into display
 * strings. Dates go through LocalCalendar with a pattern or a style. Month and week codes are
 * first split by Month and Week. Minute values are broken into days, hours and minutes before
 * formatting.
 */
package symeto.dayplanning.common;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Week;
import symeto.dayplanning.root.Global;

public class MyDateFormat {
	public static String getShortMonth(int index) {
		// The month index picks the day code 30 × index − 15, so index 2 formats day 45 and keeps
		// only its month name.
		return LocalCalendar.patternStringDate(30 * index - 15, "MMM");
	}

	public static String getLongMonth(int index) {
		return LocalCalendar.patternStringDate(30 * index - 15, "MMMM");
	}

	public static String getShortDay(int day) {
		// The weekday number is offset by 2 into a day code, and that day's weekday name is
		// printed.
		return LocalCalendar.patternStringDate(day + 2, "EEE");
	}

	public static String getLongDay(int day) {
		return LocalCalendar.patternStringDate(day + 2, "EEEE");
	}

	public static String getEasterWeek(int week) {
		return Global.getEasterWeeksArray().get(week);
	}

	public static String yearMonthForMonthCode(int monthCode) {
		return yearMonth(Month.getYear(monthCode), Month.getMonth(monthCode));
	}

	public static String yearMonth(int year, int month) {
		return String.valueOf(year) + " " + getLongMonth(month);
	}

	public static String shortYearMonthForMonthCode(int monthCode) {
		return shortYearMonth(Month.getYear(monthCode), Month.getMonth(monthCode));
	}

	public static String shortYearMonth(int year, int month) {
		return String.valueOf(year) + " " + getShortMonth(month);
	}

	public static String shortStringDate(int date) {
		return LocalCalendar.stringDate(date, 2);
	}

	public static String fullShortStringDate(int date) {
		return LocalCalendar.patternStringDate(date, "EEE") + " " + shortStringDate(date);
	}

	public static String longStringDate(int date) {
		return LocalCalendar.stringDate(date, 0);
	}

	public static String dayMonthString(int dayCode) {
		String shortDate = shortStringDate(dayCode);
		int delim1 = shortDate.indexOf(',');
		// The day part ends at the first comma or, if there is none, at the last space. It is then
		// cut to at most 7 characters.
		int delim = delim1 < 0 ? shortDate.lastIndexOf(' ') : delim1;
		// Force displayed day to be within 7 chars
		int end = Math.min(7, delim < 0 ? shortDate.length() : delim);
		return shortDate.substring(0, end).trim();
	}

	public static String qualifiedDay(int day) {
		Calendar exact = LocalCalendar.fromDate(day);
		int dayOfMonth = exact.get(Calendar.DAY_OF_MONTH);
		int dayOfWeek = exact.get(Calendar.DAY_OF_WEEK);

		return String.format("%1$s %2$d", getShortDay(dayOfWeek), dayOfMonth);
	}

	private static String stringYearWeek(int firstYear, int week) {
		String str = "" + firstYear + "/";
		str += Util.trSp(R.string.week) + week;
		return str;
	}

	public static String stringYearWeek(int week) {
		return stringYearWeek(Week.getFirstOfWeekYear(week), Week.getWeekNumberInYear(week));
	}

	public static String minuteDate(int time) {
		// With 1440 minutes per day, time 2000 is day 1 at minute 560, which prints as 09:20 after
		// the date.
		int day = time / 1440;
		String str = shortStringDate(day);
		time %= 1440;
		int hour = time / 60;
		int minute = time % 60;
		str += String.format(" %02d:%02d", hour, minute);
		return str;
	}

	public static String durationString(int duration) {
		int hours = duration / 60;
		int minutes = duration % 60;
		// Example: 45 gives " 45 mn", 120 gives "2 h   " and 125 gives "2 h 05". A negative
		// duration keeps its sign only on the hours, so -90 gives "-1 h 30".
		if (hours == 0) return String.format(" %d mn", minutes);
		else {
			if (minutes < 0) minutes = -minutes;
			return minutes == 0 ? String.format("%d h   ", hours) // Suppress displayed minutes if 0
					: String.format("%d h %02d", hours, minutes);
		}
	}

	public static String timeInDayString(int minuteInDay) {
		String str;

		if (minuteInDay < 1440) {
			str = LocalCalendar.timeInDayString(minuteInDay, 3);
		} else {
			// Values from one full day up are shown as hours after midnight with the EM suffix, so
			// 1500 gives "1:00 EM".
			int hour = (minuteInDay / 60) - 24;
			int minute = minuteInDay % 60;
			str = String.format("%d:%02d\u00A0EM", hour, minute);
		}
		return Shared.setInsecable(str);
	}

	  public static String hoursString(boolean is24, int hour, boolean withSuffix) {
        String hStr;
        if (hour < 24) {
            if (is24) {
                hStr = String.format("%02d", hour);
                if (withSuffix) {
                    hStr += "\u00A0H";
                }
            } else {
                // For a 12-hour clock, the hour is turned into hour × 60 minutes and formatted
                // with the hour and AM/PM marker pattern.
                hStr = LocalCalendar.patternStringTime(hour * 60, "hh\u00A0a");
            }
        } else {
            // Hours from 24 up print as two-digit hours past 24 followed by EM, so 25 gives "01
            // EM".
            hStr = String.format("%02d\u00A0EM", hour - 24);
        }
        return hStr;
    }

    public static String hoursString(Context ctx, int hour, boolean withSuffix) {
        boolean is24 = DateFormat.is24HourFormat(ctx);
        return hoursString(is24, hour, withSuffix);
    }

	public static String getStartEnd(int start, int endP1) {
		return timeInDayString(start) + "\u2192" + timeInDayString(endP1);
	}

}
