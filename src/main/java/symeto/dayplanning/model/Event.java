/*
 * An Item for events; createStartEvent builds the day's start event with uid 1, flags 5 and 7 set
 * and the default start time from Preferences.
 */
package symeto.dayplanning.model;

import android.content.Context;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Preferences;

public class Event extends Item {

	public Event(int uid, String name) {
		super(uid, name);
	}

	public static Event createStartEvent(Context context) {
		String startEventName = context.getString(R.string.day_start);
		Event startEvent = new Event(1, startEventName);
		startEvent.setChecked(5);
		startEvent.setChecked(7);
		startEvent.setFixedTime(Preferences.getPrefs(context).getDefaultStartTime());
		return startEvent;
	}


}
