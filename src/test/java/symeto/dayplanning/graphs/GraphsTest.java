package symeto.dayplanning.graphs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import symeto.dayplanning.App;
import symeto.dayplanning.R;
import symeto.dayplanning.items.ModifyItemTest;
import symeto.dayplanning.model.DepLinks;
import symeto.dayplanning.model.GanttLinks;

/** J13: the Gantt and dependency graphs of a day, from the day screen and the item editor. */
@RunWith(RobolectricTestRunner.class)
public class GraphsTest
{
    /** Alpha, Beta, Gamma chained from the day start; Gamma also linked to the day start (30 mn). */
    private static App chainedAndLinkedDay()
    {
        // Opens Gamma's editor, then adds the day start from Other items as a predecessor with a
        // 30 mn delay.
        App app = ModifyItemTest.threeChainedTasks();
        app.tap(app.line("Gamma"), false);
        app.tap(app.line("Other items"), false);
        app.select("Day start");
        app.action('M');
        ModifyItemTest.counter(app, 36, 30);
        app.ok();
        return app;
    }

    private static GraphView graph(App app)
    {
        // The graph view is the first child of the frame.
        return (GraphView) ((ViewGroup) app.top().findViewById(R.id.frame_graph)).getChildAt(0);
    }

    /** Zoom in (or out) as many times as asked; returns the zooms the graph took. */
    private static String zoom(App app, boolean in, int times)
    {
        // Child 1 of the zoom controls zooms in, and child 0 zooms out.
        View button = ((ViewGroup) app.top().findViewById(R.id.zoomControls1)).getChildAt(in ? 1 : 0);
        for (int i = 0; i < times; i++)
            button.performClick();
        // Lets the work queued by the clicks run before the zooms are read.
        app.follow();
        return graph(app).hZoom + " " + graph(app).vZoom;
    }

    private static List<String> ganttLinks(App app)
    {
        List<String> texts = new ArrayList<>();
        // Indexes are floats, cast to int for a short text.
        for (GanttLinks.GanttLink link : ((GanttView) graph(app)).links)
            texts.add((int) link.startIndex + ">" + (int) link.endIndex + (link.isChainLink() ? " chain " : " link ")
                    + link.startTime + "-" + link.endTime);
        return texts;
    }

    private static List<String> depLinks(App app)
    {
        List<String> texts = new ArrayList<>();
        // These lists are private, so they are read by reflection.
        List<DepLinks.LinkData> links = ReflectionHelpers.getField(graph(app), "linksList");
        for (DepLinks.LinkData link : links)
            texts.add(link.startIndex + ">" + link.endIndex + (link.isChainLink() ? " chain " : " link ") + link.getLinkType());
        return texts;
    }

    private static List<String> ganttNames(App app)
    {
        List<String> texts = new ArrayList<>();
        Object names = ReflectionHelpers.getField(graph(app), "ganttNames");
        for (GanttLinks.GanttName name : ReflectionHelpers.<List<GanttLinks.GanttName>>getField(names, "names"))
            texts.add(name.ganttName + " " + Integer.toHexString(name.color));
        return texts;
    }

    @Test
    public void ganttAndDependencesDrawTheLinksOfTheDay() throws Exception
    {
        App app = chainedAndLinkedDay();
        ModifyItemTest.okEditor(app);
        app.menu('G');
        assertTrue(app.top() instanceof GanttActivity);
        // rows: day start, Alpha, Beta, Gamma; times in hours
        assertEquals("[1>0 chain 8.5-8.5, 3>0 link 9.5-8.5, 2>1 chain 9.0-9.0, 3>2 chain 9.5-9.5]",
                ganttLinks(app).toString());
        // one chain from the day start to the end of the day: all critical (red)
        assertEquals("[Day start ffff0000, Alpha ffff0000, Beta ffff0000, Gamma ffff0000]", ganttNames(app).toString());
        app.screenshot(new File("target/graphs/gantt.png"));
        // Gantt zooms from 0.5 to 8, only across unless the vertical zoom is checked
        String vZoom = Float.toString(graph(app).vZoom);
        // 20 and 30 clicks are more than the range needs. The zoom stops at its bound, and the
        // vertical zoom does not move.
        assertEquals("8.0 " + vZoom, zoom(app, true, 20));
        assertEquals("0.5 " + vZoom, zoom(app, false, 30));
        app.back();

        app.tap(app.line("Gamma"), false);
        app.menu('D');
        assertTrue(app.top() instanceof DependencesActivity);
        // Gamma starts as soon as Beta ends, 30 mn after the day start's link asks: that link has room
        assertEquals("[1>0 chain 0, 3>0 link 1, 2>1 chain 0, 3>2 chain 0]", depLinks(app).toString());
        app.screenshot(new File("target/graphs/dependences.png"));
        // Dependences zoom from 1 to 4, both ways
        assertEquals("4.0 4.0", zoom(app, true, 20));
        assertEquals("1.0 1.0", zoom(app, false, 30));
    }

    @Test
    public void aTaskTheComputationCannotPlaceShowsAsErroneous() throws Exception
    {
        App app = chainedAndLinkedDay();
        // Gamma fixed at 9:15, before Beta ends (9:30)
        app.select("Time");
        app.action('F');
        app.action('M');
        ModifyItemTest.counter(app, 9, 15);
        app.ok();
        ModifyItemTest.okEditor(app);
        app.tap(app.line("Beta"), false);
        // With Gamma fixed before Beta ends, Beta is left with a negative margin.
        assertEquals("Task (negative margin)|", app.row(0));
        // Color.rgb gives an opaque color, so the hex text starts with ff.
        String erroneous = Integer.toHexString(Color.rgb(127, 0, 255));
        app.menu('G');
        assertEquals("[Day start " + erroneous + ", Alpha " + erroneous + ", Beta " + erroneous + ", Gamma ffff0000]",
                ganttNames(app).toString());
        app.screenshot(new File("target/graphs/gantt-erroneous.png"));
        app.back();
        app.menu('D');
        assertEquals("[1>0 chain 0, 3>0 link 1, 2>1 chain 0, 3>2 chain 2]", depLinks(app).toString());
        app.screenshot(new File("target/graphs/dependences-erroneous.png"));
    }

    @Test
    public void aGraphStillLoadingTakesAZoomAndATurn()
    {
        App app = App.start();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are queued here, not run, so the graph is still loading when it is zoomed and
        // recreated.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        app.swipe(true);
        app.menu('G');
        zoom(app, true, 1);
        app.recreate();
        // The loads from before and after the turn run only now.
        loads.forEach(Runnable::run);
        app.follow();
        // the default zooms, once the day is there
        assertTrue(graph(app).hZoom > 0 && graph(app).vZoom > 0);
        // zoomed, then turned: the zooms stay
        String zoomed = zoom(app, true, 2);
        app.recreate();
        app.follow();
        assertEquals(zoomed, graph(app).hZoom + " " + graph(app).vZoom);
    }
}
