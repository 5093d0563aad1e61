package symeto.dayplanning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import symeto.dayplanning.cals.RestDaysMngr;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Settings;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.root.MainActivity;

/**
 * Runs the app under Robolectric as Android would: MainActivity first, then each activity the app
 * starts is built from the Intent it sent, and a finished activity's result goes back to the one
 * that started it.
 */
public class App
{
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();

    /** A fresh process: the app's static state is dropped, its files and database stay. */
    public static void restartProcess()
    {
        ReflectionHelpers.setStaticField(Model.class, "dataHelper", null);
        ReflectionHelpers.setStaticField(Model.class, "daysCache", null);
        ReflectionHelpers.setStaticField(Settings.class, "settings", null);
        ReflectionHelpers.setStaticField(Preferences.class, "prefs", null);
        ReflectionHelpers.setStaticField(RestDaysMngr.class, "restDaysMngr", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static App start()
    {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static App start(Intent intent)
    {
        restartProcess();
        App app = new App();
        intent.setClassName("symeto.dayplanning", MainActivity.class.getName());
        app.push(intent);
        app.follow();
        return app;
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent)
    {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            intents.add(intent);
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, then builds the activities started and hands back finished ones' results. */
    public Activity follow()
    {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = top();
            ShadowActivity shadow = shadowOf(top);
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals("symeto.dayplanning")) {
                push(next);
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Intent started = intents.remove(intents.size() - 1);
                done.pause().stop().destroy();
                shadowOf(top()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
                continue;
            }
            if (next == null)
                break;
        }
        return top();
    }

    public Activity top()
    {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls)
    {
        Activity top = top();
        if (!cls.isInstance(top))
            throw new AssertionError("on " + top.getClass().getSimpleName() + ", not " + cls.getSimpleName());
        return (T) top;
    }

    /** Back, as the system sends it, then what follows. */
    public Activity back()
    {
        top().onBackPressed();
        return follow();
    }

    /** Draws the window of the top activity into a PNG. */
    public File screenshot(File file) throws Exception
    {
        View root = top().getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
