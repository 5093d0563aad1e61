/*
 * Checks the saved-file list through the App helper against real files in the app's external
 * DayPlanning folder and in the public Downloads folder. A file's row opens an outline, renames
 * the file with checks on the new name, moves it between private and public, and shares it. The
 * row also exports the file through a create-document request and deletes it after a confirm. The
 * second test writes a truncated save by hand and checks that listing it leaves no open descriptor
 * and that opening it only shows a failure toast.
 */
package symeto.dayplanning.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.cals.LocalCalendar;

/** J11: a saved file's row, viewed, renamed, made public and private, shared, exported and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    private String error(App app)
    {
        EditText edit = app.command().findViewById(R.id.edit1);
        boolean ok = app.command().findViewById(R.id.btn_ok).isEnabled();
        // With no error set, concatenation turns the null into "null", so a valid name reads "null
        // ok".
        return edit.getError() + (ok ? " ok" : " no ok");
    }

    @Test
    public void savedFileRowsRunTheirActions() throws Exception
    {
        App app = App.start();
        app.back();
        app.menu('Y');
        app.ok();
        app.top().findViewById(R.id.fab).performClick();
        app.follow();
        app.ok();
        app.back();
        app.menu('Y');
        app.cancel();
        File privateDir = context.getExternalFilesDir("DayPlanning");
        File publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DayPlanning");
        // The day's second save has the (2) suffix; the first has the same name without it, as the
        // listing below shows.
        String second = "DP" + FilesUtil.stringYearMonthDay(LocalCalendar.getDateNow()) + "+(2).xml";
        assertEquals(3, app.lines());

        app.tap(app.line("(2)"), false);
        String outline = app.confirm(true).replace('\u00a0', ' ');
        // Only the start of the outline is checked: the outline label, the file name, then the
        // first separator.
        assertTrue(outline, outline.startsWith(context.getString(R.string.outline_file) + " " + second + "|"));

        app.select("(2)");
        app.action('R');
        // the other file's name, the screen turned before OK: still numbered
        app.type(R.id.edit1, second.replace("(2).xml", ""));
        app.recreate();
        app.follow();
        // The typed name is the first file's, so the suffix moves on to (3) rather than clashing,
        // even after the recreate.
        assertEquals("(3).xml", ((TextView) app.command().findViewById(R.id.textView_suffix)).getText().toString());
        app.type(R.id.edit1, " ");
        assertEquals(context.getString(R.string.empty_name) + " no ok", error(app));
        app.type(R.id.edit1, "a:b");
        assertEquals(context.getString(R.string.label_error) + " no ok", error(app));
        app.type(R.id.edit1, "Week plan");
        assertEquals("null ok", error(app));
        app.ok();
        String[] names = privateDir.list();
        Arrays.sort(names);
        // Sorted listing: the first save unchanged, and the renamed one with .xml added to the
        // typed name.
        assertArrayEquals(new String[] {second.replace("(2)", ""), "Week plan.xml"}, names);
        File file = new File(privateDir, "Week plan.xml");
        // Read now so the export below can be compared with the content the file had before its
        // two moves.
        byte[] text = Files.readAllBytes(file.toPath());

        app.select("Week");
        app.action('Q');
        File moved = new File(publicDir, "Week plan.xml");
        assertTrue(moved.exists() && !file.exists());
        app.select("Week");
        app.action('E');
        Intent chooser = shadowOf(app.top()).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/xml", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI goes through the app's file provider under its public path, with the
        // space escaped as %20.
        assertEquals("content://symeto.dayplanning.fileprovider/public/DayPlanning/Week%20plan.xml", stream.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        app.select("Week");
        app.action('P');
        assertTrue(file.exists() && !moved.exists());
        app.select("Week");
        app.action('F');
        Intent create = shadowOf(app.top()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("Week plan.xml", create.getStringExtra(Intent.EXTRA_TITLE));
        Uri document = Uri.parse("content://documents/document/7");
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        // The shadow content resolver collects whatever the app writes to this document URI.
        shadowOf(context.getContentResolver()).registerOutputStream(document, exported);
        shadowOf(app.top()).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        app.follow();
        // The exported bytes equal the original file's, so neither move nor the export changed the
        // content.
        assertArrayEquals(text, exported.toByteArray());

        app.select("Week");
        app.action('D');
        assertEquals(context.getString(R.string.conf_del_file) + " Week plan.xml|", app.confirm(false).replace("Cancel|OK|", ""));
        assertTrue(file.exists());
        app.select("Week");
        app.action('D');
        app.confirm(true);
        assertFalse(file.exists());
        assertEquals(2, app.lines());
    }

    @Test
    public void aSaveCutShortIsListedWithNoFileLeftOpenAndShowsNoOutline() throws Exception
    {
        File dir = context.getExternalFilesDir("DayPlanning");
        dir.mkdirs();
        File cut = new File(dir, "Cut.xml");
        // The XML stops inside an open element, so the file can be listed but not read as a whole
        // save.
        Files.write(cut.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root PG=\"DayPlanning\" ED=\"1\" DT=\"29950000\" BD=\"20000\">"
                + "<PREFS DD=\"45\"/><DT KY=\"20000\"><TK NM=\"Plan\" ID=\"1001\"").getBytes());
        App app = App.hub();
        app.menu('R');
        // the list read the file's first characters, and closed it
        Path path = cut.getCanonicalFile().toPath();
        assertEquals(0, Files.list(Paths.get("/proc/self/fd")).filter(fd -> {
            try {
                return Files.readSymbolicLink(fd).equals(path);
            }
            catch (Exception e) {
                // A descriptor can close while the list is walked, making readSymbolicLink throw;
                // such entries count as not matching.
                return false;
            }
        }).count());
        app.tap(app.line("Cut"), false);
        assertEquals(context.getString(R.string.request_failure), ShadowToast.getTextOfLatestToast());
    }
}
