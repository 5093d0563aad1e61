package symeto.dayplanning;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The README's start command: starts MainActivity as the launcher does, follows the app's intents
 * and writes a PNG of each screen reached under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // From the bottom screen, MainActivity, up to the last one the app opened itself.
        List<Activity> screens = App.start().screens();
        for (int i = 0; i < screens.size(); i++) {
            Activity screen = screens.get(i);
            // Numbered from 1 in stack order, e.g. "1-MainActivity.png" for the bottom screen.
            File png = App.screenshot(screen, new File("target/screens/" + (i + 1) + "-" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("Screen reached: " + screen.getClass().getName() + " -> " + png);
        }
    }
}
