package symeto.dayplanning.select;

import android.app.Activity;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.root.SelectActivity;

/** The hub reached by the user, and the tables read back. */
public final class Hub
{
    private Hub() {}

    /** On the hub: the day pickers set to that date, then a radio and OK open its day, week or month. */
    public static Activity open(App app, int radioId, int date)
    {
        app.top(SelectActivity.class).findViewById(R.id.radio0).performClick();
        app.pick(R.id.picker_frame0, CalUtil.getYear(date)).pick(R.id.picker_frame2, CalUtil.getRangeForDate(date));
        app.top().findViewById(radioId).performClick();
        app.top().findViewById(R.id.button_count_ok).performClick();
        return app.follow();
    }

    /** A fresh start, then Back from the first day to the hub. */
    public static App start()
    {
        App app = App.start();
        app.back();
        app.top(SelectActivity.class);
        return app;
    }

    /** Each row of the query as its values joined by spaces. */
    public static List<String> query(String sql, String... args)
    {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = Model.getDataHelper().getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    row.append(i == 0 ? "" : " ").append(cursor.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
