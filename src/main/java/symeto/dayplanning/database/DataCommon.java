/*
 * Static helpers that write one day's planning into the SQLite tables Items, Links, Notes and
 * Days, keyed by a date code and, except for Days, by an item uid. Each item row holds its flags,
 * its name, place and description, and also its duration and type for tasks, its start time for
 * fixed-time items, and its chain link when it has one. Each explicit link of an item becomes a
 * separate Links row, split by Item helpers into a predecessor uid and a delay. saveNewItem writes
 * an item and its links in one call, while addItemInfos and addLinks write them in two separate
 * calls. Every method reports failure as false.
 */
package symeto.dayplanning.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Flags;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.Item;

class DataCommon 
{
	
	// false si absent
	static boolean checkItem(
			SQLiteDatabase db, 
			Item item, 
			int datecode)
	{
		int uid = item.getUid();
		String where = "DateCode = ? AND Uid = ? ";
		String [] whereArgs = 
		{
				Integer.toString(datecode),
				Integer.toString(uid)
		};
		// All columns are fetched, but only the row count is used.
		Cursor c = db.query(
				"Items", 
				null, 
				where, 
				whereArgs, 
				null, 
				null,
				null);
		boolean ok = c.getCount() > 0;
		
		// Closes the cursor before returning so it is not left open.
		c.close();
		return ok;
		
	}
	
	// on sauve l'item et ses liens
	// false si echec
	static boolean saveNewItem(
			SQLiteDatabase db, 
			Item item, 
			int datecode)
	{
		int uid = item.getUid();
		ContentValues values = new ContentValues();
		values.put("DateCode", datecode);
		values.put("Uid", uid);
		values.put("Indics", item.getFlags()); 
		// Duration and type are written only for tasks, and the other columns are left out of the
		// insert.
		if (item.isTask())
		{
			values.put("Duration", item.getDuration());
			values.put("Type", item.getType());
		}
		if (item.isFixedTime())
			values.put("Time", item.getStartTime());

		if (item.hasChainLink())
			values.put("Chain", item.getChainLink());

		// The trace shows the start time and chain link even when they are not stored.
		Debug.trace("Datacommon saveNewItem Name "
				+ item.getName() + " uid %d indics %d time %d chainLink %d",
				uid, item.getFlags(), item.getStartTime(), item.getChainLink());
		values.put("Name", item.getName());
		values.put("Place", item.getPlace());
		values.put("Desc", item.getDescription());
		
		// echec insertion ?
		if (db.insert("Items", null, values) < 0)
		{
			// Reached when insert returns -1, in which case no links are attempted.
			Debug.error("DataCommon saveNewItem echec date %d uid %d", datecode, uid);
			return false;
		}
		
		// insertion des liens
		boolean ok = true;
		// After the first failed link the loop keeps iterating but inserts nothing more, so false
		// can mean that the item row was written but a link was not.
		for (Integer link : item.getExplicitLinks())
			if (ok)
				ok = addLink(db, datecode, uid, link);
		
		if (!ok)
			Debug.trace("DataCommon saveNewItem pb liens date %d uid %d", datecode, uid);

		return ok;
	}
	
	static private boolean addLink(SQLiteDatabase db, 
			int datecode, 
			int uid, 
			int link)
	{
		// Each link integer carries both a predecessor uid and a delay, and Item decodes them.
		int predUid = Item.getUidForlink(link);
		int delay = Item.getDelayForLink(link);
		ContentValues values = new ContentValues();
		values.put("DateCode", datecode);
		values.put("Uid", uid);
		values.put("PredUid", predUid);
		values.put("PredDelay", delay);
		return db.insert("Links", null, values) >= 0;
	}


	
	static boolean insertDayInfos(SQLiteDatabase db, 
			int datecode, 
			Flags flags, 
			String label)
	{
		ContentValues values = new ContentValues();
		int flag = flags.getFlags();
		values.put("DateCode", datecode);
		values.put("Indics", flag);
		// The label is stored only when flag 2 is unchecked and the label is non-empty.
		if (!flags.isChecked(2) 
				&& !Shared.isNullOrEmpty(label))
			values.put("Label", label);

		// With SQLiteDatabase.CONFLICT_REPLACE an existing row for this date is replaced instead of
		// failing.
		return db.insertWithOnConflict("Days", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
	}
	
	/**
	 * Same insert as addLink, but the caller passes the predecessor uid and delay already split.
	 */
	static boolean addLinkInfos(SQLiteDatabase db, int datecode, int uid, 
			int predUid, int predDelay)
	{
		ContentValues values = new ContentValues();
		values.put("DateCode", datecode);
		values.put("Uid", uid);
		values.put("PredUid", predUid);
		values.put("PredDelay", predDelay);
		return db.insert("Links", null, values) >= 0;	
	}


	// notes processing
	static boolean addNoteInfos(SQLiteDatabase db, 
			int datecode, int uid, String text)
	{
		ContentValues values = new ContentValues();
		values.put("DateCode", datecode);
		values.put("Uid", uid);
		values.put("Desc", text);
		return db.insert("Notes", null, values) >= 0;	
	}


	// add item infos
	static boolean addItemInfos(SQLiteDatabase db, 
			int datecode, Item oitem)
	{
		int uid = oitem.getUid();
		ContentValues values = new ContentValues();
		values.put("DateCode", datecode);
		values.put("Uid", uid);
		// caracteristiques
		fillItemValues(values, oitem);
		// Writes the same columns as saveNewItem, but without its trace and without any links.
		return db.insert("Items", null, values) >= 0;
	}


	static boolean addLinks(SQLiteDatabase db, 
			int datecode, Item oitem)
	{
		boolean ok = true;
		int uid = oitem.getUid();
		// As in saveNewItem, the first failure stops the later inserts but not the loop.
		for (Integer link : oitem.getExplicitLinks())
		{
			int predUid = Item.getUidForlink(link);
			int delay = Item.getDelayForLink(link);
			if (ok)
				ok = addLinkInfos(db, datecode, uid, predUid, delay);
		}
		if (!ok)
			Debug.trace("DataCommon addLinks pb liens date %d uid %d", 
					datecode, uid);
		return ok;
	}
	
	
	// same as saveNewItem but with another key and no links
	private static void fillItemValues(ContentValues values, Item item)
	{
		values.put("Indics", item.getFlags()); 
		if (item.isTask())
		{
			values.put("Duration", item.getDuration());
			values.put("Type", item.getType());
		}
		// Read for every item, but stored only for fixed-time items.
		int stime = item.getStartTime();
		if (item.isFixedTime())
			values.put("Time", stime);
		if (item.hasChainLink())
			values.put("Chain", item.getChainLink());

		values.put("Name", item.getName());
		values.put("Place", item.getPlace());
		values.put("Desc", item.getDescription());
	}

	// update existing item in table
	// links are not processed
	static boolean updateItemInfos(
			SQLiteDatabase db, 
			int datecode, Item item)
	{
		int uid = item.getUid();
		String where = "DateCode = ? AND Uid = ? ";
		String [] whereArgs = 
		{
				Integer.toString(datecode),
				Integer.toString(uid)
		};
		
		ContentValues values = new ContentValues();
		// The update counts its changed rows, so a call that matches no row still returns true,
		// and only a negative result reaches the error log below.
		fillItemValues(values, item);

		// echec update ?
		if (db.update("Items", values, where, whereArgs) >= 0)
			return true;
		
		Debug.error("DataCommon updateItemInfos echec date %d uid %d ", 
				datecode, uid);
		return false;
	}
	
}
