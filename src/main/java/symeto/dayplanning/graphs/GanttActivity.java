/*
 * Gantt chart screen: builds a GanttView, hands it to postCreate with 0.5 and 8, places the view's
 * separate names view in the frame_names container, and sets the title.
 */
package symeto.dayplanning.graphs;

import android.os.Bundle;
import android.widget.FrameLayout;

import symeto.dayplanning.R;

public class GanttActivity extends GraphActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GanttView graphView = new GanttView(this);
		postCreate(graphView,0.5f,8.f);
		FrameLayout frameLayout = findViewById(R.id.frame_names);
		
		frameLayout.addView(graphView.getGanttNames());
		
		setActionBarTitle(R.string.gantt);
	}

	protected int getLayoutId() {return R.layout.gantt;}
}
