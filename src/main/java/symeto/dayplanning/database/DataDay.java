/*
 * Loads and saves the day planner's SQLite data on an AsyncTask, picking one operation from an
 * integer code: loading a day, week or month into model objects, saving day parameters or a new
 * item, clearing a day, week or month, or marking a run of days as free or rest. Each static
 * factory builds an instance, sets only the fields its code reads, and executes it. doInBackground
 * dispatches on the code, and onPostExecute reports back on the UI thread. A day load reads the
 * Days, Items, Links and Notes tables in turn, then removes links to missing items and moves early
 * fixed times to the day start. Week and month loads reuse days and notes already cached in Model,
 * and query only the ones that are missing.
 */
package symeto.dayplanning.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.HashSet;
import java.util.TreeSet;

import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.common.CacheableCreated;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Flags;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Event;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Notes;
import symeto.dayplanning.model.Task;
import symeto.dayplanning.model.Week;

public class DataDay extends AsyncTask<Void, Void, Boolean>
{
	/**
	 * Receives the result callback in onPostExecute and supplies the Context that createDay passes
	 * to the day.
	 */
	private final CacheableCreated caller;

	/**
	 * Chooses both the branch in doInBackground and the callback in onPostExecute, so each
	 * instance performs exactly one operation.
	 */
	private final int code;
	/**
	 * Date code being worked on: set from the day, by a factory, or per day by fillDaysRange; for
	 * code 209 it holds a month code instead.
	 */
	private int curDate;
	/**
	 * Read only by setRange, as the count of consecutive date codes starting at curDate.
	 */
	private int daysNumber;
	private Month curMonth = null;
	private Week curWeek = null;
	private Day curDay;
	/**
	 * Item saved by codes 105 and 106; unused by other codes.
	 */
	private Item newItem = null;
	private SQLiteDatabase database;
	/**
	 * Projection for setRange, which therefore reads Indics at column index 0.
	 */
	private static final String[] colIndics = { "Indics" };



	/**
	 * Code 210 loads every day of the month and its notes, then hands the month back through
	 * onMonthCreated.
	 */
	public static void populateMonth(Month month, CacheableCreated caller)
	{
		DataDay dataDay = new DataDay(210, null, caller);
		dataDay.curMonth = month;
		dataDay.execute();
	}

	public static void populateWeek(Week week, CacheableCreated caller)
	{
		DataDay dataDay = new DataDay(214, null, caller);
		dataDay.curWeek = week;
		dataDay.execute();
	}

	/**
	 * Code 108 fills the given day from the database, then returns it through onDayCreated.
	 */
	public static void populateFromDataBase(Day day, CacheableCreated caller)
	{
		DataDay dataDay = new DataDay(108, day, caller);
		dataDay.execute();
	}

	/**
	 * The caller's code selects the work: 102/103 save the day's label and worked state, 105/106
	 * save the item, 104 clears the day, and any other code returns false.
	 */
	public static void updateDay(Day day, int code, Item item, CacheableCreated caller)
	{
		DataDay dataDay = new DataDay(code, day, caller);
		dataDay.newItem = item;
		dataDay.execute();
	}

	/**
	 * Used with codes 211 (free) and 212 (rest) over daysNumber days starting at startDate.
	 */
	public static void processRange(int startDate, int daysNumber, int code, CacheableCreated caller)
	{
		DataDay dataDay = new DataDay(code, null, caller);
		dataDay.curDate = startDate;
		dataDay.daysNumber = daysNumber;
		dataDay.execute();
	}

	/**
	 * date is a day date code for codes 104 and 213, and a month code for 209.
	 */
	public static void clearDayOrMonth(int date, int code, CacheableCreated caller)
	{
		DataDay dataDay = new DataDay(code, null, caller);
		dataDay.curDate = date;
		dataDay.execute();
	}










