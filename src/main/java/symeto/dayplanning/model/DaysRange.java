/*
 * Base for a span of consecutive days keyed by a range code. One Day is built per date from the
 * first date, and a notes map keyed by range code starts with an entry for the range's own code.
 * All codes share one integer space split into bands: dates below 120000, months up to 199999 and
 * weeks up to 209999. For a month, getInnerRangesDateCodes adds week codes from the week of the
 * seventh day through that of the seventh-to-last day.
 */
package symeto.dayplanning.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.TreeMap;

import symeto.dayplanning.common.Cacheable;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Flags;

public abstract class DaysRange extends Flags implements Cacheable {
	int dateCode;
	int rangeNbDays;
	int firstOfRangeDate;
	ArrayList<Day> days;

	private final TreeMap<Integer, Notes> notesMap;

	public static ArrayList<Integer> getInnerRangesDateCodes(int dateCode) {
		ArrayList<Integer> rangesCodes = new ArrayList<>();
		rangesCodes.add(dateCode);
		if (isMonthCode(dateCode)) {
			int firstDate = Month.getFirstOfMonthDate(dateCode);
			int firstWeekCode = Week.getKey(firstDate + 6);
			int nbDays = Month.getMonthDaysNumber(dateCode);
			int lastDate = firstDate + nbDays - 1;
			int lastWeekCode = Week.getKey(lastDate - 6);
			// Assumes week codes are consecutive integers between the two bounds.
			for (int code = firstWeekCode; code <= lastWeekCode; code++)
				rangesCodes.add(code);
			Debug.trace("DaysRange getInnerRangesDateCodes rangeCode " + dateCode +
					" firstDate " + firstDate + " lastDate " + lastDate +
					" firstWeekCode " + firstWeekCode + " lastWeekCode " + lastWeekCode);
		}
		return rangesCodes;
	}

	DaysRange(Context context, int dateCode, int nbDays, int firtstDate) {
		this.dateCode = dateCode;
		this.rangeNbDays = nbDays;
		this.firstOfRangeDate = firtstDate;
		days = new ArrayList<>();
		// Day i holds date firstDate + i, so getDay is 1-based and getDayForDate indexes by offset
		// from the first date.
		for (int i = 0; i < nbDays; i++) {
			Day day = new Day(context, firtstDate + i);
			days.add(day);
		}
		notesMap = new TreeMap<>();
		notesMap.put(dateCode, new Notes());
	}

	public boolean isMonth() {
		return isMonthCode(dateCode);
	}

// cacheable interface

	@Override
	public int getKey() {
		return dateCode;
	}

	public int getFirtstOfRangeDate() {
		return firstOfRangeDate;
	}

	public int getRangeNbDays() {
		return rangeNbDays;
	}

	public Day getDay(int dayNumber) {
		return days.get(dayNumber - 1);
	}

	public Day getDayForDate(int date) {
		return days.get(date - firstOfRangeDate);
	}

	public boolean replaceDay(Day newDay) {
		int idx = newDay.getDate() - firstOfRangeDate;
		// Dates outside the range are refused with false and leave the list unchanged.
		if (idx < 0 || idx >= rangeNbDays)
			return false;
		days.set(idx, newDay);
		return true;
	}

	public ArrayList<Day> getDays() {
		return days;
	}

	public void clearRange(Context context) {
		for (Day day : days)
			day.clearDay(context);
		// Notes for the range itself and for each inner week are cleared. Codes with no entry in
		// the map are skipped.
		ArrayList<Integer> exportCodes = getInnerRangesDateCodes(dateCode);
		for (int rangeCode : exportCodes) {
			Notes notes = notesMap.get(rangeCode);
			if (notes != null)
				notes.clearNotes();
			Debug.trace("DaysRange clearRange dateCode " + dateCode + " rangeCode cleared " + rangeCode + " notes null " + (notes == null));
		}
	}

	public void putNotes(int uid, Notes notes) {
		notesMap.put(uid, notes);
	}

	public Notes getNotes(int uid) {
		return notesMap.get(uid);
	}

	public ArrayList<Integer> getNotesCodes() {
		return new ArrayList<>(notesMap.keySet());
	}

	// codes: dates below 120000, month codes 120000-199999, week codes 200000-209999
	public static int getLastCodeForDate() {
		return 119999;
	}

	public static int getLastCodeForMonth() {
		return 199999;
	}

	public static int getLastCodeForWeek() {
		return 209999;
	}

	public static boolean isDate(int code) {
		// Any code below 120000, negative ones included, counts as a date.
		return code < 120000;
	}

	public static boolean isMonthCode(int code) {
		return code >= 120000 && code < 200000;
	}

	public static boolean isWeekCode(int code) {
		return code >= 200000 && code < 210000;
	}
}
