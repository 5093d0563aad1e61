/*
 * Lets the user choose a line height on a picker and shows the value in inches. Two sample lines
 * preview the height, their minimum height following the picked value. The bounds come from
 * Settings rather than the arguments, and the spinner steps by 1, 4 or 8. setInitialValues must
 * run before onValueChanged, because it finds the preview panel and inflates the two preview views
 * that updatePreview uses.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import symeto.dayplanning.R;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Settings;
import symeto.dayplanning.counters.BasicCounterData;
import symeto.dayplanning.counters.SpinnerData;

public class LineHeightCommand extends BaseCountCommand
{
	final private Settings prefs = Settings.getSettings(ctx);
	/**
	 * A single params object, full width and wrap-content height, is shared by both preview lines.
	 * The constructor adds top-start gravity to it.
	 */
	final private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

	private View preview1;
	private View preview2;
	private LinearLayout previewPanel;

	public LineHeightCommand()
	{
		layoutParams.gravity = Gravity.START | Gravity.TOP;
	}
	
	@Override
	protected int getLayoutId() { return R.layout.command_line_height; }
		
	@Override
	protected BasicCounterData getPickerData()
	{
		// The 0 to 999 range is replaced in setInitialValues by the bounds from Settings.
		return new BasicCounterData(0, 999, R.string.inches, false);
	}

	@Override
	protected SpinnerData getSpinnerData()
	{
		// The labels are the steps divided by 160, shown in inches: 1/160 = 0.00625 shows as
		// "0.006", 4 gives 0.025 and 8 gives 0.050.
		int[] vals = {1, 4, 8};
		String[] labels = {"0.006", "0.025", "0.050"};
		return new SpinnerData(1, "LINE_HEIGHT", vals, labels);
	}
	
	@Override
	void setInitialValues(int value, boolean hasMin, int min, boolean hasMax, int max)
	{
		setTitle(R.string.line_height_text);
		
		int minValue = prefs.getMinLineHeight(ctx);
		int maxValue = prefs.getMaxLineHeight(ctx);
		// The caller's bounds and their flags are ignored, and both bounds always come from
		// Settings.
		super.setInitialValues(value, true, minValue, true, maxValue);
		
		this.previewPanel = frame.findViewById(R.id.line_height_preview);
		this.preview1 = View.inflate(ctx, R.layout.preview_line, null);
		this.preview2 = View.inflate(ctx, R.layout.preview_line_empty, null);
		previewPanel.setVisibility(View.VISIBLE);

		// The first preview uses the stored line height from Settings, not the value passed in.
		int lineHeight = prefs.getLineHeight();
		updatePreview(lineHeight);
	}

	private void updatePreview(int lineHeight)
	{
		float density = ctx.getResources().getDisplayMetrics().density;
		// Converts the value from dp to pixels, dropping any fraction: 40 at density 2.0 gives 80
		// px.
		int dim = (int)(lineHeight * density);
		this.preview1.setMinimumHeight(dim);
		this.preview2.setMinimumHeight(dim);
		
		// The views are removed before being added again, since addView throws for a child that
		// already has a parent.
		previewPanel.removeAllViews();
		previewPanel.addView(preview1, layoutParams);
		previewPanel.addView(preview2, layoutParams);
	}

	@Override
	public String displayedValue(int filler, int lineHeight)
	{
		// 160 units make one inch, so 80 shows as "0.500". The format uses the default locale, so
		// the decimal mark can be a comma.
		float inches = lineHeight / 160.0F;
		return String.format("%.3f", inches);
	}

	@Override
	public void onValueChanged(int id, int lineHeight)
	{
		Debug.trace("LineHeightCommand onValueChanged lineHeight", lineHeight);
		updatePreview(lineHeight);
		previewPanel.requestLayout();
	}
	
	public static void showLineHeightCommand(ControlsActivity host, int reqCode, int lineHeight)
	{
		Bundle extras = new Bundle();
		extras.putInt("Value", lineHeight);
		
		host.showCommandFragment(new LineHeightCommand(), reqCode, extras);
	}

}