	/**
	 * curDate comes from the day when one is given; otherwise the factories set it after
	 * construction and before execute.
	 */
	public DataDay(int code, Day day, CacheableCreated caller)
	{

		curDay = day;
		this.caller = caller;
		this.code = code;
		if (day != null) curDate = day.getDate();
	}

	@Override
	protected Boolean doInBackground(Void... arg0)
	{
		// Opened on the background thread and stored in a field, because every helper below
		// queries through it.
		database = Model.getDataHelper().getWritableDatabase();

		switch (code)
		{
			case 108: // chargement d'un jour
				return createDay();

		case 102: // paramètres du jour
		case 103:
			return modDayParameter();

		case 105: // nouvel item
		case 106:
			return DataCommon.saveNewItem(database, newItem, curDate);

		case 104: // effacement d'un jour
			return clearDay(curDate);

			case 213: // effacement d'une semaine
			{
				// The week runs from its first day (inclusive) to start + 7 (exclusive); curDate
				// is passed as the range code that selects inner notes to delete.
				int start = Week.getFirstOfWeekDate(curDate);
				return clearDaysRange(curDate, start, start + 7);
			}

			case 209: // effacement d'un mois
			{
				int start = CalUtil.getFirstOfMonth(curDate);
				// curDate is a month code here, so curDate+1 is the next month's code and the end
				// bound its first day.
				int end = CalUtil.getFirstOfMonth(curDate+1);
				return clearDaysRange(curDate, start, end);
			}
			

		case 210: // chargement d'un mois
		return createMonth();

		case 214: // chargement d'une semaine
		return createWeek();

			case 211: // plage libre
				return setRange(true);
		case 212: // plage de repos
			return setRange(false);

			default : break;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// Load codes hand back the filled model object and ignore result; every other code,
		// including unknown ones, gets the boolean.
		if (code == 108)
			caller.onDayCreated(curDay);
		else
		{
			if (code == 210)
				caller.onMonthCreated(curMonth);
			else
			{
				if (code == 214)
					caller.onWeekCreated(curWeek);
				else
					caller.onDatabaseUpdate(result, code);
			}
		}
	}

	/**
	 * Fills curDay for curDate; with no Days row the day keeps its defaults, since rows exist only
	 * for a non-default label or worked state.
	 */
	private Boolean createDay()
	{
		String[] selectionArgs = { Integer.toString(curDate) };
		Cursor cursor = database.query("Days", null, "DateCode =? ", selectionArgs, null, null, null);
		// Only the first row is used; extra rows are only traced.
		if (cursor.getCount() > 1) Debug.trace("DataDay CreateDay trop de rangées nb", cursor.getCount());
		// Periodics are added before the stored worked state, which then swaps only the instances
		// that differ, and before the stored items, because rows with flag 7 update periodic
		// instances already held by the day.
		curDay.addPeriodics(caller.getCurrentContext());
		if (cursor.getCount() > 0) // sinon nouvelle entrée par défaut déjà créée
		{
			cursor.moveToNext(); // on se place à la première entrée
			int i = cursor.getColumnIndex("Indics");
			// Bit 2 set means the default label, bit 1 set means the default worked state, and bit
			// 0 holds the stored worked value.
			Flags indics = new Flags(cursor.getInt(i));
			if (!indics.isChecked(2)) // libellé non par défaut
			{
				i = cursor.getColumnIndex("Label");
				curDay.setLabel(cursor.getString(i));
			}
			if (!indics.isChecked(1)) // état travaillé non par défaut
				curDay.setWorkedState(caller.getCurrentContext(), indics.isChecked(0));
		}
		cursor.close();
		addItems();
		addNotes(curDate, curDay);

		return true;
	}

	/**
	 * Makes two passes over the Items rows, first creating items and then setting their attributes
	 * by uid, and then adds links and repairs the result.
	 */
	private void addItems()
	{
		String[] selectionArgs = { Integer.toString(curDate) };
		int i;
		Cursor cursor = database.query("Items", null, "DateCode =? ", selectionArgs, null, null, null);


		// Guards the isLast loop: on an empty cursor isLast stays false and moveToNext never
		// reaches a last row.
		if (cursor.getCount() > 0) // sinon rien à faire
		{



			// description des items
	
			int iuid = cursor.getColumnIndex("Uid");
			int iindics = cursor.getColumnIndex("Indics");
			int iname = cursor.getColumnIndex("Name");
			int iduration = cursor.getColumnIndex("Duration");
			// The cursor starts before the first row, so moving inside the loop visits each row
			// exactly once.
			while (!cursor.isLast())
			{
				cursor.moveToNext();
				Flags indics = new Flags(cursor.getInt(iindics));
				int uid = cursor.getInt(iuid);
				String name = cursor.getString(iname);
				// Bit 0 marks a task; only tasks read Duration, and events pass 0.
				boolean task = indics.isChecked(0);
				int duration = 0;
				if (task)
				{
					duration = cursor.getInt(iduration);
				}
				
				// Bit 7 marks a row that modifies a periodic instance already added by
				// addPeriodics; it is matched by uid and receives the full flags, name and
				// duration.
				if (!indics.isChecked(7))
				{
				Item action = task ? new Task(uid, name, duration) : new Event(uid, name);
				curDay.addItem(action);
				}
				else // c'est la description d'une instance de périodique
				{
					Item item = curDay.getItem(uid);
					if (item!=null && item.updatePeriodicInstance(indics.getFlags(), name, duration))
					{
						Debug.trace("DataDay addItems ajout modifs de périodique uid "+uid+" nom "+name);
					}
					else
					{
						Debug.error("DataDay addItems pb périodique uid", uid);
					}
				}
			}


			// ajout des attributs spécifiques

			int itime = cursor.getColumnIndex("Time");
			int itype = cursor.getColumnIndex("Type");
			int ichain = cursor.getColumnIndex("Chain");
			int iplace = cursor.getColumnIndex("Place");
			int idesc = cursor.getColumnIndex("Desc");

			// Second pass: rows whose uid matches no item, such as an unmatched periodic row, are
			// skipped.
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				int uid = cursor.getInt(iuid);
				Item item =  curDay.getItem(uid);
				if (item != null) // sinon doit avoir été supprimée
				{
					int indics = cursor.getInt(iindics);
					Flags flags = new Flags(indics);
					// Bit 4 means a fixed time, bit 1 enabled, bit 2 realized (tasks only) and bit
					// 3 chained.
					if (flags.isChecked(4)) // heure épinglée
					{
						item.setFixedTime(cursor.getInt(itime));
					}
					item.setEnabled(flags.isChecked(1));
					if (item.isTask())
					{
						item.setType(cursor.getInt(itype));
						item.setRealized(flags.isChecked(2));
					}
					item.setPlace(cursor.getString(iplace));
					item.setDescription(cursor.getString(idesc));
					if (flags.isChecked(3)) // chaînée
					{
						item.setChainLink(cursor.getInt(ichain));
					}
				}
				cursor.moveToNext();
			}
		}

		cursor.close();

		// a fait en deux parties car la suite fait appel à des méthodes sur les actions donc doivent exister

		// ajout des liens

		String uidColumn = "Uid";
		// Sorting by Uid keeps each item's link rows together, so getItem is called once per uid
		// group.
		cursor = database.query("Links", null, "DateCode =? ", selectionArgs, null, null, uidColumn + " ASC");
		if (cursor.getCount() > 0)
		{
			i = cursor.getColumnIndex(uidColumn);
			int ipreduid = cursor.getColumnIndex("PredUid");
			int idelay = cursor.getColumnIndex("PredDelay");
			int uid = 0;
			Item item = null;
			while (!cursor.isLast()) // on sait que not empty
			{
				cursor.moveToNext();	
				int suid = cursor.getInt(i);
				if (suid != uid)
				{
					item = curDay.getItem(suid);
					uid = suid;
				}
				if (item != null) // sinon liens éliminés
				{
					item.addExplicitLink(cursor.getInt(ipreduid), cursor.getInt(idelay));
				}
				else
				{
					Debug.trace("DataDay addItems link éliminé uid %d predUid", suid, cursor.getInt(ipreduid));
				}
			}
		}	
		cursor.close();

		// on contrôle à la suite car les actions doivent avoir toutes été créées pour que les liens soient OK

		checkLinks();
		checkStartTimes();
	}

