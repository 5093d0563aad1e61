package symeto.dayplanning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import symeto.dayplanning.adapters.SelectablesListActivity;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.RestDaysMngr;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Settings;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.root.MainActivity;
import symeto.dayplanning.root.SelectActivity;

/**
 * Runs the app under Robolectric as Android would: MainActivity first, then each activity the app
 * starts is built from the Intent it sent, and a finished activity's result goes back to the one
 * that started it.
 */
public class App
{
    /**
     * Parallel to stack: intents[i] is the Intent that built stack[i]; push and the pop in follow
     * keep both lists the same length.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();

    /** A fresh process: the app's static state is dropped, its files and database stay. */
    public static void restartProcess()
    {
        // Fields are named by string, so renaming one in the app fails here only at run time.
        ReflectionHelpers.setStaticField(Model.class, "dataHelper", null);
        ReflectionHelpers.setStaticField(Model.class, "daysCache", null);
        ReflectionHelpers.setStaticField(Settings.class, "settings", null);
        ReflectionHelpers.setStaticField(Preferences.class, "prefs", null);
        ReflectionHelpers.setStaticField(RestDaysMngr.class, "restDaysMngr", null);
        // AsyncTasks then run at once on the calling thread, so their results are in place when
        // the looper goes idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // as on a device: external storage mounted, the public Download folder under its root
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
    }

