package symeto.dayplanning;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
        App app = App.start();
        Activity top = app.top();
        File png = app.screenshot(new File("target/screens/1-" + top.getClass().getSimpleName() + ".png"));
        System.out.println("Screen reached: " + top.getClass().getName() + " -> " + png);
    }
}
