/*
 * Dependency graph screen: builds a DependencesView, hands it to postCreate with 1 and 4, and sets
 * the action bar title.
 */
package symeto.dayplanning.graphs;

import android.os.Bundle;

import symeto.dayplanning.R;

public class DependencesActivity extends GraphActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DependencesView graphView = new DependencesView(this);
		postCreate(graphView,1.f,4.f);
		setActionBarTitle(R.string.dependences);
	}
	
	protected int getLayoutId() {return R.layout.dependences;}
}
