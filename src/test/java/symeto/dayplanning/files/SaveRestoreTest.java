/*
 * Round-trips the app's data through XML files under Robolectric: an import through the document
 * picker, a save, a wipe of the database and preferences, then a restore from the save's row; a
 * start by a VIEW intent on a file; and the refusal of files that are not saves. plan() builds the
 * XML around today's date code, write() puts it in the cache folder and returns its URI, and
 * rows() and prefs() flatten the tables and preferences into sorted strings. Comparing those
 * strings before and after a round trip is how each test checks that nothing was lost or added.
 */
package symeto.dayplanning.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.root.MainActivity;
import symeto.dayplanning.root.SelectActivity;

/** J10 save, J12 restore (row, import) and J0 start with a file: the data goes round through a file. */
@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest
{
    /**
     * Both are read once per test instance, so each date code in plan() and in the asserts is
     * relative to the same today.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final int today = LocalCalendar.getDateNow();

    /** A save as DataSave writes it: yesterday, today and tomorrow, with preferences. */
    private String plan()
    {
        // Day keys are built from today, so the three days and the month note stay current on any
        // run date.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root PG=\"DayPlanning\" ED=\"1\" DT=\"29950000\" BD=\"" + (today - 1) + "\">"
            + "<PREFS DD=\"45\" T2=\"Garden\"><PT NM=\"Review\" ID=\"2\" PY=\"2\" FT=\"600\" DU=\"60\" TY=\"2\"/>"
            + "<CI KY=\"1501\" LB=\"Labour\"/><DC KY=\"31111\"/></PREFS>"
            + "<DT KY=\"" + (today - 1) + "\"><TK NM=\"Old\" ID=\"1001\" DU=\"30\" TY=\"1\"/></DT>"
            + "<DT KY=\"" + today + "\" LB=\"Kickoff\" WK=\"T\"><TK NM=\"Plan\" ID=\"1001\" FT=\"540\" DU=\"60\" TY=\"1\"/>"
            + "<TK NM=\"Build\" ID=\"1002\" DU=\"90\" TY=\"2\" CU=\"1001\"/><EV NM=\"Meeting\" ID=\"1003\" FT=\"840\" PL=\"Room 4\"/>"
            + "<LK PU=\"1002\" ID=\"1003\" DY=\"15\"/><NT ID=\"1001\" DC=\"Bring slides\"/></DT>"
            + "<DT KY=\"" + (today + 1) + "\"><TK NM=\"Test\" ID=\"1001\" DU=\"30\" TY=\"3\" DC=\"all\"/></DT>"
            + "<DT KY=\"" + Month.getMonthCodeForDate(today) + "\"><NT ID=\"1001\" DC=\"Month note\"/></DT></Root>";
    }

    private Uri write(String name, String text) throws Exception
    {
        // A second write under the same name replaces the earlier file.
        File file = new File(context.getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return Uri.fromFile(file);
    }

    /** Every row of the four tables, one a line. */
    private List<String> rows()
    {
        Model.checkModel(context);
        List<String> rows = new ArrayList<>();
        for (String table : new String[] {"Days", "Items", "Links", "Notes"}) {
            try (Cursor cursor = Model.getDataHelper().getReadableDatabase().query(table, null, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    // Each line starts with its table name, so after the sort the rows group by
                    // table; a null column prints as nothing after '=', just like an empty string.
                    StringBuilder row = new StringBuilder(table);
                    for (int i = 0; i < cursor.getColumnCount(); i++)
                        row.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.isNull(i) ? "" : cursor.getString(i));
                    rows.add(row.toString());
                }
            }
        }
        // Sorting makes the list independent of the order in which the database returns rows, so
        // two dumps compare with equals.
        Collections.sort(rows);
        return rows;
    }

    private static String prefs()
    {
        // The TreeMap orders the keys, so the same preferences always print as the same string.
        return new TreeMap<>(RuntimeEnvironment.getApplication().getSharedPreferences("dayPlanningPrefs", 0).getAll()).toString();
    }

    /** The document picker answers the import with that file. */
    private static void pick(App app, Uri uri)
    {
        // Takes the picker intent the import started, so the test fails if no ACTION_OPEN_DOCUMENT
        // was sent; the OK result then carries the file's URI back.
        Intent open = shadowOf(app.top()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(app.top()).receiveResult(open, Activity.RESULT_OK, new Intent().setData(uri));
        app.follow();
    }

    @Test
    public void importedAndEnteredDataGoRoundThroughASave() throws Exception
    {
        App app = App.start();
        app.back();
        app.menu('R');
        app.menu('I');
        pick(app, write("plan.xml", plan()));
        String outline = app.confirm(true);
        // The plan holds four TK elements (Old, Plan, Build, Test), so the outline must count 4
        // tasks.
        assertTrue(outline, outline.contains(context.getString(R.string.tasks_count) + " : |4|"));
        assertEquals(context.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        app.back();
        app.menu('D');
        app.menu('6');
        app.type(R.id.edit1, "Alpha");
        app.ok();
        app.back();
        List<String> before = rows();
        // The ten rows come from the imported plan plus the task Alpha entered just above.
        assertEquals(10, before.size());
        String prefsBefore = prefs();
        // DD="45" must show up as the default duration and T2="Garden" in the list of names.
        assertTrue(prefsBefore, prefsBefore.contains("keyDefDur=45") && prefsBefore.contains("Review;2;")
                && prefsBefore.contains("keyCodes=1501;3101;3704;31225;") && prefsBefore.contains("Work;Garden;"));

        app.menu('Y');
        app.ok();
        assertEquals(context.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The save's row is recognised by this prefix built from today's date.
        String name = "DP" + FilesUtil.stringYearMonthDay(today) + "+";
        assertTrue(app.row(0), app.row(0).startsWith(context.getString(R.string.private_save_result)) && app.row(0).contains(name));

        // the app's data wiped, its files kept
        App.restartProcess();
        // The database and preferences go, but the cache and save files stay, so the restore below
        // can only take its data from the save.
        context.deleteDatabase("dayplanning.db");
        context.getSharedPreferences("dayPlanningPrefs", 0).edit().clear().commit();
        app = App.start();
        app.back();
        app.menu('R');
        app.select(name);
        app.action('X');
        app.confirm(true);
        assertEquals(context.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());

        // A fresh process, and preferences read again, so the comparison sees what was stored
        // rather than what is held in memory.
        App.restartProcess();
        Preferences.getPrefs(context);
        // the save runs from today: yesterday's task stays out
        before.removeIf(row -> row.contains("DateCode=" + (today - 1) + " "));
        // The same sorted rows, less yesterday's, prove the save and restore kept every column of
        // every row.
        assertEquals(before, rows());
        assertEquals(prefsBefore, prefs());
    }

    /** A provider that gives the document but no row and no display name for it. */
    public static class NamelessProvider extends ContentProvider
    {
        @Override public boolean onCreate() { return true; }
        /**
         * A cursor with only a SIZE column and no row, so the app finds no display name for the
         * document.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return new MatrixCursor(new String[] {OpenableColumns.SIZE}); }
        @Override public String getType(Uri uri) { return "text/xml"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void startWithAFileRestoresItThenOpensTheHub() throws Exception
    {
        // an XML file opened elsewhere, of either type the import takes, comes to MainActivity
        for (String type : FilesUtil.getDataMimes()) {
            // Each MIME type from getDataMimes must resolve first to MainActivity, so opening such
            // a file elsewhere starts the app.
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files/plan.xml"), type);
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(view, 0);
            assertEquals(type, MainActivity.class.getName(), found.get(0).activityInfo.name);
        }
        App app = App.start(new Intent(Intent.ACTION_VIEW, write("plan.xml", plan())));
        app.confirm(true);
        app.top(SelectActivity.class);
        // Nine rows: the ten of the round-trip test without Alpha.
        assertEquals(9, rows().size());

        String items = "<DT KY=\"" + today + "\"><TK NM=\"One\" ID=\"1001\" DU=\"20\" TY=\"1\"/><EV NM=\"Two\" ID=\"1002\"/></DT>";
        // The regex cuts everything from PREFS to the end and puts an empty PREFS and today's two
        // items in its place.
        app = App.start(new Intent(Intent.ACTION_VIEW, write("two.xml", plan().replaceAll("<PREFS.*</PREFS><DT KY=\"" + (today - 1) + "\">.*</Root>", "<PREFS/>" + items + "</Root>"))));
        app.confirm(true);
        app.top(SelectActivity.class);
        App.restartProcess();
        List<String> rows = rows();
        // Only the two new items are left of the nine earlier rows, so the restore replaces the
        // data rather than adding to it.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Name=One"));
        assertTrue(rows.get(1), rows.get(1).contains("Name=Two"));
        Preferences prefs = Preferences.getPrefs(context);
        // The empty PREFS restores the defaults: a duration of 30 and no periodic items.
        assertEquals(30, prefs.getDefaultDuration());
        assertEquals(0, prefs.getPeriodicItems().size());

        // a provider that tells no name: the outline says so and the restore runs
        Robolectric.setupContentProvider(NamelessProvider.class, "nameless");
        Uri nameless = Uri.parse("content://nameless/plan.xml");
        File file = new File(write("plan.xml", plan()).getPath());
        // The supplier opens a new stream on each call; the checked exception is wrapped because a
        // Supplier cannot throw it.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(nameless, () -> {
            try {
                return new FileInputStream(file);
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        app = App.start(new Intent(Intent.ACTION_VIEW, nameless));
        // The outline may hold no-break spaces; changing them to plain spaces lets it match the
        // string resource.
        String outline = app.confirm(true).replace('\u00a0', ' ');
        assertTrue(outline, outline.contains(context.getString(R.string.unknown_name)));
        app.top(SelectActivity.class);
        assertEquals(9, rows().size());
    }

    @Test
    public void filesThatAreNotSavesOrDamagedAreRefused() throws Exception
    {
        // The suffix each refusal message ends with, since none of these files has a name the app
        // can read.
        String file = " (" + context.getString(R.string.file).toLowerCase() + " " + context.getString(R.string.unknown_name) + ")";
        String[][] cases = {
            {plan().replace("PG=\"DayPlanning\"", "PG=\"Other\""), context.getString(R.string.erroneous_syntax) + file},
            {plan().substring(0, 300), context.getString(R.string.erroneous_syntax) + file},
            {null, context.getString(R.string.file_open_failure) + file},
        };
        for (String[] refused : cases) {
            // A null case points to a file this test never writes, so opening it fails instead of
            // parsing.
            Uri uri = refused[0] == null ? Uri.fromFile(new File(context.getCacheDir(), "none.xml")) : write("bad.xml", refused[0]);
            App app = App.start(new Intent(Intent.ACTION_VIEW, uri));
            // The buttons' texts are removed, leaving the message and its trailing separator.
            assertEquals(refused[1] + "|", app.confirm(true).replace("Cancel|OK|", "").replace('\u00a0', ' '));
            assertEquals(context.getString(R.string.request_failure), ShadowToast.getTextOfLatestToast());
            // A refused file ends the start: MainActivity finishes and writes no row.
            assertTrue(app.top(MainActivity.class).isFinishing());
            assertTrue(rows().isEmpty());
        }

        // values out of range are counted and left out, the rest is restored
        String bad = plan().replace("<DC KY=\"31111\"/>", "<CI KY=\"9999\"/>").replace("ID=\"1003\"", "ID=\"3\"");
        App app = App.start(new Intent(Intent.ACTION_VIEW, write("bad.xml", bad)));
        app.confirm(true);
        assertEquals(context.getString(R.string.restore_success) + " 2 " + context.getString(R.string.errors), ShadowToast.getTextOfLatestToast());
        // Eight rows: the nine of the plan without the event Meeting, whose bad uid drops it.
        assertEquals(8, rows().size());
        assertFalse(rows().toString().contains("Meeting"));
    }
}