	/**
	 * Gathers every item uid and every chain or explicit link target, then strips from all items
	 * the links whose target uid is not in the day.
	 */
	private void checkLinks()
	{
		// vérifie que les liens pointent bien sur des tâches existantes

		TreeSet<Integer> uids = new TreeSet<>();
		HashSet<Integer> targetUids = new HashSet<>();
		for (Item item : curDay.getItems())
		{
			uids.add(item.getUid());
			if (item.hasChainLink()) targetUids.add(item.getChainedUid());
			for (int link : item.getExplicitLinks())
			{
				targetUids.add(Item.getUidForlink(link));
			}
		}
		for (int target : targetUids)
		{
			if (!uids.contains(target))
			{
				Debug.trace("DataDay checkLinks uid disparue uid %d date %d",target, curDate);
				// on supprime les liens vers l'uid disparue
				for (Item item : curDay.getItems())
				{
					if (item.hasChainLink() && item.getChainedUid() == target)
					{
						item.clearChainLink();
					}
					item.deleteExplicitLink(target);
				}
			}
		}
	}


	/**
	 * Example: with a day start of 480, an item fixed at 420 is moved to 480; items that are not
	 * fixed are left alone.
	 */
	private void checkStartTimes()
	{
		// les actions épinglées avant le début de journée sont remises au début de journée

		int dayStart = curDay.getDayStartTime();
		for (Item action : curDay.getItems())
		{
			if (action.isFixedTime())
			{
				if (action.getStartTime() < dayStart)
				{
					Debug.trace("DataDay checkStartTimes fixed<dayStart uid %d fixed %d dayStart %d", action.getUid(), action.getStartTime(), dayStart);
					action.setFixedTime(dayStart);
				}
			}
		}		

	}


