/*
 * Shows a summary of a saved outline as a list under a message header. The list gives the save and
 * begin dates, the date range, and counts of dates, tasks and periodic definitions. The Outline
 * arrives serialized under "List". processCreateView turns it into LineDesc rows through
 * fillLists, and OutlineAdapter draws each row from that list. "Key option" selects the restore
 * layout. The command returns no data and getCurData yields null.
 */
package symeto.dayplanning.commands;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.SelectablesListActivity;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Outline;
import symeto.dayplanning.common.Util;

public class OutlineCommand extends BaseCommand
{
	/**
	 * fillLists builds this before the adapter is set, and the adapter only reads it.
	 */
	private ArrayList<LineDesc> lines;
	
	/**
	 * A headerId above 0 is a string resource for the label, 0 leaves the header as inflated, and
	 * a negative one gives a blank indent with single-line text. An iconId above 0 is a drawable
	 * shown left of the text, and a negative one makes the text red.
	 */
	private static class LineDesc
	{
		public int headerId;
		public String text;
		public int iconId;
		
		LineDesc(int headerId, String text, int iconId)
		{
			this.headerId = headerId;
			this.text = text;
			this.iconId = iconId;
		}
		
		LineDesc(int headerId, String text)
		{
			this(headerId, text, 0);
		}
		
		LineDesc(int headerId, int num)
		{
			// Numeric values are shown as plain decimal text.
			this(headerId, Integer.toString(num));
		}	
	}
	
	private boolean isRestore()
	{
		// The Bundle overload of showOutline always sets this key, and the other sets it only when
		// isRestore is true.
		return argsContainsKey("Key option");
	}
	
	@Override
	protected int getLayoutId()
	{
		return (isRestore() ? R.layout.command_outline_restore : R.layout.command_outline);
	}
	
	@Override
	protected void processCreateView(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		Outline outline = (args != null ? (Outline)args.getSerializable("List") : null);

		// A missing outline is replaced by an empty one marked erroneous, so the list still shows,
		// with its error row.
		if (outline == null)
		{
			outline = new Outline();
			outline.setErroneous();
			Debug.error("OulinerCommand processCreateView outline null");
		}
		
		TextView tvMsg = frame.findViewById(R.id.textView_hdr);
		String msg = getStringArg("Msg", "?");
		tvMsg.setText(msg);
		
		fillLists(outline);
				
		ListView lv = frame.findViewById(R.id.listView1);
		OutlineAdapter lAdapter = new OutlineAdapter();
		lv.setAdapter(lAdapter);
	}

	
	private void fillLists(Outline outline)
	{
		
		lines = new ArrayList<LineDesc>();
		String saveDate;
		
		if (outline.isErroneous)
			lines.add(new LineDesc(0, "*** " + Util.trMin(R.string.erroneous_file) + " ***", -1));

		saveDate = MyDateFormat.minuteDate(outline.saveDate);
		lines.add(new LineDesc(R.string.save_date, saveDate));

		int beginDate = outline.beginDate;
		// The begin and max dates are listed only when positive, but the min date also when 0.
		if (beginDate > 0)
		{
			String beginDateString = MyDateFormat.fullShortStringDate(beginDate);
			lines.add(new LineDesc(R.string.begin_save, beginDateString));
		}

		lines.add(new LineDesc(R.string.dates_count, outline.datesCount));

		int minDate = outline.minDate;
		if (minDate >= 0)
		{
			saveDate = MyDateFormat.fullShortStringDate(minDate);
			lines.add(new LineDesc(R.string.min_date, saveDate));
		}
		
		int maxDate = outline.maxDate;
		if (maxDate > 0)
		{
			saveDate = MyDateFormat.fullShortStringDate(maxDate);
			lines.add(new LineDesc(R.string.max_date, saveDate));
		}
				
		lines.add(new LineDesc(R.string.tasks_count, outline.tasksCount));
		lines.add(new LineDesc(R.string.periodics_def, outline.periodics));
	}
	
	
	private class OutlineAdapter extends BaseAdapter
	{
		private final int layoutLine = R.layout.simple_list_line;
		
		public int getCount() { return lines.size(); }
		
		@Override
		public Object getItem(int index) { return null; }

		@Override
		public long getItemId(int index) { return index; }
		
		@Override
		public View getView(int index, View inflView, ViewGroup parent)
		{
			// A new row view is inflated on each call, and the recycled view passed in is not
			// reused.
			View view = View.inflate(ctx, layoutLine, null);

			LineDesc line = lines.get(index);
			fillLine(view, line.headerId, line.text, line.iconId);
			return view;
		}
		
		void fillLine(View view, int headerId, String text, int iconId)
		{
			TextView tvHeader = view.findViewById(R.id.textView_hdr);
			
			// A header of 0 leaves the header text as inflated; a negative one writes spaces as an
			// indent.
			if (headerId > 0) tvHeader.setText(ctx.getString(headerId) + " : ");
			else if (headerId < 0) tvHeader.setText("      ");
			
			TextView tvText = view.findViewById(R.id.textView_text);
			tvText.setText(text);		
			
			// Rows with a negative header are kept to one line, with any overflow cut in the
			// middle.
			if (headerId < 0) 
			{ 
				tvText.setEllipsize(TextUtils.TruncateAt.MIDDLE); 
				tvText.setSingleLine();
			}
			
			if (iconId > 0)
				tvText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);

			if (iconId < 0) tvText.setTextColor(Color.RED);
		}
	}

	public static void showOutline(SelectablesListActivity host, Outline outline, int reqCode, String message, boolean isRestore)
	{
		Bundle extras = new Bundle();
		extras.putString("Msg", message);
		if (isRestore)
			extras.putBoolean("Key option", true);
		extras.putSerializable("List", outline);
		host.showCommandFragment(new OutlineCommand(), reqCode, extras);
	}

	public static void showOutline(SelectablesListActivity host, Outline outline, int reqCode, String message, Bundle extras)
	{
		// This overload writes into the caller's bundle, so keys already in it reach the command
		// too, and it always marks a restore.
		extras.putString("Msg", message);
		extras.putBoolean("Key option", true);
		extras.putSerializable("List", outline);
		host.showCommandFragment(new OutlineCommand(), reqCode, extras);
	}
	
	@Override
	protected Object getCurData()
	{
		return null;
	}
	
	@Override
	protected boolean cancelOnOk(Object data)
	{
		// Returns false for any data.
		return false;
	}
	
}
