/*
 * Deletes an item uid in the background: its Items rows and every Links row naming it as Uid or
 * PredUid, across all dates. clearUid passes action code 0 and then the uid.
 */
package symeto.dayplanning.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import symeto.dayplanning.common.Debug;
import symeto.dayplanning.model.Model;

public class DataDelete extends AsyncTask<Integer, Void, Void>
{

	public static void clearUid(int uid)
	{
		DataDelete dataDelete = new DataDelete();
		Integer[] params =
		{ 0, uid };
		dataDelete.execute(params);
	}

	@Override
	protected Void doInBackground(Integer... params)
	{
		// suppression en tâche de fond d'un item et de ses liens

		SQLiteDatabase database = Model.getDataHelper().getWritableDatabase();
		// Action code 0 is the only one handled; any other code does nothing.
		int what = params[0];
		if (what == 0)
		{
			int uid = params[1];
			String[] where =
			{ Integer.toString(uid) };
			int count1 = database.delete("Items", "Uid = ? ", where);
			int count2 = database.delete("Links", "Uid = ? ", where);
			int count3 = database.delete("Links", "PredUid = ? ", where);
			Debug.trace("DataItem clearUid uid %d count1 %d count2 %d count3 %d", uid, count1, count2, count3);
		}
		return null;
	}

}