    public static App start()
    {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static App start(Intent intent)
    {
        restartProcess();
        App app = new App();
        // push loads the activity class from the component, so every intent pushed must name one.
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
            // Same order as a device when one screen starts another: the one below paused, the new
            // one created and resumed, then the one below stopped.
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null)
                below.pause();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            intents.add(intent);
            if (below != null)
                below.stop();
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, then builds the activities started and hands back finished ones' results. */
    public Activity follow()
    {
        // At most 50 rounds, so an app that keeps starting or finishing screens cannot loop
        // forever; the top is returned as it stands.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = top();
            ShadowActivity shadow = shadowOf(top);
            Intent next = shadow.getNextStartedActivity();
            // Only this app's own activities are built; intents to other packages are taken off
            // the queue and left unanswered.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals("symeto.dayplanning")) {
                push(next);
                continue;
            }
            // The bottom screen is never popped, so a finishing MainActivity stays on top.
            if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                // receiveResult is handed the very Intent that started the finished screen, as it
                // matches the result to that start.
                Intent started = intents.remove(intents.size() - 1);
                done.pause();
                shadowOf(top()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
                // As on a device: finished screen paused, its result delivered, the one below
                // restarted and resumed, and only then the finished one stopped and destroyed.
                stack.get(stack.size() - 1).restart().resume();
                done.stop().destroy();
                continue;
            }
            // A foreign intent does not end the loop: the next round takes the following started
            // intent, if any.
            if (next == null)
                break;
        }
        return top();
    }

    public Activity top()
    {
        return stack.get(stack.size() - 1).get();
    }

    /** The screens open, the first started at the bottom. */
    public List<Activity> screens()
    {
        List<Activity> screens = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack)
            screens.add(controller.get());
        return screens;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls)
    {
        Activity top = top();
        if (!cls.isInstance(top))
            throw new AssertionError("on " + top.getClass().getSimpleName() + ", not " + cls.getSimpleName());
        return (T) top;
    }

    /** The top screen turned, as on a rotation: its state saved and a new one built from it; the looper is not run. */
    public Activity recreate()
    {
        // Callers who need the rebuilt screen's posted work done must call follow themselves.
        return stack.get(stack.size() - 1).recreate().get();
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
        return screenshot(top(), file);
    }

    public static File screenshot(Activity activity, File file) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        // A window never laid out has width 0, which createBitmap refuses, so it is sized as a 480
        // x 800 screen first.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The options menu item with that shortcut, as the toolbar shows it, chosen. */
    public Activity menu(char shortcut)
    {
        return choose(find(optionsMenu(), shortcut), "'" + shortcut + "'");
    }

    /** The options menu item with that id (one with no shortcut) chosen. */
    public Activity menuItem(int id)
    {
        return choose(optionsMenu().findItem(id), String.valueOf(id));
    }

    private Activity choose(MenuItem item, String name)
    {
        if (item == null || !item.isVisible())
            throw new AssertionError("no visible menu item " + name + " on " + top().getClass().getSimpleName());
        top().onOptionsItemSelected(item);
        return follow();
    }

    /** Is that options menu item shown? */
    public boolean hasMenu(char shortcut)
    {
        MenuItem item = find(optionsMenu(), shortcut);
        return item != null && item.isVisible();
    }

    private Menu optionsMenu()
    {
        AppCompatActivity top = (AppCompatActivity) top();
        // A fresh menu built by the same callbacks the toolbar uses, so visibility reflects the
        // screen's state now.
        MenuBuilder menu = new MenuBuilder(top);
        top.onCreateOptionsMenu(menu);
        top.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static MenuItem find(Menu menu, char shortcut)
    {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getNumericShortcut() == shortcut)
                return item;
            // Submenus are searched depth first; the first match in menu order wins.
            if (item.hasSubMenu() && find(item.getSubMenu(), shortcut) != null)
                return find(item.getSubMenu(), shortcut);
        }
        return null;
    }

    public ListView list()
    {
        return top().findViewById(R.id.listView1);
    }

    /** The texts a list row shows. */
    public String row(int line)
    {
        ListView list = list();
        // With no view to reuse, each call inflates a new row from the adapter's current data.
        View view = list.getAdapter().getView(line, null, list);
        StringBuilder text = new StringBuilder();
        texts(view, text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text)
    {
        // GONE and INVISIBLE views are skipped with their children. Each text ends with '|', e.g.
        // a row showing "9:00" then "Meeting" gives "9:00|Meeting|".
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), text);
    }

    /** The first row that shows that text. */
    public int line(String text)
    {
        ListAdapter adapter = list().getAdapter();
        // Matching is by contains, so a part of the text is enough; the first row wins.
        for (int i = 0; i < adapter.getCount(); i++)
            if (row(i).contains(text))
                return i;
        throw new AssertionError("no row shows " + text);
    }

    public int lines()
    {
        return list().getAdapter().getCount();
    }

    /** A finger on the row: on its icon it selects the row, right of it it runs its main command. */
    public Activity tap(int line, boolean onIcon)
    {
        ListView list = list();
        // The list must be measured and laid out before touch events can reach its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // x 2 lies on the icon at the row's left edge, 300 right of it. The down and cancel reach
        // the list's touch handling first; the click itself goes to the line asked for, not to the
        // row under y 10.
        float x = onIcon ? 2 : 300;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0);
        list.dispatchTouchEvent(down);
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, 10, 0);
        list.dispatchTouchEvent(cancel);
        View row = list.getAdapter().getView(line, null, list);
        list.performItemClick(row, line, line);
        return follow();
    }

    public Activity select(String text)
    {
        return tap(line(text), true);
    }

    /** A horizontal swipe across the list: to the left shows what follows. */
    public Activity swipe(boolean toNext)
    {
        ListView list = list();
        long now = SystemClock.uptimeMillis();
        // A 350 px stroke in 100 ms; right to left for what follows.
        float from = toNext ? 400 : 50, to = toNext ? 50 : 400;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 100, 0));
        return follow();
    }

    /** The action item with that shortcut in the action mode of the selected row, chosen. */
    public Activity action(char shortcut)
    {
        SelectablesListActivity top = (SelectablesListActivity) top();
        // Field named by string; it is null while no row is selected.
        ActionMode mode = ReflectionHelpers.getField(top, "nMode");
        if (mode == null)
            throw new AssertionError("no row selected");
        MenuItem item = find(mode.getMenu(), shortcut);
        if (item == null || !item.isVisible())
            throw new AssertionError("no visible action '" + shortcut + "'");
        top.onActionItemClicked(mode, item);
        return follow();
    }

    public boolean hasAction(char shortcut)
    {
        ActionMode mode = ReflectionHelpers.getField(top(), "nMode");
        MenuItem item = mode == null ? null : find(mode.getMenu(), shortcut);
        return item != null && item.isVisible();
    }

    /** The view of the command panel shown. */
    public View command()
    {
        // The tag must match the one the app adds its command panel under.
        Fragment command = ((AppCompatActivity) top()).getSupportFragmentManager().findFragmentByTag("Command tag");
        if (command == null || command.getView() == null)
            throw new AssertionError("no command shown");
        return command.getView();
    }

    /** Text typed in a field of the command panel. */
    public App type(int id, String text)
    {
        ((TextView) command().findViewById(id)).setText(text);
        return this;
    }

    public Activity ok()
    {
        command().findViewById(R.id.btn_ok).performClick();
        return follow();
    }

    public Activity cancel()
    {
        command().findViewById(R.id.btn_cancel).performClick();
        return follow();
    }

    /** The confirm's message (a dialog, or a command panel), answered OK or cancelled. */
    public String confirm(boolean ok)
    {
        // With no "confirm" dialog the confirm is the command panel; its texts are read before
        // answering, as answering closes it.
        DialogFragment fragment = (DialogFragment) ((AppCompatActivity) top()).getSupportFragmentManager().findFragmentByTag("confirm");
        if (fragment == null) {
            StringBuilder text = new StringBuilder();
            texts(command(), text);
            if (ok)
                ok();
            else
                cancel();
            return text.toString();
        }
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        String message = shadowOf(dialog).getMessage().toString();
        if (ok)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            dialog.cancel();
        follow();
        return message;
    }

    /** The dialog of the fragment shown under that tag (a choice dialog such as the PDF selector). */
    public AlertDialog dialog(String tag)
    {
        DialogFragment fragment = (DialogFragment) ((AppCompatActivity) top()).getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null)
            throw new AssertionError("no dialog " + tag);
        return (AlertDialog) fragment.getDialog();
    }

    /** The screen's own OK button (the floating one) pressed; it must be enabled. */
    public Activity okButton()
    {
        View button = top().findViewById(R.id.fab);
        if (!button.isEnabled())
            throw new AssertionError("OK button disabled");
        button.performClick();
        return follow();
    }

    /** The number wheel in that frame (of the command panel shown, else of the screen) turned to that value. */
    public App pick(int frameId, int value)
    {
        Fragment command = ((AppCompatActivity) top()).getSupportFragmentManager().findFragmentByTag("Command tag");
        // With no command panel shown, the frame is looked up in the whole window.
        View root = command != null && command.getView() != null ? command.getView() : top().getWindow().getDecorView();
        NumberPicker picker = root.findViewById(frameId).findViewById(R.id.numberPicker1);
        // setValue does not call the value change listener, so the app would not see the change;
        // setValueInternal with true does. A value out of range wraps or is clamped as the wheel's
        // own wrap setting says.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
        return this;
    }

    /** The action mode closed by its done button: the selection is dropped. */
    public Activity done()
    {
        ((SelectablesListActivity) top()).finishActionMode();
        return follow();
    }

    /** The wheel in that frame of the command panel turned by some steps, as a finger does. */
    public App turn(int frameId, int steps)
    {
        NumberPicker picker = command().findViewById(frameId).findViewById(R.id.numberPicker1);
        return pick(frameId, picker.getValue() + steps);
    }

    /** A fresh start, then Back from the first day to the hub. */
    public static App hub()
    {
        App app = start();
        app.back();
        app.top(SelectActivity.class);
        return app;
    }

    /** On the hub: the day pickers set to that date, then a radio and OK open its day, week or month. */
    public Activity open(int radioId, int date)
    {
        top(SelectActivity.class).findViewById(R.id.radio0).performClick();
        pick(R.id.picker_frame0, CalUtil.getYear(date)).pick(R.id.picker_frame2, CalUtil.getRangeForDate(date));
        top().findViewById(radioId).performClick();
        top().findViewById(R.id.button_count_ok).performClick();
        return follow();
    }

    /** Each row of the query as its values joined by spaces. */
    public static List<String> query(String sql, String... args)
    {
        List<String> rows = new ArrayList<>();
        // A NULL column reads as null and is appended as "null": a row (3, NULL) gives "3 null".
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