	/**
	 * code may be a day date code or a week or month key, since all notes share one table keyed by
	 * DateCode.
	 */
	private void addNotes(int code, Notes notes)
	{
		String[] selectionArgs = { Integer.toString(code) };
		Cursor cursor = database.query("Notes", null, "DateCode =? ", selectionArgs, null, null, null);
		if (cursor.getCount() > 0)
		{
			int iuid = cursor.getColumnIndex("Uid");
			int idesc = cursor.getColumnIndex("Desc");
			// Relies on the count guard above, for the same reason as in addItems.
			while (!cursor.isLast())
			{
				cursor.moveToNext();
				notes.addNote(cursor.getInt(iuid), cursor.getString(idesc));
			}
		}
		cursor.close();
	}

	private Notes getNotes(int code)
	{
	Notes notes = new Notes();
	addNotes(code, notes);	
	return notes;
	}

	/**
	 * When both the label and the worked state are defaults, the row is deleted because createDay
	 * treats a missing row as the defaults; otherwise the row is written or replaced.
	 */
	private boolean modDayParameter()
	{
		boolean result;
		if (curDay.hasDefaultLabel() && curDay.isDefaultWorked())
			result = deleteDaysInfos(new String[] { Integer.toString(curDate) });
		else
			result = insertDaysInfos(curDate, curDay.getFlags(), curDay.getLabel());

		return result;
	}

