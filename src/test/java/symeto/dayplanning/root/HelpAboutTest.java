/*
 * Checks that help and about load pages shipped in the assets and that leaving the help asks
 * first. page reads the URL the help screen's WebView last loaded and opens the same file from the
 * assets to prove it ships. help opens the help from a given screen, answers yes to the question
 * and expects that screen on top again. The second test fills the WebView's history by hand to
 * check the back and forward buttons and the Back key.
 */
package symeto.dayplanning.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.central.StatsActivity;
import symeto.dayplanning.datecoded.DayActivity;
import symeto.dayplanning.datecoded.MonthActivity;
import symeto.dayplanning.datecoded.WeekActivity;

/** J17: help ('H') and about ('Z') open the pages shipped in the assets. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest
{
    private static final String ASSETS = "file:///android_asset/";

    /** The page the help screen loaded, which must be shipped. */
    private static String page(App app) throws Exception
    {
        WebView web = app.top(HelpActivity.class).findViewById(R.id.webView1);
        String url = shadowOf(web).getLastLoadedUrl();
        try (InputStream in = app.top().getAssets().open(url.substring(ASSETS.length()))) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>"));
        }
        return url;
    }

    /** 'H' opens the help; leaving it asks first. */
    private static void help(App app, Class<? extends Activity> screen) throws Exception
    {
        app.top(screen);
        app.menu('H');
        assertEquals(ASSETS + "help.html", page(app));
        app.back();
        assertEquals("Leave the help?", app.confirm(true));
        app.top(screen);
    }

    @Test
    public void helpOnEachScreenAndAboutOnTheHub() throws Exception
    {
        App app = App.start();
        // App.start begins on DayActivity; Back from it reaches the hub, SelectActivity, where
        // about is also checked.
        help(app, DayActivity.class);
        app.back();
        help(app, SelectActivity.class);
        app.menu('Z');
        assertEquals(ASSETS + "about.html", page(app));
        app.back();
        app.menu('W');
        help(app, WeekActivity.class);
        app.back();
        app.menu('M');
        help(app, MonthActivity.class);
        app.back();
        app.menu('S');
        help(app, StatsActivity.class);
    }

    @Test
    public void helpFollowsItsPageHistory() throws Exception
    {
        App app = App.start();
        app.back();
        app.menu('H');
        HelpActivity help = app.top(HelpActivity.class);
        WebView web = help.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(web);
        // the about link followed from the help page
        shadow.pushEntryToHistory(ASSETS + "help.html");
        shadow.pushEntryToHistory(ASSETS + "about.html");
        // Idling the main looper for 600 ms runs the tasks posted on it before the buttons'
        // enabled states are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(help.findViewById(R.id.button_last).isEnabled());
        assertFalse(help.findViewById(R.id.button_forward).isEnabled());
        help.findViewById(R.id.button_last).performClick();
        assertEquals(ASSETS + "help.html", web.getOriginalUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(help.findViewById(R.id.button_forward).isEnabled());
        help.findViewById(R.id.button_forward).performClick();
        assertEquals(ASSETS + "about.html", web.getOriginalUrl());

        // Back goes back in the pages first, then asks before leaving
        app.back();
        assertEquals(ASSETS + "help.html", web.getOriginalUrl());
        // With help.html now shown, Back asks; answering no keeps the help on top, and the later
        // yes returns to the hub.
        app.back();
        assertEquals("Leave the help?", app.confirm(false));
        app.top(HelpActivity.class);
        app.back();
        app.confirm(true);
        app.top(SelectActivity.class);
    }
}
