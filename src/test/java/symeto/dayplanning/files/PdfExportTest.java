package symeto.dayplanning.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import symeto.dayplanning.App;
import symeto.dayplanning.R;

/** J9: menu 'P' on a day, a week and a month -> PdfActivity -> PdfSelector -> PdfMngr -> "DP....pdf". */
@RunWith(RobolectricTestRunner.class)
public class PdfExportTest
{
    private static final int[] BOXES = {R.id.checkBox_list, R.id.checkBox_details, R.id.checkBox_gantt, R.id.checkBox_dependences};

    private App app;
    private File folder;

    @Before
    public void start()
    {
        app = App.start();
    }

    /** Menu 'P', then the selector's boxes set (list, details, Gantt, dependences) and OK. */
    private void export(boolean... checked)
    {
        if (!(app.top() instanceof PdfActivity))
            app.menu('P');
        folder = ((PdfActivity) app.top()).getExtDirectory(3);
        AlertDialog dialog = app.dialog("pdf");
        for (int i = 0; i < BOXES.length; i++)
            ((CheckBox) dialog.findViewById(BOXES[i])).setChecked(i < checked.length && checked[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.follow();
    }

    private List<String> files()
    {
        return folder.exists() ? Arrays.asList(folder.list()) : new ArrayList<>();
    }

    /** The one file the last export added. */
    private String added(List<String> before)
    {
        List<String> now = new ArrayList<>(files());
        now.removeAll(before);
        assertEquals(before + " then " + files(), 1, now.size());
        return now.get(0);
    }

    private int pages(String name) throws Exception
    {
        byte[] pdf = Files.readAllBytes(new File(folder, name).toPath());
        Matcher count = Pattern.compile("/Count (\\d+)").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        assertTrue(name + " is no PDF", count.find() && new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"));
        return Integer.parseInt(count.group(1));
    }

    private void openRange(char shortcut, String note)
    {
        app.back();
        app.back();
        app.menu(shortcut);
        app.menu('N');
        app.type(R.id.edit1, note).ok();
    }

    @Test
    public void exportsDayWeekAndMonth() throws Exception
    {
        app.menu('N');
        app.type(R.id.edit1, "Day note").ok();
        app.menu('6');
        app.type(R.id.edit1, "Alpha").ok();
        for (String name : new String[]{"Beta", "Gamma"}) {
            app.action('b');
            app.type(R.id.edit1, name).ok();
        }
        export(true, true, true, true);
        String day = added(new ArrayList<>());
        // list 1, details 4 (day start and 3 tasks), Gantt 1, dependences 1
        assertEquals(7, pages(day));
        assertTrue(app.row(0).contains(day.replace(".pdf", "")));

        openRange('W', "Week note");
        export(true, true);
        String week = added(Arrays.asList(day));
        assertTrue(week, week.matches("DP\\d{4}W\\d+\\.pdf"));
        // list 1, then a page for each of the 7 days
        assertEquals(8, pages(week));

        openRange('M', "Month note");
        export(true);
        String month = added(Arrays.asList(day, week));
        assertTrue(month, month.matches("DP\\d{4}\\D+\\.pdf"));
        // the list of 28 to 31 days, 3 tasks and 2 notes
        assertEquals(2, pages(month));
    }

    @Test
    public void refusesEmptySelectionAndReportsFailure()
    {
        export();
        assertEquals("Nothing selected for the PDF", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files().size());

        // on a week only the list and the details are shown; nothing shown checked is no selection
        app.back();
        app.back();
        app.menu('W');
        ShadowToast.reset();
        export(false, false, true, true);
        assertEquals("Nothing selected for the PDF", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files().size());

        assertTrue(folder.delete());
        app.top().findViewById(R.id.fab).performClick();
        app.follow();
        export(true);
        assertEquals("The PDF could not be created", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files().size());
    }
}