	/**
	 * Removes the date's rows from all four tables; delete returns the row count, so a date with
	 * no rows still succeeds.
	 */
	private boolean clearDay(int date)
	{
		String[] selectionArgs = { Integer.toString(date) };
		int count1 = database.delete("Days", "DateCode =? ", selectionArgs);
		int count2 = database.delete("Items", "DateCode =? ", selectionArgs);
		int count3 = database.delete("Links", "DateCode =? ", selectionArgs);
		int count4 = database.delete("Notes", "DateCode =? ", selectionArgs);
		Debug.trace("Dataday clearCurDay date %d count1 %d count2 %d count3 %d count4 %d", date, count1, count2, count3, count4);
		return (count1 >= 0 && count2 >= 0 && count3 >= 0 && count4 >= 0); // rq : ne vide pas la liste des libellés

	}
	
	/**
	 * Clears dates from start up to end - 1; && stops clearing further dates after the first
	 * failure, then deletes the notes of the ranges inside code.
	 */
	private boolean clearDaysRange(int code,int start, int end)
	{
		boolean result = true;
		for (int date = start; date < end; date++)
		{
			result = result && clearDay(date);
		}
		// vider aussi les notes des périodes internes
		for (int rangecode : DaysRange.getInnerRangesDateCodes(code))
		{
		String[] selectionArgs = { Integer.toString(rangecode) };
		int count = database.delete("Notes", "DateCode =? ", selectionArgs);
		result = result && count >=0;
		Debug.trace("DataDay clearDayRange rangeCode "+code+" code "+rangecode+" del count "+count);
		}
		return result;
	}
	
	
	

	/**
	 * Reads each non-month notes code from a cached week if there is one, else from the database.
	 * The month's own notes come from the first cached week found, so both share that object.
	 */
	private boolean createMonth()
	{
		fillDaysRange(curMonth);

		// ajout des notes

		Notes lastWeekNotes=null;
		for (int rangeCode : curMonth.getNotesCodes())
		{
			if (rangeCode != curMonth.getKey()) 
			{
			DaysRange fromCache = Model.getWeek(rangeCode, null);
			Notes notes = (fromCache != null) ? fromCache.getNotes(rangeCode) : getNotes(rangeCode);
			curMonth.putNotes(rangeCode, notes);
			if (fromCache!=null)
			{
				if (lastWeekNotes == null)
				{
					lastWeekNotes = fromCache.getNotes(curMonth.getKey());
				}
			}
			}
		}
	Notes notes = lastWeekNotes;
	if (notes == null)
	{
		notes = getNotes(curMonth.getKey());
	}
curMonth.putNotes(curMonth.getKey(), notes);
	
	
		return true;
	}

	/**
	 * For each other notes code, takes notes from the cached month, else from any cached week of
	 * that month, else from the database. The week's own notes come from the first cached month.
	 */
	private boolean createWeek()
	{
		
		fillDaysRange(curWeek);
		
		Notes lastMonthNotes=null;
		for (int rangeCode : curWeek.getNotesCodes())
		{
			if (rangeCode != curWeek.getKey()) 
			{
			Notes notes = null;
			DaysRange fromCache = Model.getMonth(rangeCode, null);
			if (fromCache == null)
			{
				for (Integer key : Month.getWeekCodes(rangeCode))
				{			
				fromCache = Model.getWeek(key, null);
				if (fromCache != null)
				{
					notes = fromCache.getNotes(rangeCode);
					break;
				}
				}
			}
			else
			{
				notes = fromCache.getNotes(rangeCode);
				if (lastMonthNotes == null)
				{
					lastMonthNotes = fromCache.getNotes(curWeek.getKey());
				}
				
			}
			
			if (notes == null) notes = getNotes(rangeCode);
			curWeek.putNotes(rangeCode, notes);
			} 
		}
		
	Notes notes = lastMonthNotes;
	if (notes == null)
	{
		notes = getNotes(curWeek.getKey());
	}
curWeek.putNotes(curWeek.getKey(), notes);
	
		
		
		return true;
	}

