package symeto.dayplanning.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.TreeMap;

import symeto.dayplanning.common.CacheableCreated;
import symeto.dayplanning.model.Model;

/**
 * Task is instantiated to asynchronously count the number of objects in each dayCode
 */
public class DataStat extends AsyncTask<Void, Void, Void>
{
    /**
     * Calling activity
     */
    private final CacheableCreated caller;
    /**
     * The database
     */
    private SQLiteDatabase database;
    /**
     * The tree map of counts
     */
    private TreeMap<Integer, Integer> counts;

    /**
     * Launch asynchronous statistics
     *
     * @param caller    The caller context
     */
    public static void processStats(CacheableCreated caller)
    {
        // Unlike DataSave, the constructor does not start the task; this factory starts it.
        new DataStat(caller).execute();
    }

    /**
     * Create asynchronous statistics task
     *
     * @param caller     The caller context
     */
    private DataStat(CacheableCreated caller)
    {
        this.caller = caller;
    }

    /**
     * Execute count from each table
     *
     * @param  params The array of parameters (not used)
     * @return        Always null
     */
    @Override
    protected Void doInBackground(Void... params)
    {
        // Counting only reads data, yet a writable handle is opened.
        database = Model.getDataHelper().getWritableDatabase();
        counts = new TreeMap<>();
        // Each query returns one row per DateCode. The four tables are summed into the same map,
        // so a key present in Items (3) and Notes (2) ends with 5.
        processCount("SELECT DateCode ," + "COUNT" + "(*) FROM " + "Items" + " GROUP BY DateCode");
        processCount("SELECT DateCode ," + "COUNT" + "(*) FROM " + "Links" + " GROUP BY DateCode");
        processCount("SELECT DateCode ," + "COUNT" + "(*) FROM " + "Days"  + " GROUP BY DateCode");
        processCount("SELECT DateCode ," + "COUNT" + "(*) FROM " + "Notes" + " GROUP BY DateCode");
        return null;
    }

    /**
     * Sum counts for each table
     *
     * @param sql Sql command
     */
    private void processCount(String sql)
    {
        Cursor cur = database.rawQuery(sql, null);
        if (cur.getCount() > 0)
        {
            // The count check comes first so that isLast is never relied on for an empty cursor.
            while (cur.isLast() == false)
            {
                cur.moveToNext();
                int key = cur.getInt(0);
                int count = cur.getInt(1);
                Integer old = counts.get(key);
                if (old != null)
                    count += old;
                counts.put(key, count);
            }
        }
        cur.close();
    }

    /**
     * Callback the caller to signal statistics done
     *
     * @param result Unused
     */
    @Override
    protected void onPostExecute(Void result)
    {
        // On the UI thread the caller receives the map filled in the background; keys are in
        // ascending date code order.
        caller.onDataStats(counts);
    }
}
