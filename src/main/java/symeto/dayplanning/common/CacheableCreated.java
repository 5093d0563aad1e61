/*
 * Callbacks for a receiver of data work. It supplies a Context and is told of database update
 * outcomes, of counts per key, and of each Day, Week or Month created.
 */
package symeto.dayplanning.common;

import android.content.Context;

import java.util.TreeMap;

import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Week;

public interface CacheableCreated {

	public abstract Context getCurrentContext();

	public abstract void onDatabaseUpdate(boolean success, int code);

	public abstract void onDataStats(TreeMap<Integer, Integer> mapCount);

	public abstract void onDayCreated(Day cacheable);

	public abstract void onWeekCreated(Week cacheable);

	public abstract void onMonthCreated(Month cacheable);
}