	/**
	 * Visits day indexes 0 to n-1 at first date + i. A cached day replaces the range's day, or
	 * else the range's own day (indexed from 1) is filled; curDate and curDay are set first
	 * because createDay reads them.
	 */
	private void fillDaysRange(DaysRange range)
	{
		int key=range.getFirtstOfRangeDate();
		for (int i = 0; i < range.getRangeNbDays(); i++)
		{
			curDate = key+i;
			Day day = Model.getDay(curDate, null);
			curDay = day;
			if (day == null)
			{
				curDay = range.getDay(i+1);
				createDay();
			}
			else
			{
				range.replaceDay(day);// remplace le jour de la période par celui en cache
			}
		}
	}





	/**
	 * Free: a row with bit 1 or bit 0 keeps only bit 2, and a missing row is inserted with bit 2
	 * only. Rest: bit 1 leaves the row unchanged, bit 2 deletes the row, otherwise Indics becomes
	 * bit 1 only, and a missing row is left alone.
	 */
	private boolean setRange(boolean freeTime)
	{
		boolean result = true;
		String[] selectionArgs;
		int modFlags;
		for (int date = curDate; date < curDate + daysNumber; date += 1)
		{
			selectionArgs = new String[1];
			selectionArgs[0] = Integer.toString(date);
			Cursor cursor = database.query("Days", colIndics, "DateCode =? ", selectionArgs, null, null, null);
			if (cursor.getCount() > 0)
			{
				cursor.moveToNext(); // on se place à la première entrée
				Flags indics = new Flags(cursor.getInt(0));
				if (freeTime)
				{
					if (indics.isChecked(1) || indics.isChecked(0)) // si je travaille ce jour
					{
						modFlags = getFlags(indics.isChecked(2), false, false);
						result = result && updateDaysInfos(modFlags, selectionArgs);
					}
					else
						Debug.trace("DataDays setRange nothing pour rest sans flag worked date %d indics %d", date, indics.getFlags());
				}
				else // sinon forced rest
				{
					if (indics.isChecked(1))
						Debug.trace("DataDays setRange nothing pour  def rest sans flag def worked date %d indics %d", date, indics.getFlags());
					else
					{
						if (indics.isChecked(2))
							result = result && deleteDaysInfos(selectionArgs);
						else
						{
							modFlags = getFlags(false, true, false);
							result = result && updateDaysInfos(modFlags, selectionArgs);
						}
					}
				}
			}
			else
			{
				if (freeTime)
				{
					modFlags = getFlags(true, false, false);
					result = result && insertDaysInfos(date, modFlags, null);
				}
				else
				{
					Debug.trace("DataDays setRange nothing pour no rest sans flags date ", date);
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * The first argument sets bit 2, the second bit 1 and the third bit 0.
	 */
	private int getFlags(boolean forcedFree, boolean restForced, boolean defaultWorked)
	{
		Flags flags = new Flags();
		if (forcedFree) flags.setChecked(2);
		if (restForced) flags.setChecked(1);
		if (defaultWorked) flags.setChecked(0);
		return flags.getFlags();
	}

	private boolean deleteDaysInfos(String[] selectionArgs)
	{
		return (database.delete("Days", "DateCode =? ", selectionArgs) >= 0);
	}

	/**
	 * Replaces any conflicting row; the label is stored only when bit 2 is clear and the label is
	 * non-empty, and a -1 result is logged as a failure.
	 */
	private boolean insertDaysInfos(int date, int indics, String label)
	{
		ContentValues values = new ContentValues();
		values.put("DateCode", date);
		values.put("Indics", indics);
		Flags flags = new Flags(indics);
		if (!flags.isChecked(2) && !Shared.isNullOrEmpty(label))
			values.put("Label", label);
		if (database.insertWithOnConflict("Days", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0) return true;
		Debug.error("DataDay insertDaysInfos echec date %d code %d", date, code);
		return false;

	}

	/**
	 * Changes only Indics, leaving Label as it is; returns false when no row has that date.
	 */
	private boolean updateDaysInfos(int indics, String[] where)
	{
		ContentValues values = new ContentValues();
		values.put("Indics", indics);
		int n = database.update("Days", values, "DateCode =? ", where);
		return (n > 0);
	}

}
