package symeto.dayplanning.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
    /**
     * Order of the selector's boxes, and so of export's arguments: list, details, Gantt,
     * dependences.
     */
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
        // A second export from the same screen reuses the PdfActivity already on top instead of
        // pressing 'P' again.
        if (!(app.top() instanceof PdfActivity))
            app.menu('P');
        // Read before the dialog, so files() and added() look in the folder this export writes to.
        folder = ((PdfActivity) app.top()).getExtDirectory(3);
        AlertDialog dialog = app.dialog("pdf");
        for (int i = 0; i < BOXES.length; i++)
            ((CheckBox) dialog.findViewById(BOXES[i])).setChecked(i < checked.length && checked[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.follow();
    }

    private List<String> files()
    {
        // Before the first export the folder may not exist, and File.list() then returns null.
        return folder.exists() ? Arrays.asList(folder.list()) : new ArrayList<>();
    }

    /** The one file the last export added. */
    private String added(List<String> before)
    {
        // Copied because Arrays.asList gives a fixed-size list, on which removeAll throws once it
        // has something to remove.
        List<String> now = new ArrayList<>(files());
        now.removeAll(before);
        assertEquals(before + " then " + files(), 1, now.size());
        return now.get(0);
    }

    private int pages(String name) throws Exception
    {
        byte[] pdf = Files.readAllBytes(new File(folder, name).toPath());
        // ISO-8859-1 maps each byte to one char, so binary streams decode without loss and string
        // offsets equal byte offsets. The first "/Count" found is taken as the page count.
        Matcher count = Pattern.compile("/Count (\\d+)").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        // Checked before count.group is read, since group throws when find failed.
        assertTrue(name + " is no PDF", count.find() && new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"));
        return Integer.parseInt(count.group(1));
    }

    /** The drawing of page i (from 0), decoded from its image in the PDF. */
    private Bitmap page(String name, int i) throws Exception
    {
        byte[] pdf = Files.readAllBytes(new File(folder, name).toPath());
        // With the same one-byte-per-char decoding, image.end() is the byte offset where the JPEG
        // data starts, and Length is its size in bytes.
        Matcher image = Pattern.compile("/DCTDecode /Length (\\d+) >>\nstream\n").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        // Page i is taken as the (i+1)th JPEG stream of the file, so each page must hold one
        // image, in page order.
        for (int n = 0; n <= i; n++)
            assertTrue(image.find());
        return BitmapFactory.decodeByteArray(pdf, image.end(), Integer.parseInt(image.group(1)));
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
        // The new first row names the file without its extension.
        assertTrue(app.row(0).contains(day.replace(".pdf", "")));

        openRange('W', "Week note");
        export(true, true);
        String week = added(Arrays.asList(day));
        // The name is DP, four digits, W, then a number.
        assertTrue(week, week.matches("DP\\d{4}W\\d+\\.pdf"));
        // list 1, then a page for each of the 7 days
        assertEquals(8, pages(week));

        openRange('M', "Month note");
        export(true);
        String month = added(Arrays.asList(day, week));
        // The name is DP, four digits, then no digit before the extension.
        assertTrue(month, month.matches("DP\\d{4}\\D+\\.pdf"));
        // the list of 28 to 31 days, 3 tasks and 2 notes
        assertEquals(2, pages(month));
    }

    /** Three notes, then the day start and 17 chained tasks of 30 mn from 8:30. */
    @Test
    public void longDayKeepsNoteBlocksAndLinksWholeAcrossPages() throws Exception
    {
        for (String note : new String[]{"One", "Two", "Three\nlines\nlong"}) {
            app.menu('N');
            app.type(R.id.edit1, note).ok();
        }
        app.menu('6');
        app.type(R.id.edit1, "T1").ok();
        for (int i = 2; i <= 17; i++) {
            app.action('b');
            app.type(R.id.edit1, "T" + i).ok();
        }
        export(true, false, true);
        String day = added(new ArrayList<>());
        // the list: 20 rows of 28 from 90, then the last note's 3 lines of 19 fit above 713; then
        // the Gantt's 18 columns, 17 a page
        assertEquals(3, pages(day));
        // the chain link T17 > T16 detours at 8.5 h across the pages' edge, between columns 16 and
        // 17: its oblique runs on the first Gantt page from (13, 559.7) to (16.4, 569.8) and on the
        // second from (468.6, 549.5) to (472, 559.7), each 48 further on the drawing; the two pieces
        // meet at the edge, none starting above it
        Bitmap first = page(day, 1);
        // From the comment above: x 13 to 16.4 plus 48 is 61 to 64.4, and y 559.7 to 569.8 plus 48
        // is 607.7 to 617.8, so (62, 609) is on the oblique.
        assertTrue(brown(first, 62, 609));
        // Here y 597 is above 607.7, the edge, and nothing may be drawn there.
        assertFalse(brown(first, 62, 597));
        // Here x 468.6 to 472 plus 48 is 516.6 to 520, and y 549.5 to 559.7 plus 48 is 597.5 to
        // 607.7.
        assertTrue(brown(page(day, 2), 518, 606));
    }

    /** Is a pixel around (x, y) of the chain links' dark brown? */
    private static boolean brown(Bitmap page, int x, int y)
    {
        // A 3 by 3 square around the point absorbs antialiasing and the rounding of the line's
        // position.
        for (int i = x - 1; i <= x + 1; i++)
            for (int j = y - 1; j <= y + 1; j++) {
                int c = page.getPixel(i, j);
                // Red must exceed blue by more than 0x30, and green must stay under 0xa0, so light
                // or grey pixels fail.
                if (Color.red(c) - Color.blue(c) > 0x30 && Color.green(c) < 0xa0)
                    return true;
            }
        return false;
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
        // Gantt and dependences are checked but are not shown on a week.
        export(false, false, true, true);
        assertEquals("Nothing selected for the PDF", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files().size());

        // This succeeds only because no file was written into the folder. With the folder gone,
        // the next export is expected to report a failure.
        assertTrue(folder.delete());
        app.top().findViewById(R.id.fab).performClick();
        app.follow();
        export(true);
        assertEquals("The PDF could not be created", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files().size());
    }
}
