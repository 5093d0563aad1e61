/*
 * Asks for the name of a new task or event, and shows its start time with either the item it is
 * chained to or its periodicity; a task also shows its duration and type. Two openers fill a
 * common bundle from the item. showCommand adds the chained item's name and a title chosen by
 * kind, and showCommandForPeriodic adds the periodicity instead. processStart reads these keys to
 * fill the read-only fields, then passes the name to the base editor.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.BaseItem;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.PeriodicItem;

public class NewItemCommand extends BaseEditCommand
{
	@Override
	protected int getLayoutId() { return R.layout.command_new_task; }
	
	@Override
	protected void processStart(String name)
	{
		// The data type is set before super.processStart, so the base editor works with type 1.
		dataType = 1;
		
		// A missing start time shows as minute 0.
		String startStr = MyDateFormat.timeInDayString(getIntArg("Key start", 0));
		((TextView)frame.findViewById(R.id.start)).setText(startStr);
		
		TextView tvChained = frame.findViewById(R.id.chained);
		// showCommand always puts "Key link" and showCommandForPeriodic never does, so only the
		// periodic opener shows a periodicity row and renames its header.
		boolean chainedToEvent = argsContainsKey("Key link");
		if (chainedToEvent)
			tvChained.setText(getStringArg("Key link", "?"));
		else 
		{
			tvChained.setText(PeriodicItem.getPerStringId(getIntArg("Key periodicity", 0)));
			((TextView)frame.findViewById(R.id.chained_hdr)).setText(R.string.periodicity);
		}
		
		// getCommonBundle puts "Key type" only for tasks, so its presence marks a task. The
		// defaults of 60 minutes and type 1 apply only if the key is missing.
		boolean isTask = argsContainsKey("Key type");
		if (isTask)
		{
			String duration = MyDateFormat.durationString(getIntArg("Key duration", 60));
			((TextView)frame.findViewById(R.id.duration)).setText(duration);
			
			int type = getIntArg("Key type", 1);
			
			Preferences prefs = Preferences.getPrefs(ctx);
			String label = prefs.getTypeLabel(type);
			// The type's background is chosen from the type and shown behind its label.
			int drawableId = Shared.getBackResource(type, true);
			TextView tvType = frame.findViewById(R.id.type);
			tvType.setText(label);
			tvType.setBackgroundResource(drawableId);
		}
		else
		{
			// INVISIBLE hides the duration and type headers but keeps their space, so the layout
			// does not shift for events.
			frame.findViewById(R.id.duration_hdr).setVisibility(View.INVISIBLE);
			frame.findViewById(R.id.type_hdr).setVisibility(View.INVISIBLE);				
		}
		
		super.processStart(name);
	}

	@Override
	protected boolean cancelOnOk(Object data)
	{
		return false;
	}
	
	public static void showCommand(ControlsActivity host, int reqCode, Item initialItem, Item chained, ArrayList<String> dayNames)
	{
		Bundle extras = getCommonBundle(initialItem, dayNames);
		// The chained item must not be null, since its name is read at once.
		String chainedStr = chained.getName();	
		extras.putString("Key link", chainedStr);

		boolean isTask = initialItem.isTask();
		// The title is picked from four strings: a periodic-definition task gets
		// periodic_task_name, and a plain event gets event_name.
		int titleId = (initialItem.isPeriodicDefinition() ? 
			(isTask ? R.string.periodic_task_name : R.string.periodic_event_name) : 
			(isTask ? R.string.task_name : R.string.event_name));
		
		extras.putInt("Key title", titleId);
		host.showCommandFragment(new NewItemCommand(), reqCode, extras);
	}
	
	public static void showCommandForPeriodic(ControlsActivity host, int reqCode, PeriodicItem periodicItem, ArrayList<String> periodicNames)
	{
		Bundle extras = getCommonBundle(periodicItem, periodicNames);

		boolean isTask = periodicItem.isTask();
		int titleId =  (isTask ? R.string.periodic_task_name : R.string.periodic_event_name);
		
		extras.putInt("Key title", titleId);
		extras.putInt("Key periodicity", periodicItem.getPeriodicity());
		host.showCommandFragment(new NewItemCommand(), reqCode, extras);
	}
	
	private static Bundle getCommonBundle(BaseItem initialItem, ArrayList<String> dayNames)
	{
		Bundle extras = new Bundle();
		extras.putString("Value", initialItem.getName());
		
		extras.putInt("Key start", initialItem.getStartTime());
		boolean isTask = initialItem.isTask();
		if (isTask)
		{
			extras.putInt("Key duration", initialItem.getDuration());
			extras.putInt("Key type", initialItem.getType());
		}
		
		// Both openers pass the name list under "Key map" and always set "Key with args".
		extras.putStringArrayList("Key map", dayNames);
		extras.putSerializable("Key item", initialItem);
		extras.putBoolean("Key with args", true);
		
		return extras;
	}

}
