/*
 * Checks that the privacy entry 'I' follows the consent stub's answers. Answers are set through
 * ConsentInformation.setAnswers before App.start, since the stub answers each request from those
 * static fields once the main looper runs. noAnswer resets the stub and RootActivity's static
 * fields before and after each test, so one test's answers do not carry into the next.
 */
package symeto.dayplanning.root;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.android.ump.FormError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import symeto.dayplanning.App;
import symeto.dayplanning.datecoded.DayActivity;
import symeto.dayplanning.datecoded.WeekActivity;

/** J18: the privacy entry 'I' follows what the consent service answers. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyOptionsTest
{
    /** A fresh process: no answer known yet, and the stand-in's defaults. */
    @Before
    @After
    public void noAnswer()
    {
        ConsentInformation.setAnswers(false, PrivacyOptionsRequirementStatus.NOT_REQUIRED, null);
        // These RootActivity fields are static and outlive an activity, so they are reset by
        // reflection.
        ReflectionHelpers.setStaticField(RootActivity.class, "canLoadAds", null);
        ReflectionHelpers.<AtomicBoolean>getStaticField(RootActivity.class, "privacyOptionRequired").set(false);
    }

    @Test
    public void privacyEntryShownWhenRequired()
    {
        ConsentInformation.setAnswers(true, PrivacyOptionsRequirementStatus.REQUIRED, null);
        App app = App.start();
        assertTrue(app.hasMenu('I'));
        app.back();
        assertTrue(app.hasMenu('I'));
        app.menu('I');
        app.top(SelectActivity.class);
        app.menu('W');
        assertTrue(app.hasMenu('I'));
        app.back();
        app.menu('M');
        assertTrue(app.hasMenu('I'));
        app.back();

        // the hub asks again on a fresh start
        ConsentInformation.setAnswers(true, PrivacyOptionsRequirementStatus.NOT_REQUIRED, null);
        // A new start with NOT_REQUIRED asks again, and the hub then hides the entry.
        app = App.start();
        app.back();
        assertFalse(app.hasMenu('I'));
    }

    @Test
    public void failedRequestHidesTheEntryAndTheNextScreenAsksAgain()
    {
        // The request fails, so the entry stays hidden though the status says REQUIRED.
        ConsentInformation.setAnswers(true, PrivacyOptionsRequirementStatus.REQUIRED, new FormError(2, "offline"));
        App app = App.start();
        assertFalse(app.hasMenu('I'));
        app.back();
        assertFalse(app.hasMenu('I'));
        app.menu('W');
        app.top(WeekActivity.class);
        assertFalse(app.hasMenu('I'));
        // the service answers again: the day opened next asks and shows the entry
        ConsentInformation.setAnswers(true, PrivacyOptionsRequirementStatus.REQUIRED, null);
        // The tap opens a DayActivity, which requests again and now gets the success answer.
        app.tap(1, false);
        app.top(DayActivity.class);
        assertTrue(app.hasMenu('I'));
    }
}
